/*
 * Makes head, foot and count rows of a CommonRcvAdapter span the full width of a
 * GridLayoutManager, while data rows take one span each.
 */
package callara.client.android.uilibrary.adapter;

import android.support.v7.widget.GridLayoutManager;

public class CommonHeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final CommonRcvAdapter adapter;
    private final GridLayoutManager layoutManager;

    public CommonHeaderSpanSizeLookup(CommonRcvAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeader = adapter.isHeaderPosition(position);
        boolean isFooter = adapter.isFooterPosition(position);
        boolean isCounter = adapter.isCounterPosition(position);
        boolean isSingleItem = isHeader || isFooter || isCounter;
        // Example: with span count 3, the extra rows get width 3 and data rows get width 1.
        return isSingleItem ? layoutManager.getSpanCount() : 1;
    }
}
