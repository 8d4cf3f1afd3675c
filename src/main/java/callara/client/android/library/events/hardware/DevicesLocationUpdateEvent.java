/*
 * Location update event wrapping a PetLocationListBean.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;

/**
 * 宠物位置更新事件
 *
 */
public class DevicesLocationUpdateEvent {
    public PetLocationListBean petLocationListBean;
    /**
     * The constructor leaves this null, so a sender must assign it separately if receivers need
     * the client position.
     */
    public ClientLatLng clientLatLng;

    public DevicesLocationUpdateEvent(PetLocationListBean petLocationListBean) {
        this.petLocationListBean = petLocationListBean;
    }
}
