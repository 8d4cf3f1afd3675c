/*
 * Attach it to a ValueAnimator whose animated values are PointF; any other value type fails the
 * cast on the first update.
 */
package callara.client.android.uilibrary.anim;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;

/**
 * Moves a view along the points a BezierEvaluator produces, fading it out as it goes.
 */
public class BezierListener implements ValueAnimator.AnimatorUpdateListener {

    private final View mTarget;

    public BezierListener(View target) {
        mTarget = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        PointF pointF = (PointF) animation.getAnimatedValue();
        mTarget.setX(pointF.x);
        mTarget.setY(pointF.y);
        // Alpha follows the animation's fraction, not the point, so at fraction 0.25 the view is
        // at alpha 0.75 and it reaches 0 at the end.
        mTarget.setAlpha(1 - animation.getAnimatedFraction());
    }
}
