/*
 * Event that passes on one response body about hardware online status, exposed through a public
 * field.
 */
package callara.client.android.library.events.hardware;

import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;

public class DeviceOnlineStatusEvent {
    public ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody;

    /**
     * Stores the given body reference as is, so a null argument leaves the field null.
     */
    public DeviceOnlineStatusEvent(ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody) {
        this.receiveHardwareOnlineStatusResponseBody = receiveHardwareOnlineStatusResponseBody;
    }
}
