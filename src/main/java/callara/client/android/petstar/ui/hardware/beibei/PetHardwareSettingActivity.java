/*
 * Shows a pet's bound tracking device (online state, battery level, number, name and flow figure)
 * and lets the user power it off, restart it or unbind it. The PetBean passed in through launch is
 * the one piece of shared state. Its deviceInfo is redrawn by refreshDeviceInfo whenever
 * initData's fetch, a power-off or an event-bus message changes it. onSafeCreate builds the views
 * before onPostCreate draws into them, registers for events and starts the first fetch, and
 * onSafeRelease unregisters and stops the animations. A successful unbind returns RESULT_OK with
 * the pet id to the activity that started this one.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PetHardwareSettingActivity extends PetstarActivity {

    /**
     * Pet passed in by launch. Its deviceInfo is replaced on each fetch and patched by power-off
     * and power events, and every redraw reads it.
     */
    private PetBean mPetBean;
    /**
     * Guide tip animation, assigned only when the tip is shown, so it may stay null; cancelled in
     * onSafeRelease.
     */
    private AnimatorSet mAnimatorSet;
    private TextView mStateText,mHardWareName,mHardWareNumber,mHardWareFlow;
    private ImageView mPowerState,offlineView;
    private TitleBar mTitleBar;
    /**
     * Spinning indicator that runs while a device info request is in flight.
     */
    private RotationImageView mRetryIcon;

    /**
     * Starts this screen for a result so the caller can learn of an unbind. The pet travels as a
     * Serializable extra under the key that onSafeCreate reads back, so both keys must match.
     */
    public static void launch(Activity activity,PetBean petBean){
        Intent intent = new Intent(activity,PetHardwareSettingActivity.class);
        intent.putExtra("petBean", petBean);
        activity.startActivityForResult(intent, HardwareMainActivity.REQUEST_CODE_LAUNCH_TYPE_PET_SETTING);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_hardware_setting);
        // Read before initView, which uses the bean for the icon and name right away.
        mPetBean = (PetBean)getIntent().getSerializableExtra("petBean");
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registered before any fetch so that status and power events arriving during the first
        // request still reach the handlers below; unregistered in onSafeRelease.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        // Draws whatever deviceInfo the bean already carries, so the screen is filled before
        // initData's request returns.
        refreshDeviceInfo();
        initData();
        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_DEVICE_SETTING);
        initTipView();
    }

    /**
     * Makes the guide tip visible only while the stored flag for the logged-in account is unset.
     * Tapping the tip hides it and sets that flag, so it keeps appearing for that account until it
     * is tapped once.
     */
    private void initTipView() {
        final View newUserTipStatusBarFlag = findViewById(R.id.tip_layout_beibei);
        View tipImage = findViewById(R.id.tip_img_beibei);

        if (!GuideTipPreferencesStore.hasShowedTipHardwareSetting(AccountManager.getInstance().getLoginAccount())) {
            tipImage.setVisibility(View.VISIBLE);
            mAnimatorSet = GuideTipUtil.showAnimator(tipImage);
            newUserTipStatusBarFlag.setVisibility(View.VISIBLE);
        }

        newUserTipStatusBarFlag.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                newUserTipStatusBarFlag.setVisibility(View.GONE);
                GuideTipPreferencesStore.saveHasShowedTipHardwareSetting(AccountManager.getInstance().getLoginAccount(), true);
            }
        });
    }

    private void initTitleBar(){
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.device_setting));
        // The back arrow only finishes and sets no result, so the caller receives a cancelled
        // result.
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    /**
     * With false, this only hides an existing right view and leaves its listener in place. With
     * true, it sets the more icon, shows it and binds the popup menu. It runs on every redraw, so
     * the listener is rebound each time.
     */
    private void setTitleBarRightVisible(boolean isVisible){
        if (!isVisible) {
            TextView rightView = mTitleBar.getRightView();
            if (rightView != null) {
                rightView.setVisibility(View.GONE);
            }
            return;
        }
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.getRightView().setVisibility(View.VISIBLE);
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow(mTitleBar.getRightView());
            }
        });
    }

    /**
     * Builds a two-item menu anchored on the title bar's right view, with a separator padded 10dp
     * on each side. The menu is opened by the show call at the end rather than by tapping the
     * anchor.
     */
    private void showPopWindow(TextView rightView){
        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), rightView);
        droppyBuilder.triggerOnAnchorClick(false);
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_1525), R.drawable.hardware_off, "#ffffff", 14))
                     .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0)
                     .addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.pet_text_1526), R.drawable.hardware_restart, "#ffffff", 14));
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Id 0 is handled as the power-off item and id 1 as the restart item, and both are
                // guarded by a confirm dialog. The statistics event is recorded when the dialog
                // opens, not when the user confirms.
                if(id == 0){
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_353), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // No listener is passed, so the local state changes at once without
                            // waiting for the server. Trace: onoff 0 and onlineStatus 2 send
                            // refreshDeviceInfo into its offline branch, which hides the battery
                            // icon and shows the offline image, and onoff 0 hides the menu button.
                            HardwareController.getInstance().deviceOff(getLoginAccount(),mPetBean.id,null);
                            mPetBean.deviceInfo.onoff = 0;
                            mPetBean.deviceInfo.onlineStatus = 2;
                            refreshDeviceInfo();
                        }
                    },null);
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_REMOTELY_SHUT_DOWN);
                }else if(id == 1){
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1527), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Success is reported only by a toast. deviceInfo is not changed here,
                            // so the screen keeps the state from the last fetch or event.
                            HardwareController.getInstance().restart(getLoginAccount(), mPetBean.id, new Listener<Boolean>() {
                                @Override
                                public void onNext(Controller controller, Boolean result) {
                                    super.onNext(controller, result);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1528));
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    // 6704: the device has been restarted too many times
                                    if (error.getCode() == 6704) {
                                        // Offers a dialog that leads to the message screen instead
                                        // of the plain failure toast.
                                        showRestartDialog();
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1529));
                                    }
                                }
                            });
                        }

                    },null);
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_RESTART_DEVICE);
                }
            }
        });

        droppyBuilder.build().show(ScreenUtils.dp2px(getContext(), 10), 0);
    }

    /**
     * Confirming opens UserMessageActivity with a fixed id. No callback is passed for the other
     * button.
     */
    private void showRestartDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1547),PetStringUtil.getString(R.string.pet_text_1549),PetStringUtil.getString(R.string.pet_text_1523), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UserMessageActivity.launch(getActivity(), 10001L);
            }
        }, null);
    }

    /**
     * Binds the view fields that refreshDeviceInfo writes to, so it must run before the first
     * redraw. The pet icon and name are set once here and are not updated by later fetches.
     */
    public void initView(){
        TextView mPetName = (TextView)findViewById(R.id.name);
        mStateText        = (TextView)findViewById(R.id.state_text);
        offlineView       = (ImageView)findViewById(R.id.offline_view);
        mHardWareNumber   = (TextView)findViewById(R.id.hardware_number);
        mHardWareName     = (TextView) findViewById(R.id.hardware_name);
        mHardWareFlow     = (TextView) findViewById(R.id.flow_check);
        FrescoImageView mPetIcon = (FrescoImageView)findViewById(R.id.pet_icon);
        mPowerState = (ImageView)findViewById(R.id.power_state);
        mPetIcon.setImageURI(mPetBean.getBigIconUri());
        mPetName.setText(mPetBean.name);
        Button mUnBindBtn  = (Button)findViewById(R.id.cancel_bind);
        mRetryIcon = (RotationImageView)findViewById(R.id.retry_icon);

        View mHardWareFlowLayout  = findViewById(R.id.flow_layout);
        // Tapping the flow row repeats the device info request, which starts the retry icon
        // spinning again.
        mHardWareFlowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                initData();
            }
        });

        mUnBindBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_CANCEL_BINDINGS);
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_729), PetStringUtil.getString(R.string.pet_text_211), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A progress dialog covers the request from onStart. On a true result the
                        // dialog closes and the pet id is returned with RESULT_OK before
                        // finishing. On error the dialog closes and the error's detail text is
                        // shown as a toast.
                        HardwareController.getInstance().cancelBind(getLoginAccount(), mPetBean.id, new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_365), true);
                                super.onStart(controller);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                if (result) {
                                    getDialogModule().dismissDialog();
                                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_SETTING_CONFIRM_CANCEL_BINDINGS);
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1104));
                                    Intent intent = new Intent();
                                    intent.putExtra("pet_id", mPetBean.id);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                super.onError(controller, error);
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                }, null);
            }
        });
    }

    /**
     * Maps a percentage to one of five icons in 20-point steps, with each upper bound inclusive.
     * For example, 55 fails the 20 and 40 checks, passes 60 and picks the third icon, while
     * exactly 20 picks the first. Values at or below zero also take the first icon.
     */
    private void setPowerIcon(int electricity){
        mPowerState.setVisibility(View.VISIBLE);
        if (electricity <= 20) {
            mPowerState.setImageResource(R.drawable.location_power_icon1);
        } else if (electricity <= 40) {
            mPowerState.setImageResource(R.drawable.location_power_icon2);
        } else if (electricity <= 60) {
            mPowerState.setImageResource(R.drawable.location_power_icon3);
        } else if (electricity <= 80) {
            mPowerState.setImageResource(R.drawable.location_power_icon4);
        } else if (electricity <= 100) {
            mPowerState.setImageResource(R.drawable.location_power_icon5);
        }

    }

    /**
     * A missing deviceInfo or an onlineStatus of 3 is drawn as unbound with the menu hidden.
     * Otherwise status 1 is drawn as online with the battery icon, and any other status as
     * offline. In both of those cases the number, name and flow text are filled, and the menu
     * shows only when onoff is 1.
     */
    private void refreshDeviceInfo(){
        if(mPetBean.deviceInfo != null && mPetBean.deviceInfo.onlineStatus != 3){
            if(mPetBean.deviceInfo.onlineStatus == 1){
                mStateText.setText(PetStringUtil.getString(R.string.pet_text_104));
                setPowerIcon(mPetBean.deviceInfo.electricity);
                offlineView.setVisibility(View.GONE);
            }else{
                mStateText.setText(PetStringUtil.getString(R.string.pet_text_1028));
                mPowerState.setVisibility(View.GONE);
                offlineView.setBackgroundResource(R.drawable.hardware_offline_icon);
                offlineView.setVisibility(View.VISIBLE);
            }
            // Concatenating an empty string turns the id into text before it is set.
            mHardWareNumber.setText(mPetBean.deviceInfo.id + "");
            mHardWareName.setText(mPetBean.deviceInfo.name);
            mHardWareFlow.setText(String.format(PetStringUtil.getString(R.string.pet_text_1000),mPetBean.deviceInfo.lasetFlux));
            // Equivalent to passing onoff == 1.
            setTitleBarRightVisible(mPetBean.deviceInfo.onoff != 1 ? false : true);
        }else{
            mStateText.setText(PetStringUtil.getString(R.string.pet_text_318));
            mPowerState.setVisibility(View.GONE);
            offlineView.setBackgroundResource(R.drawable.hardware_unbound_icon);
            offlineView.setVisibility(View.VISIBLE);
            setTitleBarRightVisible(false);
        }
    }

    /**
     * Called from onPostCreate, the flow row and status events. The cached and the fresh result
     * each replace deviceInfo wholesale and redraw, so a null result falls into the unbound branch
     * of refreshDeviceInfo. The retry icon spins from onStart until onComplete or onError.
     */
    private void initData(){
        HardwareController.getInstance().deviceInfo(getLoginAccount(), mPetBean.id, new Listener<DeviceInfoBean>(){
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                mRetryIcon.start();
            }

            @Override
            public void onCacheComplete(Controller controller, DeviceInfoBean result) {
                super.onCacheComplete(controller, result);
                mPetBean.deviceInfo = result;
                refreshDeviceInfo();
            }

            @Override
            public void onNext(Controller controller, DeviceInfoBean result) {
                super.onNext(controller, result);
                mPetBean.deviceInfo = result;
                refreshDeviceInfo();
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                mRetryIcon.stop();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                mRetryIcon.stop();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
        if (mRetryIcon != null)
            mRetryIcon.stop();
    }


    /**
     * Delivered on the main thread, so the handler may touch views. A status change triggers a
     * full refetch rather than a local patch, and only when it is for this pet and a device is
     * already known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        if(mPetBean == null || event == null){return;}
        if (event.receiveHardwareOnlineStatusResponseBody.petId == mPetBean.id && mPetBean.deviceInfo != null) {
            initData();
        }
    }

    /**
     * Patches only the battery level of this pet's device and redraws. The rest of deviceInfo
     * keeps its last fetched values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicePowerEvent event) {
        if(event == null || mPetBean == null){return;}
        if (event.petId == mPetBean.id && mPetBean.deviceInfo != null) {
            mPetBean.deviceInfo.electricity = event.electricity;
            refreshDeviceInfo();
        }
    }

}
