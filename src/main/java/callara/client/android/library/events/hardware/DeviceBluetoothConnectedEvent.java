/*
 * Event holding one Bluetooth address string, stored exactly as the constructor receives it.
 */
package callara.client.android.library.events.hardware;

/**
 *  设备蓝牙已经连接
 *
 */
public class DeviceBluetoothConnectedEvent {
    public String address;

    public DeviceBluetoothConnectedEvent(String address) {
        this.address = address;
    }
}
