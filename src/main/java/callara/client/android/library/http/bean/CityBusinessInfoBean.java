/*
 * Wraps one BusinessInfoBean, including its collect flag and coordinate accessors.
 */
package callara.client.android.library.http.bean;

public class CityBusinessInfoBean {
    public BusinessInfoBean businessInfo;
}
