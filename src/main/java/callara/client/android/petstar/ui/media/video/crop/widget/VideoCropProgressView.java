package callara.client.android.petstar.ui.media.video.crop.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;

public class VideoCropProgressView extends RelativeLayout {

    private ObjectAnimator mCropVideoAnim;

    public VideoCropProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCropVideoAnim = ObjectAnimator.ofFloat(findViewById(R.id.progress_img), "rotation", 360.0f, 0.0f);
        // Starts once at inflate; the repeat and interpolator set after the start apply to this
        // running spin.
        mCropVideoAnim.setDuration(1600).start();
        mCropVideoAnim.setRepeatCount(ValueAnimator.INFINITE);
        mCropVideoAnim.setRepeatMode(ValueAnimator.RESTART);
        mCropVideoAnim.setInterpolator(new LinearInterpolator());
    }

    public void showCropVideoProgress(String hintText) {
        TextView progressText = (TextView) findViewById(R.id.progress_text);
        // The same text as the one shown is ignored while the view is shown, so repeated calls
        // neither restart the spin nor change visibility; once hidden, it is shown again. A null
        // hintText throws here.
        if (!hintText.equals(progressText.getText().toString()) || getVisibility() != View.VISIBLE) {
            progressText.setText(hintText);
            if (!mCropVideoAnim.isRunning()) {
                mCropVideoAnim.start();
            }
            setVisibility(View.VISIBLE);
        }
    }

    public void hideCropVideoProgress() {
        mCropVideoAnim.cancel();
        setVisibility(View.GONE);
    }

}
