/*
 * Turns a level-list image into a looping animation. startLevelAnim drives the drawable's level
 * from 0 to 3 once a second, repeating without end. stopLevelAnim cancels and drops the animator,
 * then reset puts the level back to the value given to setInitValue.
 */
package callara.client.android.petstar.ui.message.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class AutoPlayImageView extends ImageView {

    private ValueAnimator mAnimator;

    /**
     * Level that reset restores; it stays 0 unless setInitValue is called.
     */
    private int mInitValue;

    public AutoPlayImageView(Context context) {
        super(context);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInitValue(int value) {
        mInitValue = value;
    }

    public void startLevelAnim() {
        // A second start while running is ignored, so the cycle does not jump back to level 0.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        Drawable drawable = getDrawable();
        // Only a LevelListDrawable changes its picture with the level, so any other drawable gets
        // no animator.
        if (drawable != null && drawable instanceof LevelListDrawable) {
            if (mAnimator == null) {
                mAnimator = ValueAnimator.ofInt(0, 3);
                mAnimator.setDuration(1000);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setImageLevel((int)animation.getAnimatedValue());
                    }
                });
            }
            mAnimator.start();
        }
    }

    public void stopLevelAnim() {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
            // Dropping the animator makes the next startLevelAnim build a new one.
            mAnimator = null;
        }
        reset();
    }

    public void reset() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof LevelListDrawable) {
            setImageLevel(mInitValue);
        }
    }
}
