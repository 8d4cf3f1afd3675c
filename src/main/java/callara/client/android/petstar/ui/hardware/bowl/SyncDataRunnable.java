/*
 * Synchronises stored records from a set of bowl devices over Bluetooth LE, one device at a time.
 * For each pending device it finds the device (from a static name cache or by an LE scan), opens a
 * GATT connection and enables notifications on one characteristic. It then exchanges hex commands
 * in a fixed order: set time, get record count, fetch each record, delete records. Control passes
 * through next(), scanDevice, the GATT callback and readData, and each step arms a timeout with
 * checkTimeOut; only the latest key for the current device can fire. Results reach a
 * SyncDataListener on the main thread, so set the listener before start() to receive onStartAll.
 */
package callara.client.android.petstar.ui.hardware.bowl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BowlController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.utils.BluetoothUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.code.HexString;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * GATT, BluetoothAdapter.LeScanCallback and startLeScan/stopLeScan first appear at API level 18,
 * which is why the class is marked for it.
 */
@TargetApi(18)
public class SyncDataRunnable{
    /**
     * Static, so it is shared by every instance and outlives a run: a device seen in any earlier
     * scan is connected directly, without scanning. It is keyed by advertised name, so two devices
     * with the same name keep only the first one seen.
     */
    private static final Map<String, BluetoothDevice> mScanedDevices = new HashMap<String, BluetoothDevice>();
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private SyncDataListener mSyncDataListener;
    /**
     * Devices of this run, keyed by BowlHardware name; a second entry with the same name replaces
     * the first. An entry counts as done once it is synced or timed out, and the map is cleared
     * only by stopAndRelease.
     */
    private Map<String, BowlHardware> mNeedConnectHardwares = new HashMap<String, BowlHardware>();
    /**
     * isSyncing guards start() and stopAndRelease() against running twice; isStop makes every
     * callback, timeout and listener call after a stop return early.
     */
    private boolean isSyncing;
    private boolean isStop;
    /**
     * The device now being worked on. Every scan result, GATT callback and timeout is dropped
     * unless its device name matches this one; checkTimeOut is what sets it.
     */
    private BowlHardware mCurrentBowlHardware;
    /**
     * System time of the latest checkTimeOut call. A CheckRunnable fires only if it still holds
     * this value, so arming a new check cancels the older ones; 0 means no check is armed.
     */
    private long mCurrentCheckTimeOutKey;

    /**
     * Marks the phase for the next timeout: KEY_CHECK_CONNECT while scanning or connecting, and
     * KEY_CHECK_OTHER once connected. CheckRunnable uses it to tell onFail whether the timeout was
     * a connection failure.
     */
    private static final int KEY_CHECK_CONNECT = 256;
    private static final int KEY_CHECK_OTHER = -1;
    private int mCurrentCheck = KEY_CHECK_OTHER;

    private BluetoothGatt mBluetoothGatt;

    /**
     * Resets the device's timeout and synced flags so that next() treats it as pending even if an
     * earlier run marked it. A null device gives an empty run, which completes at once with a
     * count of 0.
     */
    public SyncDataRunnable(Context context, BluetoothAdapter bluetoothAdapter, BowlHardware hardware) {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        if (hardware != null) {
            hardware.setTimeout(false);
            hardware.setSynced(false);
            mNeedConnectHardwares.put(hardware.getName(), hardware);
        }
    }

    /**
     * Same as the single-device constructor for each list entry; a null or empty list gives an
     * empty run.
     */
    public SyncDataRunnable(Context context, BluetoothAdapter bluetoothAdapter, List<BowlHardware> hardwares) {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        if (hardwares != null && !hardwares.isEmpty()) {
            for (BowlHardware hardware:hardwares) {
                hardware.setTimeout(false);
                hardware.setSynced(false);
                mNeedConnectHardwares.put(hardware.getName(), hardware);
            }
        }
    }

