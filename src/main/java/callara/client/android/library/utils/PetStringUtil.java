/*
 * Looks up a string resource through the application, returning an empty string if the lookup
 * throws.
 */
package callara.client.android.library.utils;

import callara.client.android.library.BaseApplication;

public class PetStringUtil {
    public static String getString(int id) {
        String str = "";
        try {
            str = BaseApplication.app.getString(id);
        } catch (Exception e) {}
        return str;
    }

}
