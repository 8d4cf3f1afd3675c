/*
 * Adds a home-screen shortcut for an intent with a name and an optional bitmap icon. The API level
 * decides between the install broadcast and a pin request, and neither path tells the caller
 * whether a shortcut was made.
 */
package callara.client.android.utils.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Puts a shortcut on the home screen: through the launcher's install-shortcut broadcast before
 * Android 8, and by asking the ShortcutManager to pin it from then on (the user confirms).
 */
public class ShortcutUtils {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private ShortcutUtils() {
    }

    /**
     * @param duplicate whether the launcher may add a second shortcut of the same name (before
     *                  Android 8 only; pinned shortcuts are kept once per name)
     */
    @SuppressWarnings("deprecation")
    public static void addShortcut(Context context, Intent intent, String name, boolean duplicate, Bitmap icon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPinShortcut(context, intent, name, icon);
            return;
        }
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // "duplicate" is a plain extra key, read only by launchers that handle this broadcast.
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        context.sendBroadcast(shortcut);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void requestPinShortcut(Context context, Intent intent, String name, Bitmap icon) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        // When the launcher cannot pin shortcuts, the request is dropped without notice.
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            return;
        }
        // The name also serves as the shortcut id, so two shortcuts with the same name share one
        // id, which is why duplicate has no effect here.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, name)
                .setShortLabel(name)
                .setIntent(intent);
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        // No callback intent is given, so the app is not told whether the user accepted.
        shortcutManager.requestPinShortcut(builder.build(), null);
    }
}
