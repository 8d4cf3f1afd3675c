/*
 * Stops its own playback when removed from the window and otherwise behaves as VideoView.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * VideoView for lists where several videos play at once, such as the video messages of a chat:
 * each one lets its player go as soon as its row leaves the window, so recycled rows do not keep
 * players running.
 */
public class MultiPlayVideoView extends VideoView {

    public MultiPlayVideoView(Context context) {
        super(context);
    }

    public MultiPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // stopPlay keeps the URI, so the row plays again when it is bound and started anew.
        stopPlay();
        // The stop runs first, while the view is still attached, before VideoView does its own
        // detach work.
        super.onDetachedFromWindow();
    }
}
