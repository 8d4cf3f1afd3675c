/*
 * Reads and writes skin plugin settings (path, package, suffix, theme name and version) for one
 * account. Each static method delegates to the account's preferences store manager under the group
 * "skin_plugin_pref". Writes pass the value first, then the group and key, and reads pass the
 * group and key.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;

public class ThemePreferencesStore {
    public static final String KEY_PLUGIN_PATH = "key_plugin_path";
    public static final String KEY_PLUGIN_PKG = "key_plugin_pkg";
    public static final String KEY_PLUGIN_THEME_VERSION = "key_plugin_theme_version";
    public static final String KEY_PLUGIN_THEME_NAME = "key_plugin_theme_name";
    public static final String KEY_PLUGIN_SUFFIX = "key_plugin_suffix";

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ThemePreferencesStore() {
    }

    public static String getPluginPath(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_PATH);
    }

    public static String getSuffix(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_SUFFIX);
    }

    public static void clearSkinPref(Account account) {
        // Passes the group that every accessor here uses to clearCacheByAccount.
        account.getPreferencesStoreManager().clearCacheByAccount("skin_plugin_pref");
    }

    public static void putPluginPath(Account account, String path) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(path, "skin_plugin_pref", KEY_PLUGIN_PATH);
    }

    public static void putPluginPkg(Account account, String pkg) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(pkg, "skin_plugin_pref", KEY_PLUGIN_PKG);
    }

    public static String getPluginPkgName(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_PKG);
    }

    public static int getPluginThemeVersion(Account account) {
        // The theme version goes through the int accessors; the other four keys use the string
        // ones.
        return account.getPreferencesStoreManager().getIntCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_VERSION);
    }

    public static void putPluginThemeVersion(Account account, int version) {
        account.getPreferencesStoreManager().saveIntCacheByAccount(version, "skin_plugin_pref", KEY_PLUGIN_THEME_VERSION);
    }

    public static String getPluginThemeName(Account account) {
        return account.getPreferencesStoreManager().getStringCacheByAccount("skin_plugin_pref", KEY_PLUGIN_THEME_NAME);
    }

    public static void putPluginThemeName(Account account, String value) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(value, "skin_plugin_pref", KEY_PLUGIN_THEME_NAME);
    }

    public static void putPluginSuffix(Account account, String value) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(value, "skin_plugin_pref", KEY_PLUGIN_SUFFIX);
    }
}
