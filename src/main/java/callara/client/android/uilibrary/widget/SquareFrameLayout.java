/*
 * A RatioFrameLayout set to a 1.0 to 1.0 ratio with RatioDatumMode.DATUM_WIDTH. Each constructor
 * sets it right after the superclass constructor, so it replaces whatever ratio that constructor
 * left.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.ratioview.RatioDatumMode;
import callara.client.android.uilibrary.ratioview.RatioFrameLayout;

/**
 * A {@link FrameLayout} that maintains a 1x1 aspect ratio.
 */
public class SquareFrameLayout extends RatioFrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
        // Any change to the ratio has to be made in all three constructors to stay consistent.
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRatio(RatioDatumMode.DATUM_WIDTH, 1.0f, 1.0f);
    }
}
