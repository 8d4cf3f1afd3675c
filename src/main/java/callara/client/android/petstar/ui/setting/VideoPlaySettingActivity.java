/*
 * Lets the user choose whether shared videos play only on Wi-Fi, always automatically, or never
 * automatically, and stores the choice in the logged-in account's share play setting when the
 * screen closes. onSafeCreate reads the stored value to choose the starting checkbox and wires
 * each row to check its box. The back key and the title bar back button both call finish, which
 * writes the checked option back. Unlike the video message screen, this one logs no statistics
 * events.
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
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.CheckBoxUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class VideoPlaySettingActivity extends PetstarActivity {

    /**
     * Kept as fields so finish can read which option is checked.
     */
    private CheckBox mWifiPlayCheckBox;

    private CheckBox mAutoPlayCheckBox;

    private CheckBox mNotAutoPlayCheckBox;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VideoPlaySettingActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video_play);

        View mWifiPlayView = findViewById(R.id.wifi_play_layout);
        View mAutoPlayView = findViewById(R.id.auto_play_layout);
        View mNotAutoPlayView = findViewById(R.id.not_auto_play_layout);
        mWifiPlayCheckBox = (CheckBox) findViewById(R.id.wifi_play);
        mAutoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play);
        mNotAutoPlayCheckBox = (CheckBox) findViewById(R.id.not_auto_play);
        mWifiPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Checks the row's box only if it is not already checked; these handlers never
                // uncheck a box themselves.
                if (!mWifiPlayCheckBox.isChecked()) {
                    mWifiPlayCheckBox.setChecked(true);
                }
            }

        });
        mAutoPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mAutoPlayCheckBox.isChecked()) {
                    mAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        mNotAutoPlayView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (!mNotAutoPlayCheckBox.isChecked()) {
                    mNotAutoPlayCheckBox.setChecked(true);
                }
            }
        });
        // A stored 0 maps to array position 2 (never), 1 maps to position 1 (autoplay), and
        // anything else, such as the -1 saved for Wi-Fi only, maps to position 0. For instance, a
        // stored -1 starts on the Wi-Fi box.
        int defaultSetting = 0;
        if (getLoginAccount().getVideoSharePlaySetting() == 0) {
            defaultSetting = 2;
        } else if (getLoginAccount().getVideoSharePlaySetting() == 1) {
            defaultSetting = 1;
        }
        CheckBoxUtils.makeCheckBoxGroup(new CheckBox[]{mWifiPlayCheckBox, mAutoPlayCheckBox, mNotAutoPlayCheckBox}, defaultSetting);
        initTitleBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and sends it through finish so the choice is saved.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // After finishing, the first checked box wins in the order Wi-Fi (-1), autoplay (1), never
        // (0), and the value is pushed with updateToLoginAccount. With nothing checked, nothing is
        // written.
        super.finish();
        if (mWifiPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(-1);
            account.updateToLoginAccount();
        } else if (mAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(1);
            account.updateToLoginAccount();
        } else if (mNotAutoPlayCheckBox.isChecked()) {
            Account account = AccountManager.getInstance().getLoginAccount();
            account.setVideoSharePlaySetting(0);
            account.updateToLoginAccount();
        }
    }


    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_784));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
