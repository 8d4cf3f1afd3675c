/*
 * Splits a short into two bytes, high first: 258 gives {1, 2}.
 */
package callara.client.android.utils.java;

public class ShortUtils {

    private ShortUtils() {
    }

    /**
     * Big-endian: [0] is the high byte and [1] the low byte.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }
}
