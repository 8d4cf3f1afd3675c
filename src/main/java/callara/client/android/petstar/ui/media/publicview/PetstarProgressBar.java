/*
 * Shows a centered spinner made of two stacked images: petstar_progress_bar at the bottom, which
 * rotates without end, and petstar_progress_focus on top, which stays still. The rotation animator
 * runs while the view is attached or set visible, and ends when the view is detached or set to any
 * other visibility.
 */
package callara.client.android.petstar.ui.media.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.petstar.R;

public class PetstarProgressBar extends RelativeLayout {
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
        RelativeLayout.LayoutParams progressParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(progressView, progressParams);

        ImageView focusView = new ImageView(getContext());
        focusView.setImageResource(R.drawable.petstar_progress_focus);
        RelativeLayout.LayoutParams focusParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        focusParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        // Added second, so this image is drawn over the rotating one.
        addView(focusView, focusParams);

        // One full turn every 1200 ms at constant speed, restarting from 0 degrees indefinitely.
        mObjectAnimator = ObjectAnimator.ofFloat(progressView, "rotation", 0f, 360f);
        mObjectAnimator.setDuration(1200L);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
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
        // end() stops the repeats and jumps to 360 degrees, which looks the same as the starting
        // angle.
        mObjectAnimator.end();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility drives the animation, so the spinner does not rotate while it is invisible or
        // gone.
        if (visibility == View.VISIBLE) {
            mObjectAnimator.start();
        } else {
            mObjectAnimator.end();
        }
    }
}
