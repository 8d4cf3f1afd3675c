/*
 * Synchronises a set of bowl devices over Bluetooth LE one at a time: each is found by name,
 * either from a static cache of scanned devices or by a fresh LE scan, then connected over GATT
 * and sent a set-time command and then a delete-record command on one characteristic. It is marked
 * synced when the delete reply arrives. start() begins the chain, next() picks the next device
 * that is neither synced nor timed out, and the GATT callback drives each later step from
 * notifications. Every step arms a timeout keyed by the current hardware and a timestamp; a newer
 * arm supersedes older ones, and an expired one either runs a fallback step or fails the device
 * and moves on. Progress goes to a SyncDataListener through MainThreadExecutor, and once
 * stopAndRelease sets isStop, all pending work is silenced.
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
 * LE scanning and GATT classes used here need API level 18.
 */
@TargetApi(18)
public class BindSyncRunnable {

    /**
     * Shared by every instance and never cleared here; keyed by advertised name, and only the
     * first device seen under a name is kept, so next() can connect to a cached device without
     * scanning again.
     */
    private static final Map<String, BluetoothDevice> mScanedDevices = new HashMap<>();

    /**
     * Used by next() for the Bluetooth availability checks and by scanDevice() for connectGatt.
     */
    private Context mContext;
    /** 用户需要同步的小碗列表 */
    private Map<String, BowlHardware> mNeedConnectHardwares = new HashMap<>();

    /**回调接口*/
    private SyncDataListener mSyncDataListener;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Connection to the device being synced, replaced on each connect and closed by closeGatt();
     * writeGatt() and onServicesDiscovered() use this field rather than the callback's gatt
     * argument.
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * Device whose timeout is currently armed; scan and GATT events for any other name are
     * ignored. Cleared when a timeout fires and whenever next() runs.
     */
    private BowlHardware mCurrentBowlHardware;
    /**
     * Timestamp of the latest armed timeout. A CheckRunnable acts only if its key still equals
     * this, so each checkTimeOut call makes earlier ones inert: armed at t=1000 for 15000 ms and
     * re-armed at t=3000, the first check runs at 16000, sees key 3000 and does nothing.
     */
    private long mCurrentCheckTimeOutKey;

    /**
     * True from start() until completion, a Bluetooth error or stopAndRelease(); start() does
     * nothing while it is set.
     */
    private boolean isSyncing;
    /**
     * Set by stopAndRelease() and cleared by start(); while set, GATT events, pending timeouts and
     * listener calls are all skipped.
     */
    private boolean isStop;

