/*
 * Checks for an existing home-screen shortcut in one of two ways, chosen by API level. From
 * Android 8 on it reads the app's own pinned shortcuts. Before that it finds the default launcher,
 * looks up its settings provider, and queries that provider's favorites table by title.
 */
package callara.client.android.utils.shortcut;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Finds out whether the home screen already has the app's shortcut.
 */
public class ShortcutSuperUtils {

    private ShortcutSuperUtils() {
    }

    /**
     * From Android 8 on, looks among the app's pinned shortcuts for one labelled title. Before
     * that, asks the default launcher's favourites for an item with that title whose intent
     * names the same activity; false when the launcher does not answer.
     */
    public static boolean isShortCutExist(Context context, String title, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isPinnedShortcutExist(context, title);
        }
        String authority = getLauncherSettingsAuthority(context);
        if (authority == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The query uses the title and intent columns of favorites; a provider that lacks them
            // throws or returns null, and both end in false.
            Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
            cursor = context.getContentResolver().query(uri, new String[] {"title", "intent"}, "title=?",
                    new String[] {title}, null);
            if (cursor == null) {
                return false;
            }
            // With no component in the intent, the first row whose title matches counts.
            String className = intent == null || intent.getComponent() == null ? null
                    : intent.getComponent().getClassName();
            while (cursor.moveToNext()) {
                String itemIntent = cursor.getString(1);
                // The stored intent is compared as text: a row counts when its intent string
                // contains the activity's class name.
                if (className == null || (itemIntent != null && itemIntent.contains(className))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Also covers a SecurityException when the app may not read the launcher's provider.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isPinnedShortcutExist(Context context, String title) {
        // getSystemService(Class) needs API 23; this method is only reached on 26 and up.
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }
        for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
            // Only the short label is compared, exactly and case-sensitively; the intent plays no
            // part here.
            if (info.getShortLabel() != null && info.getShortLabel().toString().equals(title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The authority of the default launcher's settings provider: the one among its providers
     * guarded by a READ_SETTINGS permission.
     */
    private static String getLauncherSettingsAuthority(Context context) {
        // Resolving a MAIN intent in the HOME category gives the activity the system would start
        // for the home key.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return null;
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_PROVIDERS);
            if (packageInfo.providers != null) {
                for (ProviderInfo provider : packageInfo.providers) {
                    // The first provider whose read permission ends in .READ_SETTINGS is used; a
                    // launcher without one gives null, and isShortCutExist returns false.
                    if (provider.readPermission != null && provider.readPermission.endsWith(".READ_SETTINGS")) {
                        return provider.authority;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Also reached when the launcher package cannot be found between the two lookups.
        return null;
    }
}
