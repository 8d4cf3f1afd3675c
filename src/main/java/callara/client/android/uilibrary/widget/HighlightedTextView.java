/*
 * A TextView that shows text with every case-insensitive match of a keyword coloured. It searches
 * lowercased copies of the text and keyword, then puts colour spans at those offsets on the
 * original text.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that can colour every occurrence of a keyword in its text, ignoring case.
 */
public class HighlightedTextView extends TextView {

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String text, String keyword, int highlightColor) {
        if (text == null) {
            // A null text clears the view, whatever the keyword.
            setText((CharSequence) null);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            String lowerText = text.toLowerCase();
            String lowerKeyword = keyword.toLowerCase();
            int index = lowerText.indexOf(lowerKeyword);
            while (index >= 0) {
                // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to characters later inserted
                // at either edge of a match.
                spannable.setSpan(new ForegroundColorSpan(highlightColor), index, index + lowerKeyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of the last match, so matches never overlap.
                // For example, keyword "aa" in "aaaa" colours 0-2 and 2-4, and in "aaa" it colours
                // only 0-2.
                index = lowerText.indexOf(lowerKeyword, index + lowerKeyword.length());
            }
        }
        setText(spannable);
    }
}
