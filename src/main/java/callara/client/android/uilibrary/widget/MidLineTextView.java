/*
 * A FixedTextView that draws a horizontal line across its middle, on top of its text. The line
 * uses a gray color resource by default, and setLineColor can change it.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import yourpet.client.android.R;

public class MidLineTextView extends FixedTextView {

    private int mLineColor;
    private Paint paint;

    public MidLineTextView(Context context) {
        super(context);
        initView();
    }

    public MidLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MidLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mLineColor = ContextCompat.getColor(getContext(), R.color.cccccc);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);//创建画笔
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mLineColor);
    }

    public void setLineColor(int color) {
        mLineColor = color;
        // This guard covers a call made before initView has created the paint.
        if (paint != null) {
            paint.setColor(mLineColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first so that the line lands on top of it.
        super.onDraw(canvas);
        drawLine(canvas);
    }

    private void drawLine(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The line spans the full measured width. It starts one pixel above the middle and ends on
        // it, so a height of 40 gives y from 19 to 20.
        canvas.drawLine(0, height / 2 - 1, width, height / 2, paint);
    }
}
