/*
 * Converts between dp, sp and pixels using the context's DisplayMetrics, and reports screen size
 * and density, some of it as text.
 */
package callara.client.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversion and screen size, read from the context's display metrics.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 3 gives 30.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds half up for positive values: 1.5dp at density 1.5 is
        // 2.25 and gives 2. For negative values the cast truncates toward zero.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // The inverse conversion: 30 px at density 3 gives 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale: 14sp at density 3 with scale 1.15 is 48.3
        // and gives 48.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // The metrics follow the current orientation, so width and height swap when the screen
        // rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The density in dots per inch as text, e.g. "480".
     */
    public static String getDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * Width and height in pixels, e.g. "1080*1920".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }
}
