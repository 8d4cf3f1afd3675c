/*
 * Helpers for TextView compound drawables that replace one side and keep the other three, plus a
 * click listener that sorts taps into single and double. Each setter reads the current drawables
 * and writes all four back with only its own side changed. The double-tap listener keeps its last
 * tap time and a pending single-tap Runnable in its own listener object, so each view tracks its
 * own taps.
 */
package callara.client.android.uilibrary.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Compound drawables of a TextView set one side at a time, and a click listener that tells single
 * taps from double taps.
 */
public class ViewUtils {

    /**
     * Two taps closer than this are one double tap; a single tap is reported once this has passed.
     */
    private static final int DOUBLE_CLICK_TIME = 300;

    public interface OnDoubleClickListener {
        void OnSingleClick(View v);

        void OnDoubleClick(View v);
    }

    public static void setLeftDrawable(TextView textView, int resId) {
        setLeftDrawable(textView, getDrawable(textView, resId));
    }

    public static void setLeftDrawable(TextView textView, Drawable drawable) {
        // The array holds left, top, right and bottom; only index 0 is replaced.
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    public static void setTopDrawable(TextView textView, int resId) {
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], getDrawable(textView, resId), drawables[2], drawables[3]);
    }

    public static void setRightDrawable(TextView textView, int resId) {
        setRightDrawable(textView, getDrawable(textView, resId));
    }

    public static void setRightDrawable(TextView textView, Drawable drawable) {
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
    }

    public static void clearCompoundDrawable(TextView textView) {
        // Removes all four sides at once.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * A second tap within 300 ms makes a double tap; otherwise the single tap is reported 300 ms
     * after it.
     */
    public static void registerDoubleClickListener(View view, final OnDoubleClickListener listener) {
        if (listener == null) {
            // A null listener just removes the view's click listener.
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            private long mLastClickTime;
            private Runnable mPendingSingleClick;

            @Override
            public void onClick(final View v) {
                long now = System.currentTimeMillis();
                // Example: with taps at 0 ms and 200 ms, the first posts a single tap for 300 ms.
                // The second finds it still pending, and 200 < 300, so the single tap is cancelled
                // and a double tap is reported. If the second tap comes at 350 ms, the single tap
                // has already run at 300 ms, nothing is pending, and a new single tap starts.
                if (mPendingSingleClick != null && now - mLastClickTime < DOUBLE_CLICK_TIME) {
                    v.removeCallbacks(mPendingSingleClick);
                    mPendingSingleClick = null;
                    mLastClickTime = 0;
                    listener.OnDoubleClick(v);
                    return;
                }
                mLastClickTime = now;
                mPendingSingleClick = new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the callback, so a tap after the single tap has run
                        // starts over.
                        mPendingSingleClick = null;
                        listener.OnSingleClick(v);
                    }
                };
                v.postDelayed(mPendingSingleClick, DOUBLE_CLICK_TIME);
            }
        });
    }

    private static Drawable getDrawable(TextView textView, int resId) {
        // Resource id 0 gives null, which removes the drawable on that side.
        return resId == 0 ? null : ContextCompat.getDrawable(textView.getContext(), resId);
    }
}
