/*
 * Loads a drawable resource with bounds already set, so it can be attached to a TextView directly.
 */
package callara.client.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableUtil {

    private DrawableUtil() {
    }

    /**
     * The drawable with its bounds set to its intrinsic size, ready for
     * TextView.setCompoundDrawables.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as they are, and a drawable with empty bounds
            // would not show. Setting them to the intrinsic size gives the drawable's natural
            // size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
