/*
 * Runs a short timed sequence for a map circle, meant to be posted to its own thread. It calls
 * onStart, then up to mCount onNext ticks 80 ms apart, then onComplete. Calling remodeCircle
 * removes the circle and stops the sequence after the current sleep.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import com.amap.api.maps.model.Circle;

class LocationAddCircleRunnable implements Runnable {
    /**
     * Milliseconds slept before each tick, so a count of 10 runs for about 800 ms.
     */
    private static final long TIME_INTERVAL = 80;

    public interface OnAddCircleCallback{
        void onStart(Circle circle);

        void onNext(Circle circle, int alpha);

        void onComplete(Circle circle);
    }

    private int mCount;
    private Circle mCircle;

    /**
     * Set only by remodeCircle and read after each sleep in run.
     */
    private boolean mIsRemode;

    private OnAddCircleCallback mOnAddCircleCallback;

    public LocationAddCircleRunnable(Circle circle, int count) {
        mCircle = circle;
        mCount = count;
    }

    public void setOnAddCircleCallback(OnAddCircleCallback listener) {
        mOnAddCircleCallback = listener;
    }

    /**
     * After this call, run returns at its next check without calling onNext or onComplete.
     */
    public void remodeCircle() {
        mIsRemode = true;
        if (mCircle != null) {
            mCircle.remove();
        }
    }

    @Override
    public void run() {
        if (mOnAddCircleCallback != null) {
            mOnAddCircleCallback.onStart(mCircle);
        }
        // The alpha argument of onNext is the loop index, 0 to mCount-1; a count of zero or less
        // goes straight to onComplete.
        for (int i = 0; i < mCount; i++) {
            try {
                Thread.sleep(TIME_INTERVAL);

                // A removed circle stops the animation without completing it
                if (mIsRemode) {
                    return;
                }

                if (mOnAddCircleCallback != null) {
                    mOnAddCircleCallback.onNext(mCircle, i);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mOnAddCircleCallback != null) {
            mOnAddCircleCallback.onComplete(mCircle);
        }
    }
}
