/*
 * Runs a pet walk screen in one of two modes, electric fence or Bluetooth walk, and shows that
 * mode's fragment for a chosen pet. Pets come from the launching intent. When none are passed,
 * onSafeCheckData fetches them through HardwareController and keeps only those with deviceInfo
 * whose onlineStatus is not 3. Once pets exist, switchToFragment picks the pet, then attaches the
 * mode's fragment with the pet list and that pet as arguments. A pet grid slides in from the title
 * bar's pet icon to change the choice, and the new choice is forwarded to the active fragment.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.service.BeiBeiHardwareService;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@TargetApi(18)
public class HardwareWalkActivity extends PetstarActivity {

    /**
     * Intent extra key for the mode; onSafeCreate turns any value other than the two constants
     * below into MODE_ELECTRIC_FENCE.
     */
    public static final String KEY_MODE = "mode";
    public static final int MODE_ELECTRIC_FENCE = 0x11;
    public static final int MODE_BLUE_WALK = 0x22;

    /**
     * Used both as the intent extra key for the pet list and as a fragment argument key;
     * CHOOSE_PET is used only as a fragment argument key.
     */
    public static final String PETS = "pets";
    public static final String CHOOSE_PET = "choose_pet";

    /**
     * Final so the grid adapter, which reads it directly, always sees the same list; it is also
     * put into each fragment's argument bundle.
     */
    private final List<PetBean> mAllPetList = new ArrayList<>();
    /**
     * Non-null only while a fetch is pending; each callback nulls it so the progress dialog's
     * dismiss listener can tell a user dismissal from a finished request.
     */
    private Controller mLastGetDevicePetList;
    private PetBean mChoosePet;
    private FrescoImageView mPetIconSd;
    private TitleBar mTitleBar;
    private View mChoosePetLayout;
    private View mBackgroundView;
    private View mBluetoothWalkFragmentContent;
    private GridView mRecyclerView;
    private BluetoothWalkFragment mBluetoothWalkFragment;
    private ElectricFenceAMapFragment mElectricFenceAMapFragment;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * Flipped as soon as an animation starts, not when it ends, so toggling mid-animation reverses
     * direction.
     */
    private boolean isPetsListShow = false;
    private int currentMode;

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK is added for non-Activity contexts because
     * Android requires it there. The list is cast to Serializable, so it must be a serializable
     * implementation such as ArrayList or the cast throws.
     */
    public static void launch(Context context, List<PetBean> petList) {
        if (context != null) {
            Intent intent = new Intent(context, HardwareWalkActivity.class);
            intent.putExtra(PETS, (Serializable) petList);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * No pets and no mode are passed, so the mode defaults to electric fence and onSafeCheckData
     * fetches the pets.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, HardwareWalkActivity.class);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, List<PetBean> list) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareWalkActivity.class).putExtra(PETS, (Serializable) list));
        }
    }

    /**
     * Passes only the mode; pets are then fetched in onSafeCheckData.
     */
    public static void launch(Activity activity, int mode) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, HardwareWalkActivity.class).putExtra(KEY_MODE, mode));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Stops BeiBeiHardwareService on entry; goToBackground may start it again when the screen
        // is left running in the background.
        stopService(new Intent(this, BeiBeiHardwareService.class));
        mAllPetList.clear();
        List<PetBean> petList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
        if (petList != null && !petList.isEmpty()) {
            mAllPetList.addAll(petList);
        }

        // Out-of-range modes fall back to the fence, e.g. an extra of 0x33 becomes
        // MODE_ELECTRIC_FENCE (0x11).
        currentMode = getIntent().getIntExtra(KEY_MODE, MODE_ELECTRIC_FENCE);
        if (currentMode != MODE_BLUE_WALK && currentMode != MODE_ELECTRIC_FENCE) {
            currentMode = MODE_ELECTRIC_FENCE;
        }
        // Must come before initTitleBar and initView, which both look up views in this layout.
        setContentView(R.layout.activity_walks_pet);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Only the intent-supplied case switches here; when pets must be fetched, onNext calls
        // switchToFragment after the list is filled.
        if (!mAllPetList.isEmpty()) {
            switchToFragment();
        }
    }

    /**
     * refreshInitData runs first so mChoosePet is set before the fragment is created and put into
     * its CHOOSE_PET argument. On a first call no fragment exists yet, so choosePet forwards
     * nothing and the pet reaches the fragment only through its arguments.
     */
    public void switchToFragment() {
        refreshInitData();
        if (currentMode == MODE_ELECTRIC_FENCE) {
            switchToElectricFenceFragment();
        } else {
            switchToBlueWalkFragment();
        }
    }

    /**
     * Changes only the field; the visible fragment stays until switchToFragment is called again.
     */
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when the intent gave no pets; any earlier pending request is cancelled
        // first.
        if (mAllPetList.isEmpty()) {
            cancelController(mLastGetDevicePetList);
            mLastGetDevicePetList = HardwareController.getInstance().getDevicePetList(getLoginAccount(), new Listener<PetListBean>() {

                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_937), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Still non-null means the request has not finished, so dismissing the
                            // dialog cancels it and leaves the screen.
                            if (mLastGetDevicePetList != null) {
                                cancelController(mLastGetDevicePetList);
                                getActivity().finish();
                            }
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, PetListBean result) {
                    // Cleared before dismissDialog so the dismiss listener sees null and does not
                    // finish the activity.
                    mLastGetDevicePetList = null;
                    getDialogModule().dismissDialog();
                    if (result == null || result.pets.isEmpty()) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1289), Toast.LENGTH_LONG);
                        getActivity().finish();
                        return;
                    }
                    List<PetBean> tempList = new ArrayList<>();
                    for (PetBean bean : result.pets) {
                        // Pets without device info or with onlineStatus 3 are dropped; if none are
                        // left, the screen closes with the same message as an empty result.
                        if (bean.deviceInfo != null && bean.deviceInfo.onlineStatus != 3) {
                            tempList.add(bean);
                        }
                    }
                    if (tempList.isEmpty()) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1289), Toast.LENGTH_LONG);
                        getActivity().finish();
                        return;
                    }
                    mAllPetList.addAll(tempList);
                    // The grid was sized in initView while the list was empty (width 0), so it is
                    // sized again for the fetched pets.
                    setPetListLayoutParam();
                    switchToFragment();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    mLastGetDevicePetList = null;
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), e.getDetail());
                    // Keeps the screen open only if pets were already present; the fetch runs only
                    // when the list is empty, so in practice the screen finishes.
                    if (mAllPetList.isEmpty()) {
                        getActivity().finish();
                    }
                }
            });
        }

    }

    /**
     * Grid width is min(72dp × pet count, screen width), split over at most 4 columns. For
     * example, with 3 pets on a 1080px-wide screen at density 3, 216dp = 648px and the columns are
     * 216px each. With 6 pets, 432dp = 1296px is capped to 1080px, giving 4 columns of 270px. The
     * n > 0 guard avoids dividing by zero for an empty list. The choice indicator is shown and the
     * icon made clickable only when there is more than one pet.
     */
    private void setPetListLayoutParam() {
        int gravityHeight = ScreenUtils.dp2px(getContext(), 72 * mAllPetList.size());
        int width = Math.min(gravityHeight, ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.width = width;
        mRecyclerView.setLayoutParams(layoutParams);
        int n = mAllPetList.size() > 4 ? 4 : mAllPetList.size();
        mRecyclerView.setColumnWidth(n > 0 ? width / n : 0);
        if (mAllPetList.size() <= 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPetIconSd.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_CHOOSE);
                }
            });
        }
    }

    private void initView() {
        mBluetoothWalkFragmentContent = findViewById(R.id.bluetooth_content);
        mChoosePetLayout = findViewById(R.id.pets_recycler_view_layout);
        mPetIconSd = (FrescoImageView) findViewById(R.id.pet_icon_sd);
        mBackgroundView = findViewById(R.id.background_layout);
        // Tapping the dimmed backdrop shown behind the grid closes the grid.
        mBackgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                hidePetsList();
            }
        });
        mRecyclerView = ((GridView) findViewById(R.id.pets_recycler_view));
        // Runs with whatever pets the intent supplied; an empty list gives width 0 until onNext
        // sizes the grid again.
        setPetListLayoutParam();
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetBean bean = (PetBean) parent.getAdapter().getItem(position);
                if (bean != null) {
                    choosePet(bean);
                }
            }
        });
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    /**
     * Reads the last chosen pet id for the current mode and matches it by id. When nothing
     * matches, an existing mChoosePet is kept; only when none is set does the first pet become the
     * choice.
     */
    private void refreshInitData() {
        if (!mAllPetList.isEmpty()) {
            long lastChoiceWalkId;
            if (currentMode == MODE_ELECTRIC_FENCE) {
                lastChoiceWalkId = HardwarePreferencesStore.getLastChoiceWalkPet(getLoginAccount());
            } else {
                lastChoiceWalkId = HardwarePreferencesStore.getLastChoiceBlueWalkPet(getLoginAccount());
            }
            for (PetBean petBean : mAllPetList) {
                if (petBean.id == lastChoiceWalkId) {
                    mChoosePet = petBean;
                    break;
                }
            }
            if (mChoosePet == null) {
                mChoosePet = mAllPetList.get(0);
            }
            choosePet(mChoosePet);
        }
    }

    /**
     * Updates the title bar icon, closes the grid (running its hide animation even if the grid is
     * already closed) and forwards the pet only to the fragment of the current mode, if that
     * fragment exists.
     */
    private void choosePet(PetBean petBean) {
        mChoosePet = petBean;
        mPetIconSd.setImageURI(petBean.getBigIconUri());
        hidePetsList();
        if (currentMode == MODE_ELECTRIC_FENCE) {
            if (mElectricFenceAMapFragment != null) {
                mElectricFenceAMapFragment.choosePet(petBean);
            }
        } else {
            if (mBluetoothWalkFragment != null) {
                mBluetoothWalkFragment.choosePet(petBean);
            }
        }
    }


    private void showNotConnectDialog() {
        if (mChoosePet.deviceInfo.onlineStatus != 1) {//未连接
            getDialogModule().showOneButtonDialog(null, PetStringUtil.getString(R.string.beibei_text_1001), PetStringUtil.getString(R.string.pet_text_508), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                }
            });
        }
    }

    /**
     * Toggles the grid based on isPetsListShow, not on the view's visibility.
     */
    private void switchPetsListShown() {
        if (!isPetsListShow) {
            showPetsList();
        } else {
            hidePetsList();
        }
    }

    private void showPetsList() {
        isPetsListShow = true;
        // Slides the grid down by 421dp in full screen or 396dp otherwise; it is made visible when
        // the animation starts so it appears already moving.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421.0f : 396.0f));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mChoosePetLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
        mBackgroundView.setVisibility(View.VISIBLE);
        // Refreshes the rows so the selection mark follows the current mChoosePet.
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePetsList() {
        isPetsListShow = false;
        mTitleBar.setTitleViewIsGone();
        // Slides the grid up by 421dp and sets it GONE only when the animation ends. Until then,
        // closeWalkActivity ignores taps and backgroundWalkActivity only hides the grid again.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", -ScreenUtils.dp2px(getContext(), 421.0f));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mChoosePetLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
        mBackgroundView.setVisibility(View.GONE);
    }

    /**
     * The Bluetooth fragment is removed and nulled, so onSafeActivityResult stops forwarding
     * results and a later Bluetooth switch builds a new one. An existing fence fragment is reused
     * as is. commitAllowingStateLoss lets the commit run after onSaveInstanceState, e.g. from the
     * fetch callback, without throwing.
     */
    private void switchToElectricFenceFragment() {
        if (mBluetoothWalkFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mBluetoothWalkFragment).commitAllowingStateLoss();
            mBluetoothWalkFragment = null;
        }
        mBluetoothWalkFragmentContent.setVisibility(View.GONE);
        if (mElectricFenceAMapFragment == null) {
            mElectricFenceAMapFragment = ElectricFenceAMapFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PETS, (Serializable) mAllPetList);
            bundle.putSerializable(CHOOSE_PET, mChoosePet);
            mElectricFenceAMapFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.walk_content, mElectricFenceAMapFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the Bluetooth container over the walk content; the fence fragment, if any, is left
     * attached underneath.
     */
    private void switchToBlueWalkFragment() {
        mBluetoothWalkFragmentContent.setVisibility(View.VISIBLE);
        if (mBluetoothWalkFragment == null) {
            mBluetoothWalkFragment = BluetoothWalkFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PETS, (Serializable) mAllPetList);
            bundle.putSerializable(CHOOSE_PET, mChoosePet);
            mBluetoothWalkFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.bluetooth_content, mBluetoothWalkFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The active fragment handles back first; if it returns false or does not exist, the close
        // confirmation is shown. super is never called, so back alone never finishes the screen.
        if (currentMode == MODE_ELECTRIC_FENCE ? (mElectricFenceAMapFragment == null || !mElectricFenceAMapFragment.onBackPressed())
                : (mBluetoothWalkFragment == null || !mBluetoothWalkFragment.onBackPressed())) {
            closeWalkActivity();
        }
    }

    /**
     * Left title button closes the walk, right button moves it to the background. At this point
     * the pet list holds only intent-supplied pets; for fetched pets, setPetListLayoutParam later
     * sets the indicator and the icon click.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(PetStringUtil.getString(R.string.pet_text_492));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_723));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                closeWalkActivity();

                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_RAIL_CLOSE);
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                backgroundWalkActivity();

                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_RAIL_BACKGROUND);
            }
        });
        mPetIconSd = (FrescoImageView) findViewById(R.id.pet_icon_sd);
        if (mAllPetList.size() <= 1) {
            findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPetIconSd.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_WALK_CHOOSE);
                }
            });
        }
    }

    /**
     * Only recolours both title buttons to translucent white; their click listeners stay active.
     */
    public void disableTitleBar() {
        mTitleBar.setLeftViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c80ffffff));
        mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c80ffffff));
    }

    public void enableTitleBar() {
        mTitleBar.setLeftViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mTitleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
    }

    /**
     * Does nothing while the grid is visible or still animating out. Confirming stops the walk and
     * the Bluetooth scan, finishes the screen and stops BeiBeiHardwareService; the null last
     * argument means the negative button has no callback.
     */
    private void closeWalkActivity() {
        if (mChoosePetLayout.getVisibility() != View.GONE) {
            return;
        }
        String title;
        if (currentMode == MODE_ELECTRIC_FENCE) {
            title = PetStringUtil.getString(R.string.beibei_text_1000);
        } else {
            title = PetStringUtil.getString(R.string.beibei_text_1005);
        }
        getDialogModule().showTwoButtonDialog(title, PetStringUtil.getString(R.string.pet_text_1141), PetStringUtil.getString(R.string.pet_text_732), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                HardwareManager.getInstance().stopWalk();
                HardwareManager.getInstance().stopScanBluetoothDevice();
                getActivity().finish();
                getActivity().stopService(new Intent(getActivity(), BeiBeiHardwareService.class));
            }
        }, null);
    }

    private void backgroundWalkActivity() {
        // With the grid open, the background button only closes the grid.
        if (mChoosePetLayout.getVisibility() != View.GONE) {
            hidePetsList();
        } else {
            if (currentMode == MODE_ELECTRIC_FENCE) {
                // Fence mode needs GPS; without it, a dialog offers the GPS settings screen, and
                // if no activity can handle that intent it closes the dialog and shows a toast
                // instead.
                if (DeviceUtils.isOpenGPS(getActivity())) {
                    goToBackground();
                } else {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_502), PetStringUtil.getString(R.string.pet_text_397), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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
            } else {
                if (!BluetoothUtils.isBluetoothOn(getActivity())) {
                    // This request code comes back through onSafeActivityResult, which forwards it
                    // to the Bluetooth fragment.
                    BluetoothUtils.askUserToEnableBluetoothForResult(getActivity(), BluetoothWalkFragment.BLUE_TOOTH_ENABLE_REQUEST);
                    return;
                }
                // Reached only with Bluetooth already on; when it was off, the user has to tap
                // again after enabling it.
                goToBackground();
            }
        }
    }

    /**
     * If the activity just below this one, as reported by ActivitiesHelper, is
     * HardwareMainActivity, it is finished too. The service is started only while a walk or a
     * Bluetooth scan is still running, so leaving with neither running starts nothing.
     */
    private void goToBackground() {
        Activity secondActivity = ActivitiesHelper.getInstance().getSecondActivity();
        if (secondActivity instanceof HardwareMainActivity) {
            getActivity().finish();
            secondActivity.finish();
        } else {
            getActivity().finish();
        }
        if (HardwareManager.getInstance().isWalkRunning() || HardwareManager.getInstance().isBluetoothScanRunning()) {
            getActivity().startService(new Intent(getActivity(), BeiBeiHardwareService.class));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code, but only in Bluetooth mode, where
        // the fragment exists.
        if (mBluetoothWalkFragment != null) {
            mBluetoothWalkFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rows come straight from mAllPetList, and item ids are plain positions.
     */
    private class PetsRecyclerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAllPetList.size();
        }

        @Override
        public PetBean getItem(int position) {
            return mAllPetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PetViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }

            PetBean bean = mAllPetList.get(position);
            holder.icon.setImageURI(bean.getBigIconUri());
            // Matched by id rather than by reference, so a chosen pet that is a different object
            // with the same id is still marked. Both branches set the hierarchy and the mark, so
            // recycled rows never keep an old selection.
            if (mChoosePet == null || mChoosePet.id != bean.id) {
                holder.icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.GONE);
            } else {
                holder.icon.setDraweeHierarchy(R.drawable.cc507daf, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.VISIBLE);
            }
            holder.name.setText(bean.name);
            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    private class PetViewHolder {

        public FrescoImageView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }
}
