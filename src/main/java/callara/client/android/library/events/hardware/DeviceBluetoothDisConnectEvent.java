/*
 * Disconnect event carrying the device address plus two flags, isNotify and isTimeOut, each copied
 * unchanged from the constructor.
 */
package callara.client.android.library.events.hardware;

public class DeviceBluetoothDisConnectEvent {
    public String address;
    public boolean isNotify;
    public boolean isTimeOut;
    public DeviceBluetoothDisConnectEvent(String address, boolean isNotify, boolean isTimeOut) {
        this.address = address;
        this.isNotify = isNotify;
        this.isTimeOut = isTimeOut;
    }
}
