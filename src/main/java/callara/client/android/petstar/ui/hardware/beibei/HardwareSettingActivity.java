/*
 * Shows a device's notification settings as four switches and lets the user toggle them, saving
 * each change to the server. The settings arrive as one int from the login account, which
 * refreshUI splits into the mSetting bytes; bits 0 to 3 of byte 3 drive the fence, walk, charge
 * and power-save switches. Each toggle edits one bit, sends the whole int back through setNotice,
 * and on failure rolls both the switch and the bit back. Switch listeners are always detached
 * before the code sets a switch itself and reattached afterwards, so only user taps reach the
 * server.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;

public class HardwareSettingActivity extends PetstarActivity {

    private SwitchButton mFenceCheckBox;
    private SwitchButton mWalkCheckBox;
    private SwitchButton mChargeCheckBox;
    private SwitchButton mPowersaveCheckBox;

    private YourPetCommandHandlers mYourPetCommandHandlers;

    /**
     * Local copy of the notice setting; it stays null until the first refreshUI, so switch
     * listeners ignore taps made before the fetch ends.
     */
    private byte[] mSetting;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity,HardwareSettingActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_ware_setting);
        initTitleBar();
        initView();
        setListener();
        // The notice fetch re-renders in both callbacks, so the switches show the stored account
        // value even when the request fails.
        HardwareController.getInstance().getNotice(getLoginAccount(), new Listener<SettingNoticeBean>() {
            @Override
            public void onComplete(Controller controller) {
                refreshUI();
                setDeviceWebUrlUi();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                refreshUI();
                setDeviceWebUrlUi();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    /**
     * Rebuilds mSetting from the account's current int each time, discarding local edits made
     * since the last refresh.
     */
    private void refreshUI(){
        int hardwareNoticeSetting = getLoginAccount().getHardwareNoticeSetting();
        mSetting = Helper.int2Bytes(hardwareNoticeSetting);
        // Without this, each setChecked below would fire its listener and send a save request for
        // a value that came from the server.
        setListenerIsNull();
        mFenceCheckBox.setChecked(BitUtils.checkBitValue(mSetting[3], 0));
        mWalkCheckBox.setChecked(BitUtils.checkBitValue(mSetting[3], 1));
        mChargeCheckBox.setChecked(BitUtils.checkBitValue(mSetting[3], 2));
        // bit 3 is stored inverted: set means power saving is off
        mPowersaveCheckBox.setChecked(!BitUtils.checkBitValue(mSetting[3], 3));
        setListener();
    }

    /**
     * Detaching all four listeners lets the code move switches without triggering setNotice; each
     * caller must call setListener afterwards to re-enable user changes.
     */
    private void setListenerIsNull(){
        mFenceCheckBox.setOnCheckedChangeListener(null);
        mWalkCheckBox.setOnCheckedChangeListener(null);
        mChargeCheckBox.setOnCheckedChangeListener(null);
        mPowersaveCheckBox.setOnCheckedChangeListener(null);
    }

    /**
     * Each listener sets or clears one bit of mSetting[3], logs a statistic with type 1 for on and
     * 2 for off, and passes the state before the tap (the opposite of isChecked) to setNotice for
     * rollback.
     */
    private void setListener(){
        mFenceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mSetting != null){
                    if (isChecked) {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 0, (byte) 1);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_FENCE, "type", 1L);
                    } else {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 0, (byte) 0);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_FENCE, "type", 2L);
                    }
                    setNotice(buttonView, !isChecked);
                }
            }
        });

        mWalkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mSetting != null){
                    if (isChecked) {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 1, (byte) 1);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_WALK, "type",1L);
                    } else {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 1, (byte) 0);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_WALK, "type",2L);
                    }
                    setNotice(buttonView, !isChecked);
                }
            }
        });

        mChargeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mSetting != null){
                    if (isChecked) {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 2, (byte) 1);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_CHARGE, "type",1L);
                    } else {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 2, (byte) 0);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_CHARGE, "type",2L);
                    }
                    setNotice(buttonView, !isChecked);
                }
            }
        });

        mPowersaveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mSetting != null){
                    // Turning power saving on clears bit 3 and turning it off sets it, the reverse
                    // of the other three switches.
                    if (isChecked) {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 3, (byte) 0);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_POWER, "type",1L);
                    } else {
                        mSetting[3] = BitUtils.setBitValue(mSetting[3], 3, (byte) 1);
                        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_POWER, "type",2L);
                    }
                    setNotice(buttonView, !isChecked);
                }
            }
        });
    }

    /**
     * Shows the shop and about rows only when the cached bean has the matching URL, and binds
     * their clicks to that bean. Both blocks set last_divider, and the about block runs second, so
     * the about URL alone decides whether the divider shows.
     */
    private void setDeviceWebUrlUi(){
        final SettingNoticeBean settingNoticeBean = HardwarePreferencesStore.getDeviceWebUrl(getLoginAccount());
        if(settingNoticeBean != null && !TextUtils.isEmpty(settingNoticeBean.buyUrl)){
            getUIModule().setViewInertOnClickListener(R.id.shop_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The command handler is created on the first shop click and reused after
                    // that.
                    if(mYourPetCommandHandlers==null) {
                        mYourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
                    }
                    mYourPetCommandHandlers.executeCommand(settingNoticeBean.buyUrl);
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_BUY);
                }
            });
            findViewById(R.id.shop_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.last_divider).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.shop_layout).setVisibility(View.GONE);
            findViewById(R.id.last_divider).setVisibility(View.GONE);
        }

        if(settingNoticeBean != null && !TextUtils.isEmpty(settingNoticeBean.aboutUrl)){
            getUIModule().setViewInertOnClickListener(R.id.about_layout, new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PublicWebViewActivity.launch(getActivity(), settingNoticeBean.aboutUrl, "");
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_ABOURT);
                }
            });
            findViewById(R.id.about_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.last_divider).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.about_layout).setVisibility(View.GONE);
            findViewById(R.id.last_divider).setVisibility(View.GONE);
        }
    }

    /**
     * The URL rows are set up from the cached bean before any network result, and again once
     * getNotice returns.
     */
    private void initView(){
        setDeviceWebUrlUi();
        mFenceCheckBox = (SwitchButton) findViewById(R.id.fence_sound_cb);
        mWalkCheckBox = (SwitchButton) findViewById(R.id.walk_sound_cb);
        mChargeCheckBox = (SwitchButton) findViewById(R.id.charge_sound_cb);
        mPowersaveCheckBox = (SwitchButton) findViewById(R.id.powersave_cb);
    }

    /**
     * Sends the whole edited int, not just the changed bit. On error, for example a failed
     * switch-off of walk, oldCheckedStatus is true, so position becomes 1, the switch returns to
     * on and bit 1 is set back to 1.
     */
    private void setNotice(final CompoundButton compoundButton, final boolean oldCheckedStatus){
        HardwareController.getInstance().setNotice(getLoginAccount(), Helper.bytes2Int(mSetting), new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                super.onNext(controller, result);
                // A successful power-save change resets the stored count of power-save dialogs to
                // 0.
                if(compoundButton == mPowersaveCheckBox){
                    HardwarePreferencesStore.setShowPowersaveDialogCount(getLoginAccount(), 0);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The switch is reset with listeners detached so the rollback does not send
                // another request.
                if(mSetting != null){
                    ToastUtils.show(getContext(), error.getDetail());
                    int position = 0;
                    setListenerIsNull();
                    if(compoundButton == mFenceCheckBox){
                        position = 0;
                        mFenceCheckBox.setChecked(oldCheckedStatus);
                    } else if(compoundButton == mWalkCheckBox){
                        position = 1;
                        mWalkCheckBox.setChecked(oldCheckedStatus);
                    } else if(compoundButton == mChargeCheckBox){
                        position = 2;
                        mChargeCheckBox.setChecked(oldCheckedStatus);
                    } else if(compoundButton == mPowersaveCheckBox){
                        position = 3;
                        mPowersaveCheckBox.setChecked(oldCheckedStatus);
                    }

                    // Roll the bit back to the old state; bit 3 is stored inverted
                    if(position == 3){
                        if(oldCheckedStatus){
                            mSetting[3] = BitUtils.setBitValue(mSetting[3], position, (byte) 0);
                        }else{
                            mSetting[3] = BitUtils.setBitValue(mSetting[3], position, (byte) 1);
                        }
                    }else{
                        if(oldCheckedStatus){
                            mSetting[3] = BitUtils.setBitValue(mSetting[3], position, (byte) 1);
                        }else{
                            mSetting[3] = BitUtils.setBitValue(mSetting[3], position, (byte) 0);
                        }
                    }
                }
                // Listeners are reattached here, outside the null check, so the switches react
                // again after any error.
                setListener();
            }
        });

    }

    /**
     * Sets up the title bar with a back button whose click closes the activity.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_588));
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }
}
