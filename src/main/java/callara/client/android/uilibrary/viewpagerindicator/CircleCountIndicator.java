/*
 * Draws a row of dots spaced four radii apart, centred horizontally and vertically inside the
 * padding, and fills the dot at mCurrentPage after wrapping it into range. Measuring and drawing
 * both go through getDotCount, so a subclass that overrides it changes both the measured width and
 * the dots drawn. Setters that change the count or mRadius ask for a new layout; the colour,
 * position and unselected-radius setters only redraw.
 */
package callara.client.android.uilibrary.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of count dots with the current one filled in the fill colour and the others in
 * the page colour (and, if set, a smaller radius).
 */
public class CircleCountIndicator extends View {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float mRadius;
    /**
     * Radius of the dots that are not current; it starts equal to mRadius and is not used when
     * measuring.
     */
    protected float mUnSelRadius;
    protected int mCount;
    protected int mCurrentPage;

    public CircleCountIndicator(Context context) {
        this(context, null);
    }

    public CircleCountIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mUnSelRadius = mRadius;
        mPaintPage.setColor(0x66FFFFFF);
        mPaintFill.setColor(0xFFFFFFFF);
    }

    public void setCount(int count) {
        // Negative counts are stored as 0.
        mCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPage.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setmUnSelRadius(float unSelRadius) {
        mUnSelRadius = unSelRadius;
        invalidate();
    }

    /**
     * Number of dots drawn.
     */
    protected int getDotCount() {
        return mCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getDotCount();
        // Width covers the first dot's left edge to the last dot's right edge. Example: 3 dots of
        // radius 3 give 18 + 12 + 1 = 31 pixels plus padding, while onDraw spans 2 × 12 + 6 = 30.
        // With no dots the sum can be negative, which is why it is clamped to 0.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(Math.max(width, 0), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getDotCount();
        if (count <= 0) {
            return;
        }
        float step = mRadius * 4;
        // Distance from the first dot's centre to the last dot's centre.
        float total = (count - 1) * step;
        float startX = (getWidth() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Wraps any page, including negative ones, into 0 to count − 1. Example: with 3 dots, page
        // 7 gives 1 and page −1 gives 2.
        int current = ((mCurrentPage % count) + count) % count;
        for (int i = 0; i < count; i++) {
            float cx = startX + i * step;
            if (i == current) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            } else {
                canvas.drawCircle(cx, cy, mUnSelRadius, mPaintPage);
            }
        }
    }
}
