/*
 * A single timed point of a track, kept as raw degrees and turned into an AMap LatLng on request.
 */
package callara.client.android.library.bean;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a device's track: where it was (degrees) and when.
 */
public class TrackLocationBean {
    public double lat;
    public double lng;
    public long time;

    public TrackLocationBean(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    /**
     * Builds a new LatLng on every call from the current lat and lng.
     */
    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }
}
