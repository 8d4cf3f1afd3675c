/*
 * Empty implementations of all four Animator callbacks, so a subclass such as the discard listener
 * in CardStack overrides only onAnimationEnd.
 */
package callara.client.android.uilibrary.cardstack;

import android.animation.Animator;

/**
 * Animator listener whose callbacks do nothing, for overriding only the ones needed.
 */
public abstract class AnimatorListenerAdapter implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
