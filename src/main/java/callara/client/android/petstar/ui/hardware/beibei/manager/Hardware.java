/*
 * Per-device record for the Bluetooth loop, holding the address, whether it is currently heard,
 * when it was last seen or first searched for, and whether a disconnect was already announced.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.text.TextUtils;

import callara.client.android.utils.Helper;

class Hardware {
    private String address;
    private boolean isNear;
    private boolean isNotifiedDisConnect;
    private long lastScanedTime;

    Hardware(String address) {
        if (TextUtils.isEmpty(address)) {
            throw new IllegalArgumentException("address is empty");
        }

        // The stored address is Helper.getMac of the input, so getAddress may differ from the key
        // the caller used; callers re-trim it before posting events.
        this.address = Helper.getMac(address);
    }

    public String getAddress() {
        return this.address;
    }

    public boolean isNear() {
        return isNear;
    }

    public void setNear(boolean near) {
        isNear = near;
    }

    public void setLastScanedTime(long lastScanedTime) {
        this.lastScanedTime = lastScanedTime;
    }

    public long getLastScanedTime() {
        return lastScanedTime;
    }

    public void setNotifiedDisConnect(boolean notifiedDisConnect) {
        isNotifiedDisConnect = notifiedDisConnect;
    }

    public boolean isNotifiedDisConnect() {
        return isNotifiedDisConnect;
    }
}
