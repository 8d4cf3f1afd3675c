/*
 * Shows a chosen pet's recorded path for one day on an AMap map and lets the user replay it,
 * switch pets and pick another day. Setup in onSafeViewCreated reads the pet list from the
 * arguments, wires up the title bar, map, pet picker and date strip, then selects a starting pet.
 * Selecting a pet or a day calls getPetLocationList, which clears the map overlays, fills
 * mTrackList and draws the pet marker, start and end markers and polyline from it. Replay runs a
 * TrackRunnable on a background executor; it reads mPetMarker and mPolyline through its callback
 * and reports start, pause and stop, which are posted to the UI thread to swap the play button.
 * Map lifecycle calls are forwarded to the MapView, and release cancels both pending controllers.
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
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.facebook.drawee.generic.RoundingParams;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.TrackLocationBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.statistics.HardwareStatistics;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.hardware.beibei.manager.TrackRunnable;
import callara.client.android.petstar.ui.hardware.beibei.view.DateSwitchViewPager;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;

public class HardwareTrackAMapFragment extends PetstarFragment {

    private View mFragmentView;
    /**
     * Kept from onSafeCreateView so that PetsRecyclerAdapter can inflate row views later.
     */
    private LayoutInflater mLayoutInflater;
    private TitleBar mTitleBar;
    private MapView mMapView;
    private View mTrackLayout;
    private DateSwitchViewPager mDateSwitchViewPager;
    private FrescoImageView mPublicPetIcon;
    private View mChoosePetLayout;
    private View mBackgroundView;
    private ImageView mTrackIcon;
    private TextView mTrackText;

    public static HardwareTrackAMapFragment newInstance() {
        return new HardwareTrackAMapFragment();
    }

    /**
     * Pets passed in the "pets" argument and replaced by initBundle; an empty list is put in its
     * place when the argument is missing or empty, so later code can call size() without a null
     * check.
     */
    private List<PetBean> mAllPetList = new ArrayList<>();

    /**
     * True while the pet picker is shown; set by showPets and hidePets and read by
     * switchPetsListShown.
     */
    private boolean isPetsShow;

    /**
     * Pet whose track is shown; null until selectPet accepts a first pet, and compared by id so
     * the same pet is not reloaded.
     */
    private PetBean mChoosePet;

    private AMap mAMap;
    private Marker mPetMarker;
    private Polyline mPolyline;
    private Marker mMarkerStart;
    private Marker mMarkerEnd;
    /**
     * Blue marker background placed under the pet's round avatar in setPetMarker; it is loaded in
     * onSafeViewCreated before the first pet is selected.
     */
    private BitmapDrawable mBitmapDrawableBlue;

    private PetsRecyclerAdapter mPetsRecyclerAdapter;

    /**
     * Replay worker, created lazily by track() and dropped by stopDraw(), so after a stop the next
     * play starts a new runnable.
     */
    private TrackRunnable mTrackRunnable;
    /**
     * Pending date-strip history request, cancelled before each new one in loadDateTrackData and
     * again on release.
     */
    private Controller mLastController;
    /**
     * Day whose track is loaded. It starts as the raw current time; pet switches and calendar
     * results set it through TimeUtils.getDayMills, while date-strip picks store the value the
     * strip reports.
     */
    private long mSelectTime = System.currentTimeMillis();

    /**
     * Points of the loaded day in the order the server returned them; index 0 is the start and the
     * last element is the end, and the list is only replaced in the success callback of
     * getPetLocationList.
     */
    private final List<TrackLocationBean> mTrackList = new ArrayList<>();

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Inflated without a parent and not attached; the fragment attaches the returned view
        // itself.
        mFragmentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_track_amap, null, false);
        return mFragmentView;
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        // The order matters: initBundle fills mAllPetList, which initTitleBar and initView use for
        // sizing; the map, the views and mBitmapDrawableBlue must all exist before selectPet,
        // because it hides the picker, draws markers and uses the blue background.
        initBundle();

        initTitleBar();

        initMapView(savedInstanceState);

        initView();

        mBitmapDrawableBlue = (BitmapDrawable) ContextCompat.getDrawable(BaseApplication.app, R.drawable.location_marker_bg_blue);

        selectPet(initSelectPet());

    }

    private void initBundle() {
        Bundle mBundle = getArguments();

        if (mBundle != null) {
            // Unchecked cast of the serialized list; a missing key leaves null, which the check
            // below replaces.
            mAllPetList = (List<PetBean>) mBundle.getSerializable("pets");
        }

        // An empty or missing pet list closes the activity, but this method still returns. The
        // later setup code still runs on an empty list, and initSelectPet then returns null.
        if (mAllPetList == null || mAllPetList.isEmpty()) {
            mAllPetList = new ArrayList<>();
            getActivity().finish();
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) mFragmentView.findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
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

        // With a single pet the indicator is hidden and the avatar gets no click listener, so the
        // picker cannot be opened.
        if (mAllPetList.size() == 1) {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.INVISIBLE);
        } else {
            mFragmentView.findViewById(R.id.choice_pet_point).setVisibility(View.VISIBLE);

            mPublicPetIcon.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    switchPetsListShown();
                }
            });
        }

        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_377));
        // Opens the calendar for the chosen pet at mSelectTime; the picked day comes back through
        // onActivityResult with HardwareTrackActivity.REQUEST_CALENDAR.
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                PetCalendarActivity.launchForTrack(getActivity(), mChoosePet.id, mSelectTime, HardwareTrackActivity.REQUEST_CALENDAR);
                HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_TRACK_DATE);
            }
        });
    }

    private void initMapView(Bundle savedInstanceState) {
        mMapView = (MapView) mFragmentView.findViewById(R.id.mapview);
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();

        // Map settings are applied only when the MapView returns a map.
        if (mAMap != null) {
            mAMap.setMapTextZIndex(2);
            mAMap.setMyLocationEnabled(false);
            mAMap.getUiSettings().setMyLocationButtonEnabled(false);
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.getUiSettings().setCompassEnabled(false);
            mAMap.setMyLocationType(1);
            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }

    }

    private void initView() {
        mTrackIcon = (ImageView) mFragmentView.findViewById(R.id.track_icon);
        mTrackText = (TextView) mFragmentView.findViewById(R.id.track_text);
        mChoosePetLayout = mFragmentView.findViewById(R.id.pets_recycler_view_layout);
        mChoosePetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                hidePets();
            }
        });
        mTrackLayout = mFragmentView.findViewById(R.id.track_layout);
        mTrackLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {

                // Replay needs both a polyline and a pet marker. A day with a single point gets no
                // polyline, so tapping does nothing then. The marker is created asynchronously in
                // setPetMarker, so the button also does nothing until the avatar download
                // succeeds.
                if (mPolyline != null && mPetMarker != null) {

                    // A running, unpaused replay is paused; otherwise track() is called, which
                    // resubmits the existing runnable after a pause or creates a new one after a
                    // stop.
                    if (mTrackRunnable != null && !mTrackRunnable.isStop() && !mTrackRunnable.isPause()) {
                        mTrackRunnable.pauseDraw();
                    } else {
                        track();
                    }

                    HardwareStatistics.addStatisticEvent(HardwareStatistics.HARDWARE_LOCATION_TRACK_PLAY);
                }
            }
        });
        GridView mRecyclerView = (GridView) mFragmentView.findViewById(R.id.pets_recycler_view);

        // The grid is 72 dp per pet, capped at the screen width. Example: 3 pets give 216 dp; 6
        // pets give 432 dp, or the screen width if that is narrower.
        int width = Math.min(ScreenUtils.dp2px(getContext(), mAllPetList.size() * 72), ScreenUtils.getScreenWidth(getContext()));

        ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
        params.width = width;
        mRecyclerView.setLayoutParams(params);

        // Columns are at most 4, each an equal share of the width; 6 pets on a 1080 px grid give 4
        // columns of 270 px and a second row. The size check avoids dividing by zero for an empty
        // list.
        int size = mAllPetList.size() > 4 ? 4 : mAllPetList.size();

        int width1 = 0;
        if (size > 0) {
            width1 = width / size;
        }
        mRecyclerView.setColumnWidth(width1);

        mRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PetBean bean = (PetBean) parent.getAdapter().getItem(position);

                if (bean != null) {
                    // Only a different pet resets the day to today, and this happens before
                    // selectPet because selectPet loads the track for mSelectTime. Tapping the
                    // current pet keeps the day; selectPet then ignores the tap, so the picker
                    // stays open.
                    if (mChoosePet == null || bean.id != mChoosePet.id) {
                        mSelectTime = TimeUtils.getDayMills(System.currentTimeMillis());
                        mDateSwitchViewPager.refreshSelect(mSelectTime);
                    }

                    selectPet(bean);

                    mDateSwitchViewPager.reInit();
                }
            }
        });

        mDateSwitchViewPager = (DateSwitchViewPager) mFragmentView.findViewById(R.id.date_switch);
        mDateSwitchViewPager.refreshSelect(TimeUtils.getDayMills(System.currentTimeMillis()));
        // Picking a day reloads the track, and each page the strip builds asks loadDateTrackData
        // for the days in its range.
        mDateSwitchViewPager.setOnDateSelectListener(new DateSwitchViewPager.DateListener() {

            @Override
            public void onDateSelect(long timeMills) {
                selectDate(timeMills);
            }

            @Override
            public void onViewInstantiate(final DateSwitchViewPager.SimpleCalendarPageHolder view, final long startTimeMills, final long endTimeMills) {
                loadDateTrackData(view, startTimeMills, endTimeMills);
            }
        });

        mPetsRecyclerAdapter = new PetsRecyclerAdapter();
        mRecyclerView.setAdapter(mPetsRecyclerAdapter);
    }

    @Override
    public void onGetClientLocation(final ClientLatLng clientLatLng, boolean isCache) {
        super.onGetClientLocation(clientLatLng, isCache);

        // Pans to the reported position over 300 ms, then zooms to level 18 once the pan finishes;
        // a cancelled pan skips the zoom.
        if (clientLatLng != null) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(clientLatLng.latitude, clientLatLng.longitude)), 300,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mAMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Shows the pet's avatar in the title area and hides the title text; a null pet changes
     * nothing.
     */
    public void refreshDefaultPetIcon(PetBean pet) {
        if (pet != null) {
            mPublicPetIcon.setVisibility(View.VISIBLE);
            mPublicPetIcon.setImageURI(pet.getBigIconUri());
            mTitleBar.setTitleViewIsGone();
            mTitleBar.setOnClickListener(null);
        }
    }

    private boolean isPetsShow() {
        return isPetsShow;
    }

    private void switchPetsListShown() {
        if (!isPetsShow()) {
            showPets();
        } else {
            hidePets();
        }
    }

    private void showPets() {
        isPetsShow = true;
        // Slides the picker down by 421 dp when Helper.isFullScreen() is true and by 396 dp
        // otherwise; the layout is made visible as the animation starts, so it appears already
        // moving.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mChoosePetLayout, "translationY", ScreenUtils.dp2px(getContext(), Helper.isFullScreen() ? 421 : 396));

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
        // The background view catches taps outside the picker and closes it; the adapter refresh
        // moves the highlight to the current mChoosePet.
        mBackgroundView.setVisibility(View.VISIBLE);
        mPetsRecyclerAdapter.notifyDataSetChanged();
    }

    private void hidePets() {
        mTitleBar.setTitleViewIsGone();
        mPublicPetIcon.setVisibility(View.VISIBLE);
        isPetsShow = false;

        // Always slides up by 421 dp whatever the screen mode, and the layout is hidden only when
        // the animation ends, so the slide stays visible.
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

    /**
     * Restores the last pet chosen for tracking. An unknown or missing id (-1) falls back to the
     * first pet, and an empty mAllPetList gives null.
     */
    private PetBean initSelectPet() {
        if (mAllPetList.isEmpty()) {
            return null;
        }
        long id = HardwarePreferencesStore.getLastChoiceTrackPet(getLoginAccount());

        if (id != -1) {
            for (PetBean pet : mAllPetList) {
                if (pet.id == id) {
                    return pet;
                }
            }
            return mAllPetList.get(0);
        } else {
            return mAllPetList.get(0);
        }
    }

    private void selectPet(PetBean pet) {
        // Null and the already chosen pet are ignored, so repeated taps do not reload the same
        // track. A new pet is remembered per account, and initSelectPet reads it back on the next
        // setup.
        if (pet != null
                && (mChoosePet == null || pet.id != mChoosePet.id)) {
            mChoosePet = pet;
            refreshDefaultPetIcon(mChoosePet);
            hidePets();

            HardwarePreferencesStore.saveLastChoiceTrackPet(getLoginAccount(), mChoosePet.id);

            getPetLocationList();
        }
    }

    /**
     * Pending location-list request; set in onStart and cleared on success or error, so a later
     * cancel only reaches a request still in flight.
     */
    private Controller mLastGetPetLocationController;

    private void getPetLocationList() {
        // An older request is cancelled first, so a slow answer for a previous pet or day cannot
        // overwrite the newer one.
        cancelController(mLastGetPetLocationController);
        HardwareController.getInstance().getPetLocationList(getLoginAccount(), mChoosePet.id, mSelectTime, new Listener<LocationsBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastGetPetLocationController = controller;
                // Dismissing the progress dialog, for example with back, cancels this request.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_1207), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastGetPetLocationController);
                    }
                });
                // Stops any replay and removes every overlay before loading, so setPetMarker and
                // setPolyline take their create branches for the new data instead of moving stale
                // objects.
                stopDraw();

                if (mPetMarker != null) {
                    mPetMarker.remove();
                    mPetMarker = null;
                }

                if (mPolyline != null) {
                    mPolyline.remove();
                    mPolyline = null;
                }

                if (mMarkerStart != null) {
                    mMarkerStart.remove();
                    mMarkerStart = null;
                }

                if (mMarkerEnd != null) {
                    mMarkerEnd.remove();
                    mMarkerEnd = null;
                }
            }

            @Override
            public void onNext(Controller controller, LocationsBean result) {
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();

                mTrackList.clear();
                // The list is replaced, not appended to, so mTrackList holds only the points of
                // the last loaded day.
                mTrackList.addAll(result.getTrackLocationList());

                if (!mTrackList.isEmpty()) {
                    mTrackLayout.setVisibility(View.VISIBLE);
                    // The pet marker starts on the first point, the same place stopDraw returns it
                    // to.
                    setPetMarker(mTrackList.get(0));
                    setPolyline();
                } else {
                    handleNoData();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                mLastGetPetLocationController = null;
                getDialogModule().dismissDialog();

                // A failed load is handled like an empty day; the overlays removed in onStart stay
                // removed.
                handleNoData();

                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void setPetMarker(TrackLocationBean bean) {
        // The avatar is fetched asynchronously as a round bitmap, so the marker appears only once
        // the download succeeds. If a marker already exists it is only moved and keeps its icon.
        PictureController.getInstance().downloadPicToCircularBitmap(getLoginAccount(), mChoosePet.getSmallIconUri().toString(), new Listener<Bitmap>() {
            @Override
            public void onNext(Controller controller, Bitmap result) {
                if (mPetMarker == null) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    // The avatar is merged onto the blue background; if the merge gives null, the
                    // plain round avatar is used.
                    Bitmap petBitmap = BitmapUtils.montageBitmapWithBottomHorizontalCenter(result, mBitmapDrawableBlue.getBitmap(), 25);
                    if (petBitmap != null) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(petBitmap));
                    } else {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(result));
                    }
                    // Anchored at the icon's centre, so the track point lies in the middle of the
                    // combined image.
                    markerOptions.anchor(0.5f, 0.5f);
                    markerOptions.position(bean.getLatLng());
                    mPetMarker = mAMap.addMarker(markerOptions);
                } else {
                    mPetMarker.setPosition(bean.getLatLng());
                }
            }
        });
    }

    private void handleNoData() {
        // INVISIBLE keeps the play button's space in the layout.
        mTrackLayout.setVisibility(View.INVISIBLE);

        if (mPetMarker != null) {
            mPetMarker.remove();
            mPetMarker = null;
        }
        // Requests the device location; onGetClientLocation pans the map to it when a non-null
        // position is delivered.
        getLocationModule().getClientLocation(true, false, true, true);
    }

    private void loadDateTrackData(final DateSwitchViewPager.SimpleCalendarPageHolder view, final long startTimeMills, final long endTimeMills) {
        // Pages can be built before any pet is chosen; they are then left without data.
        if (mChoosePet == null) {
            return;
        }
        cancelController(mLastController);

        // The range is sent as "start,end" in milliseconds. Each new page load cancels the
        // previous one, so only the latest page request runs to completion.
        mLastController = HardwareController.getInstance().getSportsHistory(getLoginAccount(), mChoosePet.id, startTimeMills + "," + endTimeMills, new Listener<List<Long>>() {

            @Override
            public void onCacheComplete(Controller controller, List<Long> result) {
                // Cached data is bound first, and the network result replaces it when it arrives.
                view.bindData(result);
            }

            @Override
            public void onNext(Controller controller, List<Long> result) {
                view.bindData(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void selectDate(long timeMills) {
        // Keeps the same pet and reloads its track for the new day.
        mSelectTime = timeMills;
        getPetLocationList();
    }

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
                // Rows are recycled: a new row stores its holder in the view tag, and reused rows
                // read it back.
                convertView = mLayoutInflater.inflate(R.layout.activity_public_share_pet_list_item, parent, false);
                holder = new PetViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PetViewHolder) convertView.getTag();
            }
            PetBean bean = mAllPetList.get(position);
            holder.icon.setImageURI(bean.getBigIconUri());
            // Only the chosen pet's row gets the highlighted hierarchy and the select view; other
            // rows get a plain circle with resource 0.
            if (mChoosePet != null && mChoosePet.id == bean.id) {
                holder.icon.setDraweeHierarchy(R.drawable.cc507daf, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setDraweeHierarchy(0, RoundingParams.asCircle());
                holder.selectView.setVisibility(View.GONE);
            }
            holder.name.setText(bean.name);

            return convertView;
        }
    }

    private class PetViewHolder {
        public FrescoImageView icon;
        public ImageView selectView;
        public TextView name;

        public PetViewHolder(View view) {
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            selectView = (ImageView) view.findViewById(R.id.pet_select);
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // AMap's MapView needs the host's lifecycle calls. Resume, pause, state saving and destroy
        // are forwarded here, and onCreate in initMapView.
        mMapView.onResume();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mMapView.onPause();
    }

    @Override
    public void onSafeStop() {
        super.onSafeStop();
        // Stopping the fragment ends any replay, so the marker does not keep moving while the
        // screen is hidden.
        stopDraw();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Release ends the replay and cancels both pending requests.
        stopDraw();
        cancelController(mLastGetPetLocationController);
        cancelController(mLastController);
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

    private void track() {
        // The callback is registered once per runnable. The runnable runs on the executor, so its
        // callbacks may arrive off the UI thread, and each view change is posted to the UI thread.
        if (mTrackRunnable == null) {
            mTrackRunnable = new TrackRunnable();
            mTrackRunnable.setOnTrackRunnableListener(new TrackRunnable.OnTrackRunnableCallback() {
                @Override
                public void onStart() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(false);
                        }
                    });
                }

                @Override
                public void onStop() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setTrackIcon(true);
                            // On stop, the pet marker goes back to the first point.
                            if (!mTrackList.isEmpty()) {
                                setPetMarker(mTrackList.get(0));
                            }
                        }
                    });
                }

                @Override
                public void onPause() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            setTrackIcon(true);
                        }
                    });
                }

                @Override
                public Marker getPetMarker() {
                    // The runnable reads the marker and polyline through these getters, so they
                    // must stay on the map while it runs; getPetLocationList stops the replay
                    // before removing them.
                    return mPetMarker;
                }

                @Override
                public Polyline getPolyline() {
                    return mPolyline;
                }
            });
        }

        // Each call submits the runnable again; after a pause it is the same object that was
        // paused.
        AsyncExecutor.getInstance().execute(mTrackRunnable);
    }

    private void stopDraw() {
        // Clearing the field makes the next track() create a fresh runnable.
        if (mTrackRunnable != null) {
            mTrackRunnable.stopDraw();
            mTrackRunnable = null;
        }

        // Resets the button to its play state and returns the marker to the start of the track.
        setTrackIcon(true);

        if (!mTrackList.isEmpty()) {
            setPetMarker(mTrackList.get(0));
        }
    }

    private void setTrackIcon(final boolean isStop) {
        // The change is always posted to the UI thread, so this can be called from any thread.
        // True shows the track_on icon and false the track_stop icon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isStop) {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_1151));
                    mTrackIcon.setBackgroundResource(R.drawable.track_on);
                } else {
                    mTrackText.setText(PetStringUtil.getString(R.string.pet_text_336));
                    mTrackIcon.setBackgroundResource(R.drawable.track_stop);
                }
            }
        });
    }

    private void setPolyline() {
        // Only called with a non-empty list. A single point gets no start or end marker and no
        // line; the camera pans there over 300 ms and then zooms to 16.
        if (mTrackList.size() < 2) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(mTrackList.get(0).getLatLng()), 300,
                    new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mAMap.animateCamera(CameraUpdateFactory.zoomTo(16f));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            // With two or more points this adds a start marker at index 0, the line through every
            // point in order and an end marker at the last index, then fits the camera to all
            // points.
            if (mMarkerStart == null) {
                MarkerOptions markerOptionsStart = new MarkerOptions();
                markerOptionsStart.position(mTrackList.get(0).getLatLng());
                markerOptionsStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_start));
                mMarkerStart = mAMap.addMarker(markerOptionsStart);
            } else {
                mMarkerStart.setPosition(mTrackList.get(0).getLatLng());
            }

            if (mPolyline == null) {
                PolylineOptions polylineOptions = new PolylineOptions();
                for (TrackLocationBean trackLocationBean : mTrackList) {
                    polylineOptions.add(trackLocationBean.getLatLng());
                }
                // Line width 8, drawn geodesically, in opaque blue (87, 136, 254).
                mPolyline = mAMap.addPolyline(polylineOptions.width(8).geodesic(true)
                        .color(Color.argb(255, 87, 136, 254)));
            } else {
                List<LatLng> list = new ArrayList<>();
                for (TrackLocationBean trackLocationBean : mTrackList) {
                    list.add(trackLocationBean.getLatLng());
                }
                mPolyline.setPoints(list);
            }

            if (mMarkerEnd == null) {
                MarkerOptions markerOptionsEnd = new MarkerOptions();
                markerOptionsEnd.position(mTrackList.get(mTrackList.size() - 1).getLatLng());
                markerOptionsEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.track_end));
                mMarkerEnd = mAMap.addMarker(markerOptionsEnd);
            } else {
                mMarkerEnd.setPosition(mTrackList.get(mTrackList.size() - 1).getLatLng());
            }

            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (TrackLocationBean trackLocationBean : mTrackList) {
                boundsBuilder.include(trackLocationBean.getLatLng());
            }
            // Fits all points with a 48 dp margin; unlike the single-point case, this move is not
            // animated.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), ScreenUtils.dp2px(getContext(), 48)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 is accepted; the "time" extra, defaulting to 0, is then converted
        // with TimeUtils.getDayMills and shown in the date strip.
        if (requestCode == HardwareTrackActivity.REQUEST_CALENDAR && resultCode == 1) {
            long timeMills = data.getLongExtra("time", 0);
            mSelectTime = TimeUtils.getDayMills(timeMills);
            mDateSwitchViewPager.refreshSelect(mSelectTime);
        }
    }

}
