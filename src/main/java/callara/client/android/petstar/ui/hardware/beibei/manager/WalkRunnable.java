/*
 * Runs a background loop, about one pass per second, that during walk mode periodically requests
 * the phone's own location and uploads it, and fetches the locations of the pets being walked.
 * Both intervals come from HardwareManager in seconds, with defaults of 60 s and 6 s, and each
 * task remembers when it last ran. start() hands the runnable to AsyncExecutor, the walk-mode
 * toggles wake the loop through the shared lock, and stop() ends it. Results are posted as
 * event-bus events, and pet locations are also saved to preferences.
 */
package callara.client.android.petstar.ui.hardware.beibei.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.events.hardware.DeviceClientLocationUpdateEvent;
import callara.client.android.library.events.hardware.DevicesInfoUpdateEvent;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.store.remote.HttpHardwareStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.executor.AsyncExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class WalkRunnable implements Runnable {
    /**
     * Set true in the constructor, so run() loops as soon as start() executes it; cleared only by
     * stop().
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private volatile HardwareManager.HardwareManagerCallback callback;
    private ClientLocationManager mClientLocationManager;
    /**
     * Static, so it is shared by every instance; notify wakes one thread waiting on it.
     */
    private static final byte[] lock = new byte[0];
    private final AtomicBoolean isUpdatePetLocationWithWalk = new AtomicBoolean(false);
    /**
     * Both times start at 0, so the first pass after walk mode starts runs each task at once.
     */
    private long mLastUpdatePetWalkLocationTime;
    private long mLastUploadMyLocationTime;

    /**
     * context is only checked for null and is not kept; location requests use BaseApplication.app.
     */
    WalkRunnable(Context context, HardwareManager.HardwareManagerCallback callback) {

        if (context == null || callback == null) {
            throw new IllegalArgumentException("context is null or callback is null");
        }
        this.isRunning.set(true);
        this.callback = callback;
    }

    boolean isUpdatePetLocationWithWalk() {
        return isUpdatePetLocationWithWalk.get();
    }

    void startUpdatePetLocationWithWalk(){
        isUpdatePetLocationWithWalk.set(true);
        // Wakes run() from its one-second wait so the new mode takes effect without delay.
        synchronized (lock) {
            lock.notify();
        }
    }

    void stopUpdatePetLocationWithWalk(){
        isUpdatePetLocationWithWalk.set(false);
        synchronized (lock) {
            lock.notify();
        }
    }

    void start() {
        AsyncExecutor.getInstance().execute(this);
    }

    /**
     * Clearing isRunning and notifying makes run() leave its loop after the current pass.
     */
    void stop() {
        isRunning.set(false);
        stopUpdatePetLocationWithWalk();
        // Clearing callback after the loop ends keeps the loop from using it. run() may still be
        // mid-pass, so each pass reads its own copy and checks it for null.
        callback = null;
    }

    @Override
    public void run() {
        while (isRunning.get()) {

            // Own-location upload interval in ms: 60 s unless HardwareManager gives a positive
            // number of seconds.
            int timeInterval = 60*1000;

            if(HardwareManager.getInstance().getUploadTimeInterVal() > 0){
                timeInterval = HardwareManager.getInstance().getUploadTimeInterVal() * 1000;
            }

            long nowTimeMillis = System.currentTimeMillis();

            //上传自己位置
            if(isUpdatePetLocationWithWalk.get() && nowTimeMillis - mLastUploadMyLocationTime > timeInterval) {
                // Created lazily on first need and reused for later requests.
                if (mClientLocationManager == null) {
                    mClientLocationManager = new ClientLocationManager(BaseApplication.app, new ClientLocationManager.ClientLocationListener() {
                        @Override
                        public void onSuccess(ClientLocationManager locationManager, ClientLatLng clientLatLng) {
                            // 发出位置信息
                            EventBusUtil.getInstance().getCommonEventBus().post(new DeviceClientLocationUpdateEvent(clientLatLng));

                            // Coordinates are sent as integers in millionths of a degree, so
                            // 31.2304 becomes 31230400; visitor accounts skip the upload.
                            Account account = AccountManager.getInstance().getLoginAccount();
                            if(!account.isVistor()){
                                HardwareController.getInstance().uploadUserLocaion(
                                        account, (long) (clientLatLng.latitude * 1E6), (long) (clientLatLng.longitude * 1E6), null);
                            }
                        }

                        @Override
                        public void onSuccess(ClientLocationManager locationManager, ClientLocation clientLocation) {

                        }

                        @Override
                        public void onError(ClientLocationManager locationManager, ClientException e) {

                        }
                    });
                }
                mClientLocationManager.requestLocation(true);

                // The timestamp is taken when the request is made, not when a location arrives, so
                // the next request waits a full interval either way.
                mLastUploadMyLocationTime = System.currentTimeMillis();
            }

            // Pet-location interval: 6 s unless HardwareManager gives a positive number of
            // seconds.
            timeInterval = 6000;
            if(HardwareManager.getInstance().getTimeInterVal() > 0){
                timeInterval = HardwareManager.getInstance().getTimeInterVal() * 1000;
            }

            nowTimeMillis = System.currentTimeMillis();
            //溜狗模式下，更新溜狗宠物的位置
            if(isUpdatePetLocationWithWalk.get() && nowTimeMillis - mLastUpdatePetWalkLocationTime > timeInterval) {
                HardwareManager.HardwareManagerCallback cb = callback;
                if(cb != null && cb.getUpdatePetsWithWalk() != null && !cb.getUpdatePetsWithWalk().isEmpty()){
                    try {
                        // The timestamp is set before the request, so a failure also waits a full
                        // interval before retrying.
                        mLastUpdatePetWalkLocationTime = System.currentTimeMillis();
                        // Copies the id list so the request works on a fixed snapshot.
                        List<Long> updates = new ArrayList<Long>(cb.getUpdatePetsWithWalk());
                        Account account = AccountManager.getInstance().getLoginAccount();
                        // Blocks until the store returns the list; the event below is posted with
                        // whatever it returns.
                        PetLocationListBean petLocationListBean = account.getHttpStoreManager().getStore(HttpHardwareStore.class).deviceLocation(String.valueOf(System.nanoTime()), 2, updates);

                        /**发送事件**/
                        EventBusUtil.getInstance().getCommonEventBus().post(new DevicesInfoUpdateEvent(petLocationListBean));

                        // Each returned location is stored under its pet id as that pet's last
                        // walk location.
                        if(petLocationListBean.petLocations != null && !petLocationListBean.petLocations.isEmpty()){
                            Iterator<PetLocationBean> petLocationBeans = petLocationListBean.petLocations.iterator();
                            while (petLocationBeans.hasNext()){
                                PetLocationBean petLocationBean = petLocationBeans.next();
                                HardwarePreferencesStore.saveLastWalkPetLocation(account, petLocationBean.petId, petLocationBean);
                            }
                        }
                    } catch (ClientException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Waits at most one second; a notify from the walk toggles or stop() ends the wait
            // early.
            synchronized (lock) {
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
