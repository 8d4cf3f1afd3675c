/*
 * Draws five stars as filled paths in equal cells across the padded width; setStars clamps the
 * count to 0..5 and invalidates. onMeasure asks for five 14dp cells, and onDraw scales the stars
 * to whatever size the view ends up with.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of five stars with the first N filled, N from 0 to 5.
 */
public class StarsView extends View {

    private static final int MAX_STARS = 5;
    private static final int COLOR_FILLED = 0xFFFFC107;
    private static final int COLOR_EMPTY = 0xFFDDDDDD;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every star and reset before each outline.
     */
    private final Path mPath = new Path();
    private int mStars;

    public StarsView(Context context) {
        super(context);
    }

    public StarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStars(int stars) {
        mStars = Math.max(0, Math.min(MAX_STARS, stars));
        invalidate();
    }

    public int getStars() {
        return mStars;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 a cell is 28px, so the view asks for 140px by 28px plus padding, which
        // resolveSize may shrink to the parent's limits.
        int size = (int) (getResources().getDisplayMetrics().density * 14);
        setMeasuredDimension(resolveSize(size * MAX_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) MAX_STARS;
        // The radius fits the smaller of cell width and content height, so each star stays inside
        // its cell.
        float radius = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < MAX_STARS; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            mPath.reset();
            // Ten points at 36 degree steps starting straight up, alternating the full radius and
            // 0.45 of it, trace a five-pointed star.
            for (int p = 0; p < 10; p++) {
                double angle = Math.PI / 5 * p - Math.PI / 2;
                float r = p % 2 == 0 ? radius : radius * 0.45f;
                float x = (float) (cx + r * Math.cos(angle));
                float y = (float) (cy + r * Math.sin(angle));
                if (p == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mPath.close();
            // The paint keeps its default fill style, so stars are solid.
            mPaint.setColor(i < mStars ? COLOR_FILLED : COLOR_EMPTY);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
