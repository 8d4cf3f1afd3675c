/*
 * Serializable record of one location. It holds raw latitude and longitude, a time, province, city
 * and county ids with their list positions and names, and street, address and district text.
 * toString joins part of this into an address string, and getLat and getLng turn degrees into
 * scaled integers.
 */
package callara.client.android.library.location;

import java.io.Serializable;

public class ClientLocation implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable as long as the fields remain compatible.
     */
    private static final long serialVersionUID = 2837620563523030491L;
    public long time;
    public double longitude;
    public double latitude;
    public int provinceId;
    public int cityId;
    public int countyId;
    public int cityPosition;
    public int provincePosition;
    public int countyPosition;
    public String provinceName;
    public String cityName;
    public String countyName;
    public String street;
    public String addr;
    public String district;


    @Override
    public String toString() {
        // Starts with a fixed country prefix, then adds province, city, district and addr
        // separated by commas. countyName and street are left out, and a null field prints as the
        // text null.
        return "中国," + provinceName + "," + cityName + "," + district + "," + addr;
    }

    // Coordinates in micro-degrees
    public long getLat() {
        // Multiplies by one million and casts, which truncates toward zero. For example, 31.5
        // gives 31500000, and -1.5e-6 gives -1 rather than -2.
        return (long) (latitude * 1000000);
    }

    public long getLng() {
        // Applies the same scaling and truncation as getLat, to longitude.
        return (long) (longitude * 1000000);
    }
}
