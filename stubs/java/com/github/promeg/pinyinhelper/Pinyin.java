/*
 * Stand-in for TinyPinyin (com.github.promeg.pinyinhelper.Pinyin), which Maven Central does not
 * serve. It hands on to pinyin4j (net.sourceforge.pinyin4j, on the class path) for the reading of
 * a Chinese character.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private Pinyin() {
    }

    /**
     * The first reading of a Chinese character in upper case without tone, e.g. '中' gives
     * "ZHONG"; any other character comes back as itself.
     */
    public static String toPinyin(char c) {
        String[] readings = readings(c);
        return readings == null ? String.valueOf(c) : readings[0];
    }

    /**
     * Whether the character is a Chinese character that has a reading.
     */
    public static boolean isChinese(char c) {
        return readings(c) != null;
    }

    private static String[] readings(char c) {
        // The character '〇' falls outside this range, so toPinyin gives it back unchanged and
        // isChinese gives false, whereas TinyPinyin reads it as LING and counts it as Chinese.
        if (c < '\u4E00' || c > '\u9FA5') {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings == null || readings.length == 0 ? null : readings;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }
}
