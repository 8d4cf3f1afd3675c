/*
 * Gives header and footer rows every span of the grid and each item row one span, by asking the
 * adapter what each position is.
 */
package callara.client.android.uilibrary.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Makes the header and footer of a HeaderRecyclerViewAdapter fill a whole grid row, while items
 * take one span each.
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter<?, ?, ?, ?> mAdapter;
    private final GridLayoutManager mLayoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter<?, ?, ?, ?> adapter, GridLayoutManager layoutManager) {
        mAdapter = adapter;
        mLayoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isSingleItem = mAdapter.isHeader(position) || mAdapter.isFooter(position);
        // The span count is read on every call, so it follows changes: with 3 spans, a header is 3
        // wide and each item 1.
        return isSingleItem ? mLayoutManager.getSpanCount() : 1;
    }
}
