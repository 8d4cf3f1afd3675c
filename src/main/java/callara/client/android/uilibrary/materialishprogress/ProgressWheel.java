/*
 * Animates an arc around a circle while the view is visible. Each onDraw advances the angle by the
 * time since the last frame and varies the sweep with that angle. While the view and its window
 * are visible, it asks for the next frame. Becoming visible again resets the clock, so time spent
 * hidden does not jump the arc ahead.
 */
package callara.client.android.uilibrary.materialishprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate spinner: an arc turning round a circle, drawn while the view is shown.
 */
public class ProgressWheel extends View {

    /**
     * Spin speed; the angle advances by this times the elapsed seconds.
     */
    private static final float DEGREES_PER_SECOND = 230f;
    private static final float ARC_DEGREES = 270f;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private int mBarWidth;
    private float mAngle;
    private long mLastTime;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 3 dp, truncated to whole pixels.
        mBarWidth = (int) (getResources().getDisplayMetrics().density * 3);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(0xFF5588FF);
        mBarPaint.setStrokeWidth(mBarWidth);
    }

    public void setBarWidth(int barWidth) {
        mBarWidth = barWidth;
        mBarPaint.setStrokeWidth(barWidth);
        invalidate();
    }

    public int getBarWidth() {
        return mBarWidth;
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 28 dp circle plus padding; resolveSize lets an exact or at-most measure spec
        // override that.
        int size = (int) (getResources().getDisplayMetrics().density * 28);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Diameter is the smaller inner side less one bar width, so the stroke, centred on the
        // circle, stays inside the view.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - mBarWidth;
        // Centred on the whole view, so uneven padding shrinks the circle but does not shift it.
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mCircleBounds.set(left, top, left + size, top + size);

        long now = SystemClock.uptimeMillis();
        // The first frame after construction only records the time and does not move.
        if (mLastTime != 0) {
            // A 16 ms frame advances the angle by 230 × 16 / 1000 = 3.68 degrees, wrapping at 360.
            mAngle = (mAngle + DEGREES_PER_SECOND * (now - mLastTime) / 1000f) % 360f;
        }
        mLastTime = now;
        // Subtracting 90 puts angle 0 at the top; the sweep ranges from 81 degrees (270 × 0.3) up
        // to 135 as |sin| of the angle goes from 0 to 1.
        canvas.drawArc(mCircleBounds, mAngle - 90, ARC_DEGREES * 0.3f + 0.2f * ARC_DEGREES * (float) Math.abs(Math.sin(Math.toRadians(mAngle))), false, mBarPaint);
        // Drawing goes on frame by frame only while the view and its window are visible; otherwise
        // the loop stops until something invalidates.
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Resets the clock so the arc resumes from where it stopped, then restarts the draw
            // loop.
            mLastTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }
}
