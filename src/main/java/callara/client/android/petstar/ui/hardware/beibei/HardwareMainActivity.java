/*
 * Shows the signed-in account's pets and their hardware devices in a pull-to-refresh list. The
 * list header offers health, location, track and walk entries, and the footer offers adding a pet.
 * initHardwareInfoData fetches the pet list through HardwareController, keeps it in
 * mHardwarePetListBean and pushes its pets into the adapter; pull-to-refresh, account pet changes
 * and online-status events for a listed pet with a device all call it again. Header clicks open a
 * feature screen with the pets from onClickToNew, or a pet chooser whose result returns through
 * onSafeActivityResult and handleData, and onSafeRelease undoes the event-bus registration from
 * onSafePostCreate.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountPetInfoChangeEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.adapteritem.HardwareFootItem;
import callara.client.android.petstar.ui.hardware.beibei.adapteritem.HardwareHeadItem;
import callara.client.android.petstar.ui.hardware.beibei.adapteritem.HardwareItem;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.CustomBottomView;
import callara.client.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HardwareMainActivity extends PetstarActivity {

    /**
     * Request codes tie a launched screen to its result in onSafeActivityResult. The first four
     * are passed to HardwareChoosePetListActivity by the header clicks. In this class, BIND and
     * PET_SETTING are only matched when a result arrives.
     */
    public static final int REQUEST_CODE_LAUNCH_TYPE_PET_RUN = 8209;         //宠物散步
    public static final int REQUEST_CODE_LAUNCH_TYPE_TRACK = 8210;           //宠物足迹
    public static final int REQUEST_CODE_LAUNCH_TYPE_LOCATION = 8211;        //实时定位
    public static final int REQUEST_CODE_LAUNCH_TYPE_HEALTH = 8212;          //宠物健康
    public static final int REQUEST_CODE_LAUNCH_TYPE_BIND = 8213;            //绑定设备
    public static final int REQUEST_CODE_LAUNCH_TYPE_PET_SETTING = 8214;     //宠物设置

    /**
     * Views, list items and the latest fetched data. They are shared by the adapter, the header
     * and footer callbacks, the network listener and the event handlers.
     */
    private RecyclerView mRecyclerView;
    private PullToRefreshView mRefreshView;
    private HardWareListAdapter mHardWareListAdapter;
    private HardwareHeadItem mHeadItem;
    private HardwareFootItem mFootItem;
    /**
     * Holds the request currently in flight, so a new fetch can cancel it and onSafeRelease can
     * cancel it on teardown.
     */
    private Controller mLastHardwareInfoController;
    /**
     * Null until the first cache or network result arrives. Several handlers check it to tell
     * "nothing loaded yet" apart from "loaded".
     */
    private PetListBean mHardwarePetListBean;

    /**
     * When started from a non-Activity context such as a service or the application, Android needs
     * FLAG_ACTIVITY_NEW_TASK, because there is no existing task to put the activity in. A null
     * context is ignored.
     */
    public static void launch(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, HardwareMainActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Overload for callers that hold an Activity. No new-task flag is needed because the new
     * screen joins the caller's task.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareMainActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_hard_ware_main);
        // initHeadAndFoot runs before initView, so mHeadItem and mFootItem are already set when
        // the adapter that returns them is attached to the RecyclerView.
        initTitleBar();
        initHeadAndFoot();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first load happens in the data-check step rather than during view creation.
        initHardwareInfoData();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The activity listens on both the common bus and the message bus. onSafeRelease
        // unregisters from the same two buses.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    private void initTitleBar() {
        final TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1418));
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                HardwareSettingActivity.launch(HardwareMainActivity.this);
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HARDWARE_SETTING);
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data. Rows appear only when a fetch result calls setData.
        mHardWareListAdapter = new HardWareListAdapter(null);
        mRecyclerView.setAdapter(mHardWareListAdapter);

        mRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull gesture re-runs the whole fetch. The listener then ends the refresh with
        // setRefreshComplete on a network result or with setRefreshFail on error.
        mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initHardwareInfoData();
            }
        });
    }

    private void initHeadAndFoot() {
        // Every header entry first requires a loaded, non-empty pet list, and otherwise shows a
        // toast. If any pet qualifies through onClickToNew, all qualifying pets go straight to the
        // tapped feature. If none qualify, the full list goes to the chooser with the matching
        // request code. An unknown view id does nothing in either branch.
        mHeadItem = new HardwareHeadItem(getContext(), mRecyclerView) {
            @Override
            public void onChildClick(int v) {
                if (mHardwarePetListBean == null || mHardwarePetListBean.pets == null || mHardwarePetListBean.pets.isEmpty()) {
                    ToastUtils.show(HardwareMainActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_382));
                } else {
                    List<PetBean> petBeanList = onClickToNew();
                    if (petBeanList.size() > 0) {
                        switch (v){
                            case R.id.health_layout:
                                PetHealthActivity.launch(HardwareMainActivity.this, petBeanList);
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_HEALTH);
                                break;
                            case R.id.location_layout:
                                HardwareLocationActivity.launch(HardwareMainActivity.this.getActivity(), petBeanList);
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_LOCATION);
                                break;
                            case R.id.track_layout:
                                HardwareTrackActivity.launch(HardwareMainActivity.this.getActivity(), petBeanList);
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_TRACK);
                                break;
                            case R.id.pet_run_button:
                                HardwareWalkActivity.launch(HardwareMainActivity.this.getActivity(), petBeanList);
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK);
                                break;
                        }
                    } else{
                        // no usable device yet: let the user pick a pet first
                        switch (v){
                            case R.id.health_layout:
                                HardwareChoosePetListActivity.launch(HardwareMainActivity.this, mHardwarePetListBean, REQUEST_CODE_LAUNCH_TYPE_HEALTH);
                                break;
                            case R.id.location_layout:
                                HardwareChoosePetListActivity.launch(HardwareMainActivity.this, mHardwarePetListBean, REQUEST_CODE_LAUNCH_TYPE_LOCATION);
                                break;
                            case R.id.track_layout:
                                HardwareChoosePetListActivity.launch(HardwareMainActivity.this, mHardwarePetListBean, REQUEST_CODE_LAUNCH_TYPE_TRACK);
                                break;
                            case R.id.pet_run_button:
                                HardwareChoosePetListActivity.launch(HardwareMainActivity.this, mHardwarePetListBean, REQUEST_CODE_LAUNCH_TYPE_PET_RUN);
                                break;
                        }
                    }
                }
            }
        };
        // The footer shows loading and no-data states from the fetch listener, and its add-pet
        // action opens AddPetActivity.
        mFootItem = new HardwareFootItem(getContext(), mRecyclerView) {
            @Override
            public void onClickAddPet() {
                AddPetActivity.launch(HardwareMainActivity.this.getActivity());
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_ADD_PET);
            }
        };
    }

    /**
     * Always shows one header and one footer around the pet rows. Both are the single instances
     * created in initHeadAndFoot rather than new ones for each call.
     */
    class HardWareListAdapter extends CommonRcvAdapter<PetBean> {
        protected HardWareListAdapter(List<PetBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return mFootItem;
        }

        @Override
        public AdapterItem<PetBean> onCreateItem(int itemViewType) {
            // Each row gets a new HardwareItem whose click target depends on the pet's device
            // state.
            return new HardwareItem() {
                @Override
                public boolean isLineVisible() {
                    // Hides the separator line only on the row whose position equals the adapter's
                    // item count minus 3. For example, with a count of 5 the line is hidden at
                    // position 2 only.
                    return position != mHardWareListAdapter.getItemCount() - 3;
                }

                @Override
                public void onClickItem(PetBean model, int position) {
                    super.onClickItem(model, position);
                    // A pet with no deviceInfo, or with onlineStatus 3, opens the bind
                    // illustration for that pet id. Status 1 or 2 opens PetHardwareSettingActivity
                    // with the whole pet. Any other status does nothing.
                    PetBean mPageBean = getModel();
                    if (mPageBean.deviceInfo != null) {
                        if (mPageBean.deviceInfo.onlineStatus == 1 ) {
                            PetHardwareSettingActivity.launch(HardwareMainActivity.this, mPageBean);
                        } else if (mPageBean.deviceInfo.onlineStatus == 2 ) {
                            PetHardwareSettingActivity.launch(HardwareMainActivity.this, mPageBean);
                        } else if(mPageBean.deviceInfo.onlineStatus == 3){
                            HardwareBindIllustrationActivity.launch(HardwareMainActivity.this.getActivity(), mPageBean.id);
                        }
                    } else {
                        HardwareBindIllustrationActivity.launch(HardwareMainActivity.this.getActivity(), mPageBean.id);
                    }
                }
            };
        }

    }

    private void initHardwareInfoData() {
        // Cancelling the previous request first keeps an older, slower response from overwriting a
        // newer one. It also means only one controller reference needs to be tracked.
        cancelController(mLastHardwareInfoController);
        // The listener can fire onCacheComplete first and onNext later. Both paths store the
        // result, replace the adapter data and show the header title, so the later network result
        // overwrites the cached one.
        mLastHardwareInfoController = HardwareController.getInstance().getDevicePetList(getLoginAccount(), new Listener<PetListBean>() {
            @Override
            public void onCacheComplete(Controller controller, PetListBean result) {
                mFootItem.setLoading(false);
                mHardwarePetListBean = result;
                mHardWareListAdapter.setData(result.pets);
                mHeadItem.showTitle();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cached copy, the footer shows loading while the network request
                // continues.
                mFootItem.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, PetListBean result) {
                mRefreshView.setRefreshComplete();
                mFootItem.setLoading(false);
                mHardwarePetListBean = result;
                mHardWareListAdapter.setData(result.pets);
                mHeadItem.showTitle();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // On error the footer switches to its no-data state only if nothing was ever
                // loaded. When data is already on screen it stays there, and the error detail
                // appears as a toast instead.
                mRefreshView.setRefreshFail();
                if(mHardwarePetListBean == null){
                    mFootItem.setNoDataVisible();
                } else {
                    ToastUtils.show(HardwareMainActivity.this.getContext(), error.getDetail());
                }
            }
        });
    }

    // pets whose device is bound and not in status 3
    private List<PetBean> onClickToNew() {
        // Collects the pets that have deviceInfo with an onlineStatus other than 3, in list order.
        // For example, with pets A (no device), B (status 1) and C (status 3), it returns [B]. It
        // returns an empty list when nothing is loaded.
        List<PetBean> hardPetList = new ArrayList<>();
        if(mHardwarePetListBean != null){
            List<PetBean> list = mHardwarePetListBean.pets;
            if(list != null && list.size() > 0){
                for(PetBean bean : list){
                    if(bean.deviceInfo != null && bean.deviceInfo.onlineStatus != 3){
                        hardPetList.add(bean);
                    }
                }
            }
        }
        return hardPetList;
    }

    @Override
    protected void onSafeActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // The four feature codes share handleData, which needs RESULT_OK. Results that do not
        // match a branch, such as cancelled ones, are ignored.
        if (requestCode == REQUEST_CODE_LAUNCH_TYPE_PET_RUN && resultCode == RESULT_OK) {
            handleData(REQUEST_CODE_LAUNCH_TYPE_PET_RUN, data);
        } else if (requestCode == REQUEST_CODE_LAUNCH_TYPE_TRACK && resultCode == RESULT_OK) {
            handleData(REQUEST_CODE_LAUNCH_TYPE_TRACK, data);
        } else if (requestCode == REQUEST_CODE_LAUNCH_TYPE_LOCATION && resultCode == RESULT_OK) {
            handleData(REQUEST_CODE_LAUNCH_TYPE_LOCATION, data);
        } else if (requestCode == REQUEST_CODE_LAUNCH_TYPE_HEALTH && resultCode == RESULT_OK) {
            handleData(REQUEST_CODE_LAUNCH_TYPE_HEALTH, data);
        } else if (requestCode == REQUEST_CODE_LAUNCH_TYPE_BIND && resultCode == RESULT_OK && mHardwarePetListBean != null){
            // Binding writes the returned device info into the pet with the matching id, redraws
            // the list and confirms with a dialog. Only the first match is updated. A missing
            // pet_id extra reads as 0.
            DeviceInfoBean deviceInfoBean = (DeviceInfoBean) data.getSerializableExtra("deviceInfo");
            long petId = data.getLongExtra("pet_id", 0);
            for(PetBean hardwarePet: mHardwarePetListBean.pets){
                if(hardwarePet.id == petId) {
                    hardwarePet.deviceInfo = deviceInfoBean;
                    mHardWareListAdapter.setData(mHardwarePetListBean.pets);
                    showBindDialog(hardwarePet);
                    break;
                }
            }
        } else if (requestCode == REQUEST_CODE_LAUNCH_TYPE_PET_SETTING && resultCode == RESULT_OK && mHardwarePetListBean != null){
            // A pet-setting result clears that pet's deviceInfo. From then on the row and
            // onClickToNew treat it as having no device.
            long petId = data.getLongExtra("pet_id", 0);
            for(PetBean hardwarePet: mHardwarePetListBean.pets){
                if(hardwarePet.id == petId) {
                    hardwarePet.deviceInfo = null;
                    mHardWareListAdapter.setData(mHardwarePetListBean.pets);
                    break;
                }
            }
        }
    }

    private void showBindDialog(PetBean pet){
        // Fills the pet's name into the formatted message and shows a single-button dialog with a
        // null click callback.
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1520), pet.name), PetStringUtil.getString(R.string.pet_text_136), null);
    }

    private void handleData(int requestCode, Intent data){
        List<PetBean> petBeanList = new ArrayList<>();
        DeviceInfoBean deviceInfoBean = (DeviceInfoBean) data.getSerializableExtra("deviceInfo");
        long petId = data.getLongExtra("pet_id", 0);
        // Returns without action when the device info is missing, when pet_id is missing or not
        // positive (a missing extra reads as 0), or when no pets are loaded. For example, a
        // chooser result without "pet_id" ends here.
        if(deviceInfoBean == null || petId <= 0 || mHardwarePetListBean == null || mHardwarePetListBean.pets.size() <= 0){
            return;
        }
        // The chosen pet takes the new device info and becomes the only entry in the list that is
        // passed on. The feature screen therefore opens for just that pet, and nothing opens if
        // its id is no longer listed.
        for(PetBean hardwarePet: mHardwarePetListBean.pets){
            if(hardwarePet.id == petId) {
                petBeanList.add(hardwarePet);
                hardwarePet.deviceInfo = deviceInfoBean;
                mHardWareListAdapter.setData(mHardwarePetListBean.pets);
                break;
            }
        }
        if(petBeanList.size() > 0){
            switch (requestCode){
                case REQUEST_CODE_LAUNCH_TYPE_PET_RUN:
                    HardwareWalkActivity.launch(getActivity(), petBeanList);
                    break;
                case REQUEST_CODE_LAUNCH_TYPE_TRACK:
                    HardwareTrackActivity.launch(getActivity(), petBeanList);
                    break;
                case REQUEST_CODE_LAUNCH_TYPE_LOCATION:
                    HardwareLocationActivity.launch(getActivity(), petBeanList);
                    break;
                case REQUEST_CODE_LAUNCH_TYPE_HEALTH:
                    PetHealthActivity.launch(this, petBeanList);
                    break;
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountPetInfoChangeEvent event) {
        // Any change to the account's pets triggers a full refetch, which cancels any fetch still
        // running.
        initHardwareInfoData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        // Refetches only if the event's pet id matches a listed pet that already has deviceInfo.
        // Events for other pets, or any event before data has loaded, are ignored.
        if(mHardwarePetListBean == null || event == null){
            return;
        }
        List<PetBean> list = mHardwarePetListBean.pets;
        if(list != null && list.size() > 0){
            for(PetBean bean : list){
                if(event.receiveHardwareOnlineStatusResponseBody.petId == bean.id && bean.deviceInfo != null){
                    initHardwareInfoData();
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicePowerEvent event) {
        // Updates the battery value in place and redraws without a network request. Only the first
        // listed pet with a device and a matching id changes, and the adapter is notified only
        // when such a pet was found.
        if(event == null | mHardwarePetListBean == null){
            return;
        }
        boolean result =false;
        List<PetBean> list = mHardwarePetListBean.pets;
        if(list != null && list.size() > 0){
            for(PetBean bean : list){
                if(event.petId == bean.id && bean.deviceInfo != null){
                    bean.deviceInfo.electricity = event.electricity;
                    result = true;
                    break;
                }
            }
            if(result){
                mHardWareListAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending fetch so its callbacks no longer reach this activity's views. The
        // unregister calls then stop further bus events.
        if(mLastHardwareInfoController != null) {
            mLastHardwareInfoController.cancelController();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    public void showOpenNoticeDialog() {
        // Builds the bottom notice dialog from HTML text inside a Runnable passed to runOnUiThread
        // together with 300, so it runs as the main thread handles it. The dialog is attached
        // through the support fragment manager.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CharSequence content = Html.fromHtml(getNoticeString());
                CustomBottomView.createBuilder(getContext(), getSupportFragmentManager())
                        .setContent(content)
                        .show();

            }
        }, 300);
    }

    private String getNoticeString() {
        // Checks the device brands in a fixed order and returns the first matching notice string.
        // When no brand matches, the initial empty text is returned.
        String contentStr = "";
        if (DeviceUtils.isXiaomiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_xiaomi_brand);
        } else if (DeviceUtils.isHuaweiBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_huawei_brand);
        } else if (DeviceUtils.isLenovoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_lenovo_brand);
        } else if (DeviceUtils.isVivoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_vivo_brand);
        } else if (DeviceUtils.isCoolpadBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_coolpad_brand);
        } else if (DeviceUtils.isSamsungBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_samsung_brand);
        } else if (DeviceUtils.isSmartisanBrand(getContext())) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_smartisan_brand);
        } else if (DeviceUtils.isMeizuBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_meizu_brand);
        } else if (DeviceUtils.isOppoBrand()) {
            contentStr = getResources().getString(R.string.open_application_white_list_notice_tip_oppo_brand);
        }
        return contentStr;
    }
}
