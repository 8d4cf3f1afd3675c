/*
 * Cuts a string to a weighted length in which chars from U+0391 to U+FFE5 count 2 and all others
 * count 1. It stops as soon as the running weight reaches the limit, so the result always weighs
 * less than limitLength. With a limit of 4, "abcd" gives "abc", and a limit of 1 or less gives "".
 * Null or empty input returns "".
 */
package callara.client.android.uilibrary.utils;

import android.text.TextUtils;

public class LimitStringUtil {
    public static String limitString(String value, int limitLength) {
        if(!TextUtils.isEmpty(value)) {
            int valueLength = 0;
            final StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i+1);
                if(temp.length() == 1) {
                    if (temp.matches("[\u0391-\uFFE5]")) {
                        valueLength += 2;
                    } else {
                        valueLength++;
                    }
                } else {
                    valueLength += 2;
                }
                if(valueLength >= limitLength) {
                    break;
                }
                stringBuilder.append(temp);
            }
            return stringBuilder.toString();
        }
        return "";
    }
}
