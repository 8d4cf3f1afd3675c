/*
 * Draws a ring centred in the view and, at its centre, the step count formatted through the
 * beibei_step string; setStepCount stores the count and invalidates the view so onDraw paints the
 * new value.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

/**
 * Activity circle of the health screen: a ring with the day's step count written inside it.
 */
public class PetActiveView extends View {

    private static final int COLOR_RING = 0xff6da1da;
    private static final int COLOR_TEXT = 0xff464646;

    private Paint mRingPaint;
    private Paint mTextPaint;
    private int mStepCount;

    public PetActiveView(Context context) {
        super(context);
        initView();
    }

    public PetActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 6));
        mRingPaint.setColor(COLOR_RING);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(COLOR_TEXT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 16));
    }

    public void setStepCount(int stepCount) {
        // Negative counts are shown as 0; for example, -5 is stored as 0.
        mStepCount = Math.max(0, stepCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the ring's outer edge touches the shorter side; for
        // example, in a 200×100 view with an 18 px stroke the radius is 50 − 9 = 41.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        String text = String.format(PetStringUtil.getString(R.string.beibei_step), mStepCount);
        // Ascent is negative and descent positive, so this centres the glyphs vertically on cy;
        // for example, with ascent -30 and descent 8 the baseline is cy + 11.
        float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text, cx, baseline, mTextPaint);
    }
}
