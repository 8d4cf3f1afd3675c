/*
 * Builds a big-endian int from the four bytes at offset, which must have offset + 3 in bounds;
 * each & 0xFF stops sign extension.
 */
package callara.client.android.utils.java;

public class IntegerUtils {

    private IntegerUtils() {
    }

    /**
     * The four bytes from offset read big-endian: {0, 0, 0x01, 0x02} gives 258.
     */
    public static int bytesToInt2(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24)
                | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8)
                | (bytes[offset + 3] & 0xFF);
    }
}
