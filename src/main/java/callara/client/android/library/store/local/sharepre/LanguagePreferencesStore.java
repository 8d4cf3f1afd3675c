/*
 * Stores the account's chosen language code and resolves the code to use. A stored choice always
 * wins. Without one, the code is worked out again from the device locale on every call and is
 * never saved back.
 */
package callara.client.android.library.store.local.sharepre;

import android.content.Context;
import android.text.TextUtils;

import callara.client.android.library.account.Account;

import java.util.Locale;

/**
 * The language the account chose: "en", "zh" or "zh-tw". Until one is chosen, the device's
 * language decides.
 */
public class LanguagePreferencesStore {

    private LanguagePreferencesStore() {
    }

    public static void saveLanguageLocale(Account account, String language) {
        account.getPreferencesStoreManager().saveStringCacheByAccount(language, Constant.LANGUAGE, "language_locale");
    }

    /**
     * Without a stored choice: "en" for an English device, "zh-tw" for traditional Chinese
     * (Taiwan, Hong Kong, Macau), otherwise "zh".
     */
    public static String getLocaleLanguage(Account account, Context context) {
        // An empty or missing stored value counts as no choice.
        String language = account.getPreferencesStoreManager().getStringCacheByAccount(Constant.LANGUAGE, "language_locale");
        if (TextUtils.isEmpty(language)) {
            // The device's current configuration is read each time, so a change to the device
            // language changes the result until a choice is saved.
            Locale locale = context.getResources().getConfiguration().locale;
            String country = locale.getCountry();
            // English in any country gives "en". Chinese gives "zh-tw" only for the three listed
            // countries. Every other language, French for example, falls through to "zh".
            if ("en".equals(locale.getLanguage())) {
                language = "en";
            } else if ("zh".equals(locale.getLanguage())
                    && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country))) {
                language = "zh-tw";
            } else {
                language = "zh";
            }
        }
        return language;
    }
}
