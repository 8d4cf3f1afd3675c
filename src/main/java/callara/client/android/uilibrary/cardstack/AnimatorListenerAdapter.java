package callara.client.android.uilibrary.cardstack;

// SKELETON
public abstract class AnimatorListenerAdapter implements android.animation.Animator.AnimatorListener {
}
