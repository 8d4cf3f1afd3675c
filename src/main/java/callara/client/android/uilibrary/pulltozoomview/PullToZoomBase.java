/*
 * Turns a downward drag at the top of the scrolling view into a header zoom. onInterceptTouchEvent
 * watches gestures meant for the child and takes them over once a drag starts; onTouchEvent then
 * turns each move into a scroll value for pullHeaderToZoom and the listener, and on release calls
 * smoothScrollToTop and onPullZoomEnd. Subclasses supply the scrolling view, the header and zoom
 * views, and the test for when a pull may start.
 */
package callara.client.android.uilibrary.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A scrolling view whose header zooms when it is pulled down at its top. While pulling, the
 * listener hears the (negative) pull distance; on release the header springs back and the
 * listener is told whether the pull went far enough (100dp) to ask for a refresh.
 *
 * @param <T> the scrolling view
 */
public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    public interface OnPullZoomListener {
        void onPullZooming(int newScrollValue);

        void onPullZoomEnd(boolean isNeedRefresh);
    }

    /**
     * Finger travel is divided by this, so a 200px pull gives a scroll value of -100.
     */
    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mHeaderView;
    protected View mZoomView;
    private OnPullZoomListener mOnPullZoomListener;
    private final int mTouchSlop;
    private final int mRefreshDistance;

    private boolean mIsBeingDragged;
    private boolean mIsZooming;
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * Last scroll value, kept so the release can judge the refresh distance.
     */
    private int mScrollValue;

    public PullToZoomBase(Context context) {
        this(context, null);
    }

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        // Runs while this constructor is still executing, so a subclass's own field initializers
        // have not run when createRootView is called.
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public T getPullRootView() {
        return mRootView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getZoomView() {
        return mZoomView;
    }

    public void setOnPullZoomListener(OnPullZoomListener onPullZoomListener) {
        mOnPullZoomListener = onPullZoomListener;
    }

    public boolean isZooming() {
        return mIsZooming;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel always ends a drag and lets the child keep the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every further move is taken from the child.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            if (isReadyForPullStart()) {
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                mIsBeingDragged = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (isReadyForPullStart()) {
                float y = event.getY();
                float diff = y - mLastMotionY;
                float absDiff = Math.abs(diff);
                // A drag starts only when the finger has moved past the touch slop, more
                // vertically than horizontally, and downward by at least one pixel; with a 24px
                // slop a move 30px down and 5px sideways qualifies.
                if (absDiff > mTouchSlop && absDiff > Math.abs(event.getX() - mLastMotionX) && diff >= 1f) {
                    // mInitialMotionY stays at the down position, so the zoom includes the slop
                    // distance already moved.
                    mLastMotionY = y;
                    mLastMotionX = event.getX();
                    mIsBeingDragged = true;
                }
            }
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isReadyForPullStart()) {
                    mLastMotionY = mInitialMotionY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    // Pulling down 300px gives min(-300, 0) / 2 = -150; moving back above the
                    // start gives 0.
                    mScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
                    pullHeaderToZoom(mScrollValue);
                    mIsZooming = true;
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullZooming(mScrollValue);
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mIsZooming) {
                        smoothScrollToTop();
                        if (mOnPullZoomListener != null) {
                            // Refresh is asked for when the damped pull reaches 100dp; at density
                            // 3 that is 300px, so 600px of finger travel.
                            mOnPullZoomListener.onPullZoomEnd(-mScrollValue >= mRefreshDistance);
                        }
                        mIsZooming = false;
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public abstract void setHeaderView(View headerView);

    public abstract void setZoomView(View zoomView);

    protected abstract T createRootView(Context context, AttributeSet attrs);

    /**
     * Grows the header by the pull distance (newScrollValue is negative while pulling down).
     */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /**
     * Gates both intercepting and claiming the down event; no pull starts while it returns false.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract void smoothScrollToTop();
}
