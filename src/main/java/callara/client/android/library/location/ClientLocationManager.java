/*
 * Turns one location request into a position report, and for address requests a second report with
 * the address, delivered to a ClientLocationListener on the main thread. request picks a provider,
 * then either reuses a recent last known fix or registers a single-update listener on the main
 * looper. onLocation stores the fix in ClientLocationStore and reports it. For address requests it
 * then geocodes on AsyncExecutor, stores the result and reports again. Shared state sits behind
 * the instance lock, and release turns later requests and already queued callbacks into no-ops.
 */
package callara.client.android.library.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's position with android.location, and its address with the Geocoder. Each
 * request gives one fix: a fresh one, or with onlyOnce false a last known one under two minutes
 * old. Results are stored in ClientLocationStore and reported on the main thread.
 */
public class ClientLocationManager {
    /**
     * Two minutes in milliseconds: 2 × 60 × 1000 = 120000. A last known fix taken 90 s ago is
     * reused, while one taken 150 s ago starts a fresh request.
     */
    private static final long LAST_KNOWN_MAX_AGE = 2 * 60 * 1000;

    /**
     * This is the application context, so keeping it for the life of this object does not hold on
     * to an activity.
     */
    private Context mContext;
    private ClientLocationListener mClientLocationListener;
    private LocationManager mLocationManager;
    /**
     * The single outstanding single-update listener, or null. request replaces it, and the
     * listener clears it once its fix arrives.
     */
    private LocationListener mPendingLocationListener;
    /**
     * Once set, this flag is never cleared, so an instance cannot be used again after release.
     */
    private boolean mReleased;

