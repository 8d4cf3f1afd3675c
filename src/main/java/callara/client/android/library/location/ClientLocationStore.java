/*
 * Keeps the last position and the last position with its address as one process-wide instance.
 * Each is cached in a field and mirrored as JSON text under its own key in the location
 * preferences. A read loads its field from preferences lazily, and a save replaces the field and
 * writes the preferences together. All four accessors lock the same instance, so a read never sees
 * a half-finished save.
 */
package callara.client.android.library.location;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.store.local.sharepre.Constant;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;

/**
 * The device's last known position, kept in memory and in the "LastClientLocation" preferences
 * so it survives a restart. ClientLocationManager writes it; everyone else reads it.
 */
public class ClientLocationStore {
    /**
     * Preference key for the ClientLocation JSON; renaming it leaves values already written under
     * the old key unread.
     */
    private static final String KEY_CLIENT_LOCATION = "ClientLocation";
    private static final String KEY_CLIENT_LAT_LNG = "ClientLatLng";

    /**
     * Once non-null, this field is returned as is and never reloaded from preferences.
     */
    private ClientLocation mLastClientLocation;
    private ClientLatLng mLastClientLatLng;

    private ClientLocationStore() {
    }

    public static ClientLocationStore getInstance() {
        // The holder class is initialised on the first call, so the JVM builds the instance lazily
        // and exactly once.
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ClientLocationStore INSTANCE = new ClientLocationStore();
    }

    /**
     * Null until a position with its address has been found once.
     */
    public synchronized ClientLocation getLastClientLocation() {
        if (mLastClientLocation == null) {
            // If parsing yields null, the field stays null and the next call reads preferences
            // again.
            mLastClientLocation = GsonUtils.getInstance().parseIfNull(ClientLocation.class,
                    getHelper().getString(KEY_CLIENT_LOCATION));
        }
        return mLastClientLocation;
    }

    /**
     * Null until a position has been found once.
     */
    public synchronized ClientLatLng getLastClientLatLng() {
        if (mLastClientLatLng == null) {
            mLastClientLatLng = GsonUtils.getInstance().parseIfNull(ClientLatLng.class,
                    getHelper().getString(KEY_CLIENT_LAT_LNG));
        }
        return mLastClientLatLng;
    }

    synchronized void saveLastClientLocation(ClientLocation clientLocation) {
        mLastClientLocation = clientLocation;
        // Memory is set before the write, so readers in this process see the new value at once.
        getHelper().saveOrUpdate(KEY_CLIENT_LOCATION, GsonUtils.getInstance().parseIfNull(clientLocation));
    }

    synchronized void saveLastClientLatLng(ClientLatLng clientLatLng) {
        mLastClientLatLng = clientLatLng;
        getHelper().saveOrUpdate(KEY_CLIENT_LAT_LNG, GsonUtils.getInstance().parseIfNull(clientLatLng));
    }

    private LocalPreferencesHelper getHelper() {
        // A new helper is built on every call from the application context and the LOCATION name;
        // no helper is kept between calls.
        return new LocalPreferencesHelper(BaseApplication.app, Constant.LOCATION);
    }
}
