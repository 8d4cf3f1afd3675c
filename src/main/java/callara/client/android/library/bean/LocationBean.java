/*
 * Serializable point with latitude, longitude and an address string; the getters just return the
 * public lat and lng fields.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {
    private static final long serialVersionUID = -1250585289942743094L;
    public double lat;
    public double lng;
    public String address;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