    /**
     * Does nothing while a run is active. onStartAll is posted before the first device is handled,
     * and only if a listener is already set.
     */
    public void start() {
        if (!isSyncing) {
            isSyncing = true;
            isStop = false;
            mCurrentBowlHardware = null;
            mCurrentCheckTimeOutKey = 0;
            callOnStartAll(mSyncDataListener);
            next();
        }
    }

    /**
     * Nulls the listener, so callbacks already posted still run but later ones are dropped. The
     * map is cleared, so this object cannot sync the same devices again after release.
     */
    public void stopAndRelease() {
        if (isSyncing) {
            isSyncing = false;
            isStop = true;
            mCurrentBowlHardware = null;
            mCurrentCheckTimeOutKey = 0;
            mSyncDataListener = null;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            closeGatt();
            mNeedConnectHardwares.clear();
        }
    }

    public boolean isSyncing() {
        return isSyncing && !isStop;
    }

    public void setSyncDataListener(SyncDataListener syncDataListener) {
        mSyncDataListener = syncDataListener;
    }

    /**
     * Picks the next device and starts its first step, or ends the run; it runs after start, after
     * each success and after each timeout failure.
     */
    private void next() {
        if (isStop) {
            return;
        }

        // A missing adapter or missing BLE support ends the whole run with onBluetoothException,
        // not a per-device failure; the message differs for Bluetooth off and BLE unsupported.
        if (!BluetoothUtils.isBluetoothOn(mContext) || !BluetoothUtils.isBluetoothLeSupported(mContext)) {
            appendLog("蓝牙不可用或不支持BLE--->");
            if (!BluetoothUtils.isBluetoothOn(mContext)) {
                callOnBluetoothException(new ClientException(PetStringUtil.getString(R.string.pet_text_3000)), mSyncDataListener);
            } else {
                callOnBluetoothException(new ClientException(PetStringUtil.getString(R.string.pet_text_2128)), mSyncDataListener);
            }
            stopAndRelease();
            return;
        }

        // Tears down the previous device's scan and connection before the next device starts, so
        // no old GATT callback can act on the new device.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        closeGatt();
        mCurrentBowlHardware = null;
        mCurrentCheckTimeOutKey = 0;
        BowlHardware waitSyncHardware = null;
        // Takes the first entry that is neither timed out nor synced. HashMap order is
        // unspecified, so devices are not handled in the order they were given.
        Set<String> keys = mNeedConnectHardwares.keySet();
        for(String key:keys) {
            BowlHardware hardware = mNeedConnectHardwares.get(key);
            if (hardware != null && !hardware.isTimeout() && !hardware.isSynced()) {
                waitSyncHardware = hardware;
                appendLog("有未同步的设备--->"+hardware.getName());
                break;
            }
        }

        if (waitSyncHardware != null) {
            appendLog("开始扫描未同步的设备--->"+waitSyncHardware.getName());
            callOnStart(waitSyncHardware, mSyncDataListener);
            if (mScanedDevices.containsKey(waitSyncHardware.getName())) {
                BluetoothDevice device = mScanedDevices.get(waitSyncHardware.getName());
                // checkTimeOut must run before scanDevice, because it sets mCurrentBowlHardware
                // and scanDevice ignores any device whose name does not match it.
                checkTimeOut(waitSyncHardware, System.currentTimeMillis(), 15 * 1000);
                scanDevice(device);
            } else {
                // 15 seconds to find the device; if the scan never reports it, CheckRunnable
                // reports a connect failure, because mCurrentCheck is KEY_CHECK_CONNECT.
                checkTimeOut(waitSyncHardware, System.currentTimeMillis(), 15 * 1000);
                mCurrentCheck = KEY_CHECK_CONNECT;
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            appendLog("没有未同步的设备,同步结束--->");
            // The count passed on is every device in the run, whether it succeeded or failed.
            // callOnCompleteAll clears isSyncing, so the stopAndRelease call that follows does
            // nothing; the scan and GATT were already closed above.
            callOnCompleteAll(mNeedConnectHardwares.size(), mSyncDataListener);
            stopAndRelease();
        }
    }

    /**
     * Each step is wrapped separately so that a failed disconnect still lets close run.
     * mBluetoothGatt keeps pointing at the closed object until scanDevice replaces it.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
            } catch (Exception e) {

            }

            try {
                mBluetoothGatt.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Results without an address or name are dropped, because devices are matched to hardware only
     * by name.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(device.getName())) {
                scanDevice(device);
            }
        }
    };

    /**
     * A single callback instance is reused for every connection in the run, so its fields carry
     * over from one device to the next.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Builds the outgoing commands and checks the replies; readData compares each reply's
        // serial number against this object's current one.
        private SyncDataCommand mSyncDataCommand = new SyncDataCommand();

        // The last notification payload, used to skip a repeated identical notification.
        private byte[] mLastCharacteristicData = null;

        private BluetoothGattCharacteristic mBluetoothGattCharacteristic;

        // Held as a byte; compared through & 0xFF so that indexes up to 255 match, which is the
        // largest count the one-byte reply can give.
        private byte mCurrentRecordIndex;

        private int mRecordCount;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            appendLog("onConnectionStateChange--->   status="+status+"    newState="+newState);
            String name = gatt.getDevice().getName();
            if (name == null) {
                return;
            }

            BowlHardware hardware = mNeedConnectHardwares.get(name);
            if (hardware == null || hardware.isTimeout() || isStop) {
                return;
            }

            if (mCurrentBowlHardware == null || !name.equals(mCurrentBowlHardware.getName())) {
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                appendLog("连接成功,开始扫描服务--->" + name);
                mBluetoothGattCharacteristic = null;
                // Arms a new 15-second check and switches to KEY_CHECK_OTHER, so a stall during
                // discovery or data exchange reports onFail with isConnectFail false.
                checkTimeOut(hardware, System.currentTimeMillis(), 15*1000);
                mCurrentCheck = KEY_CHECK_OTHER;
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            appendLog("onServicesDiscovered--->    status="+status);
            // On failure nothing else is armed, so the 15-second check from the connect ends the
            // device.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }

            String name = gatt.getDevice().getName();
            if (name == null || mCurrentBowlHardware == null || !name.equals(mCurrentBowlHardware.getName())) {
                return;
            }

            final BowlHardware hardware = mNeedConnectHardwares.get(name);
            if (hardware == null || hardware.isTimeout() || isStop) {
                return;
            }

            List<BluetoothGattService> services = gatt.getServices();
            if (services != null) {
                for(BluetoothGattService service:services) {
                    // UUIDs are compared as upper-case strings, so case differences in the text
                    // form do not matter. Only the first matching service is searched.
                    if (service.getUuid().toString().toUpperCase().equals(BowlHardware.SERVICE_UUID.toString().toUpperCase())) {
                        appendLog("找到指定服务--->");
                        for (BluetoothGattCharacteristic characteristic:service.getCharacteristics()) {
                            if (characteristic.getUuid().toString().toUpperCase().equals(BowlHardware.CHARACTERISTIC_UUID.toString().toUpperCase())) {
                                appendLog("找到指定特征--->");
                                mBluetoothGattCharacteristic = characteristic;
                                break;
                            } else {
                                appendLog("发现特征--->"+characteristic.getUuid().toString());
                            }
                        }
                        break;
                    } else {
                        appendLog("发现服务--->"+service.getUuid().toString());
                    }
                }
            }

            // If the characteristic is missing, no command is sent, and the device ends when the
            // 15-second check fires.
            if (mBluetoothGattCharacteristic != null) {
                // setCharacteristicNotification only enables local delivery; the device starts
                // sending once the descriptor write sets the enable value.
                mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);

                BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic.getDescriptor(BowlHardware.DESCRIPTOR_UUID);
                if (descriptor != null) {
                    byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    descriptor.setValue(val);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }

                // Android GATT handles one operation at a time, so a characteristic write issued
                // straight after writeDescriptor can be refused. The first command therefore waits
                // 500 ms.
                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The device may have timed out, or the run stopped, during the 500 ms
                        // wait.
                        if (hardware.isTimeout() || isStop) {
                            return;
                        }

                        // If the set-time reply does not arrive in time, fall back to asking for the record count
                        checkTimeOut(hardware, System.currentTimeMillis(), new Runnable() {
                            @Override
                            public void run() {
                                // The fallback re-arms its own check, which also sets
                                // mCurrentBowlHardware again; CheckRunnable cleared it before
                                // running this task, and later replies would be dropped without
                                // it.
                                mRecordCount = 0;
                                checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                String getRecordCountCommand = mSyncDataCommand.getGetRecordCountCommand();
                                appendLog("发送获取数据数量的命令--->"+getRecordCountCommand);
                                writeGatt(mBluetoothGattCharacteristic, getRecordCountCommand);
                            }
                        }, 1500);

                        String setTimeCommand = mSyncDataCommand.getSetTimeCommand();
                        appendLog("发送设置时间的命令--->"+setTimeCommand+",时间为-->"+mSyncDataCommand.getTimeByFormat("yyyy-MM-dd HH:mm:ss"));
                        writeGatt(mBluetoothGattCharacteristic, setTimeCommand);
                    }
                }, 500);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications are dropped unless they come from the current device while it is still
            // pending.
            String name = gatt.getDevice().getName();
            if (name == null || mCurrentBowlHardware == null || !name.equals(mCurrentBowlHardware.getName())) {
                return;
            }

            final BowlHardware hardware = mNeedConnectHardwares.get(name);
            if (hardware == null || hardware.isTimeout() || isStop) {
                return;
            }

            byte[] data = characteristic.getValue();
            appendLog("onCharacteristicChanged--->"+HexString.bufferToHex(data));
            readData(hardware, data);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            appendLog("onCharacteristicRead--->"+status+"   Properties"+characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            appendLog("onCharacteristicWrite--->"+status+"   Properties"+characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        // Replies are checked in order: parse, serial number, version. Only mainMsg 2 is handled,
        // and subMsg picks the step.
        private void readData(final BowlHardware hardware, byte[] data) {
            // Identical consecutive notifications are ignored
            if (mLastCharacteristicData == null || !Arrays.equals(mLastCharacteristicData, data)){
                mLastCharacteristicData = data;
                String content = mSyncDataCommand.parserResult(mLastCharacteristicData);
                if (content != null) {
                    appendLog("收到数据答复--->"+content);
                    int serialNum = mSyncDataCommand.getSerialNum(content);
                    // A reply is accepted only when its serial number is one less than the command
                    // object's current serial number; anything else is logged and dropped, and the
                    // armed timeout decides what happens next.
                    if (mSyncDataCommand.getCurrentSeriaNum() - 1 == serialNum) {
                        appendLog("serialNum校验成功--->"+content);
                        String version = mSyncDataCommand.getVersion(content);
                        if (mSyncDataCommand.getCurrentVersion().equals(version)) {
                            appendLog("version校验成功--->"+content);
                            int mainMsg = mSyncDataCommand.getMainMsg(content);
                            appendLog("mainMsg--->"+mainMsg);
                            int subMsg = mSyncDataCommand.getSubMsg(content);
                            appendLog("subMsg--->"+subMsg);

                            if (mainMsg == 2) {
                                String data2 = mSyncDataCommand.getData(content);
                                if (subMsg == 1) {
                                    appendLog("收到设置时间答复--->");
                                    // The first data byte is read as a signed byte: "5A" gives 90
                                    // and "FF" gives -1. It is reported as power.
                                    String string = data2.substring(0, 2);
                                    byte[] buffer = HexString.hexToBuffer(string);
                                    int rssi = buffer[0];
                                    callOnGetPower(hardware, rssi, mSyncDataListener);
                                    // Arming a new 1.5-second check supersedes the set-time
                                    // fallback, so the record-count request is sent once.
                                    mRecordCount = 0;
                                    checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                    String getRecordCountCommand = mSyncDataCommand.getGetRecordCountCommand();
                                    appendLog("发送获取数据数量的命令--->"+getRecordCountCommand);
                                    writeGatt(mBluetoothGattCharacteristic, getRecordCountCommand);
                                } else if (subMsg == 3) {
                                    String string = data2.substring(0, 2);
                                    byte[] buffer = HexString.hexToBuffer(string);
                                    // The count is read from a single byte as an unsigned value.
                                    mRecordCount = buffer[0] & 0xFF;
                                    appendLog("收到数量命令答复--->"+mRecordCount);
                                    // An empty device is marked synced and reported as success
                                    // with 0 records, and no delete command is sent.
                                    if (mRecordCount <= 0) {
                                        appendLog("数据为空,同步完毕--->");
                                        hardware.setSynced(true);
                                        callOnSuccess(hardware, 0, mSyncDataListener);
                                        next();
                                    } else {
                                        mCurrentRecordIndex = 0;
                                        checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                        String getRecordCommand = mSyncDataCommand.getGetRecordCommand(mCurrentRecordIndex);
                                        appendLog("发送获取重量命令--->"+getRecordCommand);
                                        writeGatt(mBluetoothGattCharacteristic, getRecordCommand);
                                    }
                                } else if (subMsg == 2) {
                                    // The record layout in hex characters is: index at 0 to 2,
                                    // time at 2 to 14, weight at 14 to 18. The full string is
                                    // stored.
                                    String strFoodIndex = data2.substring(0, 2);
                                    byte[] buffFoodIndex = HexString.hexToBuffer(strFoodIndex);
                                    int foodIndex = buffFoodIndex[0] & 0xFF;
                                    String strWeight = data2.substring(14, 18);
                                    int weight = SyncDataCommand.hexStringToInt(strWeight);
                                    // Example with count 3: indexes 0 and 1 each ask for the next
                                    // record; index 2 equals 3 - 1, so the delete command follows.
                                    // Progress is reported as 1/3, 2/3 and 3/3.
                                    if ((mCurrentRecordIndex & 0xFF) == foodIndex) {
                                        appendLog("收到重量命令答复--->"+(mCurrentRecordIndex+1)+"/"+mRecordCount);
                                        appendLog("保存重量记录--->"+data2+",时间为-->"+SyncDataCommand.getWeightTime(data2.substring(2, 14))+",重量-->"+weight);
                                        // Each record is saved as soon as it arrives, before the
                                        // delete step, so records already saved stay on file if
                                        // the device later times out.
                                        BowlController.getInstance().saveRecordToFile(AccountManager.getInstance().getLoginAccount(), hardware.getName(), version, data2, null);
                                        callOnProgress(hardware, foodIndex+1, mRecordCount, mSyncDataListener);
                                        if (foodIndex == mRecordCount - 1) {
                                            checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                            String deleteRecordCommand = mSyncDataCommand.getDeleteRecordCommand();
                                            appendLog("发送删除记录命令--->"+deleteRecordCommand);
                                            writeGatt(mBluetoothGattCharacteristic, deleteRecordCommand);
                                        } else {
                                            mCurrentRecordIndex++;
                                            checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                            String getRecordCommand = mSyncDataCommand.getGetRecordCommand(mCurrentRecordIndex);
                                            appendLog("发送获取重量命令--->"+getRecordCommand);
                                            writeGatt(mBluetoothGattCharacteristic, getRecordCommand);
                                        }
                                    } else {
                                        // A wrong index is logged but not requested again; the
                                        // 1.5-second check then fails the device.
                                        appendLog("重量顺序数校验失败--->"+mCurrentRecordIndex + "--" + foodIndex);
                                    }
                                } else if (subMsg == 4) {
                                    appendLog("收到删除命令答复--->");
                                    // Only the delete reply marks a device with records as synced;
                                    // success reports the count given by the device.
                                    hardware.setSynced(true);
                                    callOnSuccess(hardware, mRecordCount, mSyncDataListener);
                                    next();
                                }
                            }
                        } else {
                            appendLog("version校验失败--->   "+mSyncDataCommand.getCurrentVersion() + " --- " + version);
                        }
                    } else {
                        appendLog("serialNum校验失败--->   "+(mSyncDataCommand.getCurrentSeriaNum() - 1) + " --- " + serialNum);
                    }
                }
            }
        }
    };

    /**
     * Does nothing if there is no GATT or characteristic. A failed write is only logged, and the
     * pending timeout covers a command that never got through.
     */
    private void writeGatt(BluetoothGattCharacteristic characteristic, String data) {
        if (mBluetoothGatt != null && characteristic != null) {
            // Notification is enabled again before every write, so replies keep arriving without
            // the step order depending on it.
            mBluetoothGatt.setCharacteristicNotification(characteristic, true);

            byte[] buff = HexString.hexToBuffer(data);
            characteristic.setValue(buff);
            // No-response writes get no write acknowledgement from the device; the notification
            // reply is the only confirmation that the command arrived.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            boolean writed = mBluetoothGatt.writeCharacteristic(characteristic);
            if (writed) {
                appendLog("数据写入成功");
            } else {
                appendLog("数据写入失败");
            }
        }
    }

    private TextView mLogTextView;

    public void setLogTextView(TextView textView) {
        this.mLogTextView = textView;
    }

    /**
     * Always goes to logcat, and to the optional TextView on the main thread. The view is checked
     * again inside the posted task because setLogTextView(null) may have run in between.
     */
    private void appendLog(final String log) {
        LogUtils.d("SyncDataRunnable", log);
        if (mLogTextView != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mLogTextView != null) {
                        mLogTextView.append(log);
                        mLogTextView.append("\n\n");
                    }
                }
            });
        }
    }

    /**
     * The callOn helpers share a pattern: skip the call after a stop or when no listener is set,
     * and post the call to the main thread. The listener is passed in, so a task already posted
     * still runs after stopAndRelease nulls the field.
     */
    private void callOnStartAll(final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onStartAll();
            }
        });
    }

    private void callOnStart(final BowlHardware hardware, final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onStart(hardware);
            }
        });
    }

    private void callOnGetPower(final BowlHardware hardware, final int power, final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onGetPower(hardware, power);
            }
        });
    }

    private void callOnProgress(final BowlHardware hardware, final int current, final int total, final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onProgress(hardware, current, total);
            }
        });
    }

    private void callOnSuccess(final BowlHardware hardware, final int recordCount, final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onSuccess(hardware, recordCount);
            }
        });
    }

    private void callOnFail(final BowlHardware hardware, final boolean isConnectFail, final SyncDataListener syncDataListener) {
        if (isStop || syncDataListener == null) {
            return;
        }

        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                syncDataListener.onFail(hardware, isConnectFail);
            }
        });
    }

    /**
     * Clears isSyncing and the current device before posting, so the run counts as finished and a
     * later timeout for that device matches nothing.
     */
    private void callOnCompleteAll(final int hardwareCount, final SyncDataListener syncDataListener) {
        if (isStop) {
            return;
        }

        isSyncing = false;
        mCurrentBowlHardware = null;
        mCurrentCheckTimeOutKey = 0;
        if (syncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncDataListener.onCompleteAll(hardwareCount);
                }
            });
        }
    }

    /**
     * Unlike callOnCompleteAll, this leaves isSyncing set, so the caller's stopAndRelease
     * afterwards ends the run and releases the scan and GATT.
     */
    private void callOnBluetoothException(final ClientException e, final SyncDataListener syncDataListener) {
        if (isStop) {
            return;
        }

        mCurrentBowlHardware = null;
        mCurrentCheckTimeOutKey = 0;
        if (syncDataListener != null) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    syncDataListener.onBluetoothException(e);
                }
            });
        }
    }

    // Only the most recently scheduled check (matching key) can fire; older ones are ignored
    private void checkTimeOut(final BowlHardware hardware, final long timeOutKey, final Runnable timeOutTask, final int timeoutTime) {
        mCurrentBowlHardware = hardware;
        mCurrentCheckTimeOutKey = timeOutKey;
        // The delay is never under one second: 500 becomes 1000 and 1500 stays 1500. If the
        // timeout task is given, it runs in place of the failure path.
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, timeOutTask), Math.max(timeoutTime, 1000));
    }

    private void checkTimeOut(final BowlHardware hardware, final long timeOutKey, final int timeoutTime) {
        mCurrentBowlHardware = hardware;
        mCurrentCheckTimeOutKey = timeOutKey;
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, null), Math.max(timeoutTime, 1000));
    }

    /**
     * One pending timeout. It holds the device and the key it was armed with, and optionally a
     * task to run in place of failing the device.
     */
    private class CheckRunnable implements Runnable {

        private Runnable runnable;

        private BowlHardware hardware;

        private long timeOutKey;

        public CheckRunnable(BowlHardware hardware, long timeOutKey, Runnable runnable) {
            this.hardware = hardware;
            this.timeOutKey = timeOutKey;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Drops a check left over from a device that is no longer current, and any check after
            // a stop.
            if (isStop || mCurrentBowlHardware == null || !mCurrentBowlHardware.getName().equals(hardware.getName())) {
                return;
            }

            if (timeOutKey == mCurrentCheckTimeOutKey) {
                appendLog("设备--->"+hardware.getName()+"   发生超时--->"+timeOutKey);
                // The current device and key are cleared before the task runs, so a reply arriving
                // at the same moment is dropped unless the task arms a new check.
                mCurrentBowlHardware = null;
                mCurrentCheckTimeOutKey = 0;
                if (runnable != null) {
                    runnable.run();
                } else {
                    // Setting both flags keeps next() from choosing this device again. isSyncing()
                    // does not tell a failed device from a synced one; only the onFail callback
                    // does.
                    hardware.setTimeout(true);
                    hardware.setSynced(true);
                    if (mCurrentCheck == KEY_CHECK_CONNECT) {
                        callOnFail(hardware, true, mSyncDataListener);
                    } else {
                        callOnFail(hardware, false, mSyncDataListener);
                    }
                    next();
                }
            }
        }
    }

    /**
     * Fills the static cache with every named device it sees, then connects only if the name
     * matches the current pending device.
     */
    private void scanDevice(final BluetoothDevice device) {
        String string = device.getName();
        if (TextUtils.isEmpty(string)) {
            return;
        }

        if (!mScanedDevices.containsKey(string)) {
            appendLog("扫描到设备 name--->"+string);
            mScanedDevices.put(string, device);
        }

        if (mCurrentBowlHardware == null || !string.equals(mCurrentBowlHardware.getName())) {
            return;
        }

        final BowlHardware hardware = mNeedConnectHardwares.get(string);
        if (hardware == null || hardware.isTimeout() || isStop) {
            return;
        }

        appendLog("扫描到小碗设备,开始连接--->"+string);
        // The scan is stopped before connecting, and a new 15-second check in the connect phase
        // replaces the scan check.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        checkTimeOut(hardware, System.currentTimeMillis(), 15 * 1000);
        mCurrentCheck = KEY_CHECK_CONNECT;
        closeGatt();
        // autoConnect false asks for a direct connection attempt to this device; its result
        // arrives in mBluetoothGattCallback.
        mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
    }

    /**
     * All calls arrive on the main thread. The order is onStartAll, then per device onStart,
     * onGetPower (only if the set-time reply arrives), onProgress for each record, and onSuccess
     * or onFail. The run ends with onCompleteAll, or with onBluetoothException if Bluetooth is off
     * or BLE is unsupported.
     */
    public interface SyncDataListener {
        void onStartAll();
        void onStart(BowlHardware hardware);

        void onGetPower(BowlHardware hardware, int power);
        void onProgress(BowlHardware hardware, int current, int total);
        void onSuccess(BowlHardware hardware, int recordCount);
        void onFail(BowlHardware hardware, boolean isConnectFail);
        void onCompleteAll(int hardwareCount);

        void onBluetoothException(ClientException e);
    }
}
