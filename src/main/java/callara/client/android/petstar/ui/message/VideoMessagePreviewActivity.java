/*
 * Plays one video message full screen. launch stores the VideoMessage under the "video" extra, and
 * onSafeCreate reads it back and binds it to MessageVideoView. A tap anywhere on the root view
 * closes the preview.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.entity.VideoMessage;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.MessageVideoView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoMessagePreviewActivity extends PetstarActivity {

    /** 基本功能 */

    public static void launch(Activity activity, VideoMessage videoMessage) {
        if (activity != null) {
            Intent intent = new Intent(activity, VideoMessagePreviewActivity.class);
            // The key "video" must match the one read in onSafeCreate.
            intent.putExtra("video", videoMessage);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        VideoMessage mVideoMessage = (VideoMessage) getIntent().getSerializableExtra("video");
        // Without the extra, the activity finishes before any layout is inflated, so the view
        // lookups below never run.
        if (mVideoMessage == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_message_preview);

        MessageVideoView messageVideoView = (MessageVideoView) findViewById(R.id.videoview);
        messageVideoView.setupVideoMessageBean(mVideoMessage, 1.0f, false);

        View mRootView = findViewById(R.id.root);
        mRootView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
