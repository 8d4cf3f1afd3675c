/*
 * Base view that animates a phase from 0 to 1 over 600 ms with ease-in-out. An ObjectAnimator
 * writes phaseX through the public setter, and on each frame this view, as the update listener,
 * invalidates itself so subclasses can redraw from mPhaseX.
 */
package callara.client.android.uilibrary.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class BaseAnimView extends View implements ValueAnimator.AnimatorUpdateListener{

    public static final int DEFAULT_DURATION = 600;

    // 阶段，值的变化 从0~1
    protected float mPhaseX = 1f;

    ObjectAnimator mObjectAnimator;

    public BaseAnimView(Context context) {
        super(context);
        onInit();
    }

    public BaseAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    public BaseAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    private void onInit(){
        // The property name "phaseX" is matched to setPhaseX and getPhaseX by reflection, so
        // renaming those methods stops the animation.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0f, 1f);
        mObjectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mObjectAnimator.setDuration(DEFAULT_DURATION);
        mObjectAnimator.addUpdateListener(this);
    }

    public float getPhaseX(){
        return mPhaseX;
    }

    public void setPhaseX(float phaseX){
        mPhaseX = phaseX;
    }

    public void start(){
        mObjectAnimator.start();
    }

    public void cancel(){
        // The phase is set before cancelling so the view stays in its finished state, the same
        // value of 1 it has before start is ever called.
        setPhaseX(1f);
        mObjectAnimator.cancel();
    }
}
