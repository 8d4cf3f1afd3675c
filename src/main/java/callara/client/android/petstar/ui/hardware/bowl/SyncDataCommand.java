/*
 * Builds and parses fixed-size hex-string frames for a bowl device. Each outgoing command holds
 * the head, length, a fresh serial byte, version, main message, a sub message, 18 hex digits of
 * data and a CRC8 byte computed over everything before it, 34 hex digits in all. The getters read
 * those same fields back at fixed offsets. parserResult reassembles incoming frames that may
 * arrive in several chunks, keeping a partial buffer and a remaining-digit count in instance
 * fields, and returns a frame only after its CRC matches. The serial counter is static and is
 * therefore shared by every instance.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.util.Log;

import callara.client.android.utils.CRC8;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.HexString;
import callara.client.android.utils.java.IntegerUtils;
import callara.client.android.utils.java.ShortUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SyncDataCommand {

    /**
     * Static, so all instances share one sequence; getNewSeriaNum advances it before each command
     * is built, so the first command carries 2.
     */
    private static byte seriaNum = 0x01;// 最大255,最小1
    private static final String head = "AB5A";
    private static final String dataLength = "11";
    private static final String mainMsg = "02";
    private static final String version = "01";// 协议版本
    private static final String emptyData = "000000000000000000";

    /**
     * Hex digits still expected for the frame being assembled; it only has meaning while
     * stringBuilder is non-null.
     */
    private int leftCount = 0;
    /**
     * Partial incoming frame; null means no frame is in progress, and chunks without the reply
     * head are then ignored.
     */
    private StringBuilder stringBuilder;

    /** 设置时间 */
    public String getSetTimeCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(head).append(dataLength)
                .append(HexString.bufferToHex(new byte[] { getNewSeriaNum() }))
                .append(version).append(mainMsg).append("01");
        // Six two-digit decimal fields are each parsed as a number and written as one byte, giving
        // 12 hex digits of data. The appended 000000 pads this to the 18 data digits every frame
        // uses.
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyMMddHHmmss",
                Locale.ENGLISH);
        String time = simpleFormatter.format(new Date());
        for (int i = 0; i < 6; i++) {
            int index = i * 2;
            short update = Short.valueOf(time.substring(index, index + 2));
            stringBuilder.append(HexString.bufferToHex(new byte[] { ShortUtils
                    .shortToBytes(update)[1] }));
        }
        stringBuilder.append("000000");

        // CRC8 covers the 32 hex digits (16 bytes) built so far and is appended as the final byte.
        stringBuilder.append(HexString.bufferToHex(new byte[] { CRC8(HexString
                .hexToBuffer(stringBuilder.toString())) }));
        return stringBuilder.toString();
    }

    /** 获取数据总条数 */
    public String getGetRecordCountCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(head).append(dataLength)
                .append(HexString.bufferToHex(new byte[] { getNewSeriaNum() }))
                .append(version).append(mainMsg).append("03")
                .append(emptyData);
        stringBuilder.append(HexString.bufferToHex(new byte[] { CRC8(HexString
                .hexToBuffer(stringBuilder.toString())) }));
        return stringBuilder.toString();
    }

    /** 获取第几条数据 */
    public String getGetRecordCommand(byte index) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(head).append(dataLength)
                .append(HexString.bufferToHex(new byte[] { getNewSeriaNum() }))
                .append(version).append(mainMsg).append("02");

        // The index fills the first data byte, and the remaining 16 digits of emptyData pad the
        // field back to 18; for example, index 3 gives 03 followed by sixteen zeros.
        String data = HexString.bufferToHex(new byte[] { index });
        data += emptyData.substring(2);
        stringBuilder.append(data);
        stringBuilder.append(HexString.bufferToHex(new byte[] { CRC8(HexString
                .hexToBuffer(stringBuilder.toString())) }));
        return stringBuilder.toString();
    }

    /** 删除数据 */
    public String getDeleteRecordCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(head).append(dataLength)
                .append(HexString.bufferToHex(new byte[] { getNewSeriaNum() }))
                .append(version).append(mainMsg).append("04")
                .append(emptyData);
        stringBuilder.append(HexString.bufferToHex(new byte[] { CRC8(HexString
                .hexToBuffer(stringBuilder.toString())) }));
        return stringBuilder.toString();
    }

    public String getHead(String command) {
        return command.substring(0, 4);
    }

    /**
     * The one-byte hex field is right-aligned into a four-byte buffer before
     * IntegerUtils.bytesToInt2 reads it. getSerialNum, getMainMsg and getSubMsg use the same steps
     * at their own offsets.
     */
    public int getLength(String command) {
        String str = command.substring(4, 6);
        byte[] strBytes = HexString.hexToBuffer(str);
        byte[] tmp = new byte[4];
        System.arraycopy(strBytes, 0, tmp, 4 - strBytes.length, strBytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public String getLengthStr(String command) {
        return command.substring(4, 6);
    }

    public int getSerialNum(String command) {
        String str = command.substring(6, 8);
        byte[] strBytes = HexString.hexToBuffer(str);
        byte[] tmp = new byte[4];
        System.arraycopy(strBytes, 0, tmp, 4 - strBytes.length, strBytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public String getVersion(String command) {
        return command.substring(8, 10);
    }

    public int getMainMsg(String command) {
        String str = command.substring(10, 12);
        byte[] strBytes = HexString.hexToBuffer(str);
        byte[] tmp = new byte[4];
        System.arraycopy(strBytes, 0, tmp, 4 - strBytes.length, strBytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    public int getSubMsg(String command) {
        String str = command.substring(12, 14);
        byte[] strBytes = HexString.hexToBuffer(str);
        byte[] tmp = new byte[4];
        System.arraycopy(strBytes, 0, tmp, 4 - strBytes.length, strBytes.length);
        return IntegerUtils.bytesToInt2(tmp, 0);
    }

    /**
     * The data occupies hex digits 14 to 31, between the sub message and the CRC.
     */
    public String getData(String command) {
        return command.substring(14, 32);
    }

    public byte getCRC(String command) {
        return HexString.hexToBuffer(command.substring(32, 34))[0];
    }

    /**
     * Each call takes one received chunk and returns the verified 34-digit frame once enough
     * digits have arrived; otherwise it returns null.
     */
    public String parserResult(byte[] result) {
        String msg = HexString.bufferToHex(result).toUpperCase();
        Log.d("demo", "收到数据--->" + msg);

        String tmp = null;
        // A chunk starting with the reply head BA5B resets assembly and discards any unfinished
        // frame; it must hold at least the head and the length byte.
        if (msg.startsWith("BA5B") && msg.length() >= 6) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(msg);
            String lengthStr = msg.substring(4, 6);
            byte[] lengthBytes = HexString.hexToBuffer(lengthStr);
            byte[] tmp2 = new byte[4];
            System.arraycopy(lengthBytes, 0, tmp2, 4 - lengthBytes.length,
                    lengthBytes.length);
            // The remaining count is the length byte doubled minus the digits this chunk carried,
            // clamped to 0..28. A length byte of 0x11 needs 34 digits, so a 20-digit first chunk
            // leaves 14, while a chunk of 34 or more leaves 0 and completes at once.
            leftCount =
                    Math.min(
                            28,
                            Math.max(0,
                                    IntegerUtils.bytesToInt2(tmp2, 0) * 2 - msg.length()));
        } else {
            // A continuation chunk that arrives with no frame in progress is dropped.
            if (stringBuilder == null) {
                return null;
            }
            stringBuilder.append(msg);
            leftCount -= msg.length();
        }

        if (leftCount <= 0 && stringBuilder != null) {
            // Only the first 34 digits are kept, so extra trailing digits are dropped. The buffer
            // is cleared before the CRC check, so a frame that fails is discarded rather than
            // retried.
            tmp = stringBuilder.toString().substring(0, 34);
            stringBuilder = null;
            if (getCRC(tmp) == CRC8(HexString.hexToBuffer(tmp.substring(0, 32)))) {
                LogUtils.d("demo", "收到命令--->" + tmp);
            } else {
                tmp = null;
            }
        }
        return tmp;
    }

    /**
     * Increments as an unsigned byte and wraps from 255 back to 1, so 0 is never produced: 254
     * becomes 255, then 255 gives 256, which resets to 1.
     */
    private byte getNewSeriaNum() {
        int n = (seriaNum & 0xFF) + 1;
        if (n > 255) {
            seriaNum = 1;
        } else if (n < 1) {
            seriaNum = ((byte) -1);
        } else {
            seriaNum = (byte) n;
        }
        return seriaNum;
    }

    public int getCurrentSeriaNum() {
        return seriaNum & 0xFF;
    }

    public String getCurrentVersion() {
        return version;
    }

    // 数据校验
    private static byte CRC8(byte data[]) {
        return CRC8.calcCrc8(data);
    }

    // 获取时间
    public String getTimeByFormat(String format) {
        SimpleDateFormat simpleFormatter = new SimpleDateFormat(format, Locale.ENGLISH);
        return simpleFormatter.format(new Date());
    }

    /**
     * Reads six one-byte hex fields from the start of the given string as year, month, day, hour,
     * minute and second. It formats them as 20yy-MM-dd HH:mm:ss with single digits zero-padded, so
     * 0A and 05 become 10 and 05.
     */
    public static String getWeightTime(String command) {
        int year = hexStringToInt(command.substring(0, 2));
        int month = hexStringToInt(command.substring(2, 4));
        int day = hexStringToInt(command.substring(4, 6));
        int hour = hexStringToInt(command.substring(6, 8));
        int minute = hexStringToInt(command.substring(8, 10));
        int second = hexStringToInt(command.substring(10, 12));
        StringBuilder sb = new StringBuilder();
        sb.append("20").append(year >= 10 ? year : ("0" + year))
                .append("-").append(month >= 10 ? month : ("0" + month))
                .append("-").append(day >= 10 ? day : ("0" + day))
                .append(" ").append(hour >= 10 ? hour : ("0" + hour))
                .append(":").append(minute >= 10 ? minute : ("0" + minute))
                .append(":").append(second >= 10 ? second : ("0" + second));
        return sb.toString();
    }

    /**
     * Null or empty input counts as 0, and input longer than 8 hex digits is cut to the first 8 so
     * that its bytes fit the four-byte buffer they are right-aligned into.
     */
    public static int hexStringToInt(String value) {
        if (value == null || value.length() == 0) {
            value = "0";
        }
        byte[] byteValue = HexString.hexToBuffer(value.length() > 8 ? value
                .substring(0, 8) : value);
        byte[] temp = new byte[4];
        System.arraycopy(byteValue, 0, temp, 4 - byteValue.length,
                byteValue.length);
        return IntegerUtils.bytesToInt2(temp, 0);
    }
}
