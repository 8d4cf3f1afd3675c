/*
 * Shows a map screen for the chosen pet's walk fence: a user-location marker, the pet's latest
 * location as a round icon marker, and a circle of the fence radius centred on the user. After the
 * view is built, onSafePostCreate selects the preset pet (which loads its cached and server
 * location, reads its fence radius and starts or stops the walk), asks for the client location and
 * registers for event-bus updates. Location callbacks and bus events keep mClientLatLng,
 * mChoicePetLocation and the markers current. The settings popup toggles the fence and sends
 * radius changes to the server, restoring the old circle on failure. The circle can only be drawn
 * once both a chosen pet and a user location exist.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DeviceClientLocationUpdateEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.DevicesInfoUpdateEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.GuideTipPreferencesStore;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarApplication;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.guide.GuideTipUtil;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.FenceSettingPopWindow;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ElectricFenceAMapFragment extends PetstarFragment {

    /**
     * Zoom level the camera settles at; 0 means no fence radius has picked a zoom yet, which
     * addUserLocationMarker treats as a cue to use 15.
     */
    private float mCameraZoom = 0;
    private MapView mMapView;
    private AMap mAMap;
    private FenceSettingPopWindow mFenceSettingPopWindow;
    /**
     * Latest user location; the fence circle is centred here, so drawing the circle waits until
     * this is set.
     */
    private ClientLatLng mClientLatLng;
    private Marker mUserIconMarker;
    private Marker mPetMarker;
    private Circle mFenceCircle;
    /**
     * Location of the chosen pet, first taken from the local store and then replaced by server and
     * event-bus results; addPetsLocationMarker reads it when its icon download returns.
     */
    private PetLocationBean mChoicePetLocation;
    /**
     * Fence radius passed to Circle.setRadius; set from the server in initFence, from preferences
     * when the popup opens, and after a radius change only once the server reports success.
     */
    private int mRadius;
    private PetBean mChoosePet;
    /**
     * Guide-tip animation, kept so onSafeRelease can cancel it.
     */
    private AnimatorSet mAnimatorSet;
    /** 获取围栏 */
    private Controller mFenceController;
    /**
     * Pending last-location request; it is passed to cancelController before a new one is started.
     */
    private Controller mLasrPetLocationController;
    /**
     * Pets from the arguments; the list object is final and refilled in place by initBundle, and
     * DeviceOnlineStatusEvent changes the online status of its entries.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    private View mTipView;
    private View mBackgoundView;
    private View mSettingIcon;
    private TextView mSettingTv;
    private View mRootView;

    public ElectricFenceAMapFragment() {}

    /**
     * Sets no arguments, so initBundle finds "pets" and "choose_pet" only if the caller adds them
     * to the fragment's arguments.
     */
    public static ElectricFenceAMapFragment newInstance() {
        ElectricFenceAMapFragment mFragment = new ElectricFenceAMapFragment();

        return mFragment;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept because initMapView and initView look up their children in it rather
        // than in the passed view.
        mRootView = inflater.inflate(R.layout.fragment_electric_fence_amap, null, false);

        return mRootView;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Arguments are read first so mChoosePet is ready when onSafePostCreate runs; mRootView
        // must already be set by onSafeCreateView.
        initBundle();
        initMapView(savedInstanceState);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // With a preset pet its location, fence and walk state load now; without one nothing
        // pet-related happens until choosePet is called from outside.
        if (mChoosePet != null) {
            choosePet(mChoosePet);
        }
        // 获取当前位置信息
        getLocationModule().getClientLocation(true, false, true, false);
        // Registration comes after the pet is chosen and is undone in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onCheckGpsDisEnable() {
        // Posted with a 500 ms delay; the activity check skips the dialog if the fragment was
        // detached meanwhile.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              if (getActivity() == null) {
                                  return;
                              }
                              getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_502), PetStringUtil.getString(R.string.pet_text_397), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                                  @Override
                                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                      // Opens the GPS settings screen when some activity can
                                      // handle the intent; otherwise the dialog is closed and a
                                      // long toast is shown instead.
                                      Intent GPSIntent = IntentUtils.openGPS();
                                      if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                          startActivity(GPSIntent);
                                      } else {
                                          getDialogModule().dismissDialog();
                                          ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                      }
                                  }
                              }, null);
                          }
                      }, 500);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean fromCache) {
        super.onGetClientLocation(clientLatLng, fromCache);
        // A null location is ignored, so the marker and circle keep their previous position.
        if (clientLatLng != null) {
            mClientLatLng = clientLatLng;
            addUserLocationMarker();
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        super.onGetClientLocationError(e);
        // Only an error whose cause is an IllegalAccessException produces a toast here.
        if (e != null && e.getException() instanceof IllegalAccessException) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs the fragment's lifecycle forwarded by hand, including saved state, pause,
        // resume and destroy.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mMapView.onPause();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Every resume stops the application's GPS fence beep manager.
        PetstarApplication PApp = (PetstarApplication) BaseApplication.app;
        PApp.stopGPSFenceBeepManager();
        mMapView.onResume();
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mMapView.onDestroy();
    }

    /**
     * 初始化 Bundle 参数
     */
    private void initBundle() {
        // Cleared first so that re-creating the view does not add the pets twice.
        mAllPetList.clear();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // A missing or null list leaves mAllPetList empty, so getWalkPets finds no pets and
            // beginWalk stops the walk.
            List<PetBean> petBeanList = (List<PetBean>) mBundle.getSerializable("pets");
            if (petBeanList != null){
                mAllPetList.addAll(petBeanList);
            }
            mChoosePet = (PetBean) mBundle.getSerializable("choose_pet");
        }
    }

    private void initView() {
        mSettingIcon = mRootView.findViewById(R.id.setting_icon);
        mSettingTv = (TextView) mRootView.findViewById(R.id.setting_tv);
        View mSettingLayout = mRootView.findViewById(R.id.setting_layout);
        // Tapping the settings area opens the fence popup.
        mSettingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showFenceSettingPop();
            }
        });
        mTipView = mRootView.findViewById(R.id.img_tip_electric_fence);
        mBackgoundView = mRootView.findViewById(R.id.background_layout);
        initTipView();
    }

    /**
     * Makes the pet current, stores it as the account's last walk pet and refreshes the map; the
     * argument must not be null because its id is read at once.
     */
    public void choosePet(final PetBean choosePet) {
        this.mChoosePet = choosePet;
        HardwarePreferencesStore.saveLastChoiceWalkPet(getLoginAccount(), choosePet.id);
        // The old pet marker is destroyed so addPetsLocationMarker builds a new one with the new
        // pet's icon instead of moving the previous pet's icon.
        if (mPetMarker != null) {
            mPetMarker.destroy();
            mPetMarker = null;
        }
        // Location, fence radius and walk state are requested one after another; each updates the
        // map on its own when its answer arrives.
        getLastPetLocation();
        initFence();
        beginWalk();
    }

    private void getLastPetLocation() {
        if (mChoosePet != null) {
            // Only the latest request is kept; an older one is cancelled before the new one
            // starts.
            cancelController(mLasrPetLocationController);

            List<Long> idList = new ArrayList<>();
            idList.add(mChoosePet.id);
            mLasrPetLocationController = HardwareController.getInstance().getDeviceLocation(getLoginAccount(), 2, idList, 0, 0, 0, 1, new Listener<PetLocationListBean>() {
                @Override
                public void onStart(Controller controller) {
                    super.onStart(controller);
                    // The cached location is drawn as soon as the request starts, so a marker can
                    // appear before the network answers.
                    mChoicePetLocation = HardwarePreferencesStore.getLastWalkPetLocation(getLoginAccount(), mChoosePet.id);
                    addPetsLocationMarker();
                }

                @Override
                public void onNext(Controller controller, PetLocationListBean result) {
                    super.onNext(controller, result);
                    if (result != null && result.petLocations != null && !result.petLocations.isEmpty()) {
                        for (PetLocationBean petLocationBean:result.petLocations) {
                            // Only entries for the chosen pet update the marker; if several match,
                            // each redraws and the last one stays.
                            if (petLocationBean.petId == mChoosePet.id) {
                                mChoicePetLocation = petLocationBean;
                                addPetsLocationMarker();
                            }
                        }
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    // Errors show the exception detail; the marker keeps whatever cached location
                    // was drawn in onStart.
                    ToastUtils.show(BaseApplication.app, error.getDetail());
                }
            });
        }
    }

    private void initTipView() {
        // Shown after 100 ms and only while the account has not yet dismissed the tip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!GuideTipPreferencesStore.hasShowedTipElectricFence(AccountManager.getInstance().getLoginAccount())) {
                    mBackgoundView.setVisibility(View.VISIBLE);
                    mTipView.setVisibility(View.VISIBLE);
                    mAnimatorSet = GuideTipUtil.showAnimator(mTipView);
                }
            }
        }, 100);
        // Both the dim background and the tip itself hide the tip and save the flag, so later
        // visits skip it for that account.
        mBackgoundView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                mTipView.setVisibility(View.GONE);
                mBackgoundView.setVisibility(View.GONE);
                GuideTipPreferencesStore.saveHasShowedTipElectricFence(AccountManager.getInstance().getLoginAccount(), true);
            }
        });
        mTipView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mTipView.setVisibility(View.GONE);
                mBackgoundView.setVisibility(View.GONE);
                GuideTipPreferencesStore.saveHasShowedTipElectricFence(AccountManager.getInstance().getLoginAccount(), true);
            }
        });
    }

    private void initMapView(Bundle savedInstanceState) {
        // The MapView receives the saved state before getMap is called.
        mMapView = (MapView) mRootView.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // Map settings are applied only when getMap returned a map; the built-in location layer,
        // location button, zoom controls and compass are turned off because this fragment draws
        // its own user marker.
        if (mAMap != null) {
            mAMap.setMyLocationEnabled(false);
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setCompassEnabled(false);
            mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
            mAMap.setMapTextZIndex(2);
        }
    }

    /**
     * 从后台获取围栏设定
     */
    private void initFence() {
        // getFence and setFence share this field, so starting either one cancels a fence request
        // still in flight.
        cancelController(mFenceController);
        mFenceController = HardwareController.getInstance().getFence(getLoginAccount(), mChoosePet.id, new Listener<Integer>() {
            @Override
            public void onNext(Controller controller, Integer result) {
                // The server radius becomes mRadius, then the circle and camera zoom follow it.
                mRadius = result;
                updateFenceCircle(mRadius);
                updateCameraZoom(mRadius);
            }
        });
    }

    private void setFence(final int value){
        setFence(value, null);
    }

    private void setFence(final int value, Listener<Boolean> callback){
        cancelController(mFenceController);
        mFenceController = HardwareController.getInstance().setFence(getLoginAccount(), mChoosePet.id, value, callback);
    }

    /**
     * Starts a walk for every pet that has its fence enabled and is online, or stops the walk when
     * there is none.
     */
    private void beginWalk() {
        List<Long> walkList = getWalkPets();
        if (!walkList.isEmpty()) {
            HardwareManager.getInstance().startWalk(getActivity().getApplication(), getWalkPets());
        } else {
            HardwareManager.getInstance().stopWalk();
        }
    }

    /**
     * 获得已启用围栏且在线的宠物
     */
    private List<Long> getWalkPets() {
        // A pet counts only when its stored fence flag is true and its deviceInfo.onlineStatus
        // equals 1; for pets A (enabled, status 1) and B (enabled, status 0) the result is [A].
        List<Long> walkPets = new ArrayList<>();
        if (!mAllPetList.isEmpty()) {
            for(PetBean petBean:mAllPetList) {
                if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), petBean.id)
                        && (petBean.deviceInfo.onlineStatus == 1)) {
                    walkPets.add(petBean.id);
                }
            }
        }
        return walkPets;
    }

    private void updateCameraZoom(int value){
        // 10 gives zoom 30, 50 gives 17, and every other value, 100 or 150 included, gives 15.
        switch (value) {
            case 10:
                mCameraZoom = 30.0f;
                break;
            case 50:
                mCameraZoom = 17.0f;
                break;
            default:
                mCameraZoom = 15.0f;
                break;
        }
        // mCameraZoom is stored even when the map or user location is missing, so
        // addUserLocationMarker can use it later.
        if (mAMap != null && mClientLatLng != null) {
            // Pans to the user over 300 ms first; the zoom runs as a second animation after the
            // pan.
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude)), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Runs only when the pan finishes; a cancelled pan leaves the zoom where it
                    // was.
                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(mCameraZoom));
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**添加定位图标 */
    private void addUserLocationMarker(){
        // The first fix creates a marker centred on the point (anchor 0.5, 0.5) and pans the
        // camera; later fixes only move the marker and leave the camera alone.
        if (mUserIconMarker == null) {
            MarkerOptions mLocationMarkerOptions = new MarkerOptions();
            mLocationMarkerOptions.position(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude));
            mLocationMarkerOptions.anchor(0.5f, 0.5f);
            mLocationMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.walk_pet_location_icon));
            mUserIconMarker = mAMap.addMarker(mLocationMarkerOptions);
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude)), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // When no radius has chosen a zoom yet, 15 is used. Otherwise the zoom is
                    // reapplied only when the camera is already at that zoom, so a zoom the user
                    // changed by hand is kept.
                    if (mCameraZoom == 0) {
                        mCameraZoom = 15.0f;
                        mAMap.animateCamera(CameraUpdateFactory.zoomTo(mCameraZoom));
                    } else if (mAMap.getCameraPosition() != null && mAMap.getCameraPosition().zoom == mCameraZoom) {
                        mAMap.animateCamera(CameraUpdateFactory.zoomTo(mCameraZoom));
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            mUserIconMarker.setPosition(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude));
        }

        // Called on every fix so the circle's centre follows the user; if the fence loaded before
        // any location, this is where the circle first appears.
        updateFenceCircle(mRadius);
    }

    /**
     * 添加宠物定位Marker信息
     */
    private void addPetsLocationMarker(){
        // Does nothing until a pet location is known; the icon is downloaded as a circular bitmap
        // on each call.
        if (mChoicePetLocation != null) {
            PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), getPetIcon(mChoosePet.id), new Listener<Bitmap>() {
                @Override
                public void onNext(Controller controller, Bitmap result) {
                    super.onNext(controller, result);
                    if (result != null) {
                        // The first bitmap creates the marker and later ones only move it, using
                        // mChoicePetLocation as it is when the download returns; a null bitmap
                        // leaves the marker unchanged.
                        if (mPetMarker == null) {
                            MarkerOptions mPetMarkerOptions = new MarkerOptions();
                            mPetMarkerOptions.position(new LatLng(mChoicePetLocation.getLat(), mChoicePetLocation.getLng()));
                            mPetMarkerOptions.anchor(0.5f,0.5f);
                            mPetMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(result));
                            mPetMarker = mAMap.addMarker(mPetMarkerOptions);
                        } else {
                            mPetMarker.setPosition(new LatLng(mChoicePetLocation.getLat(), mChoicePetLocation.getLng()));
                        }
                    }
                }
            });
        }
    }

    /**
     * Linear search of mAllPetList by id; returns an empty string when no pet matches.
     */
    private String getPetIcon(long petId) {
        for(PetBean petBean:mAllPetList) {
            if (petId == petBean.id) {
                return petBean.getSmallIconUri().toString();
            }
        }
        return "";
    }

    private void setFenceSetting(boolean open) {
        // Open shows the pressed icon and highlight colour and disables the title bar; close
        // restores them. The host activity is cast to HardwareWalkActivity, so both branches need
        // that host.
        if (open) {
            ((HardwareWalkActivity)getActivity()).disableTitleBar();
            mSettingIcon.setBackgroundResource(R.drawable.walk_setting_press);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
        } else {
            mSettingIcon.setBackgroundResource(R.drawable.selector_walk_setting);
            mSettingTv.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            ((HardwareWalkActivity)getActivity()).enableTitleBar();
        }
    }

    private void showFenceSettingPop() {
        // Any popup already showing is dismissed first; the popup object is created once and
        // reused.
        dismissFenceSettingPop();
        setFenceSetting(true);
        if (mFenceSettingPopWindow == null) {
            mFenceSettingPopWindow = new FenceSettingPopWindow(getActivity());
        }

        // The stored radius replaces mRadius for the popup; -1 means nothing is stored, so 100 is
        // used.
        mRadius = HardwarePreferencesStore.getFenceByPetId(getLoginAccount(), mChoosePet.id);
        if (mRadius == -1) {
            mRadius = 100;
        }

        mFenceSettingPopWindow.setmCallback(new FenceSettingPopWindow.FenceSettingCallback() {
            @Override
            public void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled flag is saved first because updateFenceCircle and getWalkPets both
                // read it: disabled shrinks the circle to radius 0, enabled draws it at mRadius.
                HardwarePreferencesStore.saveFenceEnableByPetId(getLoginAccount(), mChoosePet.id, isChecked);
                updateFenceCircle(mRadius);
                updateCameraZoom(mRadius);
                beginWalk();
            }

            @Override
            public void onFenceRadiusSelected(int index, final int value) {
                LogUtils.e("wrh", "onFenceRadiusSelect: " + value);
                // The circle is previewed at the new value before the server answers, but mRadius
                // stays old until success so a failure can restore it. Example: mRadius 100 and
                // the user picks 50: circle 50 and zoom 17 at once; a false result puts back 100
                // and zoom 15 and shows a toast.
                if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)) {
                    updateFenceCircle(value);
                    updateCameraZoom(value);
                }

                // setFence cancels any fence request still running, including the first getFence.
                setFence(value, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        if (result) {
                            mRadius = value;
                            if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)) {
                                updateFenceCircle(value);
                                updateCameraZoom(value);
                            }
                        }else{ // 设置失败 恢复原来的半径
                            // mRadius was not changed, so this redraws the radius from before the
                            // selection.
                            updateFenceCircle(mRadius);
                            updateCameraZoom(mRadius);
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.beibei_text_1016));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        updateFenceCircle(mRadius);
                        updateCameraZoom(mRadius);
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.beibei_text_1016));
                    }
                });
            }

            @Override
            public void switchToBlueWalk(View v) {
                // Confirming stops the walk, sets mode 34 on the activity and switches fragments;
                // the activity check covers a fragment already detached.
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.beibei_text_1003),
                        PetStringUtil.getString(R.string.sure), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (getActivity() == null) {
                                    return;
                                }
                                dismissFenceSettingPop();
                                HardwareManager.getInstance().stopWalk();
                                ((HardwareWalkActivity)getActivity()).setCurrentMode(34);
                                ((HardwareWalkActivity)getActivity()).switchToFragment();
                                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_BLUETOOTH);
                            }
                        }, null);
            }

            @Override
            public void onPopDismiss() {
                // Closing the popup in any way restores the title bar and icon.
                setFenceSetting(false);
            }
        });
        // Opens with the stored enabled flag and the radius resolved above.
        mFenceSettingPopWindow.show(getRootView(), HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id), mRadius);
    }

    private void dismissFenceSettingPop() {
        if (mFenceSettingPopWindow != null) {
            mFenceSettingPopWindow.dismiss();
        }
    }

    /**
     *  更新圆范围
     */
    private void updateFenceCircle(int radius){
        // Without a chosen pet there is nothing to draw.
        if (mChoosePet == null)
            return;

        // Disabling keeps the circle object and sets its radius to 0, so enabling later reuses it
        // through setRadius and setCenter.
        if (!HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(),mChoosePet.id)){
            if (mFenceCircle != null)
                mFenceCircle.setRadius(0);

        }else {
            // 尚未获取到当前位置，等定位回调后再绘制
            if (mClientLatLng == null)
                return;
            // The first draw creates a translucent blue circle; later calls resize it and move it
            // to the current user location.
            if (mFenceCircle == null){
                mFenceCircle = mAMap.addCircle(new CircleOptions()
                        .center(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude))
                        .radius(radius)
                        .strokeColor(Color.argb(179, 178, 201, 255))
                        .fillColor(Color.argb(13, 87, 136, 255))
                        .strokeWidth(3));
                mFenceCircle.setRadius(radius);
            }else {
                mFenceCircle.setRadius(radius);
                mFenceCircle.setCenter(new LatLng(mClientLatLng.latitude, mClientLatLng.longitude));
            }
        }
    }

    @Override
    public void onSafeDestroyView() {
        // The popup is dismissed before the view goes away.
        dismissFenceSettingPop();
        super.onSafeDestroyView();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Matches the registration in onSafePostCreate; the guide animation is stopped as well.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }
    }

    /**
     * Returns true only when an open popup was closed, so the caller can skip its own back
     * handling.
     */
    public boolean onBackPressed() {
        if (mFenceSettingPopWindow != null && mFenceSettingPopWindow.isShow()) {
            dismissFenceSettingPop();
            return true;
        }

        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceClientLocationUpdateEvent event) {
        // A null location is ignored; otherwise the user marker and circle move.
        LogUtils.e("wrh","call onEventMainThread(DeviceClientLocationUpdateEvent event)");
        if (event.clientLatLng != null){
            mClientLatLng = event.clientLatLng;
            addUserLocationMarker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event){
        // Updates for other pets are dropped; the chosen pet's update is applied only while its
        // fence is enabled and its device status is 1.
        if (mChoosePet != null && event != null && event.petLocationBean != null && mChoosePet.id == event.petLocationBean.petId) {
            LogUtils.e("wrh","call onEventMainThread(SocketLocationUpdateEvent event)");
            if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)
                    && (mChoosePet.deviceInfo.onlineStatus == 1)) {
                mChoicePetLocation = event.petLocationBean;
                addPetsLocationMarker();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesInfoUpdateEvent event){
        LogUtils.e("wrh","call onEventMainThread(DevicesInfoUpdateEvent event)");
        // Only the first entry for the chosen pet is looked at; the method returns there even when
        // the fence or online checks fail.
        if (mChoosePet != null && event.petLocationListBean.petLocations != null && !event.petLocationListBean.petLocations.isEmpty()) {
            for(PetLocationBean petLocationBean:event.petLocationListBean.petLocations) {
                if (petLocationBean.petId == mChoosePet.id) {
                    if (HardwarePreferencesStore.getFenceEnableByPetId(getLoginAccount(), mChoosePet.id)
                            && (mChoosePet.deviceInfo.onlineStatus == 1)) {
                        mChoicePetLocation = petLocationBean;
                        addPetsLocationMarker();
                    }
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceOnlineStatusEvent event) {
        // Copies the new online status into the first matching pet in mAllPetList and recomputes
        // the walk list, since getWalkPets filters on that status.
        if (!mAllPetList.isEmpty() && event != null) {
            for(PetBean petBean:mAllPetList) {
                if (event.receiveHardwareOnlineStatusResponseBody.petId == petBean.id && petBean.deviceInfo != null) {
                    petBean.deviceInfo.onlineStatus = event.receiveHardwareOnlineStatusResponseBody.onlineStatus;
                    beginWalk();
                    return;
                }
            }
        }
    }

    private void addSetRadiusStatistics(int radius) {
        byte type = 0;
        if (radius == 10) {
            type = 1;
        } else if (radius == 50) {
            type = 2;
        } else if (radius == 100) {
            type = 3;
        } else if (radius == 150) {
            type = 4;
        } else if (radius == 200) {
            type = 5;
        }
        HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_RAIL_SET_RADIUS, "type", type);
    }
}
