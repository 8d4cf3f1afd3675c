/*
 * Draws a ring and a progress arc in onDraw from one value from 0 to 100; setProgress clamps it
 * and invalidates so the next draw shows it. One 3dp stroke paint serves both shapes and is
 * recoloured between them.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small round progress: a grey ring with a white arc growing clockwise from the top for 0 to 100.
 */
public class SmallPetstarProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public SmallPetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public SmallPetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 3);
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // The square is shrunk by one stroke width so the stroke, centred on the oval's edge,
        // stays inside the view.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mOval.set(left, top, left + size, top + size);
        mPaint.setColor(0x66000000);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // Starts at -90 degrees, the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mPaint);
    }
}
