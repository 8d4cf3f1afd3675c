/*
 * Keeps the RecyclerView between attach and detach. When scrolling goes idle, it compares each
 * visible child's snap point with the list's and smooth-scrolls the nearest one onto it. That
 * scroll ends in another idle state, which finds a distance of 0 and stops. smoothScrollToPosition
 * uses a scroller that aligns the target in the same way.
 */
package callara.client.android.uilibrary.snappyscroller;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * LinearLayoutManager that, whenever scrolling stops, glides the item nearest to the snap line
 * (start, centre or end of the list) onto it; smoothScrollToPosition lands items on the same line.
 */
public class SnappyLinearLayoutManager extends LinearLayoutManager {

    private SnapType mSnapType = SnapType.START;
    private Interpolator mSnapInterpolator = new DecelerateInterpolator();
    /**
     * Null while detached, which stops snapping.
     */
    private RecyclerView mRecyclerView;

    public SnappyLinearLayoutManager(Context context) {
        super(context);
    }

    public SnappyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSnapType(SnapType snapType) {
        mSnapType = snapType;
    }

    public void setSnapInterpolator(Interpolator snapInterpolator) {
        mSnapInterpolator = snapInterpolator;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    /**
     * A position along the scroll axis, inside the padding. A 1080 px wide horizontal list with no
     * padding has its CENTER line at 540.
     */
    private int snapLine() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int start = horizontal ? getPaddingLeft() : getPaddingTop();
        int end = horizontal ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
        if (mSnapType == SnapType.CENTER) {
            return (start + end) / 2;
        }
        return mSnapType == SnapType.END ? end : start;
    }

    /**
     * The same point of a child, taken from its decorated bounds so item decorations count as part
     * of it.
     */
    private int childLine(View child) {
        boolean horizontal = getOrientation() == HORIZONTAL;
        int start = horizontal ? getDecoratedLeft(child) : getDecoratedTop(child);
        int end = horizontal ? getDecoratedRight(child) : getDecoratedBottom(child);
        if (mSnapType == SnapType.CENTER) {
            return (start + end) / 2;
        }
        return mSnapType == SnapType.END ? end : start;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || mRecyclerView == null || getChildCount() == 0) {
            return;
        }
        int line = snapLine();
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int d = childLine(getChildAt(i)) - line;
            // The comparison is strict, so of two equally near children the earlier one wins.
            if (Math.abs(d) < Math.abs(distance)) {
                distance = d;
            }
        }
        if (distance == 0 || distance == Integer.MAX_VALUE) {
            return;
        }
        // At an end of the list the item cannot reach the line: scrolling again would stop at
        // once, go idle and start over, for ever.
        int direction = distance > 0 ? 1 : -1;
        // A positive distance means the item lies past the line, and scrolling by that distance
        // brings it back. A centre at 700 against a line at 540 scrolls 160 px forward.
        if (getOrientation() == HORIZONTAL) {
            if (mRecyclerView.canScrollHorizontally(direction)) {
                mRecyclerView.smoothScrollBy(distance, 0, mSnapInterpolator);
            }
        } else if (mRecyclerView.canScrollVertically(direction)) {
            mRecyclerView.smoothScrollBy(0, distance, mSnapInterpolator);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // Returns how far to move the target so that its chosen point meets the list's;
                // snapPreference is ignored. For CENTER with a box from 0 to 1000 and a view from
                // 100 to 300, that is 500 - 200 = 300.
                if (mSnapType == SnapType.CENTER) {
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                }
                if (mSnapType == SnapType.END) {
                    return boxEnd - viewEnd;
                }
                return boxStart - viewStart;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
