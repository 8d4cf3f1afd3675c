/*
 * CustomClickableSpan reads these settings on each tap and redraw, so changes made after build()
 * still take effect.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;

/**
 * Makes a text unit clickable: the listener, the background shown while pressed and whether the
 * text is underlined.
 */
public class SpecialClickableUnit {

    private final OnClickableSpanListener mOnClickListener;
    /**
     * Stays 0 unless set, which paints no background while pressed.
     */
    private int mPressBgColor;
    private boolean mShowUnderline;

    public SpecialClickableUnit(OnClickableSpanListener onClickListener) {
        // A null listener makes taps do nothing.
        mOnClickListener = onClickListener;
    }

    public SpecialClickableUnit setPressBgColor(int pressBgColor) {
        mPressBgColor = pressBgColor;
        return this;
    }

    /**
     * Underline is off by default, and nothing turns it off once set.
     */
    public SpecialClickableUnit showUnderline() {
        mShowUnderline = true;
        return this;
    }

    public OnClickableSpanListener getOnClickListener() {
        return mOnClickListener;
    }

    public int getPressBgColor() {
        return mPressBgColor;
    }

    public boolean isShowUnderline() {
        return mShowUnderline;
    }
}
