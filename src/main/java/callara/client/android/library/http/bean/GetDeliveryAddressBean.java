/*
 * Wraps one DeliveryAddressBean in the public field address.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DeliveryAddressBean;

public class GetDeliveryAddressBean {
	public DeliveryAddressBean address;
}
