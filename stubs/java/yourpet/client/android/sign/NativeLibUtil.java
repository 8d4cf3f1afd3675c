/*
 * Stand-in for the app's native library yourpet.client.android.sign.NativeLibUtil, which holds the
 * protocol's body cipher and the signing of passwords and requests. That library cannot be had,
 * so both calls pass their input through unchanged; the stand-in server does the same.
 */
package yourpet.client.android.sign;

import android.content.Context;

public class NativeLibUtil {
    private static final NativeLibUtil INSTANCE = new NativeLibUtil();

    private NativeLibUtil() {
    }

    public static NativeLibUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Ciphers (mode 1) or deciphers (mode 2) a byte body with the key selected by keyType; here
     * the bytes come back as they are.
     */
    public byte[] sign1(Context context, boolean debug, byte[] data, int keyType, int mode) {
        return data;
    }

    /**
     * Signs a text with the key selected by keyType; here the text comes back as it is.
     */
    public String sign2(Context context, boolean debug, String data, int keyType) {
        return data;
    }
}
