/*
 * Records per-user first-time flags: first login, first open, first open of a version, and first
 * open of a calendar day. Each is stored in a LocalPreferencesHelper named CLIENT plus uuid.
 * Values are saved inverted under "not_first_..." keys, and readers negate what they read back.
 * The first-open and some-version setters also cache their value in static fields, which the
 * matching getters return until reset clears them. A null context or uuid makes setters store
 * nothing and getters return false, unless a cached value applies.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Calendar;

/**全局相关
 *
 */
public class ClientUtils {

    /**
     * Process-wide caches filled only by the setters; null means the getter reads storage instead.
     */
    private static Boolean isFirstOpenApp = null;
    private static Boolean isFirstOpenAppVersion = null;

    private ClientUtils() {

    }

    /**
     * 清除缓存的首次打开状态
     */
    public static void reset() {
        isFirstOpenApp = null;
        isFirstOpenAppVersion = null;
    }

    /**
     * 客户端本地存储
     */
    public static final String CLIENT = "app";

    /**
     * 设置是否首次登录app，isopen（true：首次登录app，false：非首次登录app）
     * @param context Context
     * @param isopen boolean
     */
    public static void setFirstLoginApp(Context context, String uuid, boolean isopen) {
        if (context != null && uuid != null) {
            // The store name joins CLIENT and uuid, so uuid "42" writes into store "app42".
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            localPreferencesHelper.saveOrUpdate("not_first_login", !isopen);
        }
    }

    /**
     * 是否首次登录app
     * @param context Context
     * @return isopen boolean
     */
    public static boolean isFirstLoginApp(Context context, String uuid) {
        boolean isFirst = false;
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            isFirst = !localPreferencesHelper.getBoolean("not_first_login");
        }
        return isFirst;
    }

    /**
     * 设置是否首次打开app，isopen（true：首次打开app，false：非首次打开app）
     * @param context Context
     * @param isopen boolean
     */
    public static void setFirstOpenApp(Context context, String uuid, boolean isopen) {
        // The cache is set before the null check, so the value is remembered for this process even
        // when nothing is stored.
        isFirstOpenApp = isopen;
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            localPreferencesHelper.saveOrUpdate("not_first_open", !isopen);
        }
    }

    /**
     * 是否首次打开app
     * @param context Context
     * @return isopen boolean
     */
    public static boolean isFirstOpenApp(Context context, String uuid) {
        boolean isFirst = false;
        // A cached value wins over storage for any uuid passed in.
        if (isFirstOpenApp != null) {
            isFirst = isFirstOpenApp;
        } else {
            if (context != null && uuid != null) {
                LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
                isFirst = !localPreferencesHelper.getBoolean("not_first_open");
            }
        }

        return isFirst;
    }

    /**
     * 设置是否首次打开app当前版本，isopen（true：首次打开app当前版本，false：非首次打开app当前版本）
     * @param context Context
     * @param isopen boolean
     */
    public static void setFirstOpenAppCurrentVersion(Context context, String uuid, boolean isopen) {
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            try {
                // This uses the same key pattern as setFirstOpenAppVersion: version 12 gives
                // "not_first_open_12", so either setter marks both flags. If the package lookup
                // fails, nothing is stored.
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                localPreferencesHelper.saveOrUpdate("not_first_open_" + versionCode, !isopen ? true : false);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    /**
     * 是否首次打开app当前版本
     * @param context Context
     * @return isopen boolean
     */
    public static boolean isFirstOpenAppCurrentVersion(Context context, String uuid) {
        boolean isFirst = false;
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            try {
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // If the package lookup fails, isFirst stays false.
                isFirst = !localPreferencesHelper.getBoolean("not_first_open_" + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isFirst;
    }

    /**
     * 设置是否首次打开app某个版本，isopen（true：首次打开app某个版本，false：非首次打开app某个版本）
     * @param context Context
     * @param isopen boolean
     */
    public static void setFirstOpenAppVersion(Context context, String uuid, int versionCode, boolean isopen) {
        // A single cache is shared by all version codes, so a later read for a different version
        // returns this value.
        isFirstOpenAppVersion = isopen;
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            localPreferencesHelper.saveOrUpdate("not_first_open_" + versionCode, !isopen);
        }
    }

    /**
     * 是否首次打开app某个版本
     * @param context Context
     * @return isopen boolean
     */
    public static boolean isFirstOpenAppVersion(Context context, String uuid, int versionCode) {
        boolean isFirst = false;
        // The cached value is returned regardless of the versionCode argument.
        if (isFirstOpenAppVersion != null) {
            isFirst = isFirstOpenAppVersion;
        } else {
            if (context != null && uuid != null) {
                LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
                isFirst = !localPreferencesHelper.getBoolean("not_first_open_" + versionCode);
            }
        }
        return isFirst;
    }

    /**
     * 设置一天第一次打开app，isopen（true：首次打开app,false：非首次打开app）
     * @param context Context
     * @param uuid
     * @param isopen
     */
    public static void setFirstOpenToday(Context context, String uuid, boolean isopen) {
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            // The key holds only the day of year (1 to 366), so day 64 gives
            // "not_first_open_today_64" and the same day number in a later year reads the same
            // entry.
            localPreferencesHelper.saveOrUpdate(
                    "not_first_open_today_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), !isopen);
        }
    }

    /**
     * 一天第一次打开app
     * @param context Context
     * @param uuid
     * @return isopen boolean
     */
    public static boolean isFirstOpenToday(Context context, String uuid) {
        boolean isFirst = false;
        if (context != null && uuid != null) {
            LocalPreferencesHelper localPreferencesHelper = new LocalPreferencesHelper(context, CLIENT + uuid);
            // Must build the key the same way as setFirstOpenToday, so that both sides read and
            // write the same day's entry.
            isFirst = !localPreferencesHelper.getBoolean(
                    "not_first_open_today_" + Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        }
        return isFirst;
    }
}
