/*
 * Persists device-wide and per-account settings through LocalPreferencesHelper, picking the
 * preference file by name. Device-wide values go to "common", and the daily counters, host cache
 * and share flag go to "common" or "host" followed by an account uuid. Uploaded contact lists go
 * to "updatedContact_" plus the uuid, and the statistics blob goes to "statistics". The daily
 * counters receive the account as an argument, while the other per-account methods take the login
 * account from AccountManager. Every call builds a fresh helper, so the only state shared between
 * calls is the static keyboard height; contact lists are stored as comma-joined text and the
 * launch ad and statistics as JSON through GsonUtils.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.ScreenUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class SystemPreferencesStore {
    private static final String COMMON_PREFERENCES_NAME = "common";
    private static final String HOST_PREFERENCES_NAME = "host";
    private static final String UPDATED_CONTACT_PREFERENCES_NAME = "updatedContact_";
    private static final String STATISTICS_PREFERENCES_NAME = "statistics";
    public static final String INSTALLATION_ID = "installationId";
    public static final String STATISTICS_ID = "statisticsId";
    public static final String LAST_SERVER_TYPE = "lastServerType";

    /**
     * In-memory copy of the keyboard height shared by every caller; a value of 0 or less means it
     * is not loaded, so getSoftKeyBoardHeight goes back to preferences.
     */
    private static int sKeyboardHeight;

    /**
     * Holder idiom: INSTANCE is created by JVM class initialization on the first getInstance call,
     * which also makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final SystemPreferencesStore INSTANCE = new SystemPreferencesStore();
    }

    public static SystemPreferencesStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SystemPreferencesStore() {
    }

    // Counters are kept per day: the key ends with the year and the day of the year
    public long getRestartApplicationCount(Account account, Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
        // The key reads "RestartApplicationCount_<year>_<day of year>", with the day running from
        // 1; day 45 of year Y gives "RestartApplicationCount_Y_45". A new day reads a new key, and
        // the keys of earlier days remain in the file.
        return helper.getLong("RestartApplicationCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR))
                + "_" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
    }

    public void saveRestartApplicationCount(Account account, Context context, long count) {
        // A null context skips the write; the matching getter passes its context straight to the
        // helper.
        if (context != null) {
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate("RestartApplicationCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR))
                    + "_" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)), count);
            // Each of the three counter setters ends with commmitToDisk after saveOrUpdate.
            helper.commmitToDisk();
        }
    }

    public long getReloginCount(Account account, Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
        return helper.getLong("ReloginCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "_" +
                String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
    }

    public void saveReloginCount(Account account, Context context, long count) {
        if (context != null) {
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate("ReloginCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "_" +
                    String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)), count);
            helper.commmitToDisk();
        }
    }

    public long getSocketReConnectCount(Account account, Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
        return helper.getLong("SocketReConnectCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "_" +
                String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
    }

    public void saveSocketReConnectCount(Account account, Context context, long count) {
        if (context != null) {
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate("SocketReConnectCount_" + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "_" +
                    String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)), count);
            helper.commmitToDisk();
        }
    }

    public String getInstallationId(Context context) {
        // A null context gives "" without touching preferences.
        return context == null ? "" :
                new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getString(INSTALLATION_ID);
    }

    public void saveInstallationId(Context context, final String installationId) {
        // Null or empty ids are ignored, so this method can never overwrite a stored id with an
        // empty one.
        if (context != null && !TextUtils.isEmpty(installationId)) {
            new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate(INSTALLATION_ID, installationId);
        }
    }

    public long getStatisticsId(Context context) {
        // A negative stored value is reported as 0, and a null context also gives 0.
        return context != null ?
                Math.max(0, new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getLong(STATISTICS_ID)) : 0;
    }

    public void saveStatisticsId(Context context, final long statisticsId) {
        // Zero is not written, so passing 0 leaves any stored id in place.
        if (context != null && statisticsId != 0) {
            new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate(STATISTICS_ID, statisticsId);
        }
    }

    /**
     * A stored negative value is clamped to 0. A null context throws inside the try and is caught
     * and rethrown, so it surfaces as ClientException like any other read failure.
     */
    public int getLastServerType(Context context) throws ClientException{
        int serverType = 0;
        try {
            if (context != null) {
                serverType = Math.max(0, new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getInt(LAST_SERVER_TYPE));
            } else {
                throw new ClientException();
            }
        } catch (Exception e) {
            throw new ClientException();
        }
        return serverType;
    }

    public void saveLastServerType(Context context, final int serverType) {
        if (context != null) {
            new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate(LAST_SERVER_TYPE, serverType);
        }
    }

    public String[] getHostCache(Context context) {
        String[] hosts;
        if (context == null) {
            // Same length as the loaded array, ten empty slots, so callers can index by position
            // either way.
            hosts = new String[] {"","","","","","", "", "", "", ""};
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, HOST_PREFERENCES_NAME + account.getUuid());
            // Fixed slot order: 0 biz, 1 session, 2 upload, 3 staticmap, 4 web, 5 store, 6 shop, 7
            // device, 8 news, 9 circle.
            hosts = new String[] {helper.getString("biz"), helper.getString("session"), helper.getString("upload"), helper.getString("staticmap"), helper.getString("web"), helper.getString("store"), helper.getString("shop"), helper.getString("device"), helper.getString("news"), helper.getString("circle")};
        }
        return hosts;
    }

    public String getSessionHostCache(Context context) {
        String host;
        if (context == null) {
            host = "";
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            host = new LocalPreferencesHelper(context, HOST_PREFERENCES_NAME + account.getUuid()).getString("session");
        }
        return host;
    }

    public void saveHostCache(Context context, String name, String host) {
        // The name becomes the preference key, so a host is only read back if the name matches one
        // of the keys in getHostCache.
        if (context != null && name != null && host != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, HOST_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate(name, host);
        }
    }

    public void saveSoftKeyBoardHeight(Context context, int height) {
        // Memory is set before the write, so later gets return it without reading preferences; a
        // height of 0 or less makes the next get read preferences again.
        sKeyboardHeight = height;
        new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate("SoftKeyBoardHeight", height);
    }

    public int getSoftKeyBoardHeight(Context context) {
        if (sKeyboardHeight > 0) {
            return sKeyboardHeight;
        } else {
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME);
            // With nothing stored, the default is half the screen height (a 1920 px screen gives
            // 960), and that default is cached like a stored value.
            sKeyboardHeight = helper.getInt("SoftKeyBoardHeight", ScreenUtils.getScreenHeight(context) / 2);
            return sKeyboardHeight;
        }
    }

    public boolean isShowWechatShareOnPublic(Context context) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // Kept per login account in that account's "common" file, under "public_share_wechat".
        return new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid()).getBoolean("public_share_wechat");
    }

    public void saveShowWechatShareOnPublic(Context context, final boolean isShow) {
        Account account = AccountManager.getInstance().getLoginAccount();
        new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME + account.getUuid()).saveOrUpdate("public_share_wechat", isShow);
    }

    public void saveLaunchAd(Context context, ConfigureBean configureBean) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME);
        // Stored as one JSON string; getLaunchAd turns it back into a ConfigureBean through
        // parseIfNull.
        helper.saveOrUpdate("LaunchAd", GsonUtils.getInstance().parse(configureBean));
    }

    public ConfigureBean getLaunchAd(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME);
        return GsonUtils.getInstance().parseIfNull(ConfigureBean.class, helper.getString("LaunchAd"));
    }

    public void saveDownloadApkId(Context context, final long requestId) {
        // The download request ids for the apk and the font file are stored device-wide, each
        // under its own key.
        new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate("DownloadApkId", requestId);
    }

    public long getDownloadApkId(Context context) {
        return new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getLong("DownloadApkId");
    }

    public void saveDownloadFontFileId(Context context, final long requestId) {
        new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate("DownloadFontFileId", requestId);
    }

    public long getDownloadFontFileId(Context context) {
        return new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getLong("DownloadFontFileId");
    }

    /**
     * Reverses saveUploadedPhoneContact: the stored "a,b" comes back as a list of "a" and "b".
     */
    public LinkedList<String> getUploadedPhoneContact(Context context) {
        LinkedList<String> result;
        if (context == null) {
            result = new LinkedList<>();
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_CONTACT_PREFERENCES_NAME + account.getUuid());
            String old = helper.getString("phone");
            // An absent or empty value gives an empty list rather than a list holding one empty
            // string.
            if (!TextUtils.isEmpty(old)) {
                // String.split drops trailing empty strings, and an item that itself contains a
                // comma comes back as two entries.
                String[] arrays = old.split(",");
                result = new LinkedList<>();
                for (String item : arrays) {
                    result.add(item);
                }
            } else {
                result = new LinkedList<>();
            }
        }
        return result;
    }

    public void saveUploadedPhoneContact(Context context, List<String> list) {
        if (context != null && list != null) {
            // Joins the items with commas, so "a" and "b" give "a,b," and then "a,b"; an empty
            // list stores "".
            StringBuffer sb = new StringBuffer();
            for (String item : list) {
                sb.append(item).append(",");
            }
            // Drop the trailing separator
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_CONTACT_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate("phone", sb.toString());
        }
    }

    /**
     * Same format as the phone list, stored under the key "weibo" in the same per-account file.
     */
    public LinkedList<String> getUploadedWeiboContact(Context context) {
        LinkedList<String> result;
        if (context == null) {
            result = new LinkedList<>();
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_CONTACT_PREFERENCES_NAME + account.getUuid());
            String old = helper.getString("weibo");
            if (!TextUtils.isEmpty(old)) {
                String[] arrays = old.split(",");
                result = new LinkedList<>();
                for (String item : arrays) {
                    result.add(item);
                }
            } else {
                result = new LinkedList<>();
            }
        }
        return result;
    }

    public void saveUploadedWeiboContact(Context context, List<String> list) {
        if (context != null && list != null) {
            StringBuffer sb = new StringBuffer();
            for (String item : list) {
                sb.append(item).append(",");
            }
            // Drop the trailing separator
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            Account account = AccountManager.getInstance().getLoginAccount();
            LocalPreferencesHelper helper = new LocalPreferencesHelper(context, UPDATED_CONTACT_PREFERENCES_NAME + account.getUuid());
            helper.saveOrUpdate("weibo", sb.toString());
        }
    }

    public void setLauncherShortcut(Context context) {
        // This class only ever sets the flag to true; isSetLauncherShortcut reads it back.
        new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).saveOrUpdate("setLauncherShortcut", true);
    }

    public boolean isSetLauncherShortcut(Context context) {
        return new LocalPreferencesHelper(context, COMMON_PREFERENCES_NAME).getBoolean("setLauncherShortcut");
    }

    public void saveStatistics(Context context, StatisticsListBean statisticsListBean) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, STATISTICS_PREFERENCES_NAME);
        // The whole list is stored as one JSON string under "common" in the "statistics" file,
        // replacing the previous value.
        helper.saveOrUpdate("common", GsonUtils.getInstance().parse(statisticsListBean));
    }

    public void clearStatistics(Context context) {
        // Clears by writing an empty string, not by removing the key; getStatistics then hands ""
        // to parseIfNull.
        new LocalPreferencesHelper(context, STATISTICS_PREFERENCES_NAME).saveOrUpdate("common", "");
    }

    public StatisticsListBean getStatistics(Context context) {
        LocalPreferencesHelper helper = new LocalPreferencesHelper(context, STATISTICS_PREFERENCES_NAME);
        return GsonUtils.getInstance().parseIfNull(StatisticsListBean.class, helper.getString("common"));
    }
}
