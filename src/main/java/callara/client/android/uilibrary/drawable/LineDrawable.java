/*
 * Drawable that draws one vertical line over the full height of its bounds, at a fixed
 * density-scaled distance from the left edge.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Timeline background: a thin grey vertical line down the whole height, 30dp from the left.
 */
public class LineDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final float mLineX;

    public LineDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 the line sits 60 px in; at density 0.75 it sits 22.5 px in.
        mLineX = 30 * density;
        mPaint.setColor(0xFFDDDDDD);
        // The stroke is one dp but never under 1 px, so density 0.75 still gives 1.
        mPaint.setStrokeWidth(Math.max(1, density));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The offset is counted from the bounds' left, so the line moves with the bounds.
        canvas.drawLine(bounds.left + mLineX, bounds.top, bounds.left + mLineX, bounds.bottom, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
