/*
 * Shows a second-level settings screen whose three rows open the video-play message settings, the
 * chat background choice and the language selection screens.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundCommActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class SettingCommActivity extends PetstarActivity {
	/**启动方法*/
	public static void launch(Activity activity) {
		// A null activity is ignored instead of starting the screen.
		if (activity != null) {
			Intent intent = new Intent(activity, SettingCommActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_comm);
		initTitleBar();

		View mChatBgLayout = findViewById(R.id.layout_chat_bg);
        View mVideoPlayLayout = findViewById(R.id.layout_video_play);
		View mLanguageLayout = findViewById(R.id.layout_language);

        mVideoPlayLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlayMessageSettingActivity.launch(getActivity());
            }
        });

		mChatBgLayout.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				ChoiceChatBackgroundCommActivity.launch(getActivity());
			}
		});

		// The language row uses a plain View.OnClickListener instead of the OnNotFastClickListener
		// used by the other two rows.
		mLanguageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingLanguageActivity.launch(getActivity());
			}
		});
	}

	@Override
	protected void onSafeResume() {
		// Only forwards to the superclass; this screen has no state to refresh on resume.
		super.onSafeResume();
	}

	/**初始化title*/
	private void initTitleBar() {
		// Same title bar setup as the main settings screen: a back arrow that finishes this
		// screen, a hidden right view, and this screen's own title.
		TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftViewIsBack();
		mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_598));
		mTitleBar.setRightViewIsGone();
		mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});
	}
}
