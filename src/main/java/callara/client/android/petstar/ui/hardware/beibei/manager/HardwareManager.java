/*
 * Process-wide singleton that starts and stops three background loops: walk updates, real-time
 * location and Bluetooth device scanning. It owns the lists of pet ids and device addresses, and
 * the loops read them live through one shared callback. Start methods replace a list, tell the
 * server through HardwareController where applicable, then create the runnable on first use and
 * switch its work on. Stop methods tell the server, stop and drop the runnable, and clear the
 * list. The server-sent time intervals are kept here and shared by walk and location.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HardwareManager {
    /**
     * Pets whose positions are updated during a walk.
     */
    private final List<Long> updatePetsWithWalk;
    private WalkRunnable mWalkRunnable;
    private final List<Long> updatePetsWithLocation;
    private LocationRunnable mLocationRunnable;
    private final List<String> scanBluetoothDeviceAddrs;
    private BluetoothWalkRunnable mBluetoothWalkRunnable;
    /**
     * Update interval in seconds; LocationRunnable multiplies it by 1000, and 0 means use its 6
     * second default. Both startWalk and startLocation can overwrite it.
     */
    private int timeInterVal;
    private int uploadTimeInterVal;
    /**
     * Hands out the live lists rather than copies; the loops copy them before iterating.
     */
    private HardwareManager.HardwareManagerCallback mHardwareManagerCallback = new HardwareManager.HardwareManagerCallback() {
        @Override
        public List<Long> getUpdatePetsWithWalk() {
            return updatePetsWithWalk;
        }

        @Override
        public List<Long> getUpdatePetsWithLocation() {
            return updatePetsWithLocation;
        }

        @Override
        public List<String> getScanBluetoothDeviceAddrs() {
            return scanBluetoothDeviceAddrs;
        }
    };

    private HardwareManager() {
        updatePetsWithWalk = new ArrayList<>();
        updatePetsWithLocation = new ArrayList<>();
        scanBluetoothDeviceAddrs = new ArrayList<>();
        timeInterVal = 0;
        uploadTimeInterVal = 0;
    }

    public static HardwareManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setTimeInterVal(int timeInterVal) {
        this.timeInterVal = timeInterVal;
    }

    public int getTimeInterVal() {
        return timeInterVal;
    }

    public void setUploadTimeInterVal(int uploadTimeInterVal) {
        this.uploadTimeInterVal = uploadTimeInterVal;
    }

    public int getUploadTimeInterVal() {
        return uploadTimeInterVal;
    }

    /**
     * True while a runnable object exists, whether or not its work is switched on.
     */
    public boolean isWalkRunning() {
        return mWalkRunnable != null;
    }

    public boolean isLocationRunning() {
        return mLocationRunnable != null;
    }

    public boolean isBluetoothScanRunning() {
        return mBluetoothWalkRunnable != null;
    }

    public boolean isConnectedHardwareBluetooth(String address) {
        return mBluetoothWalkRunnable != null ? mBluetoothWalkRunnable.isConnectedHardwareBluetooth(address) : false;
    }

    /**
     * Without a scanner this is false, whereas the scanner itself returns true for an empty device
     * list.
     */
    public boolean isAllBluetoothConnected() {
        return mBluetoothWalkRunnable != null ? mBluetoothWalkRunnable.isAllBluetoothConnected() : false;
    }

    //开启散步
    public void startWalk(final Context context, List<Long> petIds) {
        // Replaces the walking pets; a null list leaves it empty.
        updatePetsWithWalk.clear();
        if (petIds != null) {
            updatePetsWithWalk.addAll(petIds);
        }

        final Account account = AccountManager.getInstance().getLoginAccount();
        // The server gets a snapshot, so later changes to the list do not alter this request.
        HardwareController.getInstance().openWalk(account, new ArrayList<>(updatePetsWithWalk), new Listener<HardwareWalkTimeIntervalBean>() {
            @Override
            public void onNext(Controller controller, HardwareWalkTimeIntervalBean result) {
                if (result != null) {
                    // Both intervals must be positive or neither is stored, so a partial reply
                    // keeps the earlier values.
                    if (result.timeInterval > 0 && result.uploadTimeInterval > 0) {
                        HardwareManager.this.setTimeInterVal(result.timeInterval);
                        HardwareManager.this.setUploadTimeInterVal(result.uploadTimeInterval);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Iterates the live list at completion time and asks for fences to be restored one
                // pet per request.
                for (Long id : updatePetsWithWalk) {
                    List<Long> ids = new ArrayList<>();
                    ids.add(id);
                    HardwareController.getInstance().restoreFence(account, ids, null);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_2024));
            }
        });
        // The runnable is made once and reused by later calls, which only refresh the list and
        // switch updating back on.
        if (mWalkRunnable == null) {
            mWalkRunnable = new WalkRunnable(context, mHardwareManagerCallback);
            mWalkRunnable.start();
        }
        mWalkRunnable.startUpdatePetLocationWithWalk();
    }

    //停止散步
    public void stopWalk() {
        if (mWalkRunnable != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // The close request carries a copy taken before the list is cleared.
            HardwareController.getInstance().closeWalk(account, new ArrayList<>(updatePetsWithWalk), null);
            mWalkRunnable.stopUpdatePetLocationWithWalk();
            mWalkRunnable.stop();
            mWalkRunnable = null;
            updatePetsWithWalk.clear();
        }
    }

    //开启实时定位设备
    public void startLocation(final Context context, long petId) {
        // A null context makes the whole call do nothing.
        if (context != null) {
            updatePetsWithLocation.clear();
            // Real-time location tracks a single pet; each call replaces the previous one.
            updatePetsWithLocation.add(petId);

            Account account = AccountManager.getInstance().getLoginAccount();
            HardwareController.getInstance().openRealTimeLocation(account, petId, new Listener<HardwareWalkTimeIntervalBean>() {
                @Override
                public void onNext(Controller controller, HardwareWalkTimeIntervalBean result) {
                    if (result != null) {
                        // Only timeInterval is taken from this reply; uploadTimeInterVal keeps its
                        // earlier value.
                        if (result.timeInterval > 0) {
                            HardwareManager.this.setTimeInterVal(result.timeInterval);
                        }
                    }
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_2023));
                }
            });
            if (mLocationRunnable == null) {
                mLocationRunnable = new LocationRunnable(context, mHardwareManagerCallback);
                mLocationRunnable.start();
            }
            mLocationRunnable.startUpdatePetLocationWithLocation();
        }
    }

    //关闭实时定位
    public void stopLocation() {
        if (mLocationRunnable != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            // One close request per tracked pet, sent before the list is cleared.
            for (long petId: updatePetsWithLocation) {
                HardwareController.getInstance().closeRealTimeLocation(account, petId, null);
            }
            mLocationRunnable.stopUpdatePetLocationWithLocation();
            mLocationRunnable.stop();
            mLocationRunnable = null;
            updatePetsWithLocation.clear();
        }
    }

    //开启蓝牙设备扫描
    public void startScanBluetoothDevice(Context context, List<String> deviceAddrs) {
        // A null or empty list still starts the scanner, whose loop then just keeps its cache
        // empty.
        scanBluetoothDeviceAddrs.clear();
        if (deviceAddrs != null) {
            scanBluetoothDeviceAddrs.addAll(deviceAddrs);
        }
        if (mBluetoothWalkRunnable == null) {
            // The scanner constructor throws IllegalArgumentException for a null context.
            mBluetoothWalkRunnable = new BluetoothWalkRunnable(context, mHardwareManagerCallback);
            mBluetoothWalkRunnable.start();
        }
        mBluetoothWalkRunnable.startScanBluetooth();
    }

    //关闭蓝牙设备扫描
    public void stopScanBluetoothDevice() {
        if (mBluetoothWalkRunnable != null) {
            // Called before stop(), so disconnect events go out while the context is still set;
            // the second stopScanBluetooth inside stop() finds the cache empty.
            mBluetoothWalkRunnable.stopScanBluetooth();
            mBluetoothWalkRunnable.stop();
            mBluetoothWalkRunnable = null;
            scanBluetoothDeviceAddrs.clear();
        }
    }

    /**
     * Read side of this manager's lists, polled by the runnables on their own threads.
     */
    public interface HardwareManagerCallback {
        //散步中要更新位置的宠物
        List<Long> getUpdatePetsWithWalk();
        //实时定位中要更新位置的宠物
        List<Long> getUpdatePetsWithLocation();
        //实时健走中要监控的有宠贝贝
        List<String> getScanBluetoothDeviceAddrs();
    }

    /**
     * Holder class that builds the singleton lazily on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final HardwareManager INSTANCE = new HardwareManager();
    }
}
