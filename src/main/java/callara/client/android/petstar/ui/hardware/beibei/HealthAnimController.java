/*
 * Animates its own phaseX property from 0 to 1 over 600 ms with accelerate–decelerate easing, and
 * relays every frame to the listeners added through addListener. ObjectAnimator reaches phaseX by
 * reflection through getPhaseX and setPhaseX, so renaming them breaks the animation. Callers add
 * listeners, call startAnim, and read getPhaseX or the animator's value on each update.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class HealthAnimController implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Starts at 1 so readers see the full value before any animation has run.
     */
    protected float mPhaseX = 1.f;

    ObjectAnimator mObjectAnimator;
    List<ValueAnimator.AnimatorUpdateListener> mAnimatorUpdateListenerList = new ArrayList<>();

    public HealthAnimController() {
        initAnimator();
    }

    public synchronized void addListener(ValueAnimator.AnimatorUpdateListener listener) {
        mAnimatorUpdateListenerList.add(listener);
    }

    public synchronized void removeListener(ValueAnimator.AnimatorUpdateListener listener) {
        mAnimatorUpdateListenerList.remove(listener);
    }

    public synchronized void removeAllListener() {
        mAnimatorUpdateListenerList.clear();
    }

    private void initAnimator() {
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX",
                new float[]{0.f, 1.f});
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.setDuration(600);
        mObjectAnimator.addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        for (ValueAnimator.AnimatorUpdateListener listener : mAnimatorUpdateListenerList) {
            listener.onAnimationUpdate(animation);
        }
    }

    public void startAnim() {
        mObjectAnimator.start();
    }



    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
    }
}
