/*
 * Scans for Bluetooth LE devices whose name starts with "bowl" (case-insensitive) and reports when
 * each one first appears and when it stops being seen. startLeScan starts the adapter scan and a
 * repeating check task. The scan callback records each device name with its last-seen time in a
 * shared map, and the check task removes stale names and reports them. stopLeScan halts both.
 * release does the same, then clears the listener, manager and handler so the object cannot scan
 * again.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import callara.client.android.utils.LogUtils;
import callara.client.android.utils.WeakHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(18)
public class DeviceScanTask {
    protected BluetoothManager mBluetoothManager;
    private DeviceDiscoverListener mDeviceDiscoverListener;
    /**
     * Check interval in milliseconds; a device is dropped once its last sighting is at least twice
     * this, 6000 ms, old.
     */
    private static final int CHECK_TIME = 3 * 1000;
    /**
     * Keyed by device name with the time it was last seen as the value; a concurrent map, so the
     * scan callback can update it while the check task iterates and removes entries.
     */
    private Map<String, Long> mScanDevicesMap = new ConcurrentHashMap<>();
    /**
     * Holds one of the BLE_WORK_STATUS values and starts at 0, the stop state.
     */
    private final AtomicInteger bleWorkStatus = new AtomicInteger(0);
    public static int BLE_WORK_STATUS_SCANING = 1;
    public static int BLE_WORK_STATUS_STOP = 0;
    public static int BLE_WORK_STATUS_DESTORYED = 2;
    private WeakHandler mHandler = new WeakHandler();
    // Periodically drops devices that have not been seen for two check intervals
    private Runnable mRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            Iterator<Map.Entry<String, Long>> iterator = mScanDevicesMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                // Example: a device last seen at 1000 ms is 5000 ms old at the 6000 ms check and
                // is kept, then 8000 ms old at the 9000 ms check and is removed, so removal comes
                // 6 to 9 seconds after the last sighting.
                if (System.currentTimeMillis() - entry.getValue() >= 2 * CHECK_TIME) {
                    LogUtils.e("wrh", "------设备检测超时-------》" + entry.getKey());
                    if (mDeviceDiscoverListener != null)
                        mDeviceDiscoverListener.deviceDismiss(entry.getKey());
                    iterator.remove();
                }
            }
            // The task reschedules itself. The chain ends when stopLeScan removes the posted
            // callback, or at the next run after release has nulled the handler.
            if (mHandler != null)
                mHandler.postDelayed(this, CHECK_TIME);
        }
    };

    public DeviceScanTask(Context context, DeviceDiscoverListener deviceDiscoverListener){
        Context mContext = context;
        mDeviceDiscoverListener = deviceDiscoverListener;
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public void startLeScan() {
        // Refuses to start after release, when the manager is null, or while already scanning, so
        // the check task is not posted twice.
        if (mBluetoothManager == null || bleWorkStatus.get() == BLE_WORK_STATUS_SCANING) {
            return;
        }
        final BluetoothManager bluetoothManager = mBluetoothManager;
        if (bluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // With Bluetooth off nothing starts and the status stays unchanged.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // Stopping first clears any scan still registered with this callback before it is
                // registered again.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
                bleWorkStatus.set(BLE_WORK_STATUS_SCANING);
                if (mHandler != null)
                    mHandler.postDelayed(mRunnable, CHECK_TIME);
            }
        }
    }

    public void stopLeScan() {
        // The status is set to stop before anything else, so it reads stop even when the adapter
        // is off and no scan is stopped here.
        bleWorkStatus.set(BLE_WORK_STATUS_STOP);
        final BluetoothManager bluetoothManager = mBluetoothManager;
        if (bluetoothManager != null) {
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            if (mHandler != null)
                mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * After this, startLeScan returns early, and any scan callback still arriving sees a null
     * listener and skips the notification.
     */
    public void release() {
        stopLeScan();
        mDeviceDiscoverListener = null;
        mBluetoothManager = null;
        mHandler = null;
        mRunnable = null;
        bleWorkStatus.set(BLE_WORK_STATUS_DESTORYED);
    }

    public int getBleWorkStatus() {
        return bleWorkStatus.get();
    }

    /**
     * Changes only the stored status, not the scan itself; setting it to scanning makes
     * startLeScan return early.
     */
    public void setBleWorkStatus(int workStatus) {
        bleWorkStatus.set(workStatus);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Ignores devices with no name or a name not starting with "bowl"; for example
            // "BOWL-A1" passes after lower-casing.
            if(device == null || TextUtils.isEmpty(device.getName()) || !device.getName().toLowerCase().startsWith("bowl")){
                return;
            }

            LogUtils.e("startScan ", " address : " + device.getAddress() + " name : " + device.getName());
            // Only the first sighting of a name calls newDeviceFind; later sightings just refresh
            // its timestamp, so the check task keeps it.
            if (!mScanDevicesMap.containsKey(device.getName())) {
                LogUtils.e("startScan add device ");
                mScanDevicesMap.put(device.getName(), System.currentTimeMillis());
                if (mDeviceDiscoverListener != null)
                    mDeviceDiscoverListener.newDeviceFind(device);
            } else {
                mScanDevicesMap.put(device.getName(), System.currentTimeMillis());
            }
        }
    };

    public interface DeviceDiscoverListener {
        void newDeviceFind(BluetoothDevice device);

        /**
         * Receives the map key, which is the device name.
         */
        void deviceDismiss(String mac);
    }
}
