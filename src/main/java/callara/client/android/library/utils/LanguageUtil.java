/*
 * Resolves the language stored per account in preferences and applies it. It switches the
 * Resources locale, picks localized fields from occupation beans and formats large counts with
 * language-specific units. Each branch compares against "en", "zh-tw" and, for the code mapping,
 * "zh". Any other value, null included, gets the same result as "zh".
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.OccupationBean;
import callara.client.android.library.bean.OccupationInfoBean;
import callara.client.android.library.store.local.sharepre.LanguagePreferencesStore;

import java.text.DecimalFormat;
import java.util.Locale;

import yourpet.client.android.controller.R;

public class LanguageUtil {
    /**
     * Reads the language of whichever account is logged in at the moment of the call.
     */
    public static boolean isCurrentUseEnglish() {
		return "en".equals(getCurrentLanguage(AccountManager.getInstance().getLoginAccount()));
    }

    public static String getCurrentLanguage(Account account) {
        return LanguagePreferencesStore.getLocaleLanguage(account, BaseApplication.app);
    }

    /**
     * Unknown or null input yields 2, the same code as "zh". For example, "fr" gives 2 and "zh-tw"
     * gives 3.
     */
    public static int getLanguageCode(String lan) {
        int lanCode = 2;
        if ("en".equals(lan)) {
            lanCode = 1;
        } else if ("zh".equals(lan)) {
            lanCode = 2;
        } else if ("zh-tw".equals(lan)) {
            lanCode = 3;
        }
        return lanCode;
    }

    public static void saveCurrentLanguage(Account account, String lan) {
        LanguagePreferencesStore.saveLanguageLocale(account, lan);
    }

    /**
     * Sets the locale on the Resources' own Configuration and pushes it back with the current
     * display metrics. Any value other than "en" or "zh-tw" selects Simplified Chinese.
     */
    public static void swapLanguage(Context aty, String lan) {
        Resources resources = aty.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if ("en".equals(lan)) {
            configuration.locale = Locale.ENGLISH;
        } else if ("zh-tw".equals(lan)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }

        resources.updateConfiguration(configuration, dm);
    }

    /**
     * The language comes from the given account, not necessarily the logged-in one. Any language
     * other than "en" or "zh-tw" uses the plain groupName field.
     */
    public static String setGroupNameByLanguage(Account account, OccupationInfoBean classifyBean) {
        String groupName;
        String lan = LanguageUtil.getCurrentLanguage(account);
        if ("en".equals(lan)) {
            groupName = classifyBean.groupNameUS;
        } else if ("zh-tw".equals(lan)) {
            groupName = classifyBean.groupNameTW;
        } else {
            groupName = classifyBean.groupName;
        }

        return groupName;
    }

    /**
     * Uses the same selection rule as setGroupNameByLanguage, applied to the name, nameUS and
     * nameTW fields.
     */
    public static String setNameByLanguage(Account account, OccupationBean classifyBean) {
        String name;
        String lan = LanguageUtil.getCurrentLanguage(account);

        if ("en".equals(lan)) {
            name = classifyBean.nameUS;
        } else if ("zh-tw".equals(lan)) {
            name = classifyBean.nameTW;
        } else {
            name = classifyBean.name;
        }

        return name;
    }

    /**
     * English abbreviates from 1000 with a "k" suffix; other languages abbreviate from 10000 with
     * the R.string.wan suffix. "#.#" keeps at most one decimal: 1260 in English gives "1.3k", 1000
     * gives "1k", and 123456 otherwise gives "12.3" plus the suffix. 999 or 9999 stays plain.
     */
    public static String getUnitString(int value) {
        DecimalFormat df = new DecimalFormat("#.#");
        if (LanguageUtil.isCurrentUseEnglish() && value > 999) {
            return df.format(value / 1000.0) + "k";
        } else if (!LanguageUtil.isCurrentUseEnglish() && value > 9999) {
            return df.format(value / 10000.0) + PetStringUtil.getString(R.string.wan);
        } else {
            return String.valueOf(value);
        }
    }

    /**
     * Counts of one million or more get a fixed capped label per language, and smaller ones go
     * through getUnitString. For example, 1200000 becomes "1m+" in English.
     */
    public static String getNewsUnitString(int value) {
        String content;
        if (value < 1000000) {
            content = getUnitString(value);
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            String lan = LanguageUtil.getCurrentLanguage(account);
            if ("en".equals(lan)) {
                content = "1m+";
            } else if ("zh-tw".equals(lan)) {
                content = "100萬+";
            } else {
                content = "100万+";
            }
        }
        return content;
    }
}
