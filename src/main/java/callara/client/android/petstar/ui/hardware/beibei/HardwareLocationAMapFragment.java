/*
 * Shows a map page that locates one pet's tracker device and, on request, the user, using the AMap
 * SDK. Setup runs in a fixed order: the pet list from the arguments, then the title bar, map,
 * views and grid adapter. After creation the page picks the saved or first pet, asks for its
 * device location through a polling controller, and listens on two event buses for pushed location
 * updates. Each new location for the chosen pet replaces mChoosePetLocation. That field drives the
 * pet markers, the expanding pulse circles, the bottom panel text, the battery icon and a
 * reverse-geocoded address. A slide-down grid switches pets, the navigation button resolves an
 * address before handing both positions to navigation, and release undoes the registrations,
 * controllers and cached marker icons.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.hardware.DevicesLocationUpdateEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HardwareLocationAMapFragment extends PetstarFragment {
    /**
     * Starting radius of every pulse circle, in metres as AMap circle radii are; addCircle grows
     * it by 10 per step of the pulse runnable.
     */
    private static final int CIRCLE_RADIUS = 20;
    /**
     * Passed to addCircle as allCount, which is both the step total handed to the pulse runnable
     * and the starting alpha of the fill; the alpha falls by one per step, so a pulse starts at
     * alpha 26.
     */
    private static final int ADD_CIRCLE_COUNT = 26;
    /**
     * Starting value of the retry counter that requestAddress decrements each time a
     * reverse-geocode attempt throws.
     */
    private static final int MAX_RETRY_COUNT_REQUEST_ADDRESS = 3;
    private View mFragmentView;
    private MapView mMapView;
    private AMap mAMap;

    private TextView mPetNameView;
    private View mLocationPetLayout;
    private View mLocationMeLayout;
    private View mLocationPowerLayout;
    private View mGpsLayout;

    private TextView mLocationMeTextView;
    private ImageView mLocationMeIcon;
    private TextView mLocationPetNameView;
    private ImageView mLocationPetIcon;
    private ImageView mLocationPowerIcon;
    private View mChoosePetLayout;
    private GridView mRecyclerView;

    /**
     * Marker backgrounds loaded in onSafePostCreate; their bitmaps are merged under the round
     * avatars to form the user and pet marker icons.
     */
    private BitmapDrawable mBitmapDrawableUser;
    private BitmapDrawable mBitmapDrawablePet;
    /**
     * Cached user marker icon, built once from the account avatar and reused by every later
     * addUserLocationMarket call; recycled in onSafeRelease.
     */
    private BitmapDescriptor mBitmapDescriptorUser;
    /**
     * Cached marker icon for the chosen pet; choosePet recycles and clears it, so the next
     * addPetLocationMarket downloads the new pet's avatar instead of reusing the old one.
     */
    private BitmapDescriptor mLastChooseBitmapDescriptorPet;

    /**
     * Latest location of the chosen pet, set by polling results and by both bus events; null until
     * the first result arrives, and the power, navigation and address paths do nothing while it is
     * null.
     */
    private PetLocationBean mChoosePetLocation;

    /**
     * True while the pet grid is slid in; only showPets sets it and hidePets clears it.
     */
    private boolean isPetsShow;
    private PetsRecyclerAdapter mPetsRecyclerAdapter;
    private TitleBar mTitleBar;
    private View mBackgroundView;
    private FrescoImageView mPublicPetIcon;

    /**
     * Device location request; cancelled before each new one so that only one listener at a time
     * updates the map.
     */
    private Controller mGetPetsLocationController;

    private LayoutInflater mLayoutInflater;
    private View mAddressLayout;
    private TextView mCityView;
    private TextView mAddressView;
    private TextView mTypeView;
    private List<PetBean> mAllPetList = new ArrayList<>();
    /**
     * Set true only by a tap on the me button, so that onGetClientLocation draws the user marker;
     * the startup request in onSafePostCreate clears it, so its result draws nothing.
     */
    private boolean isManualGetUserLocation;
    /**
     * True while a camera pan or zoom started here is running; marker updates posted in that time
     * are delayed by 300 before they run.
     */
    private boolean isMoveAnimation;
    private ImageView mLocationArrowIcon;
    private View mBottomLayout;
    /**
     * Whether the address panel is slid down; flipped after every arrow tap.
     */
    private boolean mHideBottomView;
    private PetBean mChoosePet;
    /**
     * Address lookup for navigation; cancelled before each new lookup.
     */
    private Controller mGetPetLocationController;
    /**
     * Small centred drop marker at the pet position, separate from the avatar marker in mPetMarker
     * that is anchored at its bottom edge.
     */
    private Marker mPetPointMarker;
    /**
     * Small centred drop marker at the user position; the me button treats the user as shown only
     * while both this and mUserMarker exist.
     */
    private Marker mUserPointMarker;
    private Marker mPetMarker;
    private Marker mUserMarker;
    /**
     * The most recently started pulse; addCircle overwrites it each time, so removeCircle reaches
     * only the newest pulse.
     */
    private LocationAddCircleRunnable mAddCircleRunnable;
    private int mRequestAddressRetryMaxCount = MAX_RETRY_COUNT_REQUEST_ADDRESS;
    /**
     * While false, initGetLocationBackgroud starts background locating for the chosen pet;
     * choosePet resets it to false for each newly chosen pet.
     */
    private boolean mIsInitLocationStart;

    public HardwareLocationAMapFragment() {
        super();
    }

    public static HardwareLocationAMapFragment newInstance() {
        return new HardwareLocationAMapFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflated with no parent, so the root view ignores any layout parameters set in the XML;
        // the passed inflater is kept for the grid items.
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_location_pet_amap, null, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // initBundle must come first, because the title bar and initView read the size of
        // mAllPetList, and initView must come before initAdapter because it assigns mRecyclerView.
        initBundle();

        initTitleBar();

        initMapView(savedInstanceState);

        initView();

        initAdapter();
    }

    /**
     * A missing or empty pet list finishes the activity. Setup continues in the meantime with an
     * empty list, and onSafePostCreate skips the pet selection.
     */
    private void initBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mAllPetList = (List<PetBean>) mBundle.getSerializable("pets");
        }
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            mAllPetList = new ArrayList<>();
            getActivity().finish();
        }

    }


    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) mFragmentView.findViewById(R.id.mapview);
        // The MapView gets the saved state here; resume, pause, save and destroy are forwarded in
        // the lifecycle methods at the end of the class.
        mMapView.onCreate(savedInstanceState);

        mAMap = mMapView.getMap();
        // The built-in my-location layer and controls are turned off; both positions are drawn as
        // custom markers instead.
        if (mAMap != null) {
            mAMap.setMapTextZIndex(2);
            mAMap.setMyLocationEnabled(false);
            mAMap.getUiSettings().setMyLocationButtonEnabled(false); // 是否显示默认的定位按钮
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setCompassEnabled(false);
            mAMap.setMyLocationType(1);
            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);

        }
    }

    private void initAdapter() {
        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // An empty list means initBundle has already finished the activity; nothing below runs,
        // including icon loading and bus registration.
        if (mAllPetList.isEmpty()) {
            return;
        }

        // Cast to BitmapDrawable because getBitmap is needed when the avatar is merged onto these
        // backgrounds.
        mBitmapDrawableUser = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_user);
        mBitmapDrawablePet = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_pet);
        // Selecting the pet also starts the first 30 000 polling request for its device location.
        choosePet(initSelectPet());
        // The flag is cleared before this startup request, so onGetClientLocation ignores its
        // result and draws no user marker.
        isManualGetUserLocation = false;
        getLocationModule().getClientLocation(true, false, false, true);

        // Registered after choosePet, so mChoosePet is set before either event handler compares
        // its id.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        EventBusUtil.getInstance().getMessageEventBus().register(this);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // Only a request started by the me button dismisses the progress dialog and draws the
        // marker.
        if (isManualGetUserLocation) {
            LogUtils.e("wlocation", "onGetClientLocation:latitude" + clientLatLng.latitude + ",longitude" + clientLatLng.longitude + ".isCache:" + isCache);
            getDialogModule().dismissDialog();
            addUserLocationMarket(clientLatLng);
        }
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        if (isManualGetUserLocation) {
            getDialogModule().dismissDialog();
            LogUtils.e("wlocation", "onGetClientLocationError");
            if (e != null) {
                // Only a failure caused by IllegalAccessException gets a toast; any other error
                // just closes the dialog.
                if (e.getException() instanceof IllegalAccessException) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
                }
            }
        }
    }

    @Override
    public void onCheckGpsDisEnable() {
        super.onCheckGpsDisEnable();
        // The GPS dialog is shown on the UI thread after a 500 ms delay; any open dialog is closed
        // first.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getDialogModule().dismissDialog();
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1170), PetStringUtil.getString(R.string.pet_text_397), PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent GPSIntent = IntentUtils.openGPS();
                        // Checks that some activity resolves the GPS settings intent before
                        // starting it, because startActivity would throw ActivityNotFoundException
                        // otherwise.
                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                            startActivity(GPSIntent);
                        } else {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), 1);
                        }
                    }
                }, null);
            }
        }, 500);
    }

    private void initView() {

        mChoosePetLayout = mFragmentView.findViewById(R.id.pets_recycler_view_layout);
        mChoosePetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                hidePets();
            }
        });
        mRecyclerView = (GridView) mFragmentView.findViewById(R.id.pets_recycler_view);
        // Grid width is 72 dp per pet, capped at the screen width; for example 3 pets give 216 dp
        // and three 72 dp columns, while 6 pets give 432 dp, which a narrower screen caps, split
        // into 4 columns.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mAllPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));
        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.width = width;
        mRecyclerView.setLayoutParams(params);
        // at most four columns; an empty list leaves the column width at zero
        int columnCount = mAllPetList.size() <= 4 ? mAllPetList.size() : 4;
        mRecyclerView.setColumnWidth(columnCount > 0 ? width / columnCount : 0);
        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // choosePet ignores a tap on the pet that is already chosen, so the grid then
                // stays open.
                PetBean chosePet = (PetBean) parent.getAdapter().getItem(position);
                if (chosePet != null) {
                    choosePet(chosePet);
                }
            }
        });

        mLocationPowerLayout = mFragmentView.findViewById(R.id.location_power_layout);
        mLocationMeLayout = mFragmentView.findViewById(R.id.location_me_layout);
        mLocationPetLayout = mFragmentView.findViewById(R.id.location_pet_layout);
        mGpsLayout = mFragmentView.findViewById(R.id.gps_layout);
        mLocationPetNameView = (TextView) mFragmentView.findViewById(R.id.location_pet_name);
        mLocationMeTextView = (TextView) mFragmentView.findViewById(R.id.location_me_text);
        mLocationMeIcon = (ImageView) mFragmentView.findViewById(R.id.location_me_icon);
        mLocationPetIcon = (ImageView) mFragmentView.findViewById(R.id.location_pet_icon);
        mLocationPowerIcon = (ImageView) mFragmentView.findViewById(R.id.location_power_icon);
        mLocationArrowIcon = (ImageView) mFragmentView.findViewById(R.id.arrow);
        View mArrowLayout = mFragmentView.findViewById(R.id.arrow_layout);
        mBottomLayout = mFragmentView.findViewById(R.id.bottom_layout);
        mAddressLayout = mFragmentView.findViewById(R.id.address_layout);
        mPetNameView = (TextView) mFragmentView.findViewById(R.id.pet_name);
        mCityView = (TextView) mFragmentView.findViewById(R.id.city);
        mAddressView = (TextView) mFragmentView.findViewById(R.id.address);
        mTypeView = (TextView) mFragmentView.findViewById(R.id.type);

        mLocationMeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Works as a toggle: when both user markers exist they are removed and the button
                // dimmed. If either is missing, such as while the avatar is still downloading, the
                // location is requested again.
                if (mUserMarker != null && mUserPointMarker != null) {
                    mUserPointMarker.remove();
                    mUserPointMarker = null;
                    mUserMarker.remove();
                    mUserMarker = null;
                    setMeLayoutView(false);
                } else {
                    setMeLayoutView(true);
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_639), false);
                    // Set before the request so that the callback draws the marker.
                    isManualGetUserLocation = true;
                    getLocationModule().getClientLocation(true, false, false, false);
                }
            }
        });
        mLocationPetLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The one-argument overload decides between a full polling request and a single
                // quick request.
                getPetLocation(mChoosePet);
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_LOCATION_REFLUS);
            }
        });
        mLocationPowerLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPowerDialog();
            }
        });
        mGpsLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Resolves the pet's address and then starts navigation from the user's last known
                // position.
                requestPetAddress();
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_LOCATION_NAVIGATION);
            }
        });


        mArrowLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mHideBottomView) {
                    showBottomview();
                } else {
                    hideBottomview();
                }
                // Flipped after the animation call, so mHideBottomView always holds the state just
                // animated to.
                mHideBottomView = !mHideBottomView;
            }
        });
    }

    /**
     * Switches the me button between highlighted and normal text colour and icon.
     */
    private void setMeLayoutView(boolean isLight) {
        if (isLight) {
            mLocationMeTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
            mLocationMeIcon.setBackgroundResource(R.drawable.location_me_button_pressed);
        } else {
            mLocationMeTextView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mLocationMeIcon.setBackgroundResource(R.drawable.location_me_button);
        }
    }

    /**
     * Highlighted while a pet location request shows its progress dialog; the dialog's dismiss
     * listener switches it back.
     */
    private void setPetLayoutView(boolean isLight) {
        if (isLight) {
            mLocationPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5788ff));
            mLocationPetIcon.setBackgroundResource(R.drawable.location_pet_button_pressed);
        } else {
            mLocationPetNameView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mLocationPetIcon.setBackgroundResource(R.drawable.location_pet_button);
        }
    }

    private void showPowerDialog() {
        // No dialog at all without a location; at 20 or less the level is formatted into the
        // message, so 15 shows the low-battery text with 15 in it, while 21 shows the general
        // text.
        if (mChoosePetLocation != null) {
            if (mChoosePetLocation.electricity <= 20) {
                getDialogModule().showOneButtonDialog(
                        String.format(PetStringUtil.getString(R.string.pet_text_1533), mChoosePetLocation.electricity),
                        PetStringUtil.getString(R.string.pet_text_508), null);
            } else {
                getDialogModule().showOneButtonDialog(
                        PetStringUtil.getString(R.string.pet_text_1535),
                        PetStringUtil.getString(R.string.pet_text_508), null);
            }
        }
    }

    /**
     * Looks up the pet id last saved for this account; -1 means none was saved, and a saved id
     * that is no longer in the list also falls back to the first pet. The list must not be empty,
     * or get(0) throws; onSafePostCreate checks this before calling.
     */
    private PetBean initSelectPet() {
        PetBean petBean = null;
        long petId = HardwarePreferencesStore.getLastChoiceLocationPet(getLoginAccount());
        if (petId != -1) {
            for (PetBean c : mAllPetList) {
                if (c.id == petId) {
                    petBean = c;
                    break;
                }
            }
            if (petBean == null) {
                petBean = mAllPetList.get(0);
            }
        } else {
            petBean = mAllPetList.get(0);
        }
        return petBean;
    }

    private void choosePet(PetBean chosePet) {
        // Null and the already chosen pet are ignored, so taps and startup never restart polling
        // for the same pet.
        if (chosePet != null && (mChoosePet == null || chosePet.id != mChoosePet.id)) {
            mChoosePet = chosePet;
            refreshDefaultPetIcon(mChoosePet);
            hidePets();
            // The choice is stored per account, so initSelectPet restores it on the next visit.
            HardwarePreferencesStore.saveLastChoiceLocationPet(getLoginAccount(), mChoosePet.id);
            if (mPetMarker != null) {
                mPetMarker.remove();
            }
            // The cached icon belongs to the previous pet's avatar, so it is recycled and cleared
            // to force a new download.
            if (mLastChooseBitmapDescriptorPet != null) {
                mLastChooseBitmapDescriptorPet.recycle();
                mLastChooseBitmapDescriptorPet = null;
            }
            // Cleared so that the request below starts background locating for the new pet id.
            mIsInitLocationStart = false;
            // Polling request with waitTime 30 000 and intervalTime 3 000; the callbacks treat any
            // non-zero waitTime as polling.
            getPetLocation(mChoosePet, System.currentTimeMillis(), 30 * 1000, 3 * 1000);
        }
    }

    private void requestPetAddress() {
        if (mChoosePetLocation == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1380));
            return;
        }
        // Cancels a lookup still running, so only the latest tap can start navigation.
        cancelController(mGetPetLocationController);
        mGetPetLocationController = BusinessControllers.getInstance().getAddress(getLoginAccount(),
                mChoosePetLocation.getLat(), mChoosePetLocation.getLng(), new Listener<String>() {
                    @Override
                    public void onNext(Controller controller, String result) {
                        // The resolved address is stored into the location bean before that bean
                        // is passed to navigation.
                        mChoosePetLocation.address = result;
                        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                        // Navigation needs the user's last stored position; without one a toast is
                        // shown instead.
                        if (clientLocation != null) {
                            NavigationUtils.navigation(getActivity(), clientLocation, mChoosePetLocation);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1465));
                    }
                });
    }

    /**
     * Stops background locating for the device and returns false, so the press is not reported as
     * handled.
     */
    public boolean onBackPressed() {
        HardwareManager.getInstance().stopLocation();
        return false;
    }


    private void initTitleBar() {
        mTitleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                HardwareManager.getInstance().stopLocation();
                getActivity().finish();
            }
        });

        mBackgroundView = mFragmentView.findViewById(R.id.background_layout);
        mBackgroundView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                hidePets();
            }
        });

        mPublicPetIcon = (FrescoImageView) mFragmentView.findViewById(R.id.public_pet_icon);
        // With a single pet the choice indicator is hidden and the avatar gets no click listener,
        // so the grid can never open.
        if (mAllPetList.size() == 1) {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);
            mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    switchPetsListShown();
                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_LOCATION_CHOOSE_PET);
                }
            });
        }
    }

    private void switchPetsListShown() {
        if (!isPetsShow()) {
            showPets();
        } else {
            hidePets();
        }
    }

    /**
     * Replaces the title text with the chosen pet's avatar and removes the title bar's click
     * listener.
     */
    public void refreshDefaultPetIcon(PetBean choosePet) {
        if (choosePet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mPublicPetIcon.setImageURI(choosePet.getBigIconUri());
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    private boolean isPetsShow() {
        return isPetsShow;
    }


    private void showPets() {
        isPetsShow = true;
        // The three action buttons are disabled while the grid covers the map and re-enabled in
        // hidePets.
        mLocationMeLayout.setEnabled(false);
        mLocationPetLayout.setEnabled(false);
        mGpsLayout.setEnabled(false);
        // Slides the grid down to 421 dp or 396 dp, depending on Helper.isFullScreen; with no
        // duration set, the animator's default is used.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY",
                ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421 : 396));
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the slide starts, since hidePets leaves it GONE.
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
        // Redraws the items so that the current pet is highlighted.
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Also runs from choosePet at startup, when the grid has never been shown; it slides the grid
     * up to -421 dp and sets it GONE when the slide ends.
     */
    private void hidePets() {
        mTitleBar.setTitleViewIsGone();
        mPublicPetIcon.setVisibility(View.VISIBLE);
        mLocationMeLayout.setEnabled(true);
        mLocationPetLayout.setEnabled(true);
        mGpsLayout.setEnabled(true);
        isPetsShow = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", -ScreenUtils.dp2px(getContext(), 421));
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

    private void getPetLocation(PetBean petBean) {
        // Polls again when there is no location yet or the last one has status 2; otherwise a
        // single request with zero wait and interval is made for the given pet.
        if (mChoosePetLocation == null || mChoosePetLocation.status == 2) {
            getPetLocation(mChoosePet, System.currentTimeMillis(), 30 * 1000, 3 * 1000);
        } else {
            getPetLocation(petBean, System.currentTimeMillis(), 0, 0);
        }
    }

    /**
     * Runs one device location request for a single pet, whose results arrive through the listener
     * below. A zero waitTime means a single quick refresh; otherwise the controller keeps
     * answering until it completes. The progress dialog's dismiss listener holds the final
     * cleanup.
     */
    private void getPetLocation(PetBean petBean, final long startTime, final long waitTime, final long intervalTime) {
        if (petBean == null) {
            return;
        }

        // Starts background locating for the chosen pet before the request, unless
        // mIsInitLocationStart says it is already started.
        initGetLocationBackgroud();

        List<Long> petIds = new ArrayList<>();
        petIds.add(petBean.id);

        cancelController(mGetPetsLocationController);
        mGetPetsLocationController = HardwareController.getInstance().getDeviceLocation(getLoginAccount(), 1, petIds, startTime, waitTime, intervalTime, 1, new Listener<PetLocationListBean>() {
            @Override
            public void onStart(Controller controller) {
                setPetLayoutView(true);
                // The dismiss listener runs however the dialog closes. It un-highlights the pet
                // button, shows the refresh toast only for a single request, updates the battery
                // icon, and finishes the activity if still no location has arrived.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1543), false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setPetLayoutView(false);
                        if (waitTime == 0) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.beibei_location_refresh_toast));
                        }
                        setPowerIcon(waitTime == 0 ? true : false);
                        if (mChoosePetLocation == null) {
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, PetLocationListBean result) {
                if (getActivity() != null) {
                    // A result may say not to refresh the UI; then only the dialog logic below
                    // runs.
                    if (result.getIsRefreshUI()) {
                        if (result.petLocations != null && !result.petLocations.isEmpty()) {
                            mChoosePetLocation = result.petLocations.get(0);
                            addPetLocationMarket(true);
                            setBottomView();
                        } else {
                            if (mPetMarker != null) {
                                mPetMarker.remove();
                            }
                            ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                            addUserLocationMarket(clientLatLng);
                        }
                    }
                    // A single request closes the dialog on its first result. Polling closes it
                    // when callNextTime is 0 or at least 3 000 past startTime; with startTime 1
                    // 000 000, callNextTime 1 002 000 keeps it open and 1 003 500 closes it.
                    if (waitTime == 0) {
                        getDialogModule().dismissDialog();
                    } else {
                        if (result.callNextTime == 0 || result.callNextTime - startTime >= 3 * 1000) {
                            getDialogModule().dismissDialog();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null) {
                    setPowerIcon(waitTime == 0);
                    // Only polling gives a final toast. With new data, background locating is
                    // stopped and the success text is shown; otherwise the second text is shown.
                    if (waitTime != 0) {
                        if (mChoosePetLocation != null && mChoosePetLocation.isNewdata()) {
                            HardwareManager.getInstance().stopLocation();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1544));
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1545));
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                    // On failure the panel keeps the pet name, hides the type line and shows
                    // placeholder address text.
                    mPetNameView.setText(mChoosePet.name + PetStringUtil.getString(R.string.pet_text_1531));
                    mTypeView.setVisibility(View.INVISIBLE);
                    setAddressView(null);
                    // Falls back to the user's last stored position when either pet marker is
                    // missing.
                    if (mPetMarker == null || mPetPointMarker == null) {
                        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                        addUserLocationMarket(clientLatLng);
                    }
                    getDialogModule().dismissDialog();
                }
            }
        });
    }

    private void initGetLocationBackgroud() {
        // Uses mChoosePet rather than the requested pet, so background locating always follows the
        // current choice.
        if (!mIsInitLocationStart) {
            HardwareManager.getInstance().startLocation(getContext(), mChoosePet.id);
        }
    }

    private void setBottomView() {
        if (mChoosePetLocation != null) {
            mPetNameView.setText(mChoosePet.name + PetStringUtil.getString(R.string.pet_text_1531));
            // The time, type and accuracy line is hidden when any of them is empty or zero;
            // otherwise its parts are joined in that order with two format strings.
            if (mChoosePetLocation.lastLocationTime == 0 || TextUtils.isEmpty(mChoosePetLocation.getType()) || mChoosePetLocation.accuracy == 0) {
                mTypeView.setVisibility(View.INVISIBLE);
            } else {
                mTypeView.setVisibility(View.VISIBLE);
                mTypeView.setText(PetTimeUtils.timeFormat(mChoosePetLocation.lastLocationTime) + PetStringUtil.getString(R.string.pet_text_1532) + mChoosePetLocation.getType() + String.format(PetStringUtil.getString(R.string.pet_text_1536), mChoosePetLocation.accuracy));
            }

        }
    }

    /**
     * Battery bands of 20 each: 20 or less is icon 1, 21 to 40 icon 2, up to icon 5 at 81 to 100,
     * so 55 shows icon 3; a value above 100 keeps the previous icon. Without new data the layout
     * is hidden only when isRefresh is false, as after polling.
     */
    private void setPowerIcon(boolean isRefresh) {
        if (mChoosePetLocation != null) {
            if (mChoosePetLocation.isNewdata()) {
                mLocationPowerLayout.setVisibility(View.VISIBLE);
                if (mChoosePetLocation.electricity <= 20) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon1);
                } else if (mChoosePetLocation.electricity <= 40) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon2);
                } else if (mChoosePetLocation.electricity <= 60) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon3);
                } else if (mChoosePetLocation.electricity <= 80) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon4);
                } else if (mChoosePetLocation.electricity <= 100) {
                    mLocationPowerIcon.setImageResource(R.drawable.location_power_icon5);
                }
            } else {
                if (!isRefresh) {
                    mLocationPowerLayout.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Called from the background geocode task, so the text is set on the UI thread. A null address
     * shows the placeholder text for both lines.
     */
    private void setAddressView(final RegeocodeAddress regeocodeAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String city = PetStringUtil.getString(R.string.pet_text_632);
                String address = PetStringUtil.getString(R.string.pet_text_632);

                if (regeocodeAddress != null) {
                    if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
                        city = regeocodeAddress.getCity();
                        // The district is appended directly to the city, and this combined text is
                        // what gets stripped from the formatted address.
                        if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
                            city += regeocodeAddress.getDistrict();
                        }
                    }

                    if (!TextUtils.isEmpty(regeocodeAddress.getFormatAddress())) {
                        // The street part is whatever follows the city text; for a formatted
                        // address "CDRoad 5" with city "C" and district "D", the index is 0 and
                        // the result is "Road 5". When the city text is not found, the full
                        // formatted address is used.
                        int index = regeocodeAddress.getFormatAddress().indexOf(city);
                        if (index != -1) {
                            address = regeocodeAddress.getFormatAddress().substring(index + city.length(), regeocodeAddress.getFormatAddress().length());
                        } else {
                            address = regeocodeAddress.getFormatAddress();
                        }
                    }
                }
                LogUtils.e("wrh", "city:" + city + ",address:" + address);
                mCityView.setText(city);
                mAddressView.setText(address);

            }
        });
    }

    /**
     * Runs the reverse geocode on AsyncExecutor, because GeocodeSearch.getFromLocation blocks
     * until it has an answer. Each failure queues a new task and decrements the counter until it
     * is 0; from the initial 3 that makes up to 4 attempts before the placeholder is shown. The
     * counter is a field, so all lookups share it.
     */
    private void requestAddress() {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mChoosePetLocation != null) {
                    LatLng latLng = new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng());
                    final LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
                    LogUtils.e("wrh", "latitude:" + latLng.latitude + ",longitude:" + latLng.longitude);
                    GeocodeSearch geocoderSearch = new GeocodeSearch(getContext());
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1f, "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    try {
                        RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                        setAddressView(regeocodeAddress);
                    } catch (Exception e) {
                        if (mRequestAddressRetryMaxCount == 0) {
                            setAddressView(null);
                        } else {
                            mRequestAddressRetryMaxCount--;
                            requestAddress();
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws the pet on the map and then asks for its address. The work is posted 300 later while
     * a camera animation runs. The pulse restarts at the new spot, the drop marker is replaced,
     * and the avatar marker uses the cached icon or a freshly downloaded one.
     */
    private void addPetLocationMarket(final boolean isNeedAnim) {
        LogUtils.e("wrh", "addPetLocationMarket Anim:" + isNeedAnim);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mChoosePetLocation != null) {
                    // The old pulse is stopped before a new one starts, so pulses from earlier
                    // positions do not keep growing.
                    removeCircle();
                    addCircle(ADD_CIRCLE_COUNT);

                    if (mPetPointMarker != null) {
                        mPetPointMarker.remove();
                    }

                    MarkerOptions pointOptions = new MarkerOptions();
                    pointOptions.position(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                    pointOptions.anchor(0.5f, 0.5f);// 设置相对于ICON的坐标
                    pointOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_pet_drop));
                    mPetPointMarker = mAMap.addMarker(pointOptions);

                    final MarkerOptions mLocationMarkerOptions = new MarkerOptions();
                    mLocationMarkerOptions.position(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                    mLocationMarkerOptions.anchor(0.5f, 1f);// 设置相对于ICON的坐标

                    // Without a cached icon, the marker is added only after the avatar download
                    // finishes, so mPetMarker can stay empty for a while.
                    if (mLastChooseBitmapDescriptorPet == null) {
                        PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(),
                                mChoosePet.getSmallIconUri().toString(),
                                new Listener<Bitmap>() {
                                    @Override
                                    public void onNext(Controller controller, Bitmap result) {
                                        // Merges the round avatar onto the pet marker background;
                                        // when that merge returns null, the plain avatar is used.
                                        Bitmap petBitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawablePet.getBitmap(), 3);
                                        if (petBitmap != null) {
                                            mLastChooseBitmapDescriptorPet = BitmapDescriptorFactory.fromBitmap(petBitmap);
                                        } else {
                                            mLastChooseBitmapDescriptorPet = BitmapDescriptorFactory.fromBitmap(result);
                                        }
                                        mLocationMarkerOptions.icon(mLastChooseBitmapDescriptorPet);
                                        if (mPetMarker != null) {
                                            mPetMarker.remove();
                                        }
                                        mPetMarker = mAMap.addMarker(mLocationMarkerOptions);

                                        // When animated, the camera pans over 300 and then zooms
                                        // to 15. The address is requested when the zoom finishes
                                        // or is cancelled.
                                        if (isNeedAnim) {
                                            isMoveAnimation = true;
                                            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng())), 300, new AMap.CancelableCallback() {
                                                @Override
                                                public void onFinish() {
                                                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(15), new AMap.CancelableCallback() {
                                                        @Override
                                                        public void onFinish() {
                                                            isMoveAnimation = false;
                                                            requestAddress();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            LogUtils.e("wrh", "anim onCancel");

                                                            isMoveAnimation = false;
                                                            requestAddress();
                                                        }
                                                    });
                                                }

                                                // A cancelled pan ends the chain here, so no address
                                                // is requested and the panel keeps its old text.
                                                @Override
                                                public void onCancel() {
                                                    isMoveAnimation = false;
                                                }
                                            });
                                        } else {
                                            requestAddress();
                                        }
                                    }
                                });
                    } else {
                        // Same sequence as the download branch, using the cached icon at once.
                        if (mPetMarker != null) {
                            mPetMarker.remove();
                        }
                        mLocationMarkerOptions.icon(mLastChooseBitmapDescriptorPet);
                        mPetMarker = mAMap.addMarker(mLocationMarkerOptions);
                        if (isNeedAnim) {
                            isMoveAnimation = true;
                            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng())), 300, new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(15), new AMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            isMoveAnimation = false;
                                            requestAddress();
                                        }

                                        @Override
                                        public void onCancel() {
                                            isMoveAnimation = false;
                                            LogUtils.e("wrh", "anim onCancel");
                                            requestAddress();
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {
                                    isMoveAnimation = false;
                                }
                            });
                        } else {
                            requestAddress();
                        }
                    }


                }
            }
        }, isMoveAnimation ? 300 : 0);
    }

    /**
     * Stops only the newest pulse held in mAddCircleRunnable; each older pulse still runs until
     * its own onComplete removes its circle.
     */
    private void removeCircle() {
        if (mAddCircleRunnable != null) {
            mAddCircleRunnable.remodeCircle();
        }
    }

    /**
     * Starts one pulse: a circle at the pet position with radius 20 and fill alpha allCount,
     * animated by LocationAddCircleRunnable on AsyncExecutor. Its callbacks post every map change
     * to the UI thread, since Circle must be changed there.
     */
    private void addCircle(final int allCount) {
        final Circle addCircle = mAMap.addCircle(new CircleOptions().
                center(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng())).
                radius(CIRCLE_RADIUS).strokeWidth(0f).
                fillColor(Color.argb(allCount, 0, 74, 255)));
        mAddCircleRunnable = new LocationAddCircleRunnable(addCircle, allCount);
        mAddCircleRunnable.setOnAddCircleCallback(new LocationAddCircleRunnable.OnAddCircleCallback() {
            @Override
            public void onStart(final Circle circle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        circle.setRadius(CIRCLE_RADIUS);
                        // The centre is read again from mChoosePetLocation at each step, so a
                        // running pulse follows a newer location.
                        circle.setCenter(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                    }
                });
            }

            @Override
            public void onNext(final Circle circle, final int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Step count grows the radius by 10 and lowers the alpha by 1; with
                        // allCount 26, step 5 gives radius 70 and alpha 21.
                        circle.setRadius(count * 10 + CIRCLE_RADIUS);
                        circle.setFillColor(Color.argb(allCount - count, 0, 74, 255));
                        circle.setCenter(new LatLng(mChoosePetLocation.getLat(), mChoosePetLocation.getLng()));
                        // When 8 alpha remains, step 18 of 26 at radius 200, the next pulse
                        // starts, so pulses overlap without a gap.
                        if (allCount - count == 8) {
                            addCircle(ADD_CIRCLE_COUNT);
                        }
                    }
                });

            }

            @Override
            public void onComplete(final Circle circle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pulse removes its own circle when it ends.
                        circle.remove();
                    }
                });
            }
        });
        AsyncExecutor.getInstance().execute(mAddCircleRunnable);
    }


    /**
     * Draws the user at the given position, which must not be null, using the same two-marker
     * scheme as the pet. The avatar icon is downloaded once and then cached. The camera always
     * pans over 300 and zooms to 15; no address is requested for the user.
     */
    private void addUserLocationMarket(final ClientLatLng clientLatLng) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUserPointMarker != null) {
                    mUserPointMarker.remove();
                }

                MarkerOptions pointOptions = new MarkerOptions();
                pointOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
                pointOptions.anchor(0.5f, 0.5f);// 设置相对于ICON的坐标
                pointOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker_user_drop));
                mUserPointMarker = mAMap.addMarker(pointOptions);


                final MarkerOptions mLocationMarkerOptions = new MarkerOptions();
                mLocationMarkerOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
                mLocationMarkerOptions.anchor(0.5f, 1f);// 设置相对于ICON的坐标
                // Until the download returns, only the drop marker is on the map, and the me
                // button still counts the user as not shown.
                if (mBitmapDescriptorUser == null) {
                    PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(),
                            getLoginAccount().getSmallIconUri().toString(),
                            new Listener<Bitmap>() {
                                @Override
                                public void onNext(Controller controller, Bitmap result) {
                                    // Merges the account avatar onto the user marker background,
                                    // falling back to the plain avatar when that merge returns
                                    // null.
                                    Bitmap userBitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawableUser.getBitmap(), 3);
                                    if (userBitmap != null) {
                                        mBitmapDescriptorUser = BitmapDescriptorFactory.fromBitmap(userBitmap);
                                    } else {
                                        mBitmapDescriptorUser = BitmapDescriptorFactory.fromBitmap(result);
                                    }
                                    mLocationMarkerOptions.icon(mBitmapDescriptorUser);
                                    if (mUserMarker != null) {
                                        mUserMarker.remove();
                                    }
                                    mUserMarker = mAMap.addMarker(mLocationMarkerOptions);
                                    isMoveAnimation = true;
                                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(clientLatLng.latitude, clientLatLng.longitude)), 300, new AMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            mAMap.animateCamera(CameraUpdateFactory.zoomTo(15), new AMap.CancelableCallback() {
                                                @Override
                                                public void onFinish() {
                                                    isMoveAnimation = false;
                                                }

                                                @Override
                                                public void onCancel() {
                                                    isMoveAnimation = false;
                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {
                                            isMoveAnimation = false;
                                        }
                                    });
                                }
                            });
                } else {
                    // With a cached icon, the avatar marker is replaced at once.
                    mLocationMarkerOptions.icon(mBitmapDescriptorUser);
                    if (mUserMarker != null) {
                        mUserMarker.remove();
                    }
                    mUserMarker = mAMap.addMarker(mLocationMarkerOptions);
                    isMoveAnimation = true;
                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(clientLatLng.latitude, clientLatLng.longitude)), 300, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mAMap.animateCamera(CameraUpdateFactory.zoomTo(15), new AMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    isMoveAnimation = false;
                                }

                                @Override
                                public void onCancel() {
                                    isMoveAnimation = false;
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            isMoveAnimation = false;
                        }
                    });
                }
            }
        }, isMoveAnimation ? 300 : 0);
    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the newest pulse, recycles both cached marker icons, cancels both requests and
        // stops background locating before leaving both buses.
        removeCircle();
        if (mLastChooseBitmapDescriptorPet != null) {
            mLastChooseBitmapDescriptorPet.recycle();
        }
        if (mBitmapDescriptorUser != null) {
            mBitmapDescriptorUser.recycle();
        }
        cancelController(mGetPetLocationController);
        cancelController(mGetPetsLocationController);
        HardwareManager.getInstance().stopLocation();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
    }

    /**
     * Used for pushed updates; there is no camera animation, and the battery icon is updated with
     * isRefresh true, so the layout is never hidden here.
     */
    private void updatePetLocation(boolean isNeedAnim) {
        addPetLocationMarket(isNeedAnim);
        setBottomView();
        setPowerIcon(true);
    }

    /**
     * Only the first entry of a pushed list is checked, and only when its pet id matches the
     * chosen pet; new data also stops background locating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevicesLocationUpdateEvent event) {
        if (event != null && event.petLocationListBean != null && !event.petLocationListBean.petLocations.isEmpty()) {
            if (mChoosePet.id == event.petLocationListBean.petLocations.get(0).petId) {
                mChoosePetLocation = event.petLocationListBean.petLocations.get(0);
                if (mChoosePetLocation != null && mChoosePetLocation.isNewdata()) {
                    HardwareManager.getInstance().stopLocation();
                }
                updatePetLocation(false);
            }
        }
    }

    /**
     * Same rule for a single location pushed over the socket: it must match the chosen pet, and
     * new data stops background locating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SocketLocationUpdateEvent event) {
        if (event != null && event.petLocationBean != null) {
            if (mChoosePet.id == event.petLocationBean.petId) {
                mChoosePetLocation = event.petLocationBean;
                if (mChoosePetLocation.isNewdata()) {
                    HardwareManager.getInstance().stopLocation();
                }
                updatePetLocation(false);
            }
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The MapView must get the host lifecycle calls, which this and the next three methods
        // forward.
        mMapView.onResume();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        mMapView.onDestroy();
    }


    /**
     * Holds the three views of a grid item, so that recycled items skip the findViewById lookups.
     */
    private class PetViewHolder {
        public FrescoImageView icon;
        public TextView name;
        public ImageView selectView;

        public PetViewHolder(View view) {
            this.icon = (FrescoImageView) view.findViewById(R.id.icon);
            this.name = (TextView) view.findViewById(R.id.name);
            this.selectView = (ImageView) view.findViewById(R.id.pet_select);
        }

    }

    /**
     * Lists mAllPetList in the pet grid, using each position as the item id. The chosen pet gets a
     * border drawable and a visible check mark; every other pet is reset, because views are
     * recycled.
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
            PetViewHolder viewHolder;
            if (convertView == null) {
                // A new item view is inflated with the parent for layout parameters; its holder is
                // stored in the tag for reuse.
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                viewHolder = new PetViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PetViewHolder) convertView.getTag();
            }
            PetBean pet = mAllPetList.get(position);
            viewHolder.icon.setImageURI(pet.getBigIconUri());
            if (mChoosePet != null && mChoosePet.id == pet.id) {
                viewHolder.icon.setDraweeHierarchy(R.drawable.cc507daf, RoundingParams.asCircle());
                viewHolder.selectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                viewHolder.selectView.setVisibility(View.GONE);
            }
            viewHolder.name.setText(pet.name);
            return convertView;
        }
    }

    private void showBottomview() {
        // Rotates the arrow back and slides the bottom panel up from the measured height of the
        // address layout to 0, both over 150.
        ObjectAnimator.ofFloat(mLocationArrowIcon, "rotation", 180, 0).setDuration(150).start();
        ObjectAnimator.ofFloat(mBottomLayout, "translationY", mAddressLayout.getMeasuredHeight(), 0).setDuration(150).start();
    }

    private void hideBottomview() {
        // Reverse of showBottomview; the panel moves down by the address layout's measured height,
        // so only that part leaves the screen.
        ObjectAnimator.ofFloat(mLocationArrowIcon, "rotation", 0, 180).setDuration(150).start();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, mAddressLayout.getMeasuredHeight()).setDuration(150);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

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
    }
}
