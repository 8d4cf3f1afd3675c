/*
 * Plays a shared video full screen, taking the ShareBean from the launch intent. A missing share
 * closes the screen; a share that is not a video shows the layout with no player. A tap anywhere
 * on the root view closes it, and resuming restarts playback if it stopped.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.video.PlayVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.java.UriUtils;

public class VideoSharePreviewActivity extends PetstarActivity {
    
    private PlayVideoView mVideoShareView;

    public static void launch(Activity activity, ShareBean share) {
        if (activity != null) {
            // The share travels under the "share" extra and is read back with getSerializableExtra
            // in onSafeCreate.
            activity.startActivity(new Intent(activity, VideoSharePreviewActivity.class).putExtra("share", share));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        ShareBean mShareBean = (ShareBean) getIntent().getSerializableExtra("share");
        if (mShareBean == null) {
            finish();
        } else {
            // requestWindowFeature must run before setContentView, or Android throws; the title
            // bar is removed and the window made full screen before the layout is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_video_share_preview);

            ViewGroup mContentViewLayout = (ViewGroup) findViewById(R.id.content_layout);

            if (mShareBean.isVideo()) {
                // The player is created in code to fill content_layout, given the parsed video URL
                // with true and 1.0f, then started.
                mVideoShareView = new PlayVideoView(getContext());
                mContentViewLayout.addView(mVideoShareView, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mVideoShareView.setVideoURI(UriUtils.parseUri(mShareBean.getVideoUrl()), true, 1.0f);
                mVideoShareView.start();
            }

            View mRootView = findViewById(R.id.root);
            mRootView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // mVideoShareView is null for a non-video or missing share, so resume does nothing then.
        if (mVideoShareView != null && !mVideoShareView.isPlaying()) {
            mVideoShareView.start();
        }
    }
}
