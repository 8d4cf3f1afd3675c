/*
 * Null-tolerant string tests, plus rewrites of line breaks and white space done with regular
 * expressions. Also measures text width with a fresh Paint, and builds a SpannableString that
 * colours every case-insensitive match of a search keyword.
 */
package callara.client.android.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringUtils {

    /**
     * Colour of the matched text in search results.
     */
    private static final int MATCH_COLOR = Color.rgb(0xFF, 0x7F, 0x00);

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isEmptyOrBlank(CharSequence str) {
        // String.trim strips only characters up to U+0020, so text made of ideographic spaces
        // (U+3000) does not count as blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean equals(String a, String b) {
        // Two nulls compare equal; a null and a non-null never do.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * False when either is null.
     */
    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }

    /**
     * Puts the line breaks on one line: each break (with the white space around it) becomes one
     * space, e.g. "Tom\r\nCat" gives "Tom Cat".
     */
    public static String filterNewline(String str) {
        if (str == null) {
            return null;
        }
        // \s also takes in the spaces and tabs next to a break, so "a \n\n b" gives "a b".
        return str.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim();
    }

    /**
     * Trims the text and collapses runs of blank lines into one line break, so "a\n\n\n b " gives
     * "a\n b".
     */
    public static String filterSpace(String str) {
        if (str == null) {
            return null;
        }
        // Only runs of two or more breaks are collapsed, into one "\n". A single break and the
        // indentation after the last break are kept: "a\n  b" stays unchanged.
        return str.replaceAll("(\\r?\\n[ \\t\\u3000]*)+\\r?\\n", "\n").trim();
    }

    /**
     * Line breaks become "<br>" for HTML bodies.
     */
    public static String replaceEnterToBr(String str) {
        if (str == null) {
            return null;
        }
        // A "\r\n" pair becomes a single "<br>"; a lone "\r" is left as it is.
        return str.replaceAll("\\r?\\n", "<br>");
    }

    /**
     * Width in pixels of the text drawn at the given text size in pixels.
     */
    public static float getTextWidth(String text, float textSize) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // A new Paint with the default typeface is used, so the width matches that typeface and
        // not the font of any particular TextView.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint.measureText(text);
    }

    /**
     * The text with every occurrence of the keyword (ignoring case) coloured, or null when the
     * keyword does not occur.
     */
    public static SpannableString getMatchSpannableString(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return null;
        }
        // The match is made on lower-cased copies, and the resulting indices are applied to the
        // original text.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int index = lowerText.indexOf(lowerKeyword);
        if (index < 0) {
            return null;
        }
        SpannableString spannableString = new SpannableString(text);
        while (index >= 0) {
            // Each match gets its own span object, because setting the same span again in a
            // Spannable moves it instead of adding one. Math.min keeps the span end inside the
            // text if the lower-cased copy's length differs from the original's.
            spannableString.setSpan(new ForegroundColorSpan(MATCH_COLOR), index, Math.min(text.length(), index + keyword.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the end of each match, so matches never overlap: keyword
            // "aa" in "aaa" colours only the first two letters.
            index = lowerText.indexOf(lowerKeyword, index + keyword.length());
        }
        return spannableString;
    }
}
