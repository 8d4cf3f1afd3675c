/*
 * Edits two news switches, receiving news and pushing news, stored as bits 6 and 7 of byte index 3
 * in the logged-in account's notice-setting int. MessageNoticeSettingActivity edits the lower bits
 * of that same int. onSafeCreate builds the title bar and loads state with refreshData, and only
 * then attaches listeners, so loading logs no statistics and calls no save. Each user change logs
 * a statistics event and calls save, which rebuilds and sends the whole int. Turning receive off
 * forces push off and hides the push row.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

import java.util.HashMap;
import java.util.Map;

public class NewsSettingActivity extends PetstarActivity {

    /**
     * Does nothing when activity is null; no extras are passed, since state comes from the
     * account.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsSettingActivity.class);
            activity.startActivity(intent);
        }
    }

    private SwitchButton mReceiveNewsCheckBox;
    private SwitchButton mPushNewsCheckBox;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_news_setting);
        initTitleBar();

        mReceiveNewsCheckBox = (SwitchButton) findViewById(R.id.receive_news_cb);
        mPushNewsCheckBox = (SwitchButton) findViewById(R.id.push_news_cb);

        UserAvatarView mIcon = (UserAvatarView) findViewById(R.id.icon);
        // Loads the header icon from a drawable through a res-scheme URI whose path is the
        // resource id.
        mIcon.setImageURI(
                new Uri.Builder().scheme("res").path(
                        String.valueOf(R.drawable.icon_news_setting))
                        .build(), false, true);
        
        // Must run before the listeners below are attached; otherwise the initial setChecked calls
        // would log events and call save.
        refreshData();
        
        mReceiveNewsCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Turning receive off also turns push off and hides its row (new_layout),
                        // so save below writes bit 7 as 0 as well. Turning receive back on only
                        // shows the row and leaves push off.
                        if (!isChecked) {
                            mPushNewsCheckBox.setChecked(false, false);
                            findViewById(R.id.new_layout).setVisibility(
                                    View.GONE);
                            Map<String, Object> params = new HashMap<>();
                            // Event NEWS_SETTING_NOTIFY uses type 1 for switching receive off and type 2 for
                            // switching it on. Event NEWS_SETTING_SOCKET below uses the opposite mapping, with
                            // type 1 meaning on.
                            params.put("type", 1);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SETTING_NOTIFY, params));
                        }else{
                            findViewById(R.id.new_layout).setVisibility(
                                    View.VISIBLE);
                            Map<String, Object> params = new HashMap<>();
                            params.put("type", 2);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SETTING_NOTIFY, params));
                        }
                        save();
                    }
                });

        // Push changes log NEWS_SETTING_SOCKET and call save; they never change the receive
        // switch.
        mPushNewsCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        if (isChecked) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("type", 1);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SETTING_SOCKET, params));
                        }else{
                            Map<String, Object> params = new HashMap<>();
                            params.put("type", 2);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SETTING_SOCKET, params));
                        }
                        save();
                    }
                });
        
        
        // Logged once each time the screen is created, after the switches and their listeners are
        // set up.
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_SETTING));
    }

    /**
     * Reads bits 6 and 7 of byte index 3. Example: with bit 6 clear and bit 7 set, both switches
     * show off and the row is hidden, because receive off overrides push.
     */
    private void refreshData() {
        Account account = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = account.getNoticeSetting();
        byte noticeSetting = Helper.int2Bytes(noticeSettingInt)[3];
        mReceiveNewsCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 6));
        mPushNewsCheckBox.setChecked(BitUtils.checkBitValue(noticeSetting, 7));
        if (!mReceiveNewsCheckBox.isChecked()) {
            mPushNewsCheckBox.setChecked(false, false);
            findViewById(R.id.new_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a back-only title bar; the left view finishes the screen, and every change has
     * already been sent by save.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_283));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    /**
     * Starts from the account's current int, so the message-notice bits owned by
     * MessageNoticeSettingActivity are kept, then overwrites only bits 6 and 7. Example: receive
     * on and push off sets bit 6 to 1 and bit 7 to 0.
     */
    private void save() {
        Account account = AccountManager.getInstance().getLoginAccount();
        int noticeSettingInt = account.getNoticeSetting();
        byte[] noticeSetting = Helper.int2Bytes(noticeSettingInt);

        if (mReceiveNewsCheckBox.isChecked()) {
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 6,
                    (byte) 1);
        } else {
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 6,
                    (byte) 0);
        }
        if (mPushNewsCheckBox.isChecked()) {
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 7,
                    (byte) 1);
        } else {
            noticeSetting[3] = BitUtils.setBitValue(noticeSetting[3], 7,
                    (byte) 0);
        }
        // Passes a null listener, so no success or error is reported here and the switches keep
        // the user's choice either way.
        UserController.getInstance().updateNoticeSetting(getLoginAccount(),
                Helper.bytes2Int(noticeSetting), null);
    }
}
