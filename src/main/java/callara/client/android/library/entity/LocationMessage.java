/*
 * Location message body: latitude and longitude as longs plus an address.
 */
package callara.client.android.library.entity;

public class LocationMessage {
    public long lat;
    public long lng;
    public String address;
}
