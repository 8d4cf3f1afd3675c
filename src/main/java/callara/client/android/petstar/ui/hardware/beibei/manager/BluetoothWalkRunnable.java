/*
 * Tracks whether a set of Bluetooth LE devices can still be heard, using a background polling
 * loop. HardwareManager supplies the wanted addresses through its callback. No more often than
 * every 6 seconds, run() syncs the needConnectHardwares cache with that list, restarts the LE scan
 * and ages each entry, while onLeScan marks entries near as advertisements arrive. Changes are
 * posted as connected and disconnected events on the common event bus. Callers start the loop with
 * start(), switch scanning with startScanBluetooth() and stopScanBluetooth(), and end it with
 * stop().
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.events.hardware.DeviceBluetoothConnectedEvent;
import callara.client.android.library.events.hardware.DeviceBluetoothDisConnectEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
class BluetoothWalkRunnable implements Runnable {
    /**
     * Monitor the loop waits on for up to 1 second; notify() on it from startScanBluetooth or
     * stopScanBluetooth wakes the loop early. Being static, it is shared by every instance of this
     * class.
     */
    private static final byte[] lock = new byte[0];

    private Context context;
    private HardwareManager.HardwareManagerCallback callback;
    /**
     * Cleared only by stop(); run() exits at the top of its next pass once this is false.
     */
    private final AtomicBoolean isRunning;
    /**
     * Gates both the refresh in run() and the handling of scan results in onLeScan.
     */
    private final AtomicBoolean isScanBluetooth;
    /**
     * Cache of monitored devices, keyed by the address strings taken from the callback list;
     * onLeScan looks entries up by Helper.getTrimMac of the scanned address, so only keys in that
     * form are ever marked near.
     */
    private final Map<String, Hardware> needConnectHardwares;
    /**
     * Start of the last refresh pass; 0 at first, so the first pass with scanning on refreshes at
     * once.
     */
    private long mLastUpdateBluetoothTime;

    /**
     * Sets isRunning to true here, so a later start() runs the loop until stop(); null arguments
     * are rejected before any state is kept.
     */
    BluetoothWalkRunnable(Context context, HardwareManager.HardwareManagerCallback callback) {
        isRunning = new AtomicBoolean(false);
        isScanBluetooth = new AtomicBoolean(false);
        needConnectHardwares = new HashMap<>();

        if (context == null || callback == null) {
            throw new IllegalArgumentException("context is null or callback is null");
        }

        this.isRunning.set(true);
        this.context = context;
        this.callback = callback;
    }

    boolean isScanBluetooth() {
        return isScanBluetooth.get();
    }

    //开启蓝牙扫描
    void startScanBluetooth() {
        // Wakes the loop so the first refresh does not wait out the current 1 second sleep.
        isScanBluetooth.set(true);
        synchronized (lock) {
            lock.notify();
        }
    }

    //停止蓝牙扫描
    void stopScanBluetooth() {
        // Every cached device gets a disconnect event with both flags false before the cache is
        // emptied, so a second call posts nothing. The LE scan is stopped only while Bluetooth is
        // on and LE is supported.
        isScanBluetooth.set(false);
        Set<String> keySet = needConnectHardwares.keySet();
        for (String key: keySet) {
            Hardware hardware = needConnectHardwares.get(key);
            //发送设备已断开连接事件
            EventBusUtil.getInstance().getCommonEventBus().post(new DeviceBluetoothDisConnectEvent(Helper.getTrimMac(hardware.getAddress()), false, false));
        }
        needConnectHardwares.clear();
        if (BluetoothUtils.isBluetoothOn(context) && BluetoothUtils.isBluetoothLeSupported(context)) {
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        synchronized (lock) {
            lock.notify();
        }
    }

    //所有设备都已经连接上了
    boolean isAllBluetoothConnected() {
        // Returns true for an empty cache, because the loop never runs; otherwise one entry that
        // is missing or not near makes it false.
        boolean result = true;
        Iterator<String> keys = needConnectHardwares.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Hardware hardware = needConnectHardwares.get(key);
            if (hardware != null && hardware.isNear()) {//说明该设备已连接上
                continue;
            }
            result = false;
            break;
        }
        return result;
    }

    //指定设备是否已连接
    boolean isConnectedHardwareBluetooth(String address) {
        // Unknown addresses and null entries both give false.
        if (needConnectHardwares.containsKey(address)) {
            Hardware hardware = needConnectHardwares.get(address);
            if (hardware != null) {
                return hardware.isNear();
            }
        }
        return false;
    }

    /**
     * Runs the loop on the shared AsyncExecutor; call it once per instance, since a second call
     * would start a second loop over the same state.
     */
    void start() {
        AsyncExecutor.getInstance().execute(this);
    }

    /**
     * Stops scanning before dropping context and callback, because stopScanBluetooth still reads
     * context. A pass already in progress keeps the references it read at its start until it
     * sees isRunning false.
     */
    void stop() {
        isRunning.set(false);
        stopScanBluetooth();
        this.context = null;
        this.callback = null;
    }

    /**
     * Each pass either refreshes, when scanning is on, 6 seconds have passed, Bluetooth is on with
     * LE support and the address list is non-empty, or clears the cache when the list is null or
     * empty, then sleeps up to 1 second.
     */
    @Override
    public void run() {
        while(isRunning.get()) {
            // Local copies keep this pass working on the same references even if stop() nulls the
            // fields meanwhile.
            final Context context = this.context;
            final HardwareManager.HardwareManagerCallback callback = this.callback;
            if (context == null || callback == null) {
                break;
            }
            // Bluetooth being off turns scanning off and empties the cache, so scanning stays off
            // until startScanBluetooth is called again.
            if (!BluetoothUtils.isBluetoothOn(context)) {//停止扫描
                stopScanBluetooth();
            }
            int updateBluetoothTimeInterVal = 6000;
            if (isScanBluetooth.get()
                    && System.currentTimeMillis() - mLastUpdateBluetoothTime > updateBluetoothTimeInterVal//6秒刷新一次蓝牙数据
                    && BluetoothUtils.isBluetoothOn(context)
                    && BluetoothUtils.isBluetoothLeSupported(context)
                    && callback.getScanBluetoothDeviceAddrs() != null
                    && !callback.getScanBluetoothDeviceAddrs().isEmpty()) {
                try {
                    // Stamped before the work, so a pass that throws still waits the full 6
                    // seconds before the next try.
                    mLastUpdateBluetoothTime = System.currentTimeMillis();
                    //当前需要搜索的有宠贝贝列表
                    List<String> scanBluetoothDeviceAddrs = new ArrayList<>(callback.getScanBluetoothDeviceAddrs());
                    //已缓存的有宠贝贝列表
                    List<String> keysCopy = new ArrayList<>(needConnectHardwares.keySet());
                    //遍历，已经不在预期连接列表中的——》删除
                    for (String key: keysCopy) {
                        // Entries no longer wanted are removed and announced with both flags
                        // false, the same as in stopScanBluetooth.
                        if (!scanBluetoothDeviceAddrs.contains(key)) {
                            Hardware hardware = needConnectHardwares.remove(key);
                            //发送设备已断开连接事件
                            EventBusUtil.getInstance().getCommonEventBus().post(new DeviceBluetoothDisConnectEvent(Helper.getTrimMac(hardware.getAddress()), false, false));
                        }
                    }
                    //遍历，还没连接上但之前没保存到本地缓存中的——》加入
                    for (String address: scanBluetoothDeviceAddrs) {
                        // New addresses start not near with lastScanedTime 0, which the aging loop
                        // below treats as not yet searched.
                        if (!needConnectHardwares.containsKey(address)) {
                            Hardware hardware = new Hardware(address);
                            needConnectHardwares.put(address, hardware);
                        }
                    }

                    BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
                    // The scan is stopped here and started again after aging, so each refresh
                    // restarts it. If anything in between throws, scanning stays stopped until the
                    // next refresh.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);

                    // Aging rule: a near entry whose last sighting is more than 15000 ms old is
                    // marked not near and announced with flags (true, false). A not-near entry
                    // gets its search start time on its first pass, and is announced with (true,
                    // true) once 15000 ms pass without a sighting. Example: last seen at t=0,
                    // still near at a refresh at t=12000, gone at the first refresh after t=15000.
                    Set<String> keySet = needConnectHardwares.keySet();
                    for (String key: keySet) {
                        Hardware hardware = needConnectHardwares.get(key);
                        if (hardware.isNear()) {
                            if (System.currentTimeMillis() - hardware.getLastScanedTime() > 15 * 1000) {//超过15秒没搜索到设备——》设定为离线
                                // isNotifiedDisConnect limits each disconnect to one event until
                                // onLeScan sees the device again and resets it.
                                if (!hardware.isNotifiedDisConnect()) {
                                    hardware.setNear(false);
                                    hardware.setNotifiedDisConnect(true);
                                    LogUtils.d("demo", "----有宠贝贝从可搜索范围内消失--->" + hardware.getAddress());
                                    //发送设备已断开连接事件
                                    EventBusUtil.getInstance().getCommonEventBus().post(new DeviceBluetoothDisConnectEvent(key, true, false));
                                }
                            } else {
                                LogUtils.d("demo", "====有宠贝贝还在可搜索范围内--->" + hardware.getAddress());
                            }
                        } else {//还未找到
                            // For a device not yet found, lastScanedTime holds when the search
                            // began, not a sighting.
                            if (hardware.getLastScanedTime() == 0) {
                                LogUtils.d("demo", "====开始搜索有宠贝贝--->" + hardware.getAddress());
                                hardware.setLastScanedTime(System.currentTimeMillis());
                            } else if (System.currentTimeMillis() - hardware.getLastScanedTime() > 15 * 1000) {//超过15秒没搜索到设备——》提示用户
                                if (!hardware.isNotifiedDisConnect()) {
                                    LogUtils.d("demo", "----有宠贝贝搜索超时--->" + hardware.getAddress());
                                    hardware.setNotifiedDisConnect(true);
                                    EventBusUtil.getInstance().getCommonEventBus().post(new DeviceBluetoothDisConnectEvent(key, true, true));
                                }
                            } else {
                                LogUtils.d("demo", "====有宠贝贝搜索未超时--->" + hardware.getAddress());
                            }
                        }
                    }
                    bluetoothAdapter.startLeScan(mLeScanCallback);
                } catch (ClientException e) {
                    // Both catches only print the trace; the loop carries on with its next pass.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With nothing left to watch, the cache is dropped without posting disconnect
                // events.
                if (callback.getScanBluetoothDeviceAddrs() == null || callback.getScanBluetoothDeviceAddrs().isEmpty()) {
                    needConnectHardwares.clear();
                }
            }

            synchronized (lock) {
                try {
                    // Wakes after 1 second or on notify, then rechecks isRunning and the refresh
                    // conditions.
                    lock.wait(1000);//1秒检查一次
                } catch (InterruptedException e) {
                }
            }
        }
    }

    //扫描到设备广播
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Results are ignored while scanning is off or Bluetooth is unavailable, and addresses
            // that are not in the cache are skipped.
            if (isScanBluetooth.get() && BluetoothUtils.isBluetoothOn(context) && BluetoothUtils.isBluetoothLeSupported(context)) {
                String mac = Helper.getTrimMac(device.getAddress());
                if (needConnectHardwares.containsKey(mac)) {
                    Hardware hardware = needConnectHardwares.get(mac);
                    // Every sighting refreshes the time, which keeps a near device from timing out
                    // in the 15 second check.
                    hardware.setLastScanedTime(System.currentTimeMillis());
                    // A connected event is posted only on the change from not near to near; repeat
                    // sightings just log.
                    if (!hardware.isNear()) {
                        hardware.setNotifiedDisConnect(false);
                        hardware.setNear(true);
                        LogUtils.d("demo", "++++发现未搜索到的有宠贝贝--->" + hardware.getAddress());
                        EventBusUtil.getInstance().getCommonEventBus().post(new DeviceBluetoothConnectedEvent(Helper.getTrimMac(hardware.getAddress())));
                    } else {
                        LogUtils.d("demo", "====发现已搜索到的有宠贝贝--->" + hardware.getAddress());
                    }
                }
            }
        }
    };
}
