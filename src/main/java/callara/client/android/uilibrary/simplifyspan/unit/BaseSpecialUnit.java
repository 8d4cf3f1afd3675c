/*
 * Holds the text every unit puts into the builder and its convert mode, which SimplifySpanBuild
 * reads only in its search constructor.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

/**
 * A piece of special text. When a SimplifySpanBuild is given a normal text with units, the convert
 * mode says which occurrences of the unit's text in it get the unit's style.
 */
public abstract class BaseSpecialUnit {

    /** Every occurrence. */
    public static final int CONVERT_MODE_ALL = 0;
    /** The first occurrence only. */
    public static final int CONVERT_MODE_FIRST = 1;
    /** The last occurrence only. */
    public static final int CONVERT_MODE_LAST = 2;

    protected final String mText;
    private int mConvertMode = CONVERT_MODE_ALL;

    protected BaseSpecialUnit(String text) {
        // Null text becomes empty, which SimplifySpanBuild skips when searching and appends as
        // nothing.
        mText = text == null ? "" : text;
    }

    public String getText() {
        return mText;
    }

    public int getConvertMode() {
        return mConvertMode;
    }

    /**
     * Any int is stored. Values other than FIRST or LAST act as ALL.
     */
    protected void setConvertModeValue(int convertMode) {
        mConvertMode = convertMode;
    }
}
