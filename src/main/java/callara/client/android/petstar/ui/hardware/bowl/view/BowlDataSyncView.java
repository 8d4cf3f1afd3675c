/*
 * Wraps the progress ring, a percentage label and a message line in a RelativeLayout that slides
 * itself down to appear and back up to disappear. Child views are looked up in onFinishInflate, so
 * it must be inflated from a layout holding progress_view, progress_text and message before any
 * setter runs.
 */
package callara.client.android.petstar.ui.hardware.bowl.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

public class BowlDataSyncView extends RelativeLayout {
    private BowlDataSyncProgressView mProgressView;
    private TextView mProgressText;
    private TextView mMessage;

    public BowlDataSyncView(Context context) {
        super(context);
    }

    public BowlDataSyncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        setProgress(progress, true);
    }

    public void setProgress(int progress, boolean anim) {
        // Example: 45 gives "45%"; the label changes at once while the ring may still be
        // animating.
        String progressText = String.valueOf(progress) + "%";
        mProgressText.setText(progressText);
        mProgressView.setProgress(progress, anim);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void show() {
        // Animates translationY from its current value to the title bar plus status bar height;
        // hide animates to the negative of that height.
        ObjectAnimator.ofFloat(this, "translationY", TitleBar.getTitleBarAndStatusBarHeight(getContext())).start();
    }

    public void show(String message) {
        // Resets the ring to 0 without animation before showing, so no arc from a previous sync is
        // left on screen.
        setProgress(0, false);
        show();
        setMessage(message);
    }

    public void hide() {
        ObjectAnimator.ofFloat(this, "translationY", -TitleBar.getTitleBarAndStatusBarHeight(getContext())).start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These fields stay null until inflation finishes, so setters called earlier would throw.
        mProgressView = (BowlDataSyncProgressView)findViewById(R.id.progress_view);
        mProgressText = (TextView) findViewById(R.id.progress_text);
        mMessage = (TextView) findViewById(R.id.message);
    }

    public void release() {
        mProgressView.release();
    }

}
