/*
 * Tracks whether each one-time guide tip or marker has been shown, as a boolean per key in the
 * account's common store. Each check returns true, as if already shown, when the account is null
 * or the current language is "en"; otherwise it returns the stored flag. Each save writes the flag
 * for its key and does nothing for a null account. A check and its save must use the same key
 * string.
 */
package callara.client.android.library.store.local.sharepre;

import callara.client.android.library.account.Account;
import callara.client.android.library.utils.LanguageUtil;

public class GuideTipPreferencesStore {

    private GuideTipPreferencesStore() {
    }

    /**
     * With language "zh", the stored flag decides the result. With "en" or a null account, the
     * result is true without reading storage. A null language counts as not "en", because equals
     * is called on the literal.
     */
    public static boolean hasShowedTipElectricFence(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("keyElectricFence");
            }
        }
        return true;
    }

    /**
     * Writing true marks the tip as shown, but the flag only matters while the language is not
     * "en".
     */
    public static void saveHasShowedTipElectricFence(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "keyElectricFence");
        }
    }

    /**
     * Follows the same null and language rules as the electric fence check, under key
     * "hardwareSettingTip".
     */
    public static boolean hasShowedTipHardwareSetting(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("hardwareSettingTip");
            }
        }
        return true;
    }

    public static void saveHasShowedTipHardwareSetting(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "hardwareSettingTip");
        }
    }

    /**
     * Same rules, under key "addThemeTip". Its save below writes to the same key.
     */
    public static boolean hasShowedTipMeTheme(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("addThemeTip");
            }
        }
        return true;
    }

    public static void saveHasShowedTipMeTheme(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "addThemeTip");
        }
    }

    /**
     * Same rules, under key "toolsNew".
     */
    public static boolean hasShowedToolNew(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("toolsNew");
            }
        }
        return true;
    }

    public static void saveHasShowedToolNew(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "toolsNew");
        }
    }

    /**
     * Same rules, under key "showJionMoments". The key and its save must keep this exact spelling.
     */
    public static boolean hasShowedTipJionMoments(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("showJionMoments");
            }
        }
        return true;
    }

    public static void saveHasShowedTipJionMoments(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "showJionMoments");
        }
    }

    /**
     * Same rules, under key "sendGift". Its save below writes to the same key.
     */
    public static boolean hasShowedTipSendGift(Account account) {
        if (account != null) {
            String language = LanguageUtil.getCurrentLanguage(account);
            if (!"en".equals(language)) {
                return account.getPreferencesStoreManager().getBooleanCacheToCommonDBByAccount("sendGift");
            }
        }
        return true;
    }

    public static void saveHasShowedTipSendGift(Account account, boolean has) {
        if (account != null) {
            account.getPreferencesStoreManager().saveBooleanCacheByAccountToCommonDB(has, "sendGift");
        }
    }

}
