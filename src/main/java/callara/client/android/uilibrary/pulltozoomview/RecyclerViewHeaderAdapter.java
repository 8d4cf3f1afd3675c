/*
 * Puts one header row before the subclass's rows: getItemCount adds one, TYPE_HEADER marks
 * position 0, and onCreateViewHolder fetches the shared header container from a ZoomRecyclerView
 * parent. Content rows are created by onCreateContentView and bound by onBindView with the
 * position shifted down by one.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter whose row 0 is the zooming header of the PullToZoomRecyclerViewEx it is shown in. The
 * subclass gives getCount() rows after it and binds them in onBindView, which gets the adapter
 * position less one (the header's row).
 *
 * @param <VH> the holder type of the subclass's rows
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Content rows always use view type 0, so this value never matches them.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE;

    protected final Context mContext;

    public RecyclerViewHeaderAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Rows after the header.
     */
    public abstract int getCount();

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    /**
     * position is the adapter position less one for the header.
     */
    public abstract void onBindView(VH holder, int position);

    @Override
    public int getItemCount() {
        // With getCount() returning 0 the list still holds the header row.
        return getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header;
            if (parent instanceof PullToZoomRecyclerViewEx.ZoomRecyclerView) {
                header = ((PullToZoomRecyclerViewEx.ZoomRecyclerView) parent).getHeaderRow();
                // A view may have only one parent; adding the container while it is still attached
                // to an old one would throw.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
            } else {
                // Outside a ZoomRecyclerView the header is an empty placeholder view.
                header = new View(parent.getContext());
            }
            // Default params when none were set, for example before setHeaderViewSize: full width,
            // height from content.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new HeaderHolder(header);
        }
        // viewType is always 0 here, since getItemViewType gives no other content type.
        return onCreateContentView(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            // The header spans every column of a staggered grid.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            return;
        }
        // Adapter position 1 becomes content position 0.
        onBindView((VH) holder, position - 1);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Full span is set here too, covering a header attached again without a fresh bind.
        super.onViewAttachedToWindow(holder);
        if (holder instanceof HeaderHolder) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
