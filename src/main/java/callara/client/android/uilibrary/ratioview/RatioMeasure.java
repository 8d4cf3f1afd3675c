/*
 * Holds a ratio set by setRatio and, on each measure call, stores either the incoming specs or a
 * pair of exact specs derived from them; the owning view reads the pair through the getters right
 * after.
 */
package callara.client.android.uilibrary.ratioview;

import android.view.View;

/**
 * The measure specs of a layout kept at a width:height ratio. With DATUM_WIDTH the height becomes
 * width * heightRatio / widthRatio, with DATUM_HEIGHT the width becomes height * widthRatio /
 * heightRatio. Without a ratio the specs pass through.
 */
class RatioMeasure {

    /**
     * Null until setRatio is called, meaning no ratio.
     */
    private RatioDatumMode mDatumMode;
    private float mWidthRatio;
    private float mHeightRatio;

    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;

    void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mDatumMode = mode;
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
    }

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        // A null mode or a zero or negative ratio leaves the specs unchanged and avoids dividing
        // by zero.
        if (mDatumMode == null || mWidthRatio <= 0 || mHeightRatio <= 0) {
            return;
        }
        if (mDatumMode == RatioDatumMode.DATUM_WIDTH) {
            // Only the size is read and the result is always EXACTLY, so an UNSPECIFIED spec of
            // size 0 yields a 0 by 0 view.
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 at 16:9 gives 300 * 9 / 16 = 168.75, rounded to 169.
            int height = Math.round(width * mHeightRatio / mWidthRatio);
            mHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            mWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        } else {
            int height = View.MeasureSpec.getSize(heightMeasureSpec);
            int width = Math.round(height * mWidthRatio / mHeightRatio);
            mWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            mHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }
    }

    int getWidthMeasureSpec() {
        return mWidthMeasureSpec;
    }

    int getHeightMeasureSpec() {
        return mHeightMeasureSpec;
    }
}
