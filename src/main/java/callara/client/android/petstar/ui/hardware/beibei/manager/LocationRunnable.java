/*
 * Polls the server for the positions of the pets under real-time location and posts each reply as
 * a DevicesLocationUpdateEvent. A loop on the AsyncExecutor wakes every second, or when notified,
 * and makes a request only when updating is on and the interval from HardwareManager has passed.
 * HardwareManager switches updating on and off with the start and stop methods, and ends the loop
 * with stop().
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.annotation.TargetApi;
import android.content.Context;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.events.hardware.DevicesLocationUpdateEvent;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.store.remote.HttpHardwareStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(18)
class LocationRunnable implements Runnable {
    /**
     * Separate static monitor from the Bluetooth loop's; notifies here wake only this class's
     * loop.
     */
    private static final byte[] lock = new byte[0];

    private Context context;
    private volatile HardwareManager.HardwareManagerCallback callback;
    private final AtomicBoolean isRunning;
    /**
     * Switched by HardwareManager; the loop keeps running while this is false but makes no
     * requests.
     */
    private final AtomicBoolean isUpdatePetLocationWithLocation;
    private long mLastUpdatePetLocationTime;

    LocationRunnable(Context context, HardwareManager.HardwareManagerCallback callback) {
        isRunning = new AtomicBoolean(false);
        isUpdatePetLocationWithLocation = new AtomicBoolean(false);

        if (context == null || callback == null) {
            throw new IllegalArgumentException("context is null or callback is null");
        }

        this.isRunning.set(true);
        this.context = context;
        this.callback = callback;
    }

    //是否正在实时更新宠物位置
    boolean isUpdatePetLocationWithLocation() {
        return isUpdatePetLocationWithLocation.get();
    }

    /**
     * Notifying wakes the loop so the first request is not delayed by the current sleep.
     */
    void startUpdatePetLocationWithLocation() {
        isUpdatePetLocationWithLocation.set(true);
        synchronized (lock) {
            lock.notify();
        }
    }

    void stopUpdatePetLocationWithLocation() {
        isUpdatePetLocationWithLocation.set(false);
        synchronized (lock) {
            lock.notify();
        }
    }

    void start() {
        AsyncExecutor.getInstance().execute(this);
    }

    /**
     * Sends no notify, so a loop asleep in wait may take up to 1 second to see isRunning false and
     * exit.
     */
    void stop() {
        isRunning.set(false);
        this.context = null;
        this.callback = null;
    }

    @Override
    public void run() {
        while(isRunning.get()) {
                int updateLocationTimeInterVal;
                // Reread on every pass so a new interval from the server applies at once. Example:
                // timeInterval 10 gives 10000 ms, and 0 gives the 6000 ms default; with the 1
                // second poll a request can come up to about 1 second after the interval has
                // passed.
                if (HardwareManager.getInstance().getTimeInterVal() > 0) {
                    updateLocationTimeInterVal = HardwareManager.getInstance().getTimeInterVal() * 1000;//实时定位时间间隔
                } else {
                    updateLocationTimeInterVal = 6 * 1000;//默认时间间隔为6秒
                }
                // One read of the volatile field, so a concurrent stop() cannot null it between
                // the checks and the use below.
                HardwareManager.HardwareManagerCallback cb = callback;
                if (isUpdatePetLocationWithLocation.get()
                        && System.currentTimeMillis() - mLastUpdatePetLocationTime > updateLocationTimeInterVal
                        && cb != null && cb.getUpdatePetsWithLocation() != null
                        && !cb.getUpdatePetsWithLocation().isEmpty()) {
                    try {
                        // Stamped before the request, so a failed call still waits a full interval
                        // before retrying.
                        mLastUpdatePetLocationTime = System.currentTimeMillis();
                        List<Long> updatePets = new ArrayList<>(cb.getUpdatePetsWithLocation());
                        Account loginAccount = AccountManager.getInstance().getLoginAccount();
                        // A fresh value from System.nanoTime is passed as the first argument on
                        // each call, together with a copy of the pet id list.
                        PetLocationListBean result = loginAccount.getHttpStoreManager().getStore(HttpHardwareStore.class).deviceLocation(String.valueOf(System.nanoTime()), 1, updatePets);
                        EventBusUtil.getInstance().getCommonEventBus().post(new DevicesLocationUpdateEvent(result));
                    } catch (ClientException e) {
                        // Failures are only printed; the loop keeps polling.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            synchronized (lock) {
                try {
                    // Wakes after 1 second or on notify, then rechecks isRunning and the request
                    // conditions.
                    lock.wait(1000);//1秒检查一次
                } catch (InterruptedException e) {
                }
            }
        }
    }

}
