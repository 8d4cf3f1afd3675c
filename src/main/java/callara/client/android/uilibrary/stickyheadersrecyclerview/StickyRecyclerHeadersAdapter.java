/*
 * getHeaderId groups rows, onStickyCreateHeaderViewHolder makes a header holder with no row,
 * onBindStickyHeaderViewHolder fills it for a row of the group, and getItemCount bounds the
 * positions asked.
 */
package callara.client.android.uilibrary.stickyheadersrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows are grouped under headers: rows with the same header id share one header,
 * drawn above the first of them and kept at the top while its rows scroll. A negative id means no
 * header.
 */
public interface StickyRecyclerHeadersAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onStickyCreateHeaderViewHolder(ViewGroup parent);

    void onBindStickyHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
