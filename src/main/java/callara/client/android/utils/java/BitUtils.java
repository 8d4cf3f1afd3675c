/*
 * Reads and writes one bit of a byte by shifting a 1 into place and masking.
 */
package callara.client.android.utils.java;

/**
 * Single bits of a byte; position 0 is the lowest bit and 7 the highest.
 */
public class BitUtils {

    private BitUtils() {
    }

    public static boolean checkBitValue(byte value, int position) {
        return ((value >> position) & 0x01) == 1;
    }

    /**
     * The byte with the bit set when bitValue is 1 and cleared when it is 0.
     */
    public static byte setBitValue(byte value, int position, byte bitValue) {
        if (bitValue == 0) {
            // Example: value 0x0F, position 1, bitValue 0 gives 0x0D; any non-zero bitValue sets
            // the bit.
            return (byte) (value & ~(1 << position));
        }
        return (byte) (value | (1 << position));
    }
}
