/*
 * Wraps a single delivery address bean, storing the reference passed to the constructor without
 * copying it.
 */
package callara.client.android.petstar.ui.event;

import callara.client.android.library.bean.DeliveryAddressBean;

public class ChoiceAddressFromExchangeOrderEvent {
    public callara.client.android.library.bean.DeliveryAddressBean bean;

    public ChoiceAddressFromExchangeOrderEvent(DeliveryAddressBean deliveryAddressBean) {
        bean = deliveryAddressBean;
    }
}