    public ClientLocationManager(Context context, ClientLocationListener clientLocationListener) {
        mContext = context.getApplicationContext();
        mClientLocationListener = clientLocationListener;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports the position only, as a ClientLatLng.
     */
    public void requestLocation(boolean onlyOnce) {
        request(onlyOnce, false);
    }

    /**
     * Reports the position as a ClientLatLng, then with its address as a ClientLocation.
     */
    public void requestLocationAndAddress(boolean onlyOnce) {
        request(onlyOnce, true);
    }

    /**
     * Stops a pending request; no listener call follows.
     */
    public synchronized void release() {
        // The flag is set under the same lock that getListener takes. Callbacks already queued on
        // the main thread therefore find no listener and deliver nothing.
        mReleased = true;
        removePendingListener();
        mClientLocationListener = null;
    }

    /**
     * Being synchronized keeps two requests from both installing a pending listener. The later
     * request removes the earlier listener first, so only its own fix is awaited.
     */
    private synchronized void request(boolean onlyOnce, final boolean withAddress) {
        if (mReleased) {
            return;
        }
        try {
            String provider = getProvider();
            // When no provider is enabled, the listener gets onError instead of silence.
            if (provider == null) {
                notifyError(new ClientException("No location provider is enabled"));
                return;
            }
            // With onlyOnce true, a fresh fix is always awaited. With false, a recent cached fix
            // may answer at once.
            if (!onlyOnce) {
                Location lastLocation = mLocationManager.getLastKnownLocation(provider);
                // The age is the current time minus the fix's time. For example, now 1,000,000
                // with a fix time of 950,000 gives 50,000 ms, which is under 120,000, so the fix
                // is reused and no listener is registered.
                if (lastLocation != null && System.currentTimeMillis() - lastLocation.getTime() < LAST_KNOWN_MAX_AGE) {
                    onLocation(lastLocation, withAddress);
                    return;
                }
            }
            // An earlier pending listener is dropped here, so its late fix cannot arrive after
            // this request's.
            removePendingListener();
            mPendingLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (ClientLocationManager.this) {
                        // The field is cleared only if it still points to this listener, so a
                        // newer request's listener is not wiped. onLocation then runs outside the
                        // lock.
                        if (mPendingLocationListener == this) {
                            mPendingLocationListener = null;
                        }
                    }
                    onLocation(location, withAddress);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Because delivery is on the main looper, onLocationChanged runs on the main thread
            // whichever thread called request.
            mLocationManager.requestSingleUpdate(provider, mPendingLocationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            notifyError(new ClientException(e));
        } catch (IllegalArgumentException e) {
            notifyError(new ClientException(e));
        }
    }

    /**
     * GPS when it is on, else the network provider.
     */
    private String getProvider() {
        // If the system gave no LocationManager, no provider is reported, and request ends with
        // onError.
        if (mLocationManager == null) {
            return null;
        }
        // GPS is chosen whenever it is enabled, even if the network provider is on too.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private void removePendingListener() {
        if (mPendingLocationListener != null && mLocationManager != null) {
            mLocationManager.removeUpdates(mPendingLocationListener);
        }
        mPendingLocationListener = null;
    }

    /**
     * time is the moment of reporting, not the Location's own fix time, so a reused last known fix
     * is stored with the current time.
     */
    private void onLocation(final Location location, boolean withAddress) {
        final ClientLatLng clientLatLng = new ClientLatLng();
        clientLatLng.latitude = location.getLatitude();
        clientLatLng.longitude = location.getLongitude();
        clientLatLng.time = System.currentTimeMillis();
        ClientLocationStore.getInstance().saveLastClientLatLng(clientLatLng);
        if (withAddress) {
            // Readers of the last ClientLocation (the nearby search) have the fix before the
            // listener hears of it; its address follows once the Geocoder answers.
            ClientLocation located = new ClientLocation();
            located.time = clientLatLng.time;
            located.latitude = clientLatLng.latitude;
            located.longitude = clientLatLng.longitude;
            ClientLocationStore.getInstance().saveLastClientLocation(located);
        }
        // The position report is posted first. The address report is posted only after geocoding
        // finishes on another thread, so on the main thread it always follows this one.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ClientLocationListener listener = getListener();
                if (listener != null) {
                    listener.onSuccess(ClientLocationManager.this, clientLatLng);
                }
            }
        });
        if (withAddress) {
            // getFromLocation and the province lookups block, so they run on AsyncExecutor and not
            // on the main thread.
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final ClientLocation clientLocation = getClientLocation(clientLatLng);
                    // This overwrites the coordinates-only ClientLocation saved above with the one
                    // that carries the address.
                    ClientLocationStore.getInstance().saveLastClientLocation(clientLocation);
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            ClientLocationListener listener = getListener();
                            if (listener != null) {
                                listener.onSuccess(ClientLocationManager.this, clientLocation);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The address parts come from the Geocoder and stay null when it has none; the province and
     * city ids and positions are looked up by name in the app's province list.
     */
    private ClientLocation getClientLocation(ClientLatLng clientLatLng) {
        ClientLocation clientLocation = new ClientLocation();
        clientLocation.time = clientLatLng.time;
        clientLocation.latitude = clientLatLng.latitude;
        clientLocation.longitude = clientLatLng.longitude;
        // Without a Geocoder, or when it throws or finds nothing, the result keeps only time and
        // coordinates, and the lookups below run with null names.
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                        .getFromLocation(clientLatLng.latitude, clientLatLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    clientLocation.provinceName = address.getAdminArea();
                    // The locality is preferred for the city, and SubAdminArea fills in for
                    // addresses that have no locality.
                    clientLocation.cityName = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    clientLocation.district = address.getSubLocality();
                    clientLocation.countyName = address.getSubLocality();
                    clientLocation.street = address.getThoroughfare();
                    clientLocation.addr = address.getAddressLine(0);
                }
            } catch (Exception e) {
            }
        }
        // A position is looked up only when the name resolved to a bean. An unknown name leaves
        // both id and position at their defaults.
        ProvinceBean provinceBean = ProvinceController.getInstance().getProvinceByNameSync(clientLocation.provinceName);
        if (provinceBean != null) {
            clientLocation.provinceId = provinceBean.provinceID;
            clientLocation.provincePosition = ProvinceController.getInstance().getProvincePositionByNameSync(clientLocation.provinceName);
        }
        CityBean cityBean = ProvinceController.getInstance().getCityByNameSync(clientLocation.cityName);
        if (cityBean != null) {
            clientLocation.cityId = cityBean.cityID;
            clientLocation.cityPosition = ProvinceController.getInstance().getCityPositionByNameSync(clientLocation.cityName);
        }
        return clientLocation;
    }

    /**
     * Errors are posted to the main thread like successes, and are dropped there if release ran in
     * the meantime.
     */
    private void notifyError(final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ClientLocationListener listener = getListener();
                if (listener != null) {
                    listener.onError(ClientLocationManager.this, exception);
                }
            }
        });
    }

    /**
     * Being synchronized lets the main thread see the mReleased value and listener that release
     * set on another thread.
     */
    private synchronized ClientLocationListener getListener() {
        return mReleased ? null : mClientLocationListener;
    }

    /**
     * All three methods are called on the main thread. The ClientLatLng onSuccess comes for every
     * successful request, and the ClientLocation onSuccess comes only for address requests.
     */
    public interface ClientLocationListener {
        void onSuccess(ClientLocationManager clientLocationManager, ClientLatLng clientLatLng);

        void onSuccess(ClientLocationManager clientLocationManager, ClientLocation clientLocation);

        void onError(ClientLocationManager clientLocationManager, ClientException exception);
    }
}
