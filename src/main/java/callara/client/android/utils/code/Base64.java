/*
 * Thin static delegate to android.util.Base64 for encoding bytes to text.
 */
package callara.client.android.utils.code;

/**
 * Base64 text of bytes. The flags are those of android.util.Base64 (e.g. 2 = NO_WRAP, no line
 * breaks), which does the encoding.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
