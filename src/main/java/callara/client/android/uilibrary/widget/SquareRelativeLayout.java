/*
 * Configures the RatioRelativeLayout base with width as the datum and a 1.0 by 1.0 ratio, so the
 * layout is square as its class comment states.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.ratioview.RatioDatumMode;
import callara.client.android.uilibrary.ratioview.RatioRelativeLayout;

/**
 * 正方形相对布局，以宽度为基准
 */
public class SquareRelativeLayout extends RatioRelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
        // Each of the three constructors repeats this call after super, so the square setting
        // applies whichever constructor creates the view.
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

}
