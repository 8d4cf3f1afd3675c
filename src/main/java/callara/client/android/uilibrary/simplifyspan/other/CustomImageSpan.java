/*
 * getSize reserves the unit's width and stretches the line for a taller image. draw then scales
 * the whole bitmap into that width and the unit's height, at the place in the line its gravity
 * picks.
 */
package callara.client.android.uilibrary.simplifyspan.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;

/**
 * Draws an image unit's bitmap in place of its character, scaled to the unit's size and placed at
 * the bottom, middle or top of the line.
 */
public class CustomImageSpan extends ReplacementSpan {

    private final SpecialImageUnit mUnit;

    public CustomImageSpan(SpecialImageUnit unit) {
        mUnit = unit;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is null when only the width is wanted. An image no taller than the text keeps the
        // text's own metrics.
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
            int lineHeight = pfm.descent - pfm.ascent;
            if (mUnit.getHeight() > lineHeight) {
                // The line grows to fit a taller image, keeping the text centred.
                int extra = (mUnit.getHeight() - lineHeight) / 2;
                fm.ascent -= extra;
                fm.top = fm.ascent;
                fm.descent += mUnit.getHeight() - lineHeight - extra;
                fm.bottom = fm.descent;
            }
        }
        return mUnit.getWidth();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Bitmap bitmap = mUnit.getBitmap();
        // With no bitmap nothing is drawn, though the width stays reserved.
        if (bitmap == null) {
            return;
        }
        int height = mUnit.getHeight();
        float imageTop;
        if (mUnit.getGravity() == SpecialImageUnit.GRAVITY_TOP) {
            imageTop = top;
        } else if (mUnit.getGravity() == SpecialImageUnit.GRAVITY_CENTER) {
            imageTop = top + (bottom - top - height) / 2f;
        } else {
            // Unknown gravities sit on the bottom. CENTER with top 0, bottom 40 and height 20
            // starts the image at 10.
            imageTop = bottom - height;
        }
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(x, imageTop, x + mUnit.getWidth(), imageTop + height), paint);
    }
}
