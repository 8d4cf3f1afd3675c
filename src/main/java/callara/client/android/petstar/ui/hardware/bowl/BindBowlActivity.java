/*
 * Scans for nearby Bluetooth LE bowls for one pet, lists each newly found bowl, and opens the bind
 * detail screen when the user taps one. The pet and the owner's pet list come in through the
 * launch intent, and the list is used to hide bowls already bound to a pet. Scanning and the scan
 * animations follow Bluetooth state. They start on resume, when the enable prompt returns OK, or
 * when a state-change broadcast finds Bluetooth on. They stop on stop, on a cancelled prompt, or
 * when Bluetooth is off. A bind-success result from the detail screen closes this screen.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.BowlInfo;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.TextHeadItem;
import callara.client.android.petstar.ui.hardware.bowl.adapteritem.BowlDeviceItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BindBowlActivity extends PetstarActivity {

    /**
     * Request code for the enable-Bluetooth prompt, matched in onSafeActivityResult to tell that
     * prompt's result apart from the bind detail screen's result.
     */
    private static final int BLUE_TOOTH_ENABLE_REQUEST = 0x3f2;

    private TextView mLoadingView;

    private ImageView mImgArcLeft1;
    private ImageView mImgArcRight1;
    private ImageView mImgLight;
    private RecyclerView mRecyclerView;

    private DeviceScanTask mDeviceDiscoverTask;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean mReceiverRegistered;

    /**
     * Frame animations of the left and right arc images, taken from their drawables in initAnim.
     * They stay null if creation ends early, which is why stopScanDevice and onSafeRelease
     * null-check them.
     */
    AnimationDrawable mAnimationDrawable;
    AnimationDrawable mAnimationDrawableRight;

    /**
     * Alpha animation on the bowl light image, built by BowlUtils. It is ended when scanning
     * stops, and cancelled and dropped on release.
     */
    ObjectAnimator mObjectAnimatorLight;
    /**
     * Bowls found in the current scan, changed only on the UI thread. The adapter is handed this
     * same list after each change.
     */
    private List<BowlInfo> mBowlDevices = new ArrayList<>();
    /**
     * Pet that will receive the bowl. It is required, so creation closes the screen without it.
     */
    private PetBean mUnBindPet;
    /**
     * Owner's pets. While this is null or empty, newDeviceFind drops every device, so nothing is
     * ever listed.
     */
    private PetListBean mPetListBean;
    private BoundBowlAdapter mBoundBowlAdapter;

    /**
     * A null activity is ignored. Both beans travel as serializable extras under the keys that
     * onSafeCreate reads back.
     */
    public static void launch(Activity activity, PetBean petBean, PetListBean petListBean){
        if(activity != null){
            Intent intent = new Intent(activity, BindBowlActivity.class);
            intent.putExtra("petBean", petBean);
            intent.putExtra("petListBean", petListBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUnBindPet = (PetBean) getIntent().getSerializableExtra("petBean");
        mPetListBean = (PetListBean) getIntent().getSerializableExtra("petListBean");
        // Without the pet, or on devices without BLE, the screen closes before any view, data or
        // animation setup. Lifecycle methods that still run afterwards must therefore tolerate
        // null fields.
        if(mUnBindPet == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_bind_bowl);
        if (!BluetoothUtils.isBluetoothLeSupported(this)) {
            ToastUtils.show(this, R.string.not_support_ble);
            finish();
            return;
        }
        initView();
        initData();
        initAnim();
        // Registered last, only when creation got this far; onSafeRelease unregisters it
        // only if it was registered.
        registerBroadcast();
    }

    private void registerBroadcast(){
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
        mReceiverRegistered = true;
    }

    /**
     * Any adapter state change re-evaluates scanning from the current on or off state; the
     * broadcast's extras are not read.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                LogUtils.e("ble state change : " + action);
                bleStateChange();
            }
        }
    };

    /**
     * Must run after initView, because it uses the adapter built there. The listener's callbacks
     * may arrive off the main thread, so list changes are posted to the UI thread.
     */
    private void initData() {
        mBoundBowlAdapter.setData(null);
        mDeviceDiscoverTask = new DeviceScanTask(this, new DeviceScanTask.DeviceDiscoverListener() {

            @Override
            public synchronized void newDeviceFind(final BluetoothDevice device) {
                if(mPetListBean == null || mPetListBean.pets == null || mPetListBean.pets.isEmpty()) {
                    return;
                }
                // The advertised device name serves as both the bowl id and its display name.
                final String name = device.getName();
                // skip bowls that are already bound to one of the pets
                for(final PetBean petBean : mPetListBean.pets){
                    // For example, a pet whose bowlInfo.id equals this name and whose onlineStatus
                    // is 2 hides the device. The same id with any other status still lists it.
                    if (petBean.bowlInfo.onlineStatus == 2
                            && TextUtils.equals(petBean.bowlInfo.id, name)) {
                        return;
                    }
                }

                LogUtils.e("newDeviceFind : " + device.toString());
                final BowlInfo bowlInfo = new BowlInfo();
                bowlInfo.id = name;
                bowlInfo.name = name;
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // Duplicates are detected through BowlInfo's equals. The first bowl added
                        // hides the loading text.
                        if(!mBowlDevices.contains(bowlInfo)) {
                            mBowlDevices.add(bowlInfo);
                            mLoadingView.setVisibility(View.GONE);
                            mBoundBowlAdapter.setData(mBowlDevices);
                        }
                    }
                });
            }

            @Override
            public void deviceDismiss(final String deviceName) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        for (BowlInfo bowlInfo : mBowlDevices){
                            if(TextUtils.equals(bowlInfo.id, deviceName)){
                                mBowlDevices.remove(bowlInfo);
                                mBoundBowlAdapter.setData(mBowlDevices);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Prompts the user to enable Bluetooth once creation is done. The answer arrives in
     * onSafeActivityResult under BLUE_TOOTH_ENABLE_REQUEST.
     */
    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        BluetoothUtils.askUserToEnableBluetoothForResult(this, BLUE_TOOTH_ENABLE_REQUEST);
    }

    private void initView() {
        initTitle();
        mLoadingView = (TextView) findViewById(R.id.loadingView);
        mLoadingView.setTypeface(Typeface.createFromAsset(getAssets(),
                "font/meng.ttf"));

        mImgArcLeft1 = (ImageView) findViewById(R.id.img_arc_left1);
        mImgArcRight1 = (ImageView) findViewById(R.id.img_arc_right1);
        // Mirrors the right arc horizontally, so the same scan drawable set in initAnim faces the
        // other way on that side.
        mImgArcRight1.setRotationY(180);

        mImgLight = (ImageView) findViewById(R.id.img_bowl_light);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Starts empty, so hasHeadView keeps the header hidden until a bowl is added.
        mBoundBowlAdapter = new BoundBowlAdapter(null);
        mRecyclerView.setAdapter(mBoundBowlAdapter);

        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before initData has made the scan task, or while Bluetooth is off. Turning
     * one-shot off makes the arc frames loop until stopScanDevice.
     */
    private void startScanDevice() {
        if (mDeviceDiscoverTask != null && BluetoothUtils.isBluetoothOn(this)) {
            mDeviceDiscoverTask.startLeScan();
            mObjectAnimatorLight.start();
            mAnimationDrawable.setOneShot(false);
            mAnimationDrawable.start();
            mAnimationDrawableRight.setOneShot(false);
            mAnimationDrawableRight.start();
        }
    }

    /**
     * Each part is null-checked because this also runs from onSafeStop after an early finish.
     * end() jumps the light animation to its final value, whereas cancel() would leave it where it
     * stopped.
     */
    private void stopScanDevice() {
        if (mDeviceDiscoverTask != null) {
            mDeviceDiscoverTask.stopLeScan();
        }

        if (mAnimationDrawable != null) {
            mAnimationDrawable.setOneShot(true);
            mAnimationDrawable.stop();
        }

        if (mAnimationDrawableRight != null) {
            mAnimationDrawableRight.setOneShot(true);
            mAnimationDrawableRight.stop();
        }

        if (mObjectAnimatorLight != null) {
            mObjectAnimatorLight.end();
        }
    }

    private void initTitle() {
        TitleBar mTitle = (TitleBar) findViewById(R.id.title_bar);
        mTitle.setLeftViewIsBack();
        mTitle.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitle.setTitleView(getString(R.string.binding_bowl));
    }

    /**
     * Must follow initView, which found the image views. Both arcs use the same animation-list
     * drawable, and the casts require list_scan_left to be an AnimationDrawable.
     */
    private void initAnim() {
        mObjectAnimatorLight = BowlUtils.getAlphaAnimLight(mImgLight);

        mImgArcLeft1.setImageResource(R.drawable.list_scan_left);
        mAnimationDrawable = (AnimationDrawable) mImgArcLeft1.getDrawable();
        mImgArcRight1.setImageResource(R.drawable.list_scan_left);
        mAnimationDrawableRight = (AnimationDrawable) mImgArcRight1.getDrawable();
    }

    /**
     * onSafeStop stopped scanning, so each resume restarts it if Bluetooth is on.
     */
    @Override protected void onSafeResume() {
        super.onSafeResume();
        bleStateChange();
    }

    private void bleStateChange(){
        if (BluetoothUtils.isBluetoothOn(this)) {
            startScanDevice();
        } else {
            stopScanDevice();
        }
    }

    @Override protected void onSafeStop() {
        super.onSafeStop();
        stopScanDevice();
    }

    /**
     * Unregisters the receiver and releases the scan task and animations. Each is nulled, so later
     * calls to startScanDevice or stopScanDevice skip them.
     */
    @Override protected void onSafeRelease() {
        super.onSafeRelease();
        if (mReceiverRegistered) {
            unregisterReceiver(stateChangeReceiver);
            mReceiverRegistered = false;
        }
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }

        if (mAnimationDrawableRight != null) {
            mAnimationDrawableRight.stop();
            mAnimationDrawableRight = null;
        }

        if (mObjectAnimatorLight != null) {
            mObjectAnimatorLight.cancel();
            mObjectAnimatorLight = null;
        }

        if (mDeviceDiscoverTask != null) {
            mDeviceDiscoverTask.release();
            mDeviceDiscoverTask = null;
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // the detail screen returns 10 once the bowl has been bound
        if(requestCode == BowlUtils.REQUEST_CODE_BIND
                && resultCode == BowlUtils.RESULT_CODE_BIND_SUCCESS){
            // Stops scanning before closing, because a bowl has now been bound to the pet.
            stopScanDevice();
            finish();
        } else if (requestCode == BLUE_TOOTH_ENABLE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startScanDevice();
            } else if (Activity.RESULT_CANCELED == resultCode) {
                stopScanDevice();
            }
        }
    }

    private class BoundBowlAdapter extends CommonRcvAdapter<BowlInfo> {
        protected BoundBowlAdapter(List<BowlInfo> data) {
            super(data);
        }

        /**
         * The find-new-device header appears only once at least one bowl is listed.
         */
        @Override
        public boolean hasHeadView() {
            return getDataCount() > 0;
        }

        @Override public AdapterHeadItem onCreateHeadItem() {
            return new TextHeadItem(BindBowlActivity.this.getContext(), mRecyclerView){
                @Override public void onBindViews(View root) {
                    super.onBindViews(root);
                    mTextView.setText(BindBowlActivity.this.getString(R.string.find_new_device));
                }
            };
        }

        @Override
        public AdapterItem<BowlInfo> onCreateItem(int itemViewType) {
            return new BowlDeviceItem(BindBowlActivity.this){
                @Override public void onClickItem(BowlInfo model, int position) {
                    super.onClickItem(model, position);
                    // When the item supplies no model, the bowl is looked up by position in the
                    // adapter data. The detail screen's result comes back under REQUEST_CODE_BIND.
                    if(model == null){
                        model = getData().get(position);
                    }
                    BindBowlDeatilActivity.launchForResult(BindBowlActivity.this,
                            mUnBindPet, model, BowlUtils.REQUEST_CODE_BIND);
                }
            };
        }
    }
}
