/*
 * Buckets strings by the first letter of their pinyin, with "#" for anything that does not start
 * with an ASCII letter. getPinyin converts only the first character through Pinyin.toPinyin. Sort
 * items then expose that letter through IPinyinSort, and PinyinSortIgnoreCase orders them. In that
 * order "#" comes before every letter, because '#' is below 'A' and 'a'.
 */
package callara.client.android.support;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Comparator;

public class PinyinUtils {
    /**
     * The bucket for empty input and for any first character whose pinyin does not begin with a
     * letter.
     */
    public static final String PINTIN_DEFAULT = "#";

    private PinyinUtils() {
    }

    /**
     * Input must not be null, since length() is called on it. The letter keeps the case
     * Pinyin.toPinyin returned, which is why the comparator ignores case.
     */
    public static String getPinyin(String input) {
        if(input.length() > 0) {
            String firstName = Pinyin.toPinyin(input.charAt(0));
            char firstWord = firstName.charAt(0);
            if (('a' <= firstWord && firstWord <= 'z')
                    || ('A' <= firstWord && firstWord <= 'Z')) {
                return String.valueOf(firstWord);
            } else {
                return PINTIN_DEFAULT;
            }
        }else{
            return PINTIN_DEFAULT;
        }
    }

    public static boolean isChinese(char c) {
        return Pinyin.isChinese(c);
    }

    /**
     * Same rule as the String version, without the empty check.
     */
    public static String getPinyin(char input) {
        String firstName = Pinyin.toPinyin(input);
        char firstWord = firstName.charAt(0);
        if (('a' <= firstWord && firstWord <= 'z')
                || ('A' <= firstWord && firstWord <= 'Z')) {
            return String.valueOf(firstWord);
        } else {
            return PINTIN_DEFAULT;
        }
    }

    public interface IPinyinSort {

        String getLetter();

    }

    /**
     * Compares only the letters, so items in the same bucket compare as equal and keep no defined
     * order among themselves.
     */
    public static class PinyinSortIgnoreCase implements Comparator<IPinyinSort> {
        @Override
        public int compare(IPinyinSort o1, IPinyinSort o2) {
            return o1.getLetter().compareToIgnoreCase(o2.getLetter());
        }
    }

}
