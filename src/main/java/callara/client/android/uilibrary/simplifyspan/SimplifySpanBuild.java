/*
 * Gathers text into one SpannableStringBuilder. The search constructor styles matches of each
 * unit's text inside a given normal text, and appendSpecialUnit adds a unit's text at the end.
 * Both call applyUnit, which turns the unit's settings into spans and notes any clickable one.
 * build() reads that note, so it must come after the last append for taps to work.
 */
package callara.client.android.uilibrary.simplifyspan;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.simplifyspan.other.CustomClickableSpan;
import callara.client.android.uilibrary.simplifyspan.other.CustomImageSpan;
import callara.client.android.uilibrary.simplifyspan.other.LinkTouchMovementMethod;
import callara.client.android.uilibrary.simplifyspan.unit.BaseSpecialUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

/**
 * Builds styled text for a TextView from units: normal text as it is, text units with their colour,
 * size and click handling, image units as inline bitmaps. A normal text given to the constructor is
 * searched for each unit's text, and the occurrences its convert mode picks are styled in place.
 * build() returns the text; when a unit is clickable the TextView is set up to deliver taps.
 */
public class SimplifySpanBuild {

    private final Context mContext;
    private final TextView mTextView;
    /**
     * build() returns this builder itself, not a copy, so appends made later still change the
     * returned text.
     */
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    private boolean mHasClickable;

    public SimplifySpanBuild(Context context, TextView textView) {
        mContext = context;
        mTextView = textView;
    }

    public SimplifySpanBuild(Context context, TextView textView, String normalText, BaseSpecialUnit... specialUnits) {
        this(context, textView);
        if (normalText == null) {
            return;
        }
        mBuilder.append(normalText);
        if (specialUnits == null) {
            return;
        }
        for (BaseSpecialUnit unit : specialUnits) {
            // Null units and empty texts are skipped. An empty text would be found at the same
            // index again and again, since the next search would start 0 further on.
            if (unit == null || unit.getText().length() == 0) {
                continue;
            }
            List<Integer> starts = new ArrayList<>();
            int index = normalText.indexOf(unit.getText());
            while (index >= 0) {
                starts.add(index);
                // The next search starts past the whole match, so matches never overlap: "aa" in
                // "aaaa" starts at 0 and 2 only.
                index = normalText.indexOf(unit.getText(), index + unit.getText().length());
            }
            if (starts.isEmpty()) {
                continue;
            }
            // Any other mode keeps every match. With matches at 0 and 3, FIRST keeps 0 and LAST
            // keeps 3.
            if (unit.getConvertMode() == BaseSpecialUnit.CONVERT_MODE_FIRST) {
                starts = starts.subList(0, 1);
            } else if (unit.getConvertMode() == BaseSpecialUnit.CONVERT_MODE_LAST) {
                starts = starts.subList(starts.size() - 1, starts.size());
            }
            for (int start : starts) {
                applyUnit(unit, start, start + unit.getText().length());
            }
        }
    }

    public SimplifySpanBuild appendNormalText(String text) {
        if (text != null) {
            mBuilder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild appendSpecialUnit(BaseSpecialUnit unit) {
        if (unit != null) {
            int start = mBuilder.length();
            mBuilder.append(unit.getText());
            applyUnit(unit, start, mBuilder.length());
        }
        return this;
    }

    public SpannableStringBuilder build() {
        // The highlight is made transparent because LinkTouchMovementMethod selects the pressed
        // span's range.
        if (mHasClickable && mTextView != null) {
            mTextView.setMovementMethod(LinkTouchMovementMethod.getInstance());
            mTextView.setHighlightColor(Color.TRANSPARENT);
        }
        return mBuilder;
    }

    /**
     * Spans are exclusive at both ends, so text appended next to the range later does not take on
     * the unit's style. An empty range adds nothing.
     */
    private void applyUnit(BaseSpecialUnit unit, int start, int end) {
        if (start >= end) {
            return;
        }
        if (unit instanceof SpecialImageUnit) {
            mBuilder.setSpan(new CustomImageSpan((SpecialImageUnit) unit), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (unit instanceof SpecialTextUnit) {
            SpecialTextUnit textUnit = (SpecialTextUnit) unit;
            // A colour of 0 counts as unset and adds no span.
            if (textUnit.getTextColor() != 0) {
                mBuilder.setSpan(new ForegroundColorSpan(textUnit.getTextColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textUnit.getTextSize() > 0) {
                // Converts sp to pixels and rounds: 15 sp at a scaled density of 1.5 is 22.5, and
                // adding 0.5 gives 23.
                int px = (int) (textUnit.getTextSize() * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5f);
                mBuilder.setSpan(new AbsoluteSizeSpan(px), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (textUnit.getSpecialClickableUnit() != null) {
                mHasClickable = true;
                // The clickable span also paints the unit's colour in its updateDrawState.
                mBuilder.setSpan(new CustomClickableSpan(textUnit.getSpecialClickableUnit(), unit.getText(), textUnit.getTextColor()),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
