/*
 * Starts a driving route from a ClientLocation to a shop or to a pet's position in a map app. Both
 * public overloads reduce their bean to a coordinate pair and a label, then share one private
 * path. That path tries the AMap app intent first, then a browser link, and shows a toast when
 * nothing can handle either.
 */
package callara.client.android.petstar.ui.location.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;

import java.util.Locale;

/**
 * Hands a route from the user's position to a place over to a map app: the AMap app when it is
 * installed, else AMap's route page in the browser.
 */
public class NavigationUtils {

    public static void navigation(Activity activity, ClientLocation from, BusinessInfoBean shop) {
        navigation(activity, from, shop.getLat(), shop.getLng(), shop.name);
    }

    public static void navigation(Activity activity, ClientLocation from, PetLocationBean petLocation) {
        navigation(activity, from, petLocation.getLat(), petLocation.getLng(), petLocation.address);
    }

    private static void navigation(Activity activity, ClientLocation from, double toLat, double toLng, String toName) {
        // A missing activity or start point ends the call silently, with no toast.
        if (activity == null || from == null) {
            return;
        }
        String name = toName == null ? "" : toName;
        // Locale.ENGLISH keeps a dot as the decimal mark, so %f writes 31.230416 rather than
        // 31,230416 on a device set to a comma locale. The label is URL-encoded so that spaces or
        // an ampersand in it cannot break the query.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH,
                "amapuri://route/plan/?sourceApplication=%s&slat=%f&slon=%f&dlat=%f&dlon=%f&dname=%s&dev=0&t=0",
                activity.getPackageName(), from.latitude, from.longitude, toLat, toLng, Uri.encode(name))));
        appIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (IntentUtils.isIntentAvailable(activity, appIntent)) {
            activity.startActivity(appIntent);
            return;
        }
        // The web link puts longitude before latitude in each pair, the reverse of the app URI's
        // slat/slon order. Swapping these arguments would misplace both points.
        Intent webIntent = IntentUtils.openLink(String.format(Locale.ENGLISH,
                "https://uri.amap.com/navigation?from=%f,%f&to=%f,%f,%s&mode=car&src=%s",
                from.longitude, from.latitude, toLng, toLat, Uri.encode(name), activity.getPackageName()));
        // The browser link is also checked, because a device may have no app able to open it.
        if (IntentUtils.isIntentAvailable(activity, webIntent)) {
            activity.startActivity(webIntent);
        } else {
            ToastUtils.show(activity, PetStringUtil.getString(R.string.navigation_no_map_app));
        }
    }
}
