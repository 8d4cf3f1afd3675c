/*
 * Shows the Bluetooth walk state of one chosen pet and runs a Bluetooth scan for the MAC addresses
 * of every listed pet that qualifies. The pet list and the chosen pet come from fragment
 * arguments. choosePet is the central refresh: it saves the choice, fills the header, recomputes
 * the connection label through setBluetoothUI and starts or stops scanning through beginBlueWalk.
 * It runs again when the enable-Bluetooth request returns, on each adapter state broadcast, after
 * a walk toggle in the settings popup succeeds, and when the chosen pet's device status event
 * reports 1. Event bus and receiver registrations made in onSafePostCreate are undone in
 * onSafeRelease.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.hardware.beibei.view.BlueToothWaveView;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.BlueWalkSettingPopWindow;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothWalkFragment extends PetstarFragment {
    
    /**
     * Request code used when asking the user to enable Bluetooth. onActivityResult refreshes the
     * chosen pet for this code whatever the result code is.
     */
    public static final int BLUE_TOOTH_ENABLE_REQUEST = 1010;

    private View mFragmentView;

    /**
     * Holds every pet from the arguments and is the only source of MACs to scan.
     * DeviceOnlineStatusEvent updates device statuses in these objects in place.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    /**
     * Pet whose state is displayed. Event handlers, popup callbacks, onActivityResult and the
     * receiver use it directly, so they assume a pet has been chosen.
     */
    private PetBean mChoosePet;

    private FrescoImageView mPetIconStatusSd;
    private TextView mPetNameTv;
    private TextView mBluetoothConnectStautsTv;
    private BlueToothWaveView mBluetoothWaveView;
    private View mOfflineView;

    private View mSettingIcon;
    private TextView mSettingTv;
    private BlueWalkSettingPopWindow mBlueWalkSettingPopWindow;
    
    /**
     * Listens for adapter state changes. It is created with the fragment, registered in
     * onSafePostCreate and unregistered in onSafeRelease.
     */
    private BlueReceive mBlueReceive = new BlueReceive();

    public static BluetoothWalkFragment newInstance() {
        return new BluetoothWalkFragment();
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent and kept, because initView looks up every child view through
        // this reference.
        return mFragmentView = inflater.inflate(R.layout.fragment_bluetooth_walk, null, false);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Arguments are read and views are bound before choosePet runs, because choosePet writes
        // into those views.
        initBundle();
        initView();

        if (mChoosePet != null) {
            choosePet(mChoosePet);
        }
    }

    private void initBundle() {
        // Clearing first keeps a recreated view from adding the argument pets a second time.
        mAllPetList.clear();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unchecked cast, so "pets" must hold a serializable List of PetBean. If the key is
            // absent, the list stays empty and getBlueWalkMacs finds nothing to scan.
            List<PetBean> petBeanList = (List<PetBean>) bundle.getSerializable("pets");
            if (petBeanList != null) {
                mAllPetList.addAll(petBeanList);
            }

            // May be null. In that case onSafeViewCreated skips choosePet and the header stays
            // unfilled.
            mChoosePet = (PetBean) bundle.getSerializable("choose_pet");
        }
    }

    private void initView() {
        mPetIconStatusSd = (FrescoImageView) mFragmentView.findViewById(R.id.pet_icon_status_sd);
        mPetNameTv = (TextView) mFragmentView.findViewById(R.id.pet_name_tv);

        mBluetoothConnectStautsTv = (TextView) mFragmentView.findViewById(R.id.bluetooth_connect_status_tv);
        mBluetoothWaveView = (BlueToothWaveView) mFragmentView.findViewById(R.id.bluetooth_wave_view);
        mOfflineView = mFragmentView.findViewById(R.id.offline_view);

        mSettingIcon = mFragmentView.findViewById(R.id.setting_icon);
        mSettingTv = (TextView) mFragmentView.findViewById(R.id.setting_tv);
        View settingLayout = mFragmentView.findViewById(R.id.setting_layout);
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showBluetoothSettingPop();
            }
        });
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        ((PetstarApplication) PetstarApplication.app).stopBluetoothFenceBeepManager();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering on both buses lets the onEventMainThread handlers below receive device
        // connection and status events on the main thread.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);

        if (getActivity() != null) {
            // The user's answer arrives in onActivityResult under BLUE_TOOTH_ENABLE_REQUEST.
            BluetoothUtils.askUserToEnableBluetoothForResult(getActivity(), BLUE_TOOTH_ENABLE_REQUEST);
        }
        registerBlueReceive();

        // The popup opens by itself only until showBluetoothSettingPop has stored the shown flag
        // for this account, which means once per account.
        if (!HardwarePreferencesStore.getIsShowBlueSettingPop(getLoginAccount())) {
            showBluetoothSettingPop();
        }
    }
    
    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
    }

    /**
     * Requires bound views and a non-null deviceInfo on the pet, because the connection check
     * reads deviceInfo.mac directly. It also replaces mChoosePet, so later handlers compare
     * against this object.
     */
    public void choosePet(PetBean petBean) {
        mChoosePet = petBean;

        HardwarePreferencesStore.saveLastChoiceBlueWalkPet(getLoginAccount(), petBean.id);

        mPetIconStatusSd.setImageURI(petBean.getBigIconUri());
        mPetNameTv.setText(petBean.name);
        ViewUtils.setRightDrawable(mPetNameTv, petBean.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // The pet counts as connected only when a scan is running, it has a MAC, and the manager
        // reports that MAC connected. The empty-MAC test short-circuits before the connection
        // lookup.
        boolean isConnect = HardwareManager.getInstance().isBluetoothScanRunning() && !TextUtils.isEmpty(petBean.deviceInfo.mac) && HardwareManager.getInstance().isConnectedHardwareBluetooth(petBean.deviceInfo.mac);
        setBluetoothUI(mChoosePet, isConnect);

        beginBlueWalk();
    }

    /**
     * The wave animation follows the adapter state alone and is started or stopped only on a
     * change. The label also depends on the pet's stored walk setting and the chosen pet's device
     * status.
     */
    private void setBluetoothUI(PetBean petBean, boolean isConnect) {
        boolean bluetoothOn = false;
        if (BluetoothUtils.isBluetoothOn(getActivity())) {
            bluetoothOn = true;
            if (!mBluetoothWaveView.isRunning()) {
                mBluetoothWaveView.start(true);
            }
        } else {
            bluetoothOn = false;
            if (mBluetoothWaveView.isRunning()) {
                mBluetoothWaveView.stop(false);
            }
        }
        // Example: adapter on, walk enabled, status 1 and not connected gives beibei_text_1011 and
        // hides the offline view. If any one of these conditions fails, beibei_text_1013 is shown
        // and the offline view appears.
        if (bluetoothOn && HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), petBean.id) && mChoosePet.deviceInfo != null && mChoosePet.deviceInfo.onlineStatus == 1) {
            if (isConnect) {
                mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1012));
            } else {
                mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1011));
            }
            mOfflineView.setVisibility(View.GONE);
        } else {
            mBluetoothConnectStautsTv.setText(PetStringUtil.getString(R.string.beibei_text_1013));
            mOfflineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans for the MACs of all qualifying pets, not only the chosen one. An empty list stops any
     * running scan.
     */
    private void beginBlueWalk() {
        List<String> macs = getBlueWalkMacs();

        if (!macs.isEmpty()) {
            HardwareManager.getInstance().startScanBluetoothDevice(getContext(), macs);
        } else {
            HardwareManager.getInstance().stopScanBluetoothDevice();
        }
    }

    private List<String> getBlueWalkMacs() {
        List<String> choicePets = new ArrayList<String>();
        for (PetBean petBean : mAllPetList) {
            // The adapter check runs inside the loop, so with Bluetooth off the list is empty and
            // beginBlueWalk stops the scan. Example: three pets, one with walk disabled, one with
            // status 0 and one qualifying with a MAC, yield a list of one MAC.
            if (BluetoothUtils.isBluetoothOn(getActivity()) && HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), petBean.id) && petBean.deviceInfo != null && petBean.deviceInfo.onlineStatus == 1 && !TextUtils.isEmpty(petBean.deviceInfo.mac)) {
                choicePets.add(petBean.deviceInfo.mac);
            }
        }

        return choicePets;
    }

    /**
     * Highlights the setting icon and text and disables the host title bar while the popup is
     * open, then reverses both. The host activity must be a HardwareWalkActivity.
     */
    private void setBluetoothSetting(boolean show) {
        if (show) {
            mSettingIcon.setBackgroundResource(R.drawable.walk_setting_press);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
            ((HardwareWalkActivity) getActivity()).disableTitleBar();
        } else {
            mSettingIcon.setBackgroundResource(R.drawable.selector_walk_setting);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            ((HardwareWalkActivity) getActivity()).enableTitleBar();
        }
    }

    /**
     * Closes any showing popup, reuses a single popup instance, and replaces its callback on each
     * call. The popup opens with the chosen pet's current walk setting, and the shown flag is
     * saved so the automatic display in onSafePostCreate does not repeat.
     */
    private void showBluetoothSettingPop() {
        dismissBluetoothSettingPop();
        setBluetoothSetting(true);

        if (mBlueWalkSettingPopWindow == null) {
            mBlueWalkSettingPopWindow = new BlueWalkSettingPopWindow(getActivity());
        }
        mBlueWalkSettingPopWindow.setCallback(new BlueWalkSettingPopWindow.BlueWalkSettingCallback() {
            @Override
            public void onBlueWalkCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A request goes out only when the switch differs from the stored setting. A
                // switch value equal to the stored setting sends nothing.
                if (HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), mChoosePet.id) != b) {
                    blueWalkChange(compoundButton, b);
                }

            }

            @Override
            public void switchToElectricFence(View view) {
                // After the user confirms, the popup closes and the scan stops before the host
                // activity changes mode and swaps fragments. The activity check covers a fragment
                // that has been detached while the dialog was open.
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.beibei_text_1004), PetStringUtil.getString(R.string.sure), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (getActivity() != null) {
                            dismissBluetoothSettingPop();
                            HardwareManager.getInstance().stopScanBluetoothDevice();

                            ((HardwareWalkActivity) getActivity()).setCurrentMode(17);
                            ((HardwareWalkActivity) getActivity()).switchToFragment();
                        }
                    }
                }, null);
            }

            @Override
            public void onPopDismiss() {
                // Runs whenever the popup closes, restoring the normal setting style and the title
                // bar.
                setBluetoothSetting(false);
            }
        });
        mBlueWalkSettingPopWindow.show(getRootView(), HardwarePreferencesStore.getBlueWalkEnableByPetId(getLoginAccount(), mChoosePet.id));

        HardwarePreferencesStore.saveIsShowBlueSettingPop(getLoginAccount(), true);
    }

    private void dismissBluetoothSettingPop() {
        if (mBlueWalkSettingPopWindow != null) {
            mBlueWalkSettingPopWindow.dismiss();
        }
    }

    /**
     * Sends an open or close request for the chosen pet only. On success choosePet refreshes the
     * label and the scan list. On failure the switch goes back to its previous state and the error
     * detail is shown.
     */
    private void blueWalkChange(CompoundButton compoundButton, boolean b) {
        List<Long> petIds = new ArrayList<Long>();
        petIds.add(mChoosePet.id);

        if (b) {
            HardwareController.getInstance().openBluetooth(getLoginAccount(), petIds, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    getDialogModule().dismissDialog();

                    choosePet(mChoosePet);
                }

                @Override
                public void onError(Controller controller, ClientException cause) {
                    getDialogModule().dismissDialog();

                    // The open request failed, so the switch returns to off.
                    compoundButton.setChecked(false);
                    ToastUtils.show(getContext(), cause.getDetail());
                }
            });
        } else {
            HardwareController.getInstance().closeBluetooth(getLoginAccount(), petIds, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), false);
                }

                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    getDialogModule().dismissDialog();

                    choosePet(mChoosePet);
                }

                @Override
                public void onError(Controller controller, ClientException cause) {
                    getDialogModule().dismissDialog();

                    // The close request failed, so the switch returns to on.
                    compoundButton.setChecked(true);
                    ToastUtils.show(getContext(), cause.getDetail());
                }
            });
        }
    }

    @Override
    public void onSafeDestroyView() {
        // The popup is dismissed before the view it is shown over is torn down.
        dismissBluetoothSettingPop();
        super.onSafeDestroyView();
    }

    /**
     * Returns true only when a showing popup was closed by this back press.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (mBlueWalkSettingPopWindow != null && mBlueWalkSettingPopWindow.isShow()) {
            dismissBluetoothSettingPop();
            result = true;
        }

        return result;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Undoes the bus and receiver registrations made in onSafePostCreate.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        unRegisrerBlueReceive();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBluetoothDisConnectEvent event) {
        // Only events for the chosen pet's MAC change the UI, and TextUtils.equals accepts null
        // addresses. The label then shows the not-connected text, as long as the other conditions
        // still hold.
        if (event != null && TextUtils.equals(mChoosePet.deviceInfo.mac, event.address)) {

            setBluetoothUI(mChoosePet, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceBluetoothConnectedEvent event) {
        if (event != null && TextUtils.equals(mChoosePet.deviceInfo.mac, event.address)) {

            setBluetoothUI(mChoosePet, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        LogUtils.e("devlog", "DeviceOnlineStatusEvent");
        // Updates the first pet whose id matches and returns there. Status 1 on the chosen pet
        // runs a full choosePet. Status 1 on another pet only rescans, since its MAC may now
        // qualify. Any other status on the chosen pet only redraws the UI, and on another pet it
        // changes nothing.
        if (event != null && mAllPetList.size() > 0) {
            for (PetBean item : mAllPetList) {
                if (event.receiveHardwareOnlineStatusResponseBody.petId == item.id &&
                        item.deviceInfo != null) {
                    item.deviceInfo.onlineStatus = event.receiveHardwareOnlineStatusResponseBody.onlineStatus;
                    if (item.deviceInfo.onlineStatus == 1) {
                        if (mChoosePet.id == item.id) {
                            choosePet(item);
                        } else {
                            beginBlueWalk();
                        }
                    } else {
                        if (mChoosePet.id == item.id) {
                            boolean isConnect = HardwareManager.getInstance().isBluetoothScanRunning() && !TextUtils.isEmpty(item.deviceInfo.mac) && HardwareManager.getInstance().isConnectedHardwareBluetooth(item.deviceInfo.mac);
                            setBluetoothUI(item, isConnect);
                        }
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code triggers the refresh, because choosePet reads the actual adapter state
        // rather than the result.
        if (requestCode == BLUE_TOOTH_ENABLE_REQUEST) {
            choosePet(mChoosePet);
        }
    }
    
    private void registerBlueReceive(){
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(mBlueReceive, intentFilter);
    }
    
    private void unRegisrerBlueReceive(){
        // Exceptions from unregistering are swallowed, such as the IllegalArgumentException thrown
        // for a receiver that is not registered.
        if (mBlueReceive != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mBlueReceive);
            } catch (Exception e) {
            }
        }
    }
    
    private class BlueReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_STATE_CHANGED is also broadcast for the intermediate turning-on and
            // turning-off states, so one toggle can run choosePet several times.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                choosePet(mChoosePet);
            }
        }
    }
}
