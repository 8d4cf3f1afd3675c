/*
 * Delegates sizing to a RatioMeasure: setRatio stores the ratio and requests a layout, and each
 * onMeasure passes the incoming specs through it before the RelativeLayout measures itself and its
 * children with the result.
 */
package callara.client.android.uilibrary.ratioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout kept at a width:height ratio once setRatio has been called.
 */
public class RatioRelativeLayout extends RelativeLayout {

    /**
     * One per view; it keeps the last computed specs between measure and the getters.
     */
    private final RatioMeasure mRatioMeasure = new RatioMeasure();

    public RatioRelativeLayout(Context context) {
        super(context);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRatio(RatioDatumMode mode, float widthRatio, float heightRatio) {
        mRatioMeasure.setRatio(mode, widthRatio, heightRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run before the getters, which return whatever this call computed.
        mRatioMeasure.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(mRatioMeasure.getWidthMeasureSpec(), mRatioMeasure.getHeightMeasureSpec());
    }
}
