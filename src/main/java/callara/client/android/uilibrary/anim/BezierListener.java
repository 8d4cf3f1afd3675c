package callara.client.android.uilibrary.anim;

// SKELETON
public class BezierListener implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public void onAnimationUpdate(android.animation.ValueAnimator a){}
}
