/*
 * Runs two animations on a pair of image views: a one-shot, 1.5-second decelerating slide and
 * fade-in of the pop view, and an endlessly repeating eye loop that steps through four frame
 * drawables. start() calls stop() first, so a repeated start() restarts both animations instead of
 * stacking new animators on old ones. stop() cancels whichever animators exist. release() only
 * clears the view and animator references and cancels nothing, so stop() belongs before it.
 */
package callara.client.android.petstar.ui.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import callara.client.android.petstar.R;

public class WelcomePetAnim implements IAnim{
    private ImageView mEyeImageView;
    private ImageView mPopImageView;
    private AnimatorSet mAnimatorSet;
    private ValueAnimator mEyeAnimator;

    public WelcomePetAnim(ImageView eyeImageView, ImageView popImageView) {
        mEyeImageView = eyeImageView;
        mPopImageView = popImageView;
    }

    @Override
    public void start() {
        // Cancelling any previous run keeps a second start() from leaving the old animators
        // running alongside the new ones.
        stop();
        //动画
        mAnimatorSet = new AnimatorSet();
        // The pop view moves from an offset of (-122, 39) pixels back to its layout position while
        // its alpha rises from 0 to 1. All three animations share the set's duration and
        // interpolator.
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(mPopImageView, "translationX",
                new float[]{
                        -122, 0
                }), ObjectAnimator.ofFloat(mPopImageView, "translationY",
                new float[]{
                        39, 0
                }), ObjectAnimator.ofFloat(mPopImageView, "alpha",
                new float[]{
                        0, 1
                }));

        mAnimatorSet.setInterpolator(new DecelerateInterpolator());
        mAnimatorSet.setDuration(1500).start();
        // Each 600 ms pass counts from 0 to 3. With REVERSE and INFINITE, passes alternate 0→3 and
        // 3→0, so the eye frames play 1,2,3,4,3,2,1,2,... forever until cancelled.
        mEyeAnimator = ValueAnimator.ofInt(0, 3);
        mEyeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int position = (int) animation.getAnimatedValue();
                switch (position) {
                    case 0:
                        mEyeImageView.setImageResource(R.drawable.login_anim_1_1);
                        break;
                    case 1:
                        mEyeImageView.setImageResource(R.drawable.login_anim_1_2);
                        break;
                    case 2:
                        mEyeImageView.setImageResource(R.drawable.login_anim_1_3);
                        break;
                    case 3:
                        mEyeImageView.setImageResource(R.drawable.login_anim_1_4);
                        break;
                }
            }
        });
        mEyeAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mEyeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mEyeAnimator.setDuration(600);
        mEyeAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (mEyeAnimator != null) {
            mEyeAnimator.cancel();
        }
    }

    public void release() {
        mEyeImageView = null;
        mPopImageView = null;
        mAnimatorSet = null;
        mEyeAnimator = null;
    }
}
