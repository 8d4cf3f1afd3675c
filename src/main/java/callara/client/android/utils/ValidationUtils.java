/*
 * Null-tolerant checks on form input: emptiness, a mainland China mobile number pattern, a
 * password length range, digits only, and a general length range.
 */
package callara.client.android.utils;

/**
 * Checks on what the user typed in forms.
 */
public class ValidationUtils {

    /**
     * Both bounds are inclusive in isPassword.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    private ValidationUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null, "null" and text of white space only.
     */
    public static boolean isEmptyOrNull(String str) {
        // Case and surrounding spaces are ignored, so "NULL" and " null " also count as empty.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * True when the text has nothing but spaces and line breaks (full-width spaces included).
     */
    public static boolean isEmptyContent(String str) {
        // Without the UNICODE_CHARACTER_CLASS flag, \s matches ASCII white space only, which is
        // why U+3000 is listed on its own.
        return str == null || str.replaceAll("[\\s\\u3000]", "").length() == 0;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 1 and a digit from 3 to 9.
     */
    public static boolean isChinaMobileNumberValidation(String str) {
        // matches needs the whole string to fit, so "+86…" or a number containing spaces fails.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * A password of 6 to 16 characters.
     */
    public static boolean isPassword(String str) {
        // Length counts UTF-16 code units, so an emoji counts as two.
        return str != null && str.length() >= PASSWORD_MIN_LENGTH && str.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * Digits only, at least one.
     */
    public static boolean isNumber(String str) {
        // \d matches only ASCII 0-9 here, so "-1" and "1.5" are false.
        return str != null && str.matches("\\d+");
    }

    /**
     * Whether the length lies between min and max, both included.
     */
    public static boolean length(String str, int min, int max) {
        // Null is treated as length 0, so length(null, 0, 5) is true.
        int length = str == null ? 0 : str.length();
        return length >= min && length <= max;
    }
}
