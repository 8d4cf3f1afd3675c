/*
 * Converts bytes to lower-case hex text and parses hex text back, using a 16-digit lookup table
 * and Character.digit.
 */
package callara.client.android.utils.code;

/**
 * Bytes as hex text, two digits a byte: {0x1A, 0x02} is "1a02".
 */
public class HexString {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexString() {
    }

    /**
     * Lower-case hex of the bytes.
     */
    public static String bufferToHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length * 2);
        for (byte b : buffer) {
            // A shift on a negative byte sign-extends, so masking with 0x0F keeps only the nibble:
            // byte 0xAB (-85) gives 'a' then 'b'.
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Reads hex in either case; a last odd digit is ignored.
     */
    public static byte[] hexToBuffer(String hex) {
        byte[] buffer = new byte[hex.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            // Character.digit returns -1 for a character that is not a hex digit, which the check
            // below turns into IllegalArgumentException. For example, "1A02" gives {0x1A, 0x02}.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            buffer[i] = (byte) ((high << 4) | low);
        }
        return buffer;
    }
}
