/*
 * Lets the user pick how video messages play: only on Wi-Fi, always automatically, or never
 * automatically. The choice is saved on the logged-in account when the screen closes. onSafeCreate
 * reads the stored value to pick the starting checkbox, wires each row to check its box and logs a
 * view event. Both exit paths, the back key and the title bar back button, go through finish,
 * which maps the checked box back to a stored value. The mapping between stored values and
 * checkbox positions is written twice, in onSafeCreate and in finish, and the two must stay in
 * step.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoPlayMessageSettingActivity extends PetstarActivity {

    /**
     * Held as fields so finish can tell which option is checked when the screen closes.
     */
    private CheckBox mWifiPlayCheckBox;

    private CheckBox mAutoPlayCheckBox;

    private CheckBox mNotAutoPlayCheckBox;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VideoPlayMessageSettingActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_message_setting);

        View mWifiPlayView = findViewById(R.id.wifi_play_layout);
        View mAutoPlayView = findViewById(R.id.auto_play_layout);
        View mNotAutoPlayView = findViewById(R.id.not_auto_play_layout);
        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);
        mWifiPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Acts only when the box is not yet checked, so tapping the current option neither
                // re-checks it nor logs a second statistics event; the handlers never uncheck a
                // box themselves.
                if (!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_WIFI));// 设置 --> 仅wifi下自动播放。 打点
                }
            }

        });
        mAutoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_AUTO));// 设置 --> 自动播放。 打点
                }
            }
        });
        mNotAutoPlayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING_FORBID));// 设置 --> 不自动播放。 打点
                }
            }
        });
        // Turns the stored value into a position in the checkbox array below. A stored 0 (never
        // autoplay) gives 2 and 1 (autoplay) gives 1. Any other value, including the -1 that
        // finish writes for Wi-Fi only, stays 0. For example, a stored 1 passes position 1, the
        // autoplay box, to makeCheckBoxGroup.
        int defaultSetting = 0;
        if (getLoginAccount().getVideoMessagePlaySetting() == 0) {
            defaultSetting = 2;
        } else if (getLoginAccount().getVideoMessagePlaySetting() == 1) {
            defaultSetting = 1;
        }
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{mWifiPlayCheckBox, mAutoPlayCheckBox, mNotAutoPlayCheckBox}, defaultSetting);
        initTitleBar();
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.VIDEO_SETTING));// 设置 --> 查看。 打点
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through finish and consumes it, so the choice is saved the same way
        // as with the title bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The screen is finished first, then the first checked box is written back: Wi-Fi only
        // stores -1, autoplay 1 and never autoplay 0, each followed by updateToLoginAccount. If no
        // box is checked, the account is left unchanged.
        super.finish();
        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(-1);
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoMessagePlaySetting(0);
            account.updateToLoginAccount();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.chat_video_play_setting));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
