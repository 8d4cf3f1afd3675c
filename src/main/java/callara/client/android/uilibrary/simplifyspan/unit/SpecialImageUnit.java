/*
 * Carries the bitmap, size and gravity that CustomImageSpan reads. Its text is a single
 * placeholder character, so the image fills one character of the built text.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.graphics.Bitmap;

/**
 * A bitmap drawn inline at the given size in pixels, aligned to the line by its gravity.
 */
public class SpecialImageUnit extends BaseSpecialUnit {

    /**
     * Gravity defaults to BOTTOM, and values other than TOP or CENTER are drawn as BOTTOM.
     */
    public static final int GRAVITY_BOTTOM = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_TOP = 3;

    private final Bitmap mBitmap;
    private final int mWidth;
    private final int mHeight;
    private int mGravity = GRAVITY_BOTTOM;

    public SpecialImageUnit(Bitmap bitmap, int width, int height) {
        // One placeholder character carries the image span.
        super("\uFFFC");
        mBitmap = bitmap;
        // Width and height are in pixels. The bitmap is scaled to them whatever its own size.
        mWidth = width;
        mHeight = height;
    }

    public SpecialImageUnit setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getGravity() {
        return mGravity;
    }
}
