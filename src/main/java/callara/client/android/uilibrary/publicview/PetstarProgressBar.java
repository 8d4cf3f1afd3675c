/*
 * Shows an endless spinner made of two centered images: a rotating image under a fixed one, which
 * is added second and so drawn on top. The rotation animator is built once in init and is started
 * or ended on window attach, window detach and every setVisibility call. As a result, the spin
 * runs only while the view is attached and VISIBLE.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import yourpet.client.android.R;

public class PetstarProgressBar extends RelativeLayout {

    /**
     * Created in init by both constructors and reused for the view's whole life.
     */
    private ObjectAnimator mObjectAnimator;

    public PetstarProgressBar(Context context) {
        super(context);
        init();
    }

    public PetstarProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ImageView progressView = new ImageView(getContext());
        progressView.setImageResource(R.drawable.petstar_progress_bar);
        LayoutParams progressParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(progressView, progressParams);

        ImageView focusView = new ImageView(getContext());
        focusView.setImageResource(R.drawable.petstar_progress_focus);
        LayoutParams focusParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        focusParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(focusView, focusParams);

        // One full turn every 1200 ms at constant speed, repeated forever; only the first image
        // rotates.
        mObjectAnimator =  ObjectAnimator.ofFloat(progressView, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1200);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ValueAnimator.RESTART); //restart模式
        mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mObjectAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // end() rather than cancel() jumps the image to 360 degrees, which looks the same as the
        // start position.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, whether INVISIBLE or GONE, ends the spin.
        if (visibility == VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}
