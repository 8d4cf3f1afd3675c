/*
 * Static helpers that build image Uris for app resources and assets.
 */
package callara.client.android.support;

import android.content.Context;
import android.net.Uri;

/**
 * Uris the image pipeline loads from the app itself.
 */
public class FrescoUtils {

    private FrescoUtils() {
    }

    /**
     * "res:///id" for a drawable of the app.
     */
    public static Uri getUriFromRes(int resId) {
        return Uri.parse("res:///" + resId);
    }

    /**
     * "asset:///name" for a file in the app's assets.
     */
    public static Uri getUriFromAsset(Context context, String assetName) {
        return Uri.parse("asset:///" + assetName);
    }
}
