/*
 * Holds a resolved location as province name, city name and address text.
 */
package callara.client.android.library.bean;

public class RegeocodeAddress {
    public String provinceName;
    public String cityName;
    public String address;
}
