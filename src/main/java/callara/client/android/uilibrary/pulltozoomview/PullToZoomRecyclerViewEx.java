/*
 * Zooms by changing the height of one FrameLayout that holds the zoom view behind the header view.
 * The container is created lazily, handed to the adapter through ZoomRecyclerView, and resized by
 * pullHeaderToZoom and the release animation; setHeaderViewSize fixes the resting height every
 * resize returns to.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-zoom over a RecyclerView. The header (zoom view behind, header view in front) is row 0
 * of a RecyclerViewHeaderAdapter set on getPullRootView().
 */
public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {

    public interface OnSizeChangedListener {
        void onSizeChange();
    }

    private static final int SCROLL_BACK_DURATION = 200;

    private FrameLayout mHeaderContainer;
    /**
     * Resting header height in pixels; 0 until setHeaderViewSize is called.
     */
    private int mHeaderHeight;
    private OnSizeChangedListener mOnSizeChangedListener;

    public PullToZoomRecyclerViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        return new ZoomRecyclerView(context);
    }

    /**
     * Lazy, so the setters, setHeaderViewSize and the adapter may run in any order and all share
     * one container.
     */
    FrameLayout getHeaderContainer() {
        if (mHeaderContainer == null) {
            mHeaderContainer = new FrameLayout(getContext());
        }
        return mHeaderContainer;
    }

    @Override
    public void setHeaderView(View headerView) {
        FrameLayout container = getHeaderContainer();
        if (mHeaderView != null) {
            container.removeView(mHeaderView);
        }
        mHeaderView = headerView;
        if (headerView != null) {
            container.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setZoomView(View zoomView) {
        FrameLayout container = getHeaderContainer();
        if (mZoomView != null) {
            container.removeView(mZoomView);
        }
        mZoomView = zoomView;
        if (zoomView != null) {
            // Index 0 puts the zoom view under any header view already added.
            container.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setHeaderViewSize(int width, int height) {
        mHeaderHeight = height;
        // These params are what pullHeaderToZoom and smoothScrollToTop resize; while the container
        // has no params those methods do nothing.
        getHeaderContainer().setLayoutParams(new RecyclerView.LayoutParams(width, height));
    }

    public void setOnSizeChangedListener(OnSizeChangedListener onSizeChangedListener) {
        mOnSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Whether the header row is on screen.
     */
    public boolean isHeadVisible() {
        // The container must be a child of this list and sit at adapter position 0; a detached or
        // recycled container counts as not visible.
        return mHeaderContainer != null && mHeaderContainer.getParent() == mRootView
                && mRootView.getChildAdapterPosition(mHeaderContainer) == 0;
    }

    /**
     * How far the header row has scrolled up out of view, in pixels.
     */
    public int getHeaderOffset() {
        // A header whose top is at -120 gives 120; once it is off screen the full resting height
        // is returned.
        return isHeadVisible() ? -mHeaderContainer.getTop() : mHeaderHeight;
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        ViewGroup.LayoutParams params = getHeaderContainer().getLayoutParams();
        if (params != null) {
            // With a resting height of 600 and a scroll value of -150 the header becomes 750 tall.
            params.height = Math.abs(newScrollValue) + mHeaderHeight;
            mHeaderContainer.setLayoutParams(params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        // A pull may start only when the header row is shown, not scrolled partly off, and the
        // list cannot scroll further up.
        return isHeadVisible() && mHeaderContainer.getTop() >= 0 && !mRootView.canScrollVertically(-1);
    }

    @Override
    protected void smoothScrollToTop() {
        // Final so the update listener keeps writing the same params object.
        final ViewGroup.LayoutParams params = getHeaderContainer().getLayoutParams();
        // Nothing to animate when the header is already at or below its resting height.
        if (params == null || params.height <= mHeaderHeight) {
            return;
        }
        // Shrinks from the current height to the resting one over SCROLL_BACK_DURATION
        // milliseconds.
        ValueAnimator animator = ValueAnimator.ofInt(params.height, mHeaderHeight);
        animator.setDuration(SCROLL_BACK_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                mHeaderContainer.setLayoutParams(params);
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChange();
        }
    }

    /**
     * The list, which hands its header row to a RecyclerViewHeaderAdapter.
     */
    class ZoomRecyclerView extends RecyclerView {

        ZoomRecyclerView(Context context) {
            super(context);
            // No over-scroll effect is drawn at the list edges.
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        /**
         * The adapter calls this to place the shared container as its header row.
         */
        View getHeaderRow() {
            return getHeaderContainer();
        }
    }
}
