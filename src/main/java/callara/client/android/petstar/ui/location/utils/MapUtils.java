/*
 * Decides from a coordinate whether to show a Google map: a point inside a fixed latitude and
 * longitude box gives false, and any other point gives true.
 */
package callara.client.android.petstar.ui.location.utils;

import android.content.Context;

/**
 * Chooses the map for a position: AMap covers mainland China, a Google map the rest of the world.
 */
public class MapUtils {

    /**
     * The box around mainland China, in degrees.
     */
    private static final double CHINA_MIN_LAT = 3.86;
    private static final double CHINA_MAX_LAT = 53.55;
    private static final double CHINA_MIN_LNG = 73.66;
    private static final double CHINA_MAX_LNG = 135.05;

    public static boolean isShouldLoadGoogleMap(Context context, double latitude, double longitude) {
        return !isInChina(latitude, longitude);
    }

    private static boolean isInChina(double latitude, double longitude) {
        // The bounds are inclusive, so a point exactly on an edge counts as inside; for example
        // 39.9, 116.4 is inside and gives false, while 48.8, 2.3 gives true.
        return latitude >= CHINA_MIN_LAT && latitude <= CHINA_MAX_LAT
                && longitude >= CHINA_MIN_LNG && longitude <= CHINA_MAX_LNG;
    }
}
