/*
 * Wraps each news screen's inflated layout in a SwipeBackLayout, so the whole content can be
 * dragged right from the left edge to close the activity. A ViewDragHelper decides in
 * onInterceptTouchEvent when to take the gesture, moves the child in onTouchEvent and animates the
 * settle through computeScroll. Its callback finishes the activity once a released child reaches
 * the right side. Subclasses reach the layout through getSwipeBackLayout() to switch it off or to
 * set a view the swipe must not start on.
 */
package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import callara.client.android.petstar.PetstarActivity;

/**
 * Base of the news screens: the content sits in a SwipeBackLayout, so dragging it to the right
 * closes the screen. Screens turn the swipe off while typing, and keep it off views that drag on
 * their own (a video, an input mask).
 */
public class NewsBaseActivity extends PetstarActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Each call builds a fresh layout that becomes the activity's content view, and the
        // inflated layout is its only child, which is the view the drag moves.
        mSwipeBackLayout = new SwipeBackLayout(this);
        LayoutInflater.from(this).inflate(layoutResID, mSwipeBackLayout, true);
        super.setContentView(mSwipeBackLayout);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /**
     * Lets its one child be dragged to the right; let go past a third of the width (or flung),
     * the child slides out and the activity finishes, else it slides back.
     */
    public static class SwipeBackLayout extends FrameLayout {
        /**
         * With a width of 1080 px, a release past 360 px finishes the screen.
         */
        private static final float FINISH_FRACTION = 1 / 3f;

        private final ViewDragHelper mDragHelper;
        private View mIgnoreTouchView;
        private boolean mDisallowIntercept;
        private final Rect mTempRect = new Rect();

        public SwipeBackLayout(Context context) {
            super(context);
            mDragHelper = ViewDragHelper.create(this, new DragCallback());
            // Only drags that begin at the left edge are tracked, and tryCaptureView checks for
            // that edge.
            mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        /**
         * A swipe never starts on view (null for none).
         */
        public void setIgnoreTouchView(View view) {
            mIgnoreTouchView = view;
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            // Remembered so the layout stops intercepting for the rest of a gesture once a child,
            // such as a scrolling list, claims it.
            mDisallowIntercept = disallowIntercept;
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }

        private boolean isOnIgnoredView(MotionEvent ev) {
            if (mIgnoreTouchView == null || mIgnoreTouchView.getVisibility() != VISIBLE) {
                return false;
            }
            mIgnoreTouchView.getGlobalVisibleRect(mTempRect);
            // Raw screen coordinates are compared with the view's global visible rect, so the
            // check holds however deeply the view is nested.
            return mTempRect.contains((int) ev.getRawX(), (int) ev.getRawY());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A disallow request lasts for one gesture; a new touch down clears it before
                // anything is decided.
                mDisallowIntercept = false;
            }
            if (!isEnabled() || mDisallowIntercept || getChildCount() == 0) {
                return super.onInterceptTouchEvent(ev);
            }
            // A gesture that starts on the ignored view is left to that view, and any drag the
            // helper has in progress is cancelled.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIgnoredView(ev)) {
                mDragHelper.cancel();
                return false;
            }
            // An IllegalArgumentException from the helper counts as not intercepting, so the event
            // still reaches the children.
            try {
                return mDragHelper.shouldInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled() || getChildCount() == 0) {
                return super.onTouchEvent(event);
            }
            mDragHelper.processTouchEvent(event);
            // Always claiming the event keeps the rest of the gesture coming here, where the
            // helper moves the captured child.
            return true;
        }

        @Override
        public void computeScroll() {
            // Called on each frame while the helper settles the released child; another frame is
            // requested until the settle ends.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            private boolean mFinishing;

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the first child moves, and only for a pointer that touched the left edge.
                return child == getChildAt(0) && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child between its home position and fully off the right side, so it
                // never moves left of 0.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fling counts when its velocity is more than four times the helper's minimum,
                // even if the child has moved less than the fraction.
                boolean finish = releasedChild.getLeft() > getWidth() * FINISH_FRACTION
                        || xvel > mDragHelper.getMinVelocity() * 4;
                mFinishing = finish;
                mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Finishes once, when the settle reaches the full width. The flag is cleared first
                // so later position callbacks do not finish again, and the zero transition avoids
                // animating a screen that is already off view.
                if (mFinishing && left >= getWidth() && getContext() instanceof Activity) {
                    mFinishing = false;
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0, 0);
                }
            }
        }
    }
}
