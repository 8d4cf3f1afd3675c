/*
 * Static helpers for the bowl screens: a repeating fade animation and gram/pound conversion at
 * 453.59 grams per pound.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.view.View;

import java.util.Locale;

public class BowlUtils {

    public static final int RESULT_CODE_BIND_SUCCESS = 10;
    public static final int REQUEST_CODE_BIND = 8;

    private BowlUtils(){};
    /**
     * Fades from opaque to transparent and back over 900 ms and repeats until cancelled; the
     * caller must start it.
     */
    public static ObjectAnimator getAlphaAnimLight(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f, 1.0f);
        animator.setDuration(900);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        return animator;
    }

    /**
     * Formats with two decimals in the English locale, so the decimal separator is a dot; 1000 g
     * gives "2.20".
     */
    public static String g2lb(int gram) {
        return String.format(Locale.ENGLISH, "%.2f", gram / 453.59f);
    }

    /**
     * Rounds to the nearest gram: 0.5 lb is 226.795 g, which gives 227.
     */
    public static int lb2g(float lb) {
        return Math.round(lb * 453.59f);
    }


}
