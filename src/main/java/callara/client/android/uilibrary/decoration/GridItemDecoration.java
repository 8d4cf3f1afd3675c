/*
 * Reserves room to the right of and below each grid cell in getItemOffsets and draws the two
 * drawables into that room in onDraw. Both paths use isLastColumn, so the last cell of each row
 * gets neither a right gap nor a vertical line. Either drawable may be null, which removes both
 * its gap and its line.
 */
package callara.client.android.uilibrary.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines: the horizontal drawable (its intrinsic height) under every cell, the vertical
 * drawable (its intrinsic width) right of every cell but the last of its row.
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mHorizontalDivider;
    private final Drawable mVerticalDivider;

    public GridItemDecoration(Drawable horizontalDivider, Drawable verticalDivider) {
        mHorizontalDivider = horizontalDivider;
        mVerticalDivider = verticalDivider;
    }

    /**
     * Any layout manager that is not a GridLayoutManager counts as one column, so every item is
     * then in the last column and no vertical line appears.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    private boolean isLastColumn(View view, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        // Each item is taken to fill one span: with 3 spans, position 5 gives 5 % 3 = 2, the last
        // column, while position 4 gives 1. NO_POSITION is never last.
        return position >= 0 && position % spanCount == spanCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int right = mVerticalDivider == null || isLastColumn(view, parent) ? 0 : mVerticalDivider.getIntrinsicWidth();
        int bottom = mHorizontalDivider == null ? 0 : mHorizontalDivider.getIntrinsicHeight();
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            if (mHorizontalDivider != null) {
                // Stretching the horizontal line by the vertical divider's width fills the corner
                // where the two lines meet.
                int width = mVerticalDivider == null ? 0 : mVerticalDivider.getIntrinsicWidth();
                mHorizontalDivider.setBounds(child.getLeft() - params.leftMargin, bottom,
                        right + width, bottom + mHorizontalDivider.getIntrinsicHeight());
                mHorizontalDivider.draw(c);
            }
            if (mVerticalDivider != null && !isLastColumn(child, parent)) {
                // The vertical line runs from the top of the cell's margin down to its bottom,
                // where the horizontal line begins.
                mVerticalDivider.setBounds(right, child.getTop() - params.topMargin,
                        right + mVerticalDivider.getIntrinsicWidth(), bottom);
                mVerticalDivider.draw(c);
            }
        }
    }
}