    private TextView mLogTextView;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, final int rssi,
                             final byte[] scanRecord) {
            // Devices are matched and cached by name, so advertisements without a name or address
            // are dropped.
            if (device != null && !TextUtils.isEmpty(device.getAddress()) && !TextUtils.isEmpty(device.getName())) {
                scanDevice(device);
            }
        }
    };

    /**
     * One callback instance serves every connection this object makes, so its fields carry over
     * between devices unless reset.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {

        // Reset on each new connection so a device never writes to the previous device's
        // characteristic.
        private BluetoothGattCharacteristic mBluetoothGattCharacteristic;

        // Builds the commands and parses replies; its serial number and version are checked
        // against every reply.
        private SyncDataCommand mSyncDataCommand = new SyncDataCommand();
        private int mRecordCount;
        private byte mCurrentRecordIndex;
        // Last accepted notification bytes; not reset between devices.
        private byte[] mLastCharacteristicData = null;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            appendLog("onConnectionStateChange--->   status="+status+"    newState="+newState);
            String deviceName = gatt.getDevice().getName();
            if (deviceName != null) {
                final BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                if (hardware != null) {
                    // Acts only for the current device while it is not timed out and sync is not
                    // stopped. Disconnects and non-success statuses take no action, leaving the
                    // pending timeout to fail the device.
                    if (!hardware.isTimeout() && !isStop && mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName())) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            if (newState == BluetoothProfile.STATE_CONNECTED) {
                                appendLog("连接成功,开始扫描服务--->"+deviceName);
                                mBluetoothGattCharacteristic = null;
                                // Re-arms 15 s to cover service discovery.
                                checkTimeOut(hardware, System.currentTimeMillis(), 15000);
                                gatt.discoverServices();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            appendLog("onServicesDiscovered--->    status="+status);
            // A failed discovery does nothing here; the 15 s timeout armed on connect then fails
            // the device.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String deviceName = gatt.getDevice().getName();
                if (deviceName != null && mCurrentBowlHardware != null
                        && deviceName.equals(mCurrentBowlHardware.getName())) {
                    final BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                    if (hardware != null && !hardware.isTimeout() && !isStop) {
                        List<BluetoothGattService> bluetoothGattServices = gatt.getServices();
                        if (bluetoothGattServices != null) {
                            for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
                                // UUIDs are compared as uppercase strings, so the match ignores
                                // case.
                                if(bluetoothGattService.getUuid().toString().toUpperCase().equals(BowlHardware.SERVICE_UUID.toString().toUpperCase())) {
                                    appendLog("找到指定服务--->");
                                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                                        if(bluetoothGattCharacteristic.getUuid().toString().toUpperCase().equals(BowlHardware.CHARACTERISTIC_UUID.toString().toUpperCase())){
                                            appendLog("找到指定特征--->");
                                            mBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                                            // Breaking here means only characteristics listed
                                            // before the match are logged.
                                            break;
                                        }
                                        appendLog("发现特征--->"+bluetoothGattCharacteristic.getUuid().toString());
                                    }
                                    // Stops at the first matching service even if it lacked the
                                    // wanted characteristic.
                                    break;
                                }
                                appendLog("发现服务--->" + bluetoothGattService.getUuid().toString());
                            }
                        }
                        // Without the characteristic no command is sent, and the 15 s connect
                        // timeout fails the device.
                        if (mBluetoothGattCharacteristic != null) {
                            // Notification is enabled locally and on the device by writing
                            // ENABLE_NOTIFICATION_VALUE to the descriptor; replies only reach
                            // onCharacteristicChanged once the device has notifications on.
                            mBluetoothGatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = mBluetoothGattCharacteristic
                                    .getDescriptor(BowlHardware.DESCRIPTOR_UUID);
                            if (descriptor != null) {
                                byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                                descriptor.setValue(value);
                                mBluetoothGatt.writeDescriptor(descriptor);
                            }

                            // The 500 ms delay leaves time for the descriptor write before the
                            // first command write.
                            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!hardware.isTimeout() && !isStop) {
                                        // Armed before the set-time write so the reply's own
                                        // checkTimeOut in readData is always newer. If the reply
                                        // arrives in time (sent at t=0, reply at t=800), the new
                                        // key makes this fallback inert at t=1500; otherwise the
                                        // fallback sends the record-count command.
                                        checkTimeOut(hardware, System.currentTimeMillis(), new Runnable() {
                                            @Override
                                            public void run() {
                                                mRecordCount = 0;
                                                // The fallback arms a plain 1500 ms timeout; if
                                                // nothing re-arms it, the device is marked timed out
                                                // and failed.
                                                checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                                String getRecordCountCommand = mSyncDataCommand.getGetRecordCountCommand();
                                                appendLog("发送获取数据数量的命令--->"+getRecordCountCommand);
                                                writeGatt(mBluetoothGattCharacteristic, getRecordCountCommand);
                                            }
                                        }, 1500);
                                        String setTimeCommand = mSyncDataCommand.getSetTimeCommand();
                                        appendLog("发送设置时间的命令--->"+setTimeCommand+",时间为-->" + mSyncDataCommand.getTimeByFormat("yyyy-MM-dd HH:mm:ss"));
                                        writeGatt(mBluetoothGattCharacteristic, setTimeCommand);
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String deviceName = gatt.getDevice().getName();
            if (deviceName != null && mCurrentBowlHardware != null
                    && deviceName.equals(mCurrentBowlHardware.getName())) {
                final BowlHardware hardware = mNeedConnectHardwares.get(deviceName);
                // Same current-device, timeout and stop checks as the other callbacks before any
                // data is read.
                if (hardware != null && !hardware.isTimeout() && !isStop) {
                    byte[] value = characteristic.getValue();
                    appendLog("onCharacteristicChanged--->"+HexString.bufferToHex(value));
                    readData(hardware, value);
                }
            }
        }

        // Only logged; writes use no-response mode and replies arrive as notifications.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            appendLog("onCharacteristicRead--->"+status+"   Properties"+ characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            appendLog("onCharacteristicWrite--->"+status+"   Properties"+ characteristic.getProperties()+"   Permissions"+characteristic.getPermissions());
        }

        // Validates a reply and advances the per-device protocol: set-time reply, then
        // delete-record command, then delete reply, which completes the device.
        private void readData(BowlHardware hardware, byte[] characteristicData) {
            // A notification byte-identical to the previous one is dropped, so a repeated push is
            // not processed twice.
            if (mLastCharacteristicData == null || !Arrays.equals(mLastCharacteristicData, characteristicData)) {
                mLastCharacteristicData = characteristicData;
                String parserResult = mSyncDataCommand.parserResult(mLastCharacteristicData);
                // Unparseable data is ignored and the armed timeout keeps running.
                if (parserResult != null) {
                    appendLog("收到数据答复--->"+parserResult);
                    int serialNum = mSyncDataCommand.getSerialNum(parserResult);
                    // The reply must carry the serial number one below the command object's
                    // current serial; on mismatch it is only logged and the timeout stays armed.
                    if (mSyncDataCommand.getCurrentSeriaNum() - 1 == serialNum) {
                        appendLog("serialNum校验成功--->"+parserResult);
                        String version = mSyncDataCommand.getVersion(parserResult);
                        // A version mismatch is also only logged.
                        if (mSyncDataCommand.getCurrentVersion().equals(version)) {
                            appendLog("version校验成功--->"+parserResult);
                            int mainMsg = mSyncDataCommand.getMainMsg(parserResult);
                            appendLog("mainMsg--->"+mainMsg);
                            int subMsg = mSyncDataCommand.getSubMsg(parserResult);
                            appendLog("subMsg--->"+subMsg);
                            // Only main message 2 drives the flow; any other main or sub message
                            // is logged and otherwise ignored.
                            if (mainMsg == 2) {
                                mSyncDataCommand.getData(parserResult);
                                if (subMsg == 1) {//发送时间的回复
                                    appendLog("收到设置时间答复--->");
                                    // Re-arms 1500 ms, superseding the record-count fallback, and
                                    // sends the delete command, whose reply must arrive within
                                    // that window or the device fails.
                                    mRecordCount = 0;
                                    checkTimeOut(hardware, System.currentTimeMillis(), 1500);
                                    String deleteRecordCommand = mSyncDataCommand.getDeleteRecordCommand();
                                    appendLog("发送删除记录命令--->"+deleteRecordCommand);
                                    writeGatt(mBluetoothGattCharacteristic, deleteRecordCommand);
                                } else if (subMsg == 4) {//删除命令的回复
                                    appendLog("收到删除命令答复--->");
                                    // Marking it synced keeps next() from choosing it again;
                                    // next() then closes this connection and moves on. The pending
                                    // 1500 ms check becomes inert because next() resets the key.
                                    hardware.setSynced(true);
                                    callOnSuccess(hardware, mRecordCount, mSyncDataListener);
                                    next();
                                }
                            }
                        } else {
                            appendLog("version校验失败--->   " + mSyncDataCommand.getCurrentVersion() + " --- " + version);
                        }
                    } else {
                        appendLog("serialNum校验失败--->   " + (mSyncDataCommand.getCurrentSeriaNum() - 1) + " --- " + serialNum);
                    }
                }
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     * @param bowlHardware 用户需要同步的某个指定的设备
     */
    public BindSyncRunnable(Context context, BluetoothAdapter bluetoothAdapter, BowlHardware bowlHardware) {
        // The device is keyed by name and its flags are reset, so a bowl that previously timed out
        // or synced is tried again; a null bowl leaves the map empty.
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        if (bowlHardware != null) {
            bowlHardware.setTimeout(false);
            bowlHardware.setSynced(false);
            mNeedConnectHardwares.put(bowlHardware.getName(), bowlHardware);
        }
    }

    /**
     * 构造函数
     *
     * @param context
     * @param needConnectHardDevices 用户需要同步的所有设备列表
     */
    public BindSyncRunnable(Context context, BluetoothAdapter bluetoothAdapter, List<BowlHardware> needConnectHardDevices) {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
        // A null or empty list leaves the map empty; entries sharing a name overwrite each other,
        // the later one winning.
        if (needConnectHardDevices != null && !needConnectHardDevices.isEmpty()) {
            for (BowlHardware bowlHardware : needConnectHardDevices) {
                bowlHardware.setTimeout(false);
                bowlHardware.setSynced(false);
                this.mNeedConnectHardwares.put(bowlHardware.getName(), bowlHardware);
            }
        }
    }

    /**
     * 同步数据开始
     */
    public void start() {
        // Ignored while already syncing; otherwise resets state, reports onStartAll, then lets
        // next() choose the first device.
        if (!isSyncing) {
            this.isSyncing = true;
            this.isStop = false;
            this.mCurrentBowlHardware = null;
            this.mCurrentCheckTimeOutKey = 0;
            callOnStartAll(mSyncDataListener);
            next();
        }
    }

    /**
     * 停止同步
     */
    public void stopAndRelease() {
        // Does nothing unless syncing. Because isStop stays true afterwards, pending checks, GATT
        // events and listener calls are skipped; the device map is cleared, so a later start()
        // finds nothing to sync.
        if (isSyncing) {
            this.isSyncing = false;
            this.isStop = true;
            this.mCurrentBowlHardware = null;
            this.mCurrentCheckTimeOutKey = 0;
            this.mSyncDataListener = null;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            closeGatt();
            mNeedConnectHardwares.clear();
        }
    }

    public boolean isSyncing() {
        // False once stopped, even if isSyncing were still set.
        return isSyncing && !isStop;
    }

    public void setSyncDataListener(SyncDataListener syncDataListener) {
        this.mSyncDataListener = syncDataListener;
    }

    public void setLogTextView(TextView logTextView) {
        this.mLogTextView = logTextView;
    }

    /**
     * Tears down the previous scan and connection, then picks the next device to sync or finishes.
     */
    private void next() {
        if (!isStop) {
            // With Bluetooth off or LE unsupported, the listener gets onBluetoothException instead
            // of a device attempt.
            if (BluetoothUtils.isBluetoothOn(mContext) && BluetoothUtils.isBluetoothLeSupported(mContext)) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                closeGatt();
                this.mCurrentBowlHardware = null;
                this.mCurrentCheckTimeOutKey = 0;
                BowlHardware currentNeedSyncBowl = null;
                Set<String> names = mNeedConnectHardwares.keySet();
                // HashMap iteration order is unspecified, so devices are synced in no fixed order;
                // synced and timed-out devices are both skipped, giving each device one attempt
                // per start().
                for (String name : names) {
                    BowlHardware bowlHardware = mNeedConnectHardwares.get(name);
                    if (bowlHardware != null && !bowlHardware.isTimeout() && !bowlHardware.isSynced()) {
                        currentNeedSyncBowl = bowlHardware;
                        appendLog("有未同步的设备--->"+bowlHardware.getName());
                        break;
                    }
                }
                if (currentNeedSyncBowl != null) {
                    appendLog("开始扫描未同步的设备--->"+currentNeedSyncBowl.getName());
                    callOnStart(currentNeedSyncBowl, mSyncDataListener);
                    // A device already cached by name is connected directly; otherwise an LE scan
                    // runs until scanDevice() sees the name or the 15 s timeout fails it.
                    if (mScanedDevices.containsKey(currentNeedSyncBowl.getName())) {
                        BluetoothDevice device = mScanedDevices.get(currentNeedSyncBowl.getName());
                        checkTimeOut(currentNeedSyncBowl, System.currentTimeMillis(), 15000);
                        this.scanDevice(device);
                    } else {
                        checkTimeOut(currentNeedSyncBowl, System.currentTimeMillis(), 15000);
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                    }
                } else {
                    appendLog("没有未同步的设备,同步结束--->");
                    // The reported count is the number of devices in the map, failed ones
                    // included.
                    callOnCompleteAll(mNeedConnectHardwares.size(), mSyncDataListener);
                    stopAndRelease();
                }
            } else {
                appendLog("蓝牙不可用或不支持BLE--->");
                callOnBluetoothException(new ClientException(PetStringUtil.getString(R.string.pet_text_2128)), mSyncDataListener);
                stopAndRelease();
            }
        }
    }

    /**
     * Disconnect and close are wrapped separately so close still runs if disconnect throws; the
     * field itself is left as is.
     */
    private void closeGatt() {
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.disconnect();
            } catch (Exception e) {
                //ignore
            }
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Does nothing if either the connection or the characteristic is null. The hex command is
     * converted to bytes and written without response; the boolean only says whether the write was
     * started, and the real reply comes as a notification.
     */
    private void writeGatt(BluetoothGattCharacteristic bluetoothGattCharacteristic, String value) {
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
            final byte[] buffer = HexString.hexToBuffer(value);
            bluetoothGattCharacteristic.setValue(buffer);
            bluetoothGattCharacteristic.setWriteType(android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            if (mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic)) {
                appendLog("数据写入成功");
            } else {
                appendLog("数据写入失败");
            }
        }
    }

    /**
     * Always logs; the view is checked again inside the posted runnable because it may be set to
     * null before the runnable runs.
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
     * The listener is passed in and captured, so clearing mSyncDataListener later does not affect
     * a call already posted; nothing is posted once stopped.
     */
    private void callOnStartAll(final SyncDataListener syncDataListener) {
        if (!isStop) {
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onStartAll();
                    }
                });
            }
        }
    }

    private void callOnStart(final BowlHardware bowlHardware, final SyncDataListener syncDataListener) {
        if (!isStop) {
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onStart(bowlHardware);
                    }
                });
            }
        }
    }

    private void callOnSuccess(final BowlHardware bowlHardware, final int dataCount, final SyncDataListener syncDataListener) {
        if (!isStop) {
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onSuccess(bowlHardware, dataCount);
                    }
                });
            }
        }
    }

    private void callOnFail(final BowlHardware bowlHardware, final boolean isTimeOut, final SyncDataListener syncDataListener) {
        if (!isStop) {
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onFail(bowlHardware, isTimeOut);
                    }
                });
            }
        }
    }

    /**
     * Also clears isSyncing and the current device and key, so start() can run again.
     */
    private void callOnCompleteAll(final int totalCount, final SyncDataListener syncDataListener) {
        if (!isStop) {
            this.isSyncing = false;
            this.mCurrentBowlHardware = null;
            this.mCurrentCheckTimeOutKey = 0;
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onCompleteAll(totalCount);
                    }
                });
            }
        }
    }

    /**
     * Resets the same state as callOnCompleteAll before reporting the error.
     */
    private void callOnBluetoothException(final ClientException e, final SyncDataListener syncDataListener) {
        if (!isStop) {
            this.isSyncing = false;
            this.mCurrentBowlHardware = null;
            this.mCurrentCheckTimeOutKey = 0;
            if (syncDataListener != null) {
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncDataListener.onBluetoothException(e);
                    }
                });
            }
        }
    }

    /**
     * The delay is clamped to at least 1000 ms: 500 would become 1000, while 1500 and 15000 are
     * kept. On expiry the runnable runs instead of failing the device.
     */
    private void checkTimeOut(final BowlHardware hardware, final long timeOutKey, final Runnable runnable, int time) {
        this.mCurrentBowlHardware = hardware;
        this.mCurrentCheckTimeOutKey = timeOutKey;
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, runnable), Math.max(time, 1000));
    }

    /**
     * Same arming without a fallback, so expiry fails the device.
     */
    private void checkTimeOut(final BowlHardware hardware, final long timeOutKey, int time) {
        this.mCurrentBowlHardware = hardware;
        this.mCurrentCheckTimeOutKey = timeOutKey;
        MainThreadExecutor.getInstance().executeDelayed(new CheckRunnable(hardware, timeOutKey, null), Math.max(time, 1000));
    }

    /**
     * Called from the scan callback and from next() with a cached device; caches the device and
     * connects only if it is the current target.
     */
    private void scanDevice(BluetoothDevice device) {
        String deviceName = device.getName();
        if (!TextUtils.isEmpty(deviceName)) {
            if (!mScanedDevices.containsKey(deviceName)) {
                appendLog("扫描到设备 name--->"+deviceName);
                mScanedDevices.put(deviceName, device);
            }
            if (mCurrentBowlHardware != null && deviceName.equals(mCurrentBowlHardware.getName())) {
                BowlHardware bowlHardware = mNeedConnectHardwares.get(deviceName);
                if (bowlHardware != null && !bowlHardware.isTimeout() && !isStop) {
                    appendLog("扫描到小碗设备,开始连接--->"+deviceName);
                    // Scanning is stopped before connecting, and the 15 s timeout is re-armed to
                    // cover the connection; autoConnect is false, so a direct connection attempt
                    // is made.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    checkTimeOut(bowlHardware, System.currentTimeMillis(), 15000);
                    mBluetoothGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);
                }
            }
        }
    }

    /**
     * Delayed timeout check bound to one device and one key.
     */
    private class CheckRunnable implements Runnable {

        private BowlHardware hardware;
        private long timeOutKey;
        private Runnable runnable;

        public
        CheckRunnable(BowlHardware hardware, long timeOutKey, Runnable runnable) {
            this.hardware = hardware;
            this.timeOutKey = timeOutKey;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // Acts only if nothing has re-armed or cleared the timeout since this check was
            // scheduled.
            if (!isStop && mCurrentBowlHardware != null && mCurrentBowlHardware.getName().equals(hardware.getName()) && timeOutKey == mCurrentCheckTimeOutKey) {
                appendLog("设备--->"+hardware.getName()+"   发生超时--->"+timeOutKey);
                mCurrentBowlHardware = null;
                mCurrentCheckTimeOutKey = 0;
                if (runnable != null) {
                    runnable.run();
                } else {
                    // Setting synced as well as timeout keeps the failed device out of next()'s
                    // selection.
                    hardware.setTimeout(true);
                    hardware.setSynced(true);
                    callOnFail(hardware, true, mSyncDataListener);
                    next();
                }
            }
        }
    }

    /**
     * Receives progress through MainThreadExecutor; onCompleteAll gets the total device count, and
     * onFail is called here only for timeouts.
     */
    public interface SyncDataListener {

        void onStartAll();

        void onStart(BowlHardware bowlHardware);

        void onSuccess(BowlHardware bowlHardware, int dataCount);

        void onFail(BowlHardware bowlHardware, boolean isTimeOut);

        void onCompleteAll(int hardwareCount);

        void onBluetoothException(ClientException e);
    }
}
