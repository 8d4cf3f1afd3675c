/*
 * Opens a device-specific permission-management screen for the current app. A brand check from
 * DeviceUtils picks the first candidate component, and some branches have a second candidate. The
 * intent then passes through a fixed chain of fallback components, each checked with
 * IntentUtils.isIntentAvailable. The activity is started only if the final component resolves.
 */
package callara.client.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class SettingPermissionUtils {
    private static final ComponentName MIUI_V4_COMPONENT = new ComponentName("com.lbe.security.miui","com.lbe.security.ui.MainActivity");
    private static final ComponentName MIUI_V5_COMPONENT = new ComponentName("com.android.settings","com.android.settings.permission.PermManageActivity");
    private static final ComponentName MIUI_V5_SC_COMPONENT = new ComponentName("com.android.settings","com.miui.securitycenter.Main");
    private static final ComponentName MEITU_COMPONENT = new ComponentName("com.meitu.mobile.networkpermission","com.meitu.mobile.networkpermission.MainActivity");
    private static final ComponentName MEITU_V2_COMPONENT = new ComponentName("com.meitu.mobile.networkpermission","com.meitu.mobile.networkpermission.MasterSwitchActivity");
    private static final ComponentName IUNI_COMPONENT = new ComponentName("com.aurora.secure","com.secure.activity.SettingActivity");
    private static final ComponentName MEIZU_COMPONENT = new ComponentName("com.meizu.safe","com.meizu.safe.security.SecSettingsActivity");
    private static final ComponentName ONEPLUS_COMPONENT = new ComponentName("com.oneplus.security","com.oneplus.security.permission.PermissionAppMainActivity");
    private static final ComponentName LBE_COMPONENT = new ComponentName("com.lbe.security.su","com.lbe.security.ui.MainActivity");
    private static final ComponentName LBEPRIME_COMPONENT = new ComponentName("com.lbe.security.prime","com.lbe.security.ui.privacy.HipsMainActivity");
    private static final ComponentName OTHER_COMPONENT = new ComponentName("com.android.settings","com.android.settings.permission.PermManageActivity");

    /**
     * Returns true only when startActivity returned without throwing. It returns false for a null
     * activity, when no candidate resolves, or when the launch throws.
     */
    public static boolean launchSettingPermissionActivity(Activity activity) {
        boolean result = false;
        if (activity != null) {
            // The application context is used only for brand detection and availability checks.
            // The launch itself goes through the activity.
            Context context = activity.getApplicationContext();
            Intent intent = new Intent();
            if (DeviceUtils.isXiaomiBrand()) {
                // This branch sets its component without checking it. The shared fallback chain
                // below replaces it if it does not resolve.
                if (DeviceUtils.isMiuiV4(context)) {
                    intent.setComponent(MIUI_V4_COMPONENT);
                } else {
                    // The security-center component is tried first. The permission-manager
                    // component is used only when it does not resolve.
                    intent.setComponent(MIUI_V5_SC_COMPONENT);
                    if (!IntentUtils.isIntentAvailable(context, intent)) {
                        intent.setComponent(MIUI_V5_COMPONENT);
                    }
                }
            } else if (DeviceUtils.isMeituBrand(context)) {
                // Same two-step preference as above: the newer component first, then the older
                // one.
                intent.setComponent(MEITU_V2_COMPONENT);
                if (!IntentUtils.isIntentAvailable(context, intent)) {
                    intent.setComponent(MEITU_COMPONENT);
                }
            } else if (DeviceUtils.isIUniBrand(context)) {
                intent.setComponent(IUNI_COMPONENT);
            } else if (DeviceUtils.isMeizuBrand()) {
                intent.setComponent(MEIZU_COMPONENT);
            } else if (DeviceUtils.isOnePlusBrand()) {
                intent.setComponent(ONEPLUS_COMPONENT);
            }

            // Each of the next checks changes the component only when the current one does not
            // resolve, so the first available candidate in this order wins.
            if (!IntentUtils.isIntentAvailable(context, intent)) {
                intent.setComponent(OTHER_COMPONENT);
            }

            if (!IntentUtils.isIntentAvailable(context, intent)) {
                intent.setComponent(LBE_COMPONENT);
            }

            if (!IntentUtils.isIntentAvailable(context, intent)) {
                intent.setComponent(LBEPRIME_COMPONENT);
            }

            // A final check is needed because the last fallback may be missing too, and then
            // nothing is launched.
            if (IntentUtils.isIntentAvailable(context, intent)) {
                try {
                    activity.startActivity(intent);
                    // Any exception from the launch is swallowed, so result stays false.
                    result = true;
                } catch (Exception exception) {
                }
            }
        }
        return result;
    }
}
