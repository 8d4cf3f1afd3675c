/*
 * Turns one packed location string into a list of TrackLocationBean points; entries are separated
 * by "|" and each holds three comma-separated longs.
 */
package callara.client.android.library.http.bean;

import android.text.TextUtils;

import callara.client.android.library.bean.TrackLocationBean;

import java.util.ArrayList;
import java.util.List;

public class LocationsBean {
    private String locations;

    public List<TrackLocationBean> getTrackLocationList() {
        List<TrackLocationBean> locationList = new ArrayList<TrackLocationBean>();
        // A null or empty string yields an empty list, never null.
        if (!TextUtils.isEmpty(locations)) {
            String[] strArray = locations.split("\\|");
            for (String itemStr : strArray) {
                String[] itemArray = itemStr.split(",");
                if (itemArray.length >= 3) {
                    // An entry with a non-numeric field is dropped on its own without failing the
                    // rest; entries with fewer than three fields are skipped above.
                    try {
                        long lng = Long.parseLong(itemArray[0]);
                        long lat = Long.parseLong(itemArray[1]);
                        long time = Long.parseLong(itemArray[2]);
                        // The first field goes to lng and the second to lat, each divided by one
                        // million, e.g. 116397000 becomes 116.397; lat is passed before lng.
                        locationList.add(new TrackLocationBean(lat / 1000000D, lng / 1000000D, time));
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return locationList;
    }
}
