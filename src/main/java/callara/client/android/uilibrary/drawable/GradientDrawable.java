/*
 * Drawable that fills the largest circle fitting its bounds with a diagonal linear gradient
 * between two fixed colours.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Round backdrop shading from a light to a deeper blue across its bounds, drawn behind an icon.
 */
public class GradientDrawable extends Drawable {

    private static final int START_COLOR = 0xFFB3E5FC;
    private static final int END_COLOR = 0xFF4FC3F7;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The context is not used.
     */
    public GradientDrawable(Context context) {
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shader is rebuilt on each bounds change because the gradient runs from the top-left
        // to the bottom-right corner of the bounds; CLAMP keeps the end colours past them.
        mPaint.setShader(new LinearGradient(bounds.left, bounds.top, bounds.right, bounds.bottom,
                START_COLOR, END_COLOR, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds of 100 by 60 give a circle of radius 30 at the centre.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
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
        // Translucent, since the corners outside the circle stay empty and alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
