/*
 * Blurs a bitmap with the native ImageBlur routine and hands back that same bitmap.
 */
package callara.client.android.support;

import android.graphics.Bitmap;

import yourpet.client.android.imageblur.ImageBlur;

public class BitmapBlurUtils {

    private BitmapBlurUtils() {
    }


    /**
     * Returns the very instance it was given, after ImageBlur.blurNatively has run on it.
     */
    public static Bitmap fastblur(Bitmap bkg, int radius) {
        ImageBlur.blurNatively(bkg, radius, true);
        return bkg;
    }

}
