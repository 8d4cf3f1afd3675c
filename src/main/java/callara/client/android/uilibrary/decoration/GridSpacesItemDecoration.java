/*
 * Paints spacing lines over the cells of a RecyclerView grid after the children are drawn. For
 * each visible child it may draw, in the paint colour, a band of height space along the child's
 * top and a strip of width space along its left edge, inside the child's bounds. Which of the two
 * it draws depends on the child's row and column. Children wider than half the screen count as
 * headers: nothing is drawn on them, and they shift the column index of every child after them.
 * mFirstLine decides whether cells in the first row also get the top band.
 */
package callara.client.android.uilibrary.decoration;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.utils.ScreenUtils;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private int columnCount;
    private Paint mPaint;
    /**
     * Counts the wide header children met so far in the current pass, and is reset at the start of
     * every onDrawOver.
     */
    private int mStartPosition = 0;
    private boolean mFirstLine;

    public GridSpacesItemDecoration(int space, int columnCount) {
        this.space = space;
        this.columnCount = columnCount;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mFirstLine = false;
    }

    public GridSpacesItemDecoration(int space, int columnCount, int color) {
        this.space = space;
        this.columnCount = columnCount;
        mPaint = new Paint();
        mPaint.setColor(color);
        mFirstLine = false;
    }

    public GridSpacesItemDecoration(int space, int columnCount, boolean isFirstLine) {
        this.space = space;
        this.columnCount = columnCount;
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        this.mFirstLine = true;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // Counting restarts on every draw because the visible children change as the list scrolls.
        mStartPosition = 0;
        int positionCount = parent.getChildCount();
        int top, bottom, stripLeft, stripRight, stripTop, stripBottom, left, right;
        for (int i = 0; i < positionCount; i++) {
            View view = parent.getChildAt(i);
            top = view.getTop();
            bottom = top + space;
            left = view.getLeft();
            right = view.getRight();

            stripTop = view.getTop();
            stripBottom = view.getBottom();
            stripLeft = view.getLeft();
            stripRight = stripLeft + space;

            // This is the index after headers are removed. For example, with one header at child 0
            // and columnCount 3, child 4 becomes position 3, the first cell of the second row.
            int position = i;
            c.save();
            // children wider than half the screen are treated as headers and skipped
            if(right - left > ScreenUtils.getScreenWidth(parent.getContext()) / 2) {
                mStartPosition ++;
            } else {
                position = position - mStartPosition;

                if(position >= 0) {
                    // This is true only for position 0, the top-left cell, which never gets a left
                    // strip.
                    if (position < columnCount && position % columnCount == 0) {
                        if (mFirstLine) {
                            c.drawRect(left, top, right, bottom, mPaint);
                        }
                    } else if (position < columnCount) {
                        c.drawRect(stripLeft, stripTop, stripRight, stripBottom, mPaint);
                        if (mFirstLine) {
                            c.drawRect(left, top, right, bottom, mPaint);
                        }
                    } else if (position % columnCount == 0) {
                        c.drawRect(left, top, right, bottom, mPaint);
                    } else {
                        c.drawRect(left, top, right, bottom, mPaint);
                        c.drawRect(stripLeft, stripTop, stripRight, stripBottom, mPaint);
                    }
                    c.restore();
                }
            }
        }
    }

}
