/*
 * Panel view that inflates the uvv_player_seekward layout into itself and exposes setters for its
 * center image, its played-time and duration texts, and a progress bar. Every constructor runs
 * init, so the child fields are assigned before any setter can be called.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import callara.client.android.petstar.R;

public class UniversalPannel extends LinearLayout {

    private ImageView mImageView;
    private TextView mHasPlayedTxt;
    private TextView mDurationTxt;
    private ProgressBar mProgressBar;

    public UniversalPannel(Context context) {
        super(context);
        init();
    }

    public UniversalPannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UniversalPannel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.uvv_player_seekward, this);
        mImageView = (ImageView) findViewById(R.id.center_img);
        mHasPlayedTxt = (TextView) findViewById(R.id.has_played_txt);
        mDurationTxt = (TextView) findViewById(R.id.duration_txt);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_txt);
    }

    /**
     * Max is set before progress so the value is judged against the new range. ProgressBar clamps
     * progress to that range, so setProgress(100, 150) shows a full bar.
     */
    public void setProgress(int max, int progress) {
        mProgressBar.setMax(max);
        mProgressBar.setProgress(progress);
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    public void setHasPlayed(String str) {
        mHasPlayedTxt.setText(str);
    }

    public void setDuration(String str) {
        mDurationTxt.setText(str);
    }
}
