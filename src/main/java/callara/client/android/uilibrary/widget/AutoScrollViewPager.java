/*
 * A ViewPager that, once started, advances one page per interval and jumps back to the first page
 * after the last. One Runnable on a main-thread Handler does the work: each run moves a page and
 * posts itself again while mIsAutoScroll is set. A finger-down pauses scrolling and the matching
 * up or cancel resumes it. mIsStoppedByTouch makes sure a touch only resumes scrolling that the
 * touch itself paused. Detaching from the window drops the pending run but keeps mIsAutoScroll, so
 * attaching again resumes scrolling.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves to the next page every interval once startAutoScroll() is called, wrapping
 * to the first page after the last. A touch pauses it until the finger lifts.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mInterval = DEFAULT_INTERVAL;
    private boolean mIsAutoScroll;
    private boolean mIsStoppedByTouch;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The page moves before the re-post check, so a run that is already executing still
            // scrolls once. After that, the chain ends if stopAutoScroll() cleared the flag.
            scrollOnce();
            if (mIsAutoScroll) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * Removing any pending run before posting keeps exactly one run in the chain, so calling this
     * twice does not double the speed. The first move comes a full interval after the call, not at
     * once.
     */
    public void startAutoScroll() {
        mIsAutoScroll = true;
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, mInterval);
    }

    public void stopAutoScroll() {
        mIsAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    /**
     * Stops and drops every pending move, so the pager holds nothing scheduled.
     */
    public void releaseAutoScroll() {
        // Clearing mIsStoppedByTouch means that if this is called mid-touch, the finger lifting
        // will not restart scrolling.
        stopAutoScroll();
        mIsStoppedByTouch = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isAutoScroll() {
        return mIsAutoScroll;
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter, or with zero or one page, there is nothing to move to. The run still
        // re-posts itself, so scrolling picks up once more pages appear.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // For example, with 3 pages and page 2 showing, next is 3, which is at least the count.
        // The pager then jumps to page 0 without animation rather than sliding back across every
        // page.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Only a running pager is marked as stopped by touch. A pager the caller stopped stays
        // stopped when the finger lifts.
        if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
            mIsStoppedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStoppedByTouch) {
            mIsStoppedByTouch = false;
            startAutoScroll();
        }
        // The pause/resume bookkeeping only observes the event. The event still goes to ViewPager,
        // so swiping works as usual.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the Runnable is removed and mIsAutoScroll is left set. This lets onAttachedToWindow
        // restart the chain.
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAutoScroll) {
            startAutoScroll();
        }
    }
}
