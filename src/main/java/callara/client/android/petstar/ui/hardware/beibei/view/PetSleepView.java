/*
 * Fits a ring into the largest square centred in the view. mHasProgress chooses between a single
 * grey ring and a full light ring with a dark arc drawn over it. The dark arc sweeps 360 × percent
 * × phase degrees, with the phase read from a shared HealthAnimController whose updates call
 * invalidate.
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
import callara.client.android.utils.ScreenUtils;

/**
 * Sleep ring of the health screen: the given share is drawn in the dark colour from the top,
 * clockwise, and the rest of the ring in the light colour; with no sleep the ring is grey.
 */
public class PetSleepView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final int COLOR_EMPTY = 0xffe0e0e0;
    private static final int COLOR_LIGHT = 0xffb3d4f5;
    private static final int COLOR_DEEP = 0xff507daf;

    private HealthAnimController mAnimController;
    private Paint mPaint;
    private RectF mRect = new RectF();
    private float mPercent;
    /**
     * False until setLightSleepPercent is called; setNoProgress sets it back to false, which shows
     * the grey ring.
     */
    private boolean mHasProgress;

    public PetSleepView(Context context) {
        super(context);
        initView();
    }

    public PetSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 10));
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

    public void setLightSleepPercent(float percent) {
        // Clamped to 0..1; a share of 0 still shows the light ring, unlike setNoProgress.
        mPercent = Math.max(0f, Math.min(1f, percent));
        mHasProgress = true;
        invalidate();
    }

    public void setNoProgress() {
        mPercent = 0f;
        mHasProgress = false;
        invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mPaint.getStrokeWidth();
        float side = Math.min(getWidth(), getHeight());
        // The rect is inset by half the stroke so the stroke stays inside the view; for example,
        // in a 300×200 view with a 30 px stroke, side is 200 and the rect spans 65..235 by
        // 15..185.
        float left = (getWidth() - side) / 2 + stroke / 2;
        float top = (getHeight() - side) / 2 + stroke / 2;
        mRect.set(left, top, left + side - stroke, top + side - stroke);
        if (!mHasProgress) {
            mPaint.setColor(COLOR_EMPTY);
            canvas.drawArc(mRect, 0, 360, false, mPaint);
            return;
        }
        float phase = mAnimController != null ? mAnimController.getPhaseX() : 1f;
        mPaint.setColor(COLOR_LIGHT);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(COLOR_DEEP);
        // 270 degrees is twelve o'clock, since Android measures angles clockwise from three
        // o'clock; for example, 0.25 at phase 1 sweeps 90 degrees to three o'clock.
        canvas.drawArc(mRect, 270, 360 * mPercent * phase, false, mPaint);
    }
}
