/*
 * Hashes text with MD5 over its UTF-8 bytes and hands the 16-byte digest to HexString to become
 * text.
 */
package callara.client.android.utils.code;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return HexString.bufferToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide both MD5 and UTF-8, so neither catch is expected to run;
            // a null text throws NullPointerException from getBytes instead.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
