/*
 * Interpolates RelativeLayout.LayoutParams so a property animation can move a view between two
 * margin sets; only the four margins change, and every other field comes from a clone of start.
 */
package callara.client.android.uilibrary.cardstack;

import android.animation.TypeEvaluator;
import android.widget.RelativeLayout;

public class RelativeLayoutParamsEvaluator implements TypeEvaluator<RelativeLayout.LayoutParams> {
    @Override
    public RelativeLayout.LayoutParams evaluate(float fraction, RelativeLayout.LayoutParams start,
                                                RelativeLayout.LayoutParams end) {
        RelativeLayout.LayoutParams result = CardUtils.cloneParams(start);
        // Each margin is start + (end - start) * fraction, truncated to int; for example, left 10
        // to 50 at fraction 0.25 gives 20.
        result.leftMargin = (int) (result.leftMargin + ((end.leftMargin - start.leftMargin) * fraction));
        result.rightMargin = (int) (result.rightMargin + ((end.rightMargin - start.rightMargin) * fraction));
        result.topMargin = (int) (result.topMargin + ((end.topMargin - start.topMargin) * fraction));
        result.bottomMargin = (int) (result.bottomMargin + ((end.bottomMargin - start.bottomMargin) * fraction));
        return result;
    }
}
