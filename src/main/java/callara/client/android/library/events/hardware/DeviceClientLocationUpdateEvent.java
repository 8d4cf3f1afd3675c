/*
 * Wraps a single ClientLatLng in a public field; the constructor stores the reference without
 * checking for null.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.location.ClientLatLng;

/**
 *
 *  设备获得客户端位置更新事件
 */
public class DeviceClientLocationUpdateEvent {

    public ClientLatLng clientLatLng;

    public DeviceClientLocationUpdateEvent(ClientLatLng clientLatLng) {
        this.clientLatLng = clientLatLng;
    }
}
