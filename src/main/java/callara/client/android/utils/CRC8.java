/*
 * Computes a one-byte checksum over a byte array, one bit at a time with no lookup table.
 */
package callara.client.android.utils;

/**
 * CRC-8/MAXIM (Dallas 1-Wire): polynomial x^8 + x^5 + x^4 + 1, reflected (0x8C), initial value 0.
 * Over the bytes "123456789" it gives 0xA1.
 */
public class CRC8 {

    private CRC8() {
    }

    public static byte calcCrc8(byte[] data) {
        // An empty array leaves this value and returns 0.
        int crc = 0;
        for (byte b : data) {
            // Masking keeps a negative byte from spreading sign bits into the upper part of the
            // int.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x01) != 0) {
                    // Shifts right and applies the reflected polynomial when the low bit falls
                    // out. Traced over the single byte 0x01, this gives 0x5E.
                    crc = (crc >>> 1) ^ 0x8C;
                } else {
                    crc >>>= 1;
                }
            }
        }
        // The result is cast to a signed byte, so values of 0x80 and above come back negative; for
        // example, 0xA1 becomes -95.
        return (byte) crc;
    }
}
