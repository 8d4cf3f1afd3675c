/*
 * A view that draws expanding, fading circles from its centre. mCircleStartTimes holds each live
 * circle's start time. A self-reposting Runnable adds one every mSpeed ms while running. onDraw
 * turns each circle's age into a radius and alpha, and drops circles older than mDuration. Each
 * frame schedules the next until no circles are left, so after stop() the visible circles finish
 * their growth.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripples spreading from the centre: a new circle starts every speed ms, grows to the view's edge
 * over the duration and fades out as it grows. start() begins, stop() lets the running ones end.
 */
public class WaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start times in System.currentTimeMillis() terms, in creation order. onDraw removes a circle
     * once its age reaches mDuration.
     */
    private final List<Long> mCircleStartTimes = new ArrayList<>();
    private long mDuration = 2000;
    /**
     * Gap in ms between circle starts while running, and the least gap newCircle allows.
     */
    private int mSpeed = 500;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mIsRunning;
    private long mLastCreateTime;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // Running the Runnable at once draws the first circle immediately. Later circles
            // follow every mSpeed ms.
            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        // Only creation stops. Circles already in the list keep animating until they age out.
        removeCallbacks(mCreateCircle);
    }

    private void newCircle() {
        long now = System.currentTimeMillis();
        // A call less than mSpeed ms after the last circle is skipped. For example, stop() then
        // start() within 500ms adds no extra circle.
        if (now - mLastCreateTime < mSpeed) {
            return;
        }
        mCircleStartTimes.add(now);
        mLastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Circles reach half the smaller side, so the largest one just touches the nearer edges.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int baseAlpha = mPaint.getAlpha();
        long now = System.currentTimeMillis();
        Iterator<Long> iterator = mCircleStartTimes.iterator();
        while (iterator.hasNext()) {
            long start = iterator.next();
            // Age over duration gives progress. For example, a circle 500ms old with a duration of
            // 2000 has fraction 0.25. With the linear interpolator it is drawn at a quarter of
            // maxRadius with 75% of the paint's alpha.
            float fraction = (now - start) / (float) mDuration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float value = mInterpolator.getInterpolation(fraction);
            mPaint.setAlpha((int) (baseAlpha * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * value, mPaint);
            // The paint's own alpha is restored after each circle, so the next circle fades from
            // the colour's original alpha.
            mPaint.setAlpha(baseAlpha);
        }
        if (!mCircleStartTimes.isEmpty()) {
            // Redrawing about every 16ms keeps the animation going while circles remain. Once the
            // list empties, drawing stops until a new circle invalidates.
            postInvalidateDelayed(16);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps the Runnable from re-posting on a view that is no longer shown.
        stop();
    }
}
