/*
 * Sets a view's pixel margins in place when its layout params support margins.
 */
package callara.client.android.utils;

import android.view.View;
import android.view.ViewGroup;

public class UIUtils {

    private UIUtils() {
    }

    /**
     * Sets the view's margins in pixels, when its layout params have margins.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Layout params without margins are left untouched, and the call does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            // Changing the params object alone does not relayout the view; requestLayout makes the
            // new margins take effect.
            view.requestLayout();
        }
    }
}
