/*
 * Carries one PetLocationBean for a real-time location update; the constructor stores the
 * reference without copying it.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.http.bean.PetLocationBean;

/**
 * 宠物实时位置更新事件
 *
 */
public class SocketLocationUpdateEvent {
    public PetLocationBean petLocationBean;

    public SocketLocationUpdateEvent(PetLocationBean petLocationBean) {
        this.petLocationBean = petLocationBean;
    }
}
