/*
 * Shows one shop's position on an AMap map, using a marker image drawn from the shop's name and
 * address, plus a separate marker for the user that is created once and then only moved. The shop
 * record arrives as an intent extra, and without it the screen closes before any view is built.
 * After creation the shop marker is placed and the camera animated to it, then a location request
 * is started whose result feeds the user marker. The title bar's right button starts navigation
 * from the last stored client location to the shop, and the round location button recenters on the
 * last stored position. Both fall back to a GPS-settings dialog or a toast when no position is
 * stored, and the MapView's lifecycle calls are forwarded from the activity's own callbacks.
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
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.location.utils.NavigationUtils;
import callara.client.android.uilibrary.publicview.LocationMarkerView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

public class ShopDetailLocationActivity extends PetstarActivity {

    /**
     * Extra key shared by launch and onSafeCreate; both must use it for the shop record to arrive.
     */
    private static final String BUSINESSINFO = "businessInfoBean";

    private MapView mAMapView;
    /**
     * Marker for the user's position; null until the first location result, after which it is only
     * repositioned.
     */
    private Marker mMarker;
    private AMap mAMap;
    private BusinessInfoBean mBusinessInfoBean;

    private ImageView mRequestLocaltion;

    /**
     * Does nothing when activity is null; the bean is read back with getSerializableExtra in
     * onSafeCreate.
     */
    public static void launch(Activity activity, BusinessInfoBean businessInfoBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, ShopDetailLocationActivity.class);
            intent.putExtra(BUSINESSINFO, businessInfoBean);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra finishes the activity and returns before the layout or map exist; the
        // null check on mAMapView in onSafeDestroy covers this path.
        mBusinessInfoBean = (BusinessInfoBean) getIntent().getSerializableExtra(BUSINESSINFO);
        if (mBusinessInfoBean == null) {
            finish();
            return;
        }
        // Registers the module that onSafePostCreate later reaches through getLocationModule.
        registerModule(LocationModule.class);
        setContentView(R.layout.activity_shop_location);
        initTitleBar();
        initView(savedInstanceState);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_215));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1030));
        // The statistics event is recorded on every tap after navigation runs, whether or not
        // navigation could actually start.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override public void onSafeClickNotFast(View v) {
                navigation();
                ServicesStatistics.addStatisticEvent(ServicesStatistics.CITY_SERVICE_SHOP_DETAIL_NAVIGATION);
            }
        });
    }

    private void initView(Bundle savedInstanceState) {
        mAMapView = (MapView) findViewById(R.id.mapview);
        // MapView.onCreate must receive the saved state before getMap is called and before any
        // marker is added; onSaveInstanceState feeds that state back.
        mAMapView.onCreate(savedInstanceState);
        mAMap = mAMapView.getMap();
        // Built-in controls are turned off; the layout's own request_location button takes the
        // place of the my-location button.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.setMyLocationType(1);
        // The listener only swaps the location button's icon when a camera move ends.
        mAMap.setOnCameraChangeListener(mOnCameraChangeListener);

        mRequestLocaltion = (ImageView) findViewById(R.id.request_location);
        mRequestLocaltion.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Uses the last stored position instead of requesting a new fix, so the camera can
                // move at once.
                ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
                if (clientLatLng != null) {
                    // Set before animating so onCameraChangeFinish knows the move that just ended
                    // was this recenter; the pan takes 300 ms.
                    mMoveToCurrentLocationing = true;
                    mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(clientLatLng.latitude, clientLatLng.longitude)), 300L, null);
                } else {
                    // No stored position: with GPS off, a two-button dialog offers the system
                    // location settings; with GPS on, only a toast is shown.
                    if (!DeviceUtils.isOpenGPS(getContext())) {
                        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802),
                                false, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent GPSIntent = IntentUtils.openGPS();
                                        // The settings intent is started only when some activity
                                        // can handle it, which avoids ActivityNotFoundException;
                                        // otherwise the dialog is closed and a long toast is
                                        // shown.
                                        if (IntentUtils.isIntentAvailable(getContext(), GPSIntent)) {
                                            startActivity(GPSIntent);
                                        } else {
                                            getDialogModule().dismissDialog();
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254), Toast.LENGTH_LONG);
                                        }
                                    }
                                }, null);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
                    }
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The shop marker is added before the location request, so the shop is shown even if no
        // location ever arrives.
        addShopLocationMark();
        getLocationModule().getClientLocation(false, false, true);
    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean isCache) {
        addUserLocationMarker(clientLatLng);
    }

    @Override
    public void onGetClientLocationError(ClientException e) {
        // On error the user is warned only when no stored position exists, since the recenter and
        // navigation buttons can still use a stored one.
        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if (clientLatLng == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_324));
        }
    }

    private void addShopLocationMark() {
        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng());
        markerOptions.position(latLng);
        // The marker icon is a bitmap rendered from a LocationMarkerView, so the shop's address
        // and title are drawn into the image itself.
        LocationMarkerView locationMarkerView = new LocationMarkerView(getContext());
        locationMarkerView.setAddress(mBusinessInfoBean.address);
        locationMarkerView.setTitle(mBusinessInfoBean.name);
        Bitmap locationMarkerBitmap = locationMarkerView.getBitmap();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(locationMarkerBitmap));
        mAMap.addMarker(markerOptions);
        // Pans to the shop at the current zoom, then on finish zooms to 13 over 1000 ms; if the
        // pan is cancelled, the zoom step is skipped.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mBusinessInfoBean.getLat(), mBusinessInfoBean.getLng())), new AMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mAMap.animateCamera(CameraUpdateFactory.zoomTo(13.0f), 1000L, null);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void addUserLocationMarker(ClientLatLng clientLatLng) {
        // The first call creates the marker centred on the point (anchor 0.5, 0.5); later calls
        // move it, so only one user marker ever exists.
        if (mMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
            mMarker = mAMap.addMarker(markerOptions);
        } else {
            mMarker.setPosition(new LatLng(clientLatLng.latitude, clientLatLng.longitude));
        }
    }

    private void navigation() {
        // Navigation needs a full stored ClientLocation; the fallback matches the location button
        // except for the toast text.
        ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (clientLocation != null) {
            NavigationUtils.navigation(getActivity(), clientLocation, mBusinessInfoBean);
        } else {
            if (!DeviceUtils.isOpenGPS(getContext())) {
                getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_995), PetStringUtil.getString(R.string.pet_text_195), PetStringUtil.getString(R.string.pet_text_802),
                        false, new MaterialDialog.SingleButtonCallback() {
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
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_189));
            }
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Resume and pause are forwarded so the MapView starts and stops rendering with the
        // activity.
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
        // Map state saved here comes back as the savedInstanceState passed to mAMapView.onCreate.
        mAMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mAMapView != null) {
            mAMapView.onDestroy();
        }
    }

    /**
     * True only between a recenter tap and the end of the next camera move.
     */
    private boolean mMoveToCurrentLocationing = false;

    private AMap.OnCameraChangeListener mOnCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // The flag is read, then cleared, so only the first move that ends after a tap shows
            // the requested icon; any later move, such as a drag or the shop animation, restores
            // the plain icon.
            boolean lastmMoveToCurrentLocationing = mMoveToCurrentLocationing;
            mMoveToCurrentLocationing = false;
            if (lastmMoveToCurrentLocationing) {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_requested);
            } else {
                mRequestLocaltion.setImageResource(R.drawable.location_gps_request);
            }
        }
    };
}
