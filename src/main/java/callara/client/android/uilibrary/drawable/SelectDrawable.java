/*
 * Draws a tab background that is either blank or a fixed-colour bar along its bottom edge, two
 * density-independent pixels tall. selectView gives a view a new drawable and sets its selected
 * state in the same call, so the two stay in step. draw reads only the selection fixed at
 * construction, so changing the selection means making a new drawable rather than changing this
 * one.
 */
package callara.client.android.uilibrary.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Tab background: a coloured bar along the bottom when selected, nothing when not.
 */
public class SelectDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final boolean mSelected;
    private final float mBarHeight;

    public SelectDrawable(Context context, boolean selected) {
        mSelected = selected;
        // Bar height is 2 dp in pixels, for example 3 px on a screen of density 1.5; it is kept as
        // a float, so no rounding happens here.
        mBarHeight = 2 * context.getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFF64A9F5);
    }

    /**
     * Gives the view a selected or unselected tab background; a null view is skipped.
     */
    public static void selectView(View view, boolean selected) {
        if (view == null) {
            return;
        }
        view.setBackgroundDrawable(new SelectDrawable(view.getContext(), selected));
        // The view's selected state is set along with the background, so both reflect the same
        // flag.
        view.setSelected(selected);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mSelected) {
            return;
        }
        Rect bounds = getBounds();
        // The bar spans the full width and the bottom mBarHeight pixels: with bounds 0..40 high
        // and a 3 px bar, it runs from y 37 to 40.
        canvas.drawRect(bounds.left, bounds.bottom - mBarHeight, bounds.right, bounds.bottom, mPaint);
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
        // A constant, since most of the area is never painted and an unselected drawable paints
        // nothing.
        return PixelFormat.TRANSLUCENT;
    }
}
