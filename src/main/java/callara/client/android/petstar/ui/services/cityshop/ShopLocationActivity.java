/*
 * Shows shops on an AMap map as tappable pins, plus a pin at the user's last known location, and
 * reloads shops near the camera once it has moved far enough. The caller packs a shop list,
 * category, city and optionally a position into the intent. onSafeCreate reads them and builds the
 * map, and onSafePostCreate draws the pins and asks for the user's location. The location
 * callbacks then animate the camera. The camera listener calls loadData after a long move, and
 * setList redraws every pin from the result. The mMoveToCurrentLocationing flag, shared by the
 * animation callbacks and the camera listener, decides which icon the locate button shows, and
 * mLastClickMarker turns a second tap on the same pin into opening its detail screen.
 */
package callara.client.android.petstar.ui.services.cityshop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.BusinessBean;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.controller.CityServiceController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.uilibrary.publicview.LocationMarkerView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopLocationActivity extends PetstarActivity {

    /**
     * Intent extra keys. The two position keys are written only by the second launch overload.
     */
    private static final String BUSINESS_LIST = "businessList";
    private static final String BUSINESS_CATEGORYID = "business_categoryid";
    private static final String BUSINESS_CITYID = "business_cityid";
    private static final String LOCATION_LATITUDE = "location_latitude";
    private static final String LOCATION_LONGITUDE = "location_longitude";

    private List<BusinessBean> mBusinessList;
    
    private long mCategoryId;
    private int mCityId;
    private double mLatitude;
    private double mLongitude;
    /**
     * Zoom level applied after every programmatic pan.
     */
    private float mCameraZoom = 13;
    /**
     * Set once a pan to the user's own location ends. The zoom callback reads and clears it to
     * pick the locate icon, and while it is true the camera listener leaves the icon alone.
     */
    private boolean mMoveToCurrentLocationing = false;
    private Marker mLocationMarker;
    /**
     * Highlighted shop pin. A tap on a different pin moves the highlight; a tap on this one opens
     * its detail screen.
     */
    private Marker mLastClickMarker;
    private ImageView mRequestLocaltion;

    private MapView mAMapView;
    private AMap mAMap;
    
    /**
     * Request in flight, kept so the next request or releasing the screen can cancel it.
     */
    private Controller mLastGetMapListController;
    /**
     * Camera target of the last reload, or of the first camera settle. It stays null until the
     * camera first settles.
     */
    private LatLng mLastTarget = null;
    
    /**
     * Launch without a position, so both coordinates read back as -1. The cast fails at runtime if
     * the list's class isn't Serializable.
     */
    public static void launch(Activity activity, List<BusinessBean> businessList, long categoryId, int cityId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopLocationActivity.class);
            intent.putExtra(BUSINESS_LIST, (Serializable)businessList);
            intent.putExtra(BUSINESS_CATEGORYID, categoryId);
            intent.putExtra(BUSINESS_CITYID, cityId);
            activity.startActivity(intent);
        }
    }
    
    /**
     * A null list is not put into the intent, and the screen then starts with an empty list. The
     * given position becomes the camera centre once the user's location arrives.
     */
    public static void launch(Activity activity, List<BusinessBean> businessList, double latitude, double longitude, long categoryId, int cityId) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopLocationActivity.class);
            if(businessList != null) {
                intent.putExtra(BUSINESS_LIST, (Serializable)businessList);
            }
            intent.putExtra(LOCATION_LATITUDE, latitude);
            intent.putExtra(LOCATION_LONGITUDE, longitude);
            intent.putExtra(BUSINESS_CATEGORYID, categoryId);
            intent.putExtra(BUSINESS_CITYID, cityId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mCityId = getIntent().getIntExtra(BUSINESS_CITYID, 0);
        // -1 is the "no position given" default that onGetClientLocation tests for.
        mLatitude = getIntent().getDoubleExtra(LOCATION_LATITUDE, -1);
        mLongitude = getIntent().getDoubleExtra(LOCATION_LONGITUDE, -1);
        mCategoryId = getIntent().getLongExtra(BUSINESS_CATEGORYID, -1);
        mBusinessList = (List<BusinessBean>) getIntent().getSerializableExtra(BUSINESS_LIST);
        // The category id is required, and -1 marks it as absent, so the screen closes before any
        // view or map is set up. mAMapView stays null on this path, so the destroy override checks
        // it.
        if(mCategoryId < 0) {
            finish();
        } else {
            // An empty list lets addShopLocationMarkers and setList iterate and clear it without
            // null checks.
            if (mBusinessList == null) {
                mBusinessList = new ArrayList<BusinessBean>();
            }
            // Registered before onSafePostCreate calls getLocationModule.
            registerModule(LocationModule.class);
            setContentView(R.layout.activity_shop_location);
            initTitleBar();
            initView(savedInstanceState);
            setListener();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_638));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ShopLocationActivity.this.finish();
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
        mAMapView = (MapView) findViewById(R.id.mapview);
        mAMapView.onCreate(savedInstanceState);
        mAMap = mAMapView.getMap();
        // The map's own location layer and buttons are off, because this screen draws its own user
        // pin and locate button.
        mAMap.setMyLocationEnabled(false);
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.setMyLocationType(1);
        // This listener drives both the locate icon reset and the distance-based reloads.
        mAMap.setOnCameraChangeListener(mOnCameraChangeListener);

        mRequestLocaltion = (ImageView) findViewById(R.id.request_location);
        mRequestLocaltion.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // With GPS off, a dialog offers the system location settings. If no activity can
                // handle that intent, the dialog closes and a long toast is shown instead.
                if (!DeviceUtils.isOpenGPS(getContext())) {
                    getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995)
                            , PetStringUtil.getString(R.string.pet_text_195)
                            , PetStringUtil.getString(R.string.pet_text_802), false, new MaterialDialog.SingleButtonCallback() {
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
                } else {
                    // With GPS on, the camera returns to the last known location with the flag on,
                    // so the button shows the requested icon.
                    addUserLocationMarker();
                }
            }
        });
    }
    
    private void setListener() {
        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker clickMarker) {
                // Only shop pins carry a BusinessBean. The user pin has no object attached, so a
                // tap on it does nothing here.
                Object object = clickMarker.getObject();
                if (object != null && object instanceof BusinessBean) {
                    BusinessBean businessBean = (BusinessBean) object;
                    final BusinessBean clickBean = businessBean;
                    // Marker ids are compared, not the objects. For example, tapping pin A
                    // highlights it, and tapping A again opens its details, while tapping B first
                    // would move the highlight to B.
                    if(mLastClickMarker != null && clickMarker.getId().equals(mLastClickMarker.getId())) {
                        ShopDetailActivity.launch(getActivity(), businessBean.id, businessBean);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Put the previous pin back to the plain shop icon before
                                // highlighting the new one.
                                if(mLastClickMarker != null) {
                                    mLastClickMarker.setIcon(
                                            BitmapDescriptorFactory.fromResource(R.drawable.choice_location_marker));
                                }
                                mLastClickMarker = clickMarker;
                                // The pin's new icon is a bitmap drawn from a view that shows the
                                // shop's name and address.
                                LocationMarkerView locationMarkerView = new LocationMarkerView(getContext());
                                locationMarkerView.setTitle(clickBean.name);
                                locationMarkerView.setAddress(clickBean.address);
                                Bitmap locationMarkerBitmap = locationMarkerView.getBitmap();
                                clickMarker.setIcon(BitmapDescriptorFactory.fromBitmap(locationMarkerBitmap));
                            }
                        }, 500);
                    }
                }
                // Returning false keeps the map's default marker-click handling.
                return false;
            }
        });
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Shop pins from the intent are drawn first. The location result arrives later in
        // onGetClientLocation or onGetClientLocationError.
        addShopLocationMarkers();
        getLocationModule().getClientLocation(false, false, true, true);
    }
    
    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        // A caller-given position is used as the camera target with the flag off, so the icon
        // stays unrequested. Without one (both -1, as from the first launch overload), the camera
        // goes to the user with the flag on. The user pin is placed at the last known location
        // either way.
        if(mLatitude != -1 && mLongitude != -1) {
            addUserLocationMarker(false, mLatitude, mLongitude);  
        } else {
            addUserLocationMarker();
        }
    }
    
    @Override
    public void onGetClientLocationError(ClientException e) {
        // The toast appears only when no location has been cached at all. Even then, the camera
        // moves to the caller's position when both of its coordinates are above zero.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        } 
        if(mLatitude > 0 && mLongitude > 0) {
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLatitude, mLongitude)), new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // Zoom runs after the pan finishes, over 1000 ms.
                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(mCameraZoom), 1000, null);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
    
    private void addShopLocationMarkers() {
        // Each bean is attached to its marker so the click listener can read the shop back.
        for(BusinessBean bean : mBusinessList) {
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(bean.getLat(), bean.getLng());
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.choice_location_marker));
            Marker marker = mAMap.addMarker(markerOptions);
            marker.setObject(bean);
        }
    }
    
    private void addUserLocationMarker() {
        // Without a cached location, nothing is drawn and the camera doesn't move.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null) {
            addUserLocationMarker(true, clientLatLng.latitude, clientLatLng.longitude);
        }
    }

    /**
     * The pin always goes to the last known location, while the camera may go to other
     * coordinates. The pin is created once and then only moved. setList nulls it after clearing
     * the map so a fresh one is created.
     */
    private void addUserLocationMarker(final boolean moveToCurrentLocationing, double moveToCameraLatitude, double moveToCameraLongitude) {
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null) {
            if (mLocationMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                mLocationMarker = mAMap.addMarker(markerOptions);
            } else {
                mLocationMarker.setPosition(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
            // The camera pans for 300 ms, then zooms. If either animation is cancelled, its
            // callback does nothing, so the flag and icon stay as they were.
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(moveToCameraLatitude, moveToCameraLongitude)), 300, new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    mMoveToCurrentLocationing = moveToCurrentLocationing;
                    mAMap.animateCamera(CameraUpdateFactory.zoomTo(mCameraZoom), new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // The flag is read and then cleared, so a later camera move by the
                            // user sets the plain icon back in the camera listener.
                            boolean isMoveToCurrentLocationing = mMoveToCurrentLocationing;
                            mMoveToCurrentLocationing = false;
                            if (isMoveToCurrentLocationing) {
                                mRequestLocaltion.setImageResource(R.drawable.location_gps_requested);
                            } else {
                                mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }
    
    private AMap.OnCameraChangeListener mOnCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Any settle while the flag is off shows the plain icon, for example after the user
            // drags the map.
            if (!mMoveToCurrentLocationing) {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
            }
            // The first settle only records the target. Later settles reload only when more than
            // 5000 metres from the last reload point, and only then move that point. For example,
            // two 3 km drags give no reload at 3 km, but the second settle is 6 km away and
            // triggers one.
            if(mLastTarget != null) {
                float distance = AMapUtils.calculateLineDistance(cameraPosition.target, mLastTarget);
                if(distance > 5000) {
                    // Coordinates are sent as integer millionths of a degree, truncated toward
                    // zero. For example, a latitude of 39.9042 becomes 39904200.
                    long lat = (long)(cameraPosition.target.latitude * 1e6);
                    long lng = (long)(cameraPosition.target.longitude * 1e6);
                    loadData(lat, lng);
                    mLastTarget = cameraPosition.target;
                }
            } else {
                mLastTarget = cameraPosition.target;
            }
        }
    };
    
    /**
     * The list is refilled in place, because addShopLocationMarkers reads this same field.
     * mAMap.clear removes every marker, the user pin included, so the pin field is nulled and
     * addUserMarker creates a new pin instead of moving a removed one.
     */
    private void setList(List<BusinessBean> mList) {
        mBusinessList.clear();
        mBusinessList.addAll(mList);
    
        mAMap.clear();
        addShopLocationMarkers();
        mLocationMarker = null;
        addUserMarker();
    }
    
    /**
     * Creates or moves the user pin, like the marker part of addUserLocationMarker, but leaves the
     * camera where it is.
     */
    private void addUserMarker() {
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng != null) {
            if (mLocationMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
                mLocationMarker = mAMap.addMarker(markerOptions);
            } else {
                mLocationMarker.setPosition(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
            }
        }
    }
    
    private void loadData(long mLat, long mLng) {
        // The earlier request is cancelled so that only the latest camera position's result
        // redraws the map.
        cancelController(mLastGetMapListController);
        mLastGetMapListController = CityServiceController.getInstance().getBusinessMapInfo(getLoginAccount(), false, mCategoryId, mCityId, mLat, mLng, 20, 
                new Listener<BusinessListBean>() {
            @Override
            public void onNext(Controller controller, BusinessListBean result) {
                // A null or empty result keeps the current pins instead of clearing the map.
                if(result != null && result.businessList != null && !result.businessList.isEmpty()) {
                    setList(result.businessList);
                }
            }
        });
    }
    
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // A fetch still pending when the screen is released is cancelled so its result cannot
        // redraw a released map.
        cancelController(mLastGetMapListController);
    }
    
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // MapView needs each activity lifecycle call forwarded to it. Resume and pause are passed
        // on here.
        mAMapView.onResume();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        mAMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state goes into the same bundle that initView later passes back to
        // mAMapView.onCreate.
        mAMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAMapView != null) {
            mAMapView.onDestroy();
        }
    }
    
}
