/*
 * Delivers location results to a LocationModuleCallback, serving cached values from
 * ClientLocationStore first and starting fresh requests through a lazily created
 * ClientLocationManager. getClientLocation optionally reports GPS state, then hands over any
 * cached address or coordinates with isCache true. It stops early when a cache exists, no request
 * was forced and the last request began under five minutes ago; otherwise it stamps the shared
 * request time and starts a request whose results arrive with isCache false. Resume compares GPS
 * state against the value recorded earlier, and release drops the callback and releases the
 * manager.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.utils.DeviceUtils;

public class LocationModule extends BaseModule {
    private ModuleManager mModuleManager;
    private ClientLocationManager mClientLocationManager;
    private LocationModuleCallback mLocationModuleCallback;
    
    /**
     * GPS state recorded at create or at the last resume; resume compares against it to notice GPS
     * being switched on while the screen was away.
     */
    private boolean mLastGpsStatus;

    /**
     * Static, so the five-minute throttle is shared by every LocationModule in the process. It
     * starts at 0, so the first call in the process always makes a request.
     */
    private static long sLastRequestLocationTime;
    
    /**
     * The callback is cleared on release, so every use of it below checks for null.
     */
    public LocationModule(ModuleManager moduleManager,LocationModuleCallback locationModuleCallback){
        mModuleManager = moduleManager;
        mLocationModuleCallback = locationModuleCallback;
    }
    
    @Override
    public void onActivityCreateView(View view) {

    }

    @Override
    public void onActivityCreate() {
        mLastGpsStatus = DeviceUtils.isOpenGPS(mModuleManager.getActivity());
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume() {
        final boolean gpsStatus = DeviceUtils.isOpenGPS(mModuleManager.getActivity());
        // Only an off-to-on change fires onGPSChangeEnable; switching GPS off fires nothing. The
        // new state is stored either way, so the next resume compares against it.
        if(mLastGpsStatus != gpsStatus){
            if(gpsStatus){
                if(mLocationModuleCallback != null){
                    mLocationModuleCallback.onGPSChangeEnable();
                }
            }
        }
        mLastGpsStatus = gpsStatus;
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityRelease() {
        // Clearing the callback before releasing makes the listener's null checks drop any result
        // that arrives afterwards.
        mLocationModuleCallback = null;
        // The manager exists only if getClientLocation ran at least once.
        if (mClientLocationManager != null) {
            mClientLocationManager.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getModuleName() {
        return "LocationModule";
    }

    /**
     * Same as the four-argument form with specialOnlyOnce false.
     */
    public void getClientLocation(boolean containsGpsCheck, boolean showAddress,boolean needRequest){
        getClientLocation(containsGpsCheck,showAddress,needRequest,false);
    }
    
    public void getClientLocation(boolean containsGpsCheck, boolean showAddress,boolean needRequest,boolean specialOnlyOnce){
        // GPS state is reported only when a callback is set, and the request below goes ahead
        // whatever the GPS result.
        if(containsGpsCheck){
            if(mLocationModuleCallback != null){
                if(!DeviceUtils.isOpenGPS(mModuleManager.getActivity())){
                    mLocationModuleCallback.onCheckGpsDisEnable();
                }else{
                    mLocationModuleCallback.onCheckGpsEnable();
                }
            }
        }
        // showAddress selects the full ClientLocation from the store; otherwise only the
        // ClientLatLng is read and reported.
        if(showAddress){
            final ClientLocation clientLocation = ClientLocationStore.getInstance()
                    .getLastClientLocation();
            if (clientLocation != null) {
                if(mLocationModuleCallback != null){
                    mLocationModuleCallback.onGetClientLocation(clientLocation, true);
                }
            }
            // a cached result younger than five minutes is enough unless a request is forced
            if (!needRequest) {
                // With the last request at t, an unforced call at t+299,000 ms that has a cached
                // value returns here. At t+300,000 ms the strict < fails and a request is made.
                // Without a cached value, a request is always made.
                if (clientLocation != null
                        && System.currentTimeMillis() - sLastRequestLocationTime < 5 * 60 * 1000) {
                    return;
                }
            }
            // The time is stamped before the request starts, so a request that later fails still
            // holds back the next unforced, cached call for five minutes.
            sLastRequestLocationTime = System.currentTimeMillis();
        }else{
            final ClientLatLng clientLatLng = ClientLocationStore.getInstance()
                    .getLastClientLatLng();
            if (clientLatLng != null) {
                if(mLocationModuleCallback != null){
                    mLocationModuleCallback.onGetClientLocation(clientLatLng, true);
                }
            }
            // Same throttle as the address branch, applied to the cached coordinates.
            if (!needRequest) {
                if (clientLatLng != null
                        && System.currentTimeMillis() - sLastRequestLocationTime < 5 * 60 * 1000) {
                    return;
                }
            }
            sLastRequestLocationTime = System.currentTimeMillis();
        }
        // Created once and reused. The listener reads mLocationModuleCallback when a result
        // arrives, so it follows a later release.
        if (mClientLocationManager == null) {
            mClientLocationManager = new ClientLocationManager(mModuleManager.getActivity(),new ClientLocationManager.ClientLocationListener() {
                
                @Override
                public void onSuccess(ClientLocationManager clientLocationManager, ClientLatLng clientLatLng) {
                    if(mLocationModuleCallback != null){
                        mLocationModuleCallback.onGetClientLocation(clientLatLng, false);
                    }
                }
                
                @Override
                public void onSuccess(ClientLocationManager clientLocationManager, ClientLocation clientLocation) {
                    if(mLocationModuleCallback != null){
                        mLocationModuleCallback.onGetClientLocation(clientLocation, false);
                    }
                }
                
                @Override
                public void onError(ClientLocationManager clientLocationManager, ClientException exception) {
                    if(mLocationModuleCallback != null){
                        mLocationModuleCallback.onGetClientLocationError(exception);
                    }
                }
            });
        }
        // Both branches end in requestLocationAndAddress. specialOnlyOnce is passed through
        // unchanged.
        mClientLocationManager.requestLocationAndAddress(specialOnlyOnce);
    }
    
    /**
     * ModuleManager passes its PetstarActivity or PetstarFragment here without a cast, so both of
     * those types implement this interface.
     */
    public interface LocationModuleCallback{
        
        /**
         * isCache is true for values read from ClientLocationStore and false for results from a
         * new request.
         */
        void onGetClientLocation(ClientLocation location, boolean isCache);

        void onGetClientLocation(ClientLatLng latLng, boolean isCache);

        void onGetClientLocationError(ClientException exception);

        void onCheckGpsEnable();
        
        void onCheckGpsDisEnable();
        
        void onGPSChangeEnable();
    }
}
