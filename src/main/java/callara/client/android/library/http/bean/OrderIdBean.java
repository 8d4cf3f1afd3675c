/*
 * Wraps a single long order id.
 */
package callara.client.android.library.http.bean;

public class OrderIdBean {
    public long orderId;
}
