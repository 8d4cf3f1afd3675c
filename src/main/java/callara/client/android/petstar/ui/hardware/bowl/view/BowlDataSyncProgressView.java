/*
 * Draws a circular progress ring: a thin grey full circle with a thicker arc that starts at the
 * top and whose sweep follows a progress value, where 100 fills the circle. setProgress either
 * jumps straight to the new value or starts an ObjectAnimator that drives the phaseX property from
 * 0 to 1. Each animator update invalidates the view, and onDraw blends the previous and new
 * progress by phaseX. The animation length scales with the size of the step.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;

public class BowlDataSyncProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Milliseconds for a step of 100 progress units; smaller steps get a proportional share.
     */
    public static final int TOTAL_DURATION = 600;

    public static final int BACK_CIRCLE = 2;
    public static final int PROGRESS_CIRCLE = 3;

    /**
     * Target value that the arc reaches when mPhaseX is 1.
     */
    private int mProgress = 0;
    /**
     * Start value of the current animation; getAnimProgress blends from here toward mProgress.
     */
    private int mOldProgress = 0;
    private ObjectAnimator mObjectAnimator;
    /**
     * Fraction written by the animator through setPhaseX; 1 means the arc shows mProgress fully.
     */
    protected float mPhaseX = 1f;
    private Paint mBackCirclePaint;
    private Paint mProgressPaint;
    /**
     * Built once, on the first draw, from the view size at that time.
     */
    private RectF mProgressRect;

    public BowlDataSyncProgressView(Context context) {
        super(context);
        initView();
    }

    public BowlDataSyncProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // ObjectAnimator finds setPhaseX and getPhaseX by the property name "phaseX", so renaming
        // those methods stops the animation.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0, 1);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Changing phaseX alone does not redraw, so this listener invalidates on every frame.
        mObjectAnimator.addUpdateListener(this);

        mBackCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackCirclePaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        mBackCirclePaint.setStyle(Paint.Style.STROKE);
        mBackCirclePaint.setStrokeWidth(2);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.c6da1da));
        mProgressPaint.setStrokeWidth(3);
    }

    private int calculateAnimationDuration(int oldProgress, int progress) {
        // Example: from 20 to 70 gives 50 / 100 * 600 = 300 ms; a decrease gives a negative value,
        // which the caller clamps.
        return (int) ((progress - oldProgress) / 100f * TOTAL_DURATION);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    public void setProgress(int progress, boolean anim) {
        if (anim) {
            // An unchanged value leaves any running animation alone instead of restarting it.
            if (progress != mProgress) {
                mOldProgress = mProgress;
                mProgress = progress;
                int duration = calculateAnimationDuration(mOldProgress, progress);
                // Going from 80 down to 30 gives -300 ms, clamped to 0, so the arc jumps to the
                // new value.
                mObjectAnimator.setDuration(duration < 0 ? 0 : duration);
                mObjectAnimator.start();
            }
        } else {
            // Both ends equal and phase 1 make getAnimProgress return exactly the new value.
            mProgress = progress;
            mOldProgress = progress;
            mPhaseX = 1f;
            invalidate();
        }
    }

    private int getAnimProgress() {
        // Example: old 20, new 70, phase 0.5 gives 20 + 50 * 0.5 = 45, truncated to an int.
        return (int) (mOldProgress + (mProgress - mOldProgress) * getPhaseX());
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = phase;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        // The shorter side bounds the circle, drawn in the top-left square of that size.
        int wide = Math.min(width, height);

        // The 3 px inset keeps the stroke inside the view edge.
        canvas.drawCircle(wide / 2, wide / 2, wide / 2 - 3, mBackCirclePaint);
        if (mProgressRect == null) {
            mProgressRect = new RectF(3, 3, wide - 3, wide - 3);
        }
        // 270 degrees is 12 o'clock on the Android canvas; 3.6 degrees per unit maps 100 to a full
        // 360 and 45 to 162.
        canvas.drawArc(mProgressRect, 270, getAnimProgress() * 3.6f, false, mProgressPaint);
    }

    /**
     * Zeroes progress and phase without invalidating, so the last drawn frame stays until
     * something redraws the view.
     */
    public void release() {
        mOldProgress = 0;
        mPhaseX = 0f;
        mProgress = 0;
    }
}
