/*
 * Splits the height into thirds, with the base bar in the top third, the sports bar in the bottom
 * third and the middle third left empty. Each bar is a grey rounded track with a coloured rounded
 * fill whose width is width × share × phase. The phase comes from a shared HealthAnimController
 * whose updates call invalidate; with no controller the phase is 1.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.hardware.beibei.HealthAnimController;

/**
 * Two bars of the health screen, one above the other: the base consumption and the sports
 * consumption, each filled to its share of its ceiling (a share above 1 fills the bar).
 */
public class PetConsumeView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int COLOR_TRACK = 0xffeeeeee;
    private static final int COLOR_BASE = 0xffffa632;
    private static final int COLOR_SPORT = 0xff6da1da;

    /**
     * setAnimController moves this listener from the old controller to the new one, so the view
     * never listens to two controllers; passing null detaches it.
     */
    private HealthAnimController mAnimController;
    private Paint mPaint;
    private RectF mRect = new RectF();
    private float mBasePercent;
    private float mSportPercent;

    public PetConsumeView(Context context) {
        super(context);
        initView();
    }

    public PetConsumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setAnimController(HealthAnimController animController) {
        if (mAnimController != null) {
            mAnimController.removeListener(this);
        }
        mAnimController = animController;
        if (mAnimController != null) {
            mAnimController.addListener(this);
        }
    }

    public void setBasePercent(float basePercent) {
        // Clamped to 0..1; for example, 1.3 becomes 1 and fills the bar.
        mBasePercent = Math.max(0f, Math.min(1f, basePercent));
        invalidate();
    }

    public void setSportPercent(float sportPercent) {
        mSportPercent = Math.max(0f, Math.min(1f, sportPercent));
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a controller the bars are drawn at their full share.
        float phase = mAnimController != null ? mAnimController.getPhaseX() : 1f;
        float barHeight = getHeight() / 3f;
        drawBar(canvas, 0, barHeight, mBasePercent * phase, COLOR_BASE);
        drawBar(canvas, barHeight * 2, barHeight, mSportPercent * phase, COLOR_SPORT);
    }

    private void drawBar(Canvas canvas, float top, float height, float percent, int color) {
        // A corner radius of half the height gives the bars round ends.
        float radius = height / 2;
        mPaint.setColor(COLOR_TRACK);
        mRect.set(0, top, getWidth(), top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // A zero share draws only the track.
        if (percent > 0) {
            mPaint.setColor(color);
            // The fill is at least as wide as it is high, so a tiny share still draws a round cap;
            // for example, a width of 300, a height of 20 and a share of 0.02 give 20 instead of
            // 6.
            mRect.set(0, top, Math.max(height, getWidth() * percent), top + height);
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
