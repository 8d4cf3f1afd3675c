/*
 * A horizontal ruler drawn along the bottom edge of the view. The width given to the constructor
 * becomes a margin, half of it on each side of a span of 150 ticks spaced 6dp apart. Every tenth
 * tick is long and carries a label, and every fifth tick is medium. onMeasure forces the total
 * width to the span plus that given width. onDraw also extends unlabeled ticks to the left of the
 * start and to the right of the end, as far as the canvas reaches. getPosition turns an x offset
 * into a tick index.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class PetWidgetRule extends View {

    private Paint mPaint;

    private int mWidth;
    private TextPaint mTextPaint;
    /**
     * This is the number of tick intervals in the labeled span, so ticks 0 through 150 are drawn.
     */
    private int mItemCount = 150;
    private int mItemHeight;
    private int mItemMargin;
    private int mStartX;
    private int mEndX;

    public PetWidgetRule(Context context, int width) {
        super(context);
        mWidth = width;
        init();
    }

    private void init() {
        mItemMargin = ScreenUtils.dp2px(getContext(), 6);
        mItemHeight = ScreenUtils.dp2px(getContext(), 5);
        mPaint = new Paint();
        mPaint.setColor(0xFF000000);
        mPaint.setStrokeWidth(1);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.parseColor("#999999"));
        mTextPaint.setTextSize(ScreenUtils.sp2px(getContext(), 10));

        // Example: width 1080 and a 6dp margin of 18px give a start of 540 and an end of 540 + 18
        // × 150 = 3240.
        mStartX = mWidth / 2;
        mEndX = mStartX + mItemMargin * mItemCount;
    }

    /**
     * Integer division rounds down. With 18px spacing, x = 40 gives index 2.
     */
    public int getPosition(int x) {
        return x / mItemMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int startDrawX = mStartX;
        // This walks left from the start, one spacing per step, until x drops below 0. It fills
        // the side margin with ticks, and the first one lands on the start tick.
        for (int i = 0; startDrawX >= 0 && startDrawX <= canvas.getWidth(); i++) {
            // Tick heights are 3, 2 or 1 times 5dp, counted from this loop's own origin, so the
            // long and medium ticks line up with the labeled span.
            if (i % 10 == 0) {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight * 3,
                    mPaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight * 2,
                    mPaint);
            } else {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight,
                    mPaint);
            }
            startDrawX -= mItemMargin;
        }

        startDrawX = mEndX;
        // This walks right from the end tick until x passes the canvas width, filling the right
        // margin.
        for (int i = 0; startDrawX >= 0 && startDrawX <= canvas.getWidth(); i++) {
            if (i % 10 == 0) {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight * 3,
                    mPaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight * 2,
                    mPaint);
            } else {
                canvas.drawLine(startDrawX, canvas.getHeight(), startDrawX, canvas.getHeight() - mItemHeight,
                    mPaint);
            }
            startDrawX += mItemMargin;
        }

        startDrawX = mWidth / 2;
        // The labeled span runs from index 0 to mItemCount inclusive, so 151 ticks are drawn.
        for (int i = 0; i <= mItemCount; i++) {
            if (i % 10 == 0) {
                canvas.drawLine(startDrawX + mItemMargin * i, canvas.getHeight(), startDrawX + mItemMargin * i,
                    canvas.getHeight() - mItemHeight * 3, mPaint);
                // Each long tick is labeled i / 10 × 5, so labels run 0, 5, 10 and so on up to 75
                // at i = 150.
                String text = String.valueOf(i / 10 * 5);
                float textW = StringUtils.getTextWidth(text, mTextPaint.getTextSize());
                // The label is centered on the tick by shifting it left by half its width, and its
                // baseline sits 10px above the top of the long tick.
                canvas.drawText(String.valueOf(i / 10 * 5), startDrawX + mItemMargin * i - textW / 2,
                    canvas.getHeight() - mItemHeight * 3 - 10, mTextPaint);
            } else if (i % 5 == 0) {
                canvas.drawLine(startDrawX + mItemMargin * i, canvas.getHeight(), startDrawX + mItemMargin * i,
                    canvas.getHeight() - mItemHeight * 2, mPaint);
            } else {
                canvas.drawLine(startDrawX + mItemMargin * i, canvas.getHeight(), startDrawX + mItemMargin * i,
                    canvas.getHeight() - mItemHeight, mPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass resolves the height from the parent's spec using getDefaultSize.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        final int childHeightSize = getMeasuredHeight();
        final int tempHeightSpec =
            MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // The height is then fixed exactly, and the width is forced to the span plus the
        // constructor width. In the example this is 2700 + 1080 = 3780, which leaves 540 past the
        // end tick.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(mItemMargin * mItemCount + mWidth, MeasureSpec.EXACTLY),
            tempHeightSpec);
    }
}
