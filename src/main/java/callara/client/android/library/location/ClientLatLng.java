/*
 * Plain mutable holder for one latitude and longitude pair plus a time value.
 */
package callara.client.android.library.location;

public class ClientLatLng {

    public double latitude;
    public double longitude;
    public long time;
}
