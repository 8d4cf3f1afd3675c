/*
 * Static helpers that build and start property animations on a view and return the running
 * AnimatorSet, so callers can cancel it. A null view yields null and nothing runs.
 */
package callara.client.android.petstar.ui.guide;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class GuideTipUtil {
    private GuideTipUtil() {
    }

    /**
     * Every animator plays together, and start delays place them in sequence. The view fades in
     * over 800 ms while moving down from 25 px above its place. It then bounces 15 px up and back
     * twice, in 300 ms legs starting at 800, 1100, 1400 and 1700 ms, and settles at 2000 ms.
     */
    public static AnimatorSet showAnimator(View view) {
        AnimatorSet mShowAnimatorSet = null;
        if (view != null) {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            alphaAnim.setDuration(800);

            ObjectAnimator translationYAnim0 = ObjectAnimator.ofFloat(view, "translationY", -25f, 0f);
            translationYAnim0.setDuration(800);

            ObjectAnimator translationYAnim1 = ObjectAnimator.ofFloat(view, "translationY", 0f, -15f);
            translationYAnim1.setStartDelay(800);
            translationYAnim1.setDuration(300);

            ObjectAnimator translationYAnim2 = ObjectAnimator.ofFloat(view, "translationY", -15f, 0f);
            translationYAnim2.setStartDelay(1100);
            translationYAnim2.setDuration(300);

            ObjectAnimator translationYAnim3 = ObjectAnimator.ofFloat(view, "translationY", 0f, -15f);
            translationYAnim3.setStartDelay(1400);
            translationYAnim3.setDuration(300);

            ObjectAnimator translationYAnim4 = ObjectAnimator.ofFloat(view, "translationY", -15f, 0f);
            translationYAnim4.setStartDelay(1700);
            translationYAnim4.setDuration(300);

            mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(alphaAnim, translationYAnim0, translationYAnim1, translationYAnim2, translationYAnim3, translationYAnim4);
            mShowAnimatorSet.start();
        }
        return mShowAnimatorSet;
    }

    /**
     * The view fades in over 800 ms while rising into place from 25 px below.
     */
    public static AnimatorSet showAnimFadeIn(View view) {
        AnimatorSet mShowAnimatorSet = null;
        if (view != null) {
            ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            alphaAnim.setDuration(800);
            ObjectAnimator translationYAnim0 = ObjectAnimator.ofFloat(view, "translationY", 25f, 0f);
            translationYAnim0.setDuration(800);
            mShowAnimatorSet = new AnimatorSet();
            mShowAnimatorSet.playTogether(alphaAnim, translationYAnim0);
            mShowAnimatorSet.start();
        }
        return mShowAnimatorSet;
    }
}
