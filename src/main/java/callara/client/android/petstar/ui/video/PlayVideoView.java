/*
 * Video view that defers start() by posting it to the view's message queue. It stops playback
 * whenever its window stops being visible or the screen turns off.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PlayVideoView extends VideoView {

    public PlayVideoView(Context context) {
        super(context);
    }

    public PlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void start() {
        // 不直接播放，而是post到UI线程的消息队列中再执行
        post(new Runnable() {
            @Override
            public void run() {
                PlayVideoView.super.start();
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE) {
            // stopPlay keeps the URI, so a later start() reopens the same video.
            stopPlay();
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_OFF) {
            stopPlay();
        }
    }
}
