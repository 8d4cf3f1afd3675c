/*
 * Spins this image endlessly around its center at constant speed, clockwise through start or
 * counterclockwise through startReverse. Each start variant first calls stop, so at most one
 * animator is held and a new call restarts the turn from its first angle.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class RotationImageView extends ImageView {

    /**
     * Null until a start call and again after stop.
     */
    private ObjectAnimator mObjectAnimator;

    public RotationImageView(Context context) {
        super(context);
    }

    public RotationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        stop();
        mObjectAnimator =  ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART); //restart模式
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        //开启动画
        mObjectAnimator.start();
    }

    /**
     * duration is the time for one full turn in milliseconds; 600 gives two turns in the 1200 ms
     * that start() takes for one.
     */
    public void start(int duration) {
        stop();
        mObjectAnimator =  ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(duration);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART); //restart模式
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        //开启动画
        mObjectAnimator.start();
    }

    public void startReverse() {
        stop();
        // Runs from 360 down to 0 degrees, the opposite direction of start.
        mObjectAnimator =  ObjectAnimator.ofFloat(this, "rotation", 360f, 0f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART); //restart模式
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        //开启动画
        mObjectAnimator.start();
    }

    public void stop() {
        if (mObjectAnimator != null) {
            // cancel() leaves the image at its current angle instead of jumping to the end value,
            // and clearing the field makes a second stop a no-op.
            mObjectAnimator.cancel();
            mObjectAnimator = null;
        }
    }
}
