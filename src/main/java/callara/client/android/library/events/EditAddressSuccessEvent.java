/*
 * Carries the saved delivery address bean and isAdd, which tells a new address apart from an
 * edited one.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.DeliveryAddressBean;

/**
 * 编辑地址成功事件
 */
public class EditAddressSuccessEvent {
    public DeliveryAddressBean bean;
    public boolean isAdd;

    public EditAddressSuccessEvent(DeliveryAddressBean bean, boolean isAdd) {
        this.bean = bean;
        this.isAdd = isAdd;
    }
}
