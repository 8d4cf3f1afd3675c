/*
 * Holds the colour, size and clickable settings that SimplifySpanBuild turns into spans. Every
 * setter returns the unit so calls can be chained.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

/**
 * Text with its own colour and size, optionally clickable.
 */
public class SpecialTextUnit extends BaseSpecialUnit {

    /**
     * 0 means unset: SimplifySpanBuild then adds no colour span, and the clickable span keeps the
     * TextView's colour.
     */
    private int mTextColor;
    /**
     * Values of 0 or below add no size span.
     */
    private float mTextSize;
    private SpecialClickableUnit mSpecialClickableUnit;

    public SpecialTextUnit(String text) {
        super(text);
    }

    public SpecialTextUnit(String text, int textColor) {
        super(text);
        mTextColor = textColor;
    }

    public SpecialTextUnit setSpecialTextColor(int textColor) {
        mTextColor = textColor;
        return this;
    }

    /**
     * Size in sp; 0 keeps the TextView's size.
     */
    public SpecialTextUnit setTextSize(float textSize) {
        mTextSize = textSize;
        return this;
    }

    public SpecialTextUnit setSpecialClickableUnit(SpecialClickableUnit specialClickableUnit) {
        mSpecialClickableUnit = specialClickableUnit;
        return this;
    }

    /**
     * Only text units expose the convert mode, so image units always match every occurrence.
     */
    public SpecialTextUnit setConvertMode(int convertMode) {
        setConvertModeValue(convertMode);
        return this;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public SpecialClickableUnit getSpecialClickableUnit() {
        return mSpecialClickableUnit;
    }
}
