/*
 * Turns hardware and tracker requests for a user's pets into Controller-based asynchronous jobs:
 * device binding, device info, notice settings, fences, locations, walk, real-time and Bluetooth
 * sessions, health and sports history, step ranks and health records. Most methods wrap one
 * HttpHardwareStore call in runCommandController or runDataController, with pre- and post-run
 * hooks that keep HardwarePreferencesStore or the logged-in Account in line with what the server
 * accepted. The fence readers, restoreFence and the location poller skip those helpers and drive
 * the controller themselves through callStart, callNext, callComplete and callError on background
 * threads. getPetHealthStatus and getSportsHistory share per-key maps of running controllers, so
 * repeat calls join one HTTP request, and each reports a cached result before the network result.
 * The location poller calls itself again from its worker thread until the device reports a final
 * status or the waiting window closes.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DeviceInfoBean;
import callara.client.android.library.bean.HardwareWalkTimeIntervalBean;
import callara.client.android.library.bean.PetHealthStatusListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.SettingNoticeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.HealthManageBean;
import callara.client.android.library.http.bean.LocationStatusBean;
import callara.client.android.library.http.bean.LocationStatusListBean;
import callara.client.android.library.http.bean.LocationsBean;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.http.bean.PetLocationListBean;
import callara.client.android.library.http.bean.StepRankListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.HardwarePreferencesStore;
import callara.client.android.library.store.remote.HttpHardwareStore;
import callara.client.android.library.utils.PetStringUtil;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton, so the two in-flight maps below are shared by every caller, and every
 * account, in the app.
 */
public class HardwareController extends BaseControllers {

    /**
     * Running health-status requests keyed by "petId,timeKey"; it is only read or written inside
     * the synchronized getPetHealthStatus or in a block that locks this controller, which keeps
     * the check-then-put and the later remove atomic.
     */
    private Map<String, Controller> mRunningGetPetHealthStatusControllers = new HashMap<String, Controller>();
    /**
     * Running sports-history requests under the same "petId,timeKey" key and locking rules as the
     * health-status map, kept separate because the two requests parse different beans.
     */
    private Map<String, Controller> mRunningGetSportsHistoryControllers = new HashMap<String, Controller>();

    /**
     * Initialization-on-demand holder: the JVM builds INSTANCE once, when getInstance first
     * touches this nested class, without explicit locking.
     */
    private static class SingletonHolder {
        public static final HardwareController INSTANCE = new HardwareController();
    }

    public static HardwareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller and its shared
     * in-flight maps.
     */
    private HardwareController() {
    }

    /**
     * 硬件绑定
     *
     * @param account       用户的账号TOKEN
     * @param data          条形码 或者 二维码
     * @param type          绑定类型
     * @param petId         宠物编号
     * @param listener      查询回调接口
     */
    public Controller deviceBind(final Account account, final String data, final String code, final int type, final long petId,
                               Listener<DeviceInfoBean> listener) {
        // The raw bind type and code go straight to the server; the returned DeviceInfoBean is
        // what reaches the listener.
        return runCommandController(account, listener, new ControllerRunnable<DeviceInfoBean>() {

            @Override
            public DeviceInfoBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .deviceBind(controller.getTag(), data, code, type, petId);
            }

            @Override
            public void onPostRun(Controller controller, DeviceInfoBean result) {
                super.onPostRun(controller, result);
                // Marks the saved walk-pet choice as stale after the bind completes, because the
                // set of pets with a bound device may have changed; runs in the post-run hook
                // after the base handling.
                HardwarePreferencesStore.setLastChoiceWalkPetsIsChange(account, true);
            }
        });
    }

    /**
     * 硬件绑定（二维码）
     *
     * @param account       用户的账号TOKKEN
     * @param sn            SN号
     * @param code          SN号和密码拼接的字符
     * @param petId         宠物编号
     * @param listener      查询回调接口
     */
    public Controller deviceBindByQRCode(final Account account, final String sn, final String code, final long petId,
                               Listener<DeviceInfoBean> listener) {
        // Same server call as deviceBind, with the bind type fixed to 2 and the SN and the
        // SN-plus-password string passed as the data and code arguments.
        return runCommandController(account, listener, new ControllerRunnable<DeviceInfoBean>() {

            @Override
            public DeviceInfoBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .deviceBind(controller.getTag(), sn, code, 2, petId);
            }

            @Override
            public void onPostRun(Controller controller, DeviceInfoBean result) {
                super.onPostRun(controller, result);
                HardwarePreferencesStore.setLastChoiceWalkPetsIsChange(account, true);
            }
        });
    }

    /**
     * 硬件状态、基站信息、运动信息
     *
     * @param account  用户的账号TOKKEN
     * @param petId         宠物编号
     * @param listener      查询回调接口
     */
    public Controller deviceInfo(final Account account, final long petId, Listener<DeviceInfoBean> listener) {
        // Cached data request whose cache identity is "DeviceInfo" plus the pet id, so each pet's
        // device info is cached and reported separately.
        return runDataController(new ControllerCacheParams(true, true, "DeviceInfo", petId),
                account, listener, new ControllerRunnable<DeviceInfoBean>() {

                    @Override
                    public DeviceInfoBean run(Controller controller) {
                        return account.getHttpStoreManager()
                                .getStore(HttpHardwareStore.class)
                                .deviceInfo(controller.getTag(), petId);
                    }
                });
    }

    /**
     * 获取硬件绑定的宠物列表
     *
     * @param account  用户的账号TOKEN
     * @param listener      查询回调接口
     */
    public Controller getDevicePetList(final Account account, Listener<PetListBean> listener) {
        // Cached under the fixed key "BieBeiPetList" with no further parameters, so there is one
        // cached list per account store.
        return runDataController(new ControllerCacheParams(true, true, "BieBeiPetList"), account, listener,
                new ControllerRunnable<PetListBean>() {
                    @Override
                    public PetListBean run(Controller controller) {
                        return account.getHttpStoreManager()
                                .getStore(HttpHardwareStore.class)
                                .petList(controller.getTag());
                    }
                });
    }

    /**
     * 保存硬件消息通知设置
     *
     * @param account  用户的账号TOKEN
     * @param notice        通知设置
     * @param listener      查询回调接口
     */
    public Controller setNotice(final Account account, final int notice, Listener<Boolean> listener) {
        // The Boolean the server returns is passed to the listener unchanged; the new setting is
        // stored locally only in the post-run hook.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .setNotice(controller.getTag(), notice);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);

                // This local shadows the method's account parameter: the notice value is written
                // to whichever account AccountManager reports as logged in, then persisted with
                // updateToLoginAccount.
                Account account = AccountManager.getInstance().getLoginAccount();
                account.setHardwareNoticeSetting(notice);
                account.updateToLoginAccount();
            }
        });
    }

    /**
     * 获取硬件消息通知设置
     *
     * @param account  用户的账号TOKEN
     * @param listener      查询回调接口
     */
    public Controller getNotice(final Account account, Listener<SettingNoticeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<SettingNoticeBean>() {

            @Override
            public SettingNoticeBean run(Controller controller) {
                return account.getHttpStoreManager()
                            .getStore(HttpHardwareStore.class)
                            .getNotice(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, SettingNoticeBean result) {
                super.onPostRun(controller, result);

                // Stores the device web URL carried in the fetched settings before the notice
                // value is copied into the account.
                HardwarePreferencesStore.saveDeviceWebUrl(account, result);

                // As in setNotice, the fetched notice is saved onto the current login account, not
                // necessarily the account passed in.
                Account account = AccountManager.getInstance().getLoginAccount();
                account.setHardwareNoticeSetting(result.notice);
                account.updateToLoginAccount();
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Before the request runs, the value already stored on the account is reported as
                // a cache result, so the UI can show the last known setting while the server call
                // is pending.
                HardwareController.this.callCacheComplete(controller, account.getHardwareNoticeSetting());
            }
        });
    }

    /**
     * 关闭设备
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param listener      查询回调接口
     */
    public Controller deviceOff(final Account account, final long petId, Listener<Boolean> listener) {
        // Plain command with no local side effects; whatever Boolean the store returns is what the
        // listener gets.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .deviceOff(controller.getTag(), petId);
            }
        });
    }

    /**
     * 解除绑定
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param listener      查询回调接口
     */
    public Controller cancelBind(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .cancelBind(controller.getTag(), petId);
            }
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Local walk, health, location and track choices are cleaned up only when the
                // server confirms the unbind; a false result leaves every saved choice as it was.
                if (result) {
                    HardwarePreferencesStore.setLastChoiceWalkPetsIsChange(account, true);

                    // Only the unbound pet is removed from the saved walk choice, while the
                    // health, location and track choices below are cleared outright.
                    HardwarePreferencesStore.deleteLastChoiceWalkPet(account, petId);

                    HardwarePreferencesStore.clearLastChoiceHealthPet(account);
                    HardwarePreferencesStore.clearLastChoiceLocationPet(account);
                    HardwarePreferencesStore.clearLastChoiceTrackPet(account);
                }
            }
        });
    }

    /**
     * 订阅获取位置
     *
     * @param existingController 原有的Controller
     * @param account           用户的账号TOKKEN
     * @param type              1.实时 2。轨迹
     * @param petIds            宠物编号
     * @param startTime         开始调用时间
     * @param waitTime          等待时间
     * @param intervalTime      等待间隔
     * @param count             当前调用次数
     * @param listener          获取回调接口
     *
     */
    public Controller getDeviceLocation(final Controller existingController, final Account account, final int type, final List<Long> petIds,
                                final long startTime, final long waitTime, final long intervalTime, final int count, Listener<PetLocationListBean> listener) {
        // A fresh Controller is built only on the first, outside call; each recursive poll passes
        // the same controller back in, so the listener sees one continuous stream of results.
        Controller controller = null;
        if (existingController == null) {
            controller = new Controller(account, listener);
        } else {
            controller = existingController;
        }
        // The start event fires only when count is 1, so later polls add results to the running
        // controller without restarting it.
        if (count == 1) {
            callStart(controller);
        }

        final Controller asyncController = controller;

        // All polling, including the sleeps between polls, happens on the HTTP worker thread,
        // never on the caller's thread.
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancelled controller makes the poll return without a request or any
                    // callback, which also stops the recursion.
                    if (!asyncController.isCancel()) {
                        final PetLocationListBean result = account.getHttpStoreManager()
                                .getStore(HttpHardwareStore.class)
                                .deviceLocation(asyncController.getTag(), type, petIds);
                        // A missing or empty petLocations list is turned into a plain Exception,
                        // which the outer catch reports with the generic "get data failed"
                        // message.
                        if (null==result || null==result.petLocations || result.petLocations.isEmpty()) {
                            // 数据为空
                            throw new Exception();
                        }
                        // Either waitTime or intervalTime being zero selects a one-shot request
                        // that is kept open for at least 3000 ms from startTime.
                        if (waitTime==0 || intervalTime==0) {
                            // 普通调用,无等待
                            long destTime = 3000;
                            long endTime = System.currentTimeMillis();
                            // Padding example: startTime t and response at t+1200 gives 1200 <
                            // 3000, so the thread sleeps 1800 ms; a response at t+4000 is
                            // delivered at once.
                            if (endTime - startTime < destTime) {
                                try {
                                    Thread.sleep(destTime - (endTime - startTime));
                                } catch (Exception e) {
                                }
                            }
                            callNext(asyncController, result);
                            callComplete(asyncController);

                            // For type 2 each returned location is saved per pet as the last walk
                            // location, after the listener has already been completed.
                            if (type == 2) {
                                for (PetLocationBean petLocationBean: result.petLocations) {
                                    HardwarePreferencesStore.saveLastWalkPetLocation(account, petLocationBean.petId, petLocationBean);
                                }
                            }
                        } else {
                            // Only the first pet's status decides what happens next: 1 ends
                            // polling, 2 keeps polling, and any other value is treated as final.
                            if (result.petLocations.get(0).status == 1) {
                                // 调用结束
                                callNext(asyncController, result);
                                callComplete(asyncController);
                            } else if (result.petLocations.get(0).status == 2) {
                                // 继续等待调用
                                long callNextTime = System.currentTimeMillis();
                                result.callNextTime = callNextTime;
                                // The poll continues only while the current time is inside the
                                // window from startTime to startTime + waitTime; a clock reading
                                // outside it ends with the last result.
                                if (callNextTime > startTime && callNextTime < startTime + waitTime) {
                                    // Only the first poll's intermediate result is flagged to
                                    // refresh the UI; later intermediate results carry false.
                                    result.setIsRefreshUI(count==1? true:false);
                                    callNext(asyncController, result);
                                    final int countTemp = count+1;
                                    // Example with startTime 0, waitTime 30000, intervalTime 5000:
                                    // a reply at 7000 is already past one interval, so the next
                                    // poll starts at once with startTime 7000 and waitTime 23000.
                                    if (callNextTime > startTime + intervalTime) {
                                        // 直接调用
                                        getDeviceLocation(asyncController, account, type, petIds,
                                                callNextTime, (startTime + waitTime) - callNextTime, intervalTime, countTemp, listener);
                                    } else {
                                        // 等待一个间隔时间后调用
                                        try {
                                            // Same example with a reply at 2000: the thread sleeps
                                            // 3000 ms to reach the interval boundary, then polls
                                            // with startTime 5000 and waitTime 25000, so the
                                            // window's end stays at 30000.
                                            Thread.sleep(intervalTime - (callNextTime - startTime));
                                            getDeviceLocation(asyncController, account, type, petIds,
                                                    startTime + intervalTime, waitTime - intervalTime, intervalTime, countTemp, listener);
                                        } catch (Exception e) {
                                            // 定位状态刷新，不抛出异常
                                            callNext(asyncController, result);
                                            // If the sleep or the recursive call throws, the last
                                            // result is delivered and the controller completed
                                            // instead of an error being reported.
                                            callComplete(asyncController);
                                        }
                                    }
                                } else {
                                    // 已经超过了最长的刷新等待时间
                                    callNext(asyncController, result);
                                    callComplete(asyncController);
                                }
                            } else {
                                // Status values other than 1 and 2 end the poll like status 1, by
                                // delivering the result and completing.
                                callNext(asyncController, result);
                                callComplete(asyncController);
                            }
                        }
                    }
                } catch (ClientException e) {
                    callError(asyncController, e);
                } catch (Exception e) {
                    // Any non-ClientException failure, including the empty-result case above,
                    // reaches the listener as a ClientException with the localized "get data
                    // failed" text.
                    callError(asyncController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });

        return controller;
    }

    /**
     * Entry point for a first call: no controller to reuse, so one is created; callers should pass
     * count 1 here or the start event is never fired.
     */
    public Controller getDeviceLocation(Account account, int type, List<Long> petIds,
                                    long startTime, long waitTime, long intervalTime, int count, Listener<PetLocationListBean> listener) {
        return getDeviceLocation(null, account, type, petIds, startTime, waitTime, intervalTime, count, listener);
    }


    /**
     * 获取围栏半径
     *
     * @param account  用户的账号TOKEN
     * @param listener    查询回调接口
     */
    public Controller getFence(final Account account, Listener<Integer> listener) {
        Controller controller = new Controller(account, listener);

        // Starts the controller itself rather than using runCommandController, because the value
        // comes only from local preferences and no HTTP request is made.
        callStart(controller);

        final Controller finalController = controller;
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    int result = HardwarePreferencesStore.getFence(account);
                    // -1 from the store means no account-wide fence has been saved, and 100 is
                    // reported in its place; other values pass through unchanged.
                    if (result == -1) {
                        // 默认围栏半径
                        result = 100;
                    }
                    callNext(finalController, result);
                    callComplete(finalController);
                } catch (ClientException e) {
                    callError(finalController, e);
                } catch (Exception e) {
                    callError(finalController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * 设置围栏半径
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param fence         围栏半径
     * @param listener      查询回调接口
     */
    public Controller setFence(final Account account, final long petId, final int fence, Listener<Boolean> listener) {
        // The server is told the fence for this one pet; the local per-pet value is written only
        // after it accepts.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // The store takes a list, so the single pet id is wrapped in a one-element list.
                List<Long> petIds = new ArrayList<Long>();
                petIds.add(petId);
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .setFence(controller.getTag(), petIds, fence);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // A false result leaves the previously saved per-pet fence in place, so later
                // getFence calls still return the old radius.
                if (result) {
                    HardwarePreferencesStore.saveFenceByPetId(account, petId, fence);
                }
            }
        });
    }

    /**
     * 获取围栏半径
     *
     * @param account  用户的账号TOKEN
     * @param petId       宠物编号
     * @param listener    查询回调接口
     */
    public Controller getFence(final Account account, final long petId, Listener<Integer> listener) {
        // Per-pet variant of the fence read: a local lookup reported through the controller, with
        // no network call.
        Controller controller = new Controller(account, listener);

        callStart(controller);

        final Controller finalController = controller;
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // As in the account-wide read, -1 means nothing was saved for this pet and is
                    // replaced by 100.
                    int result = HardwarePreferencesStore.getFenceByPetId(account, petId);
                    if (result == -1) {
                        // 默认围栏半径
                        result = 100;
                    }
                    callNext(finalController, result);
                    callComplete(finalController);
                } catch (ClientException e) {
                    callError(finalController, e);
                } catch (Exception e) {
                    callError(finalController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * 还原围栏半径
     *
     * @param petIds        宠物列表
     * @param listener      查询回调接口
     */
    public Controller restoreFence(final Account account, final List<Long> petIds, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);

        final Controller finalController = controller;
        runToAsyncThreadWithHttp(new Runnable() {

            @Override
            public void run() {
                try {
                    // The radius to restore is read from the first pet only; an empty list makes
                    // get(0) throw, which ends in the generic failure callback. A stored value of
                    // 0 or less falls back to 100.
                    int fence = HardwarePreferencesStore.getFenceByPetId(account, petIds.get(0));
                    if (fence <= 0) {
                        // 默认围栏半径
                        fence = 100;
                    }
                    // The one radius is sent for every pet in the list, and the result is
                    // delivered whether the server accepted it or not.
                    boolean result = account.getHttpStoreManager()
                            .getStore(HttpHardwareStore.class)
                            .setFence(finalController.getTag(), petIds, fence);
                    if (result) {
                        // On success only the first pet's saved radius is rewritten, with the same
                        // value it was read from or with 100.
                        HardwarePreferencesStore.saveFenceByPetId(account, petIds.get(0), fence);
                    }
                    callNext(finalController, result);
                    callComplete(finalController);
                } catch (ClientException e) {
                    callError(finalController, e);
                } catch (Exception e) {
                    callError(finalController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * 设备围栏超出记录
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param time          当天时间
     * @param listener      查询回调接口
     */
    public Controller getPetLocationList(Account account, final long petId, final long time, Listener<LocationsBean> listener) {
        // Passing null cache parameters makes this a data request with no cache identity, unlike
        // deviceInfo or getHealthManage.
        return runDataController(null, account, listener, new ControllerRunnable<LocationsBean>() {

            @Override
            public LocationsBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .petLocationList(controller.getTag(), petId, time);
            }
        });
    }

    /**
     * 宠物健康状态获取
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param timeKey       时间段
     */
    public synchronized Controller getPetHealthStatus(final Account account, final long petId, final String timeKey,
                                         Listener<List<Long>> listener) {
        Controller controller = null;
        // The key doubles as the cache key and as the source of the request arguments: pet 42 with
        // timeKey "100,200" gives "42,100,200", split later into the three longs 42, 100 and 200.
        final String key = petId + "," + timeKey;

        // A second call for a key already in flight joins the running controller instead of
        // sending another HTTP request; the synchronized method keeps this check and the put below
        // atomic.
        if (mRunningGetPetHealthStatusControllers.containsKey(key)) {
            final Controller runningController = mRunningGetPetHealthStatusControllers.get(key);
            // The running controller is given the new caller's listener and started again, then
            // gets its own cache read, while the single HTTP request still runs.
            runningController.setListener(listener);
            callStart(runningController);
            controller = runningController;
            // The cache read runs on the I/O command queue, and a cache miss is reported with
            // callCacheFail rather than being left silent.
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    CacheResult<PetHealthStatusListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(PetHealthStatusListBean.class, key);
                    if (cacheResult != null && cacheResult.result != null ) {
                        callCacheComplete(runningController, getDateTimeFromLocationStatusBean(cacheResult.result.healthStatus));
                    } else {
                        callCacheFail(runningController);
                    }
                }
            });
        } else {
            final Controller finalController = new Controller(account, listener);
            // The key is registered before any async work starts, so a call arriving while the
            // cache is being read already finds it and joins.
            mRunningGetPetHealthStatusControllers.put(key, finalController);
            callStart(finalController);
            controller = finalController;
            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    // The cached result is reported first, then the HTTP request is queued from
                    // the same runnable, so cache callbacks come before network ones for this
                    // controller.
                    CacheResult<PetHealthStatusListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(PetHealthStatusListBean.class, key);
                    if (cacheResult != null && cacheResult.result != null ) {
                        callCacheComplete(finalController, getDateTimeFromLocationStatusBean(cacheResult.result.healthStatus));
                    } else {
                        callCacheFail(finalController);
                    }

                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PetHealthStatusListBean result;
                                try {
                                    // timeKey must hold exactly two comma-separated numbers; fewer
                                    // parts, or text that is not a number, throws here and ends as
                                    // the generic failure after the key is removed.
                                    String[] keys = key.split(",");
                                    result = account.getHttpStoreManager()
                                            .getStore(HttpHardwareStore.class)
                                            .petHealthStatus(finalController.getTag(), Long.valueOf(keys[0]), Long.valueOf(keys[1]), Long.valueOf(keys[2]));
                                } finally {
                                    // The key is removed however the request ends, and before the
                                    // listener is told, so a later call for the same key starts a
                                    // new request instead of attaching to a finished controller.
                                    synchronized (HardwareController.this) {
                                        mRunningGetPetHealthStatusControllers.remove(key);
                                    }
                                }
                                // A null server result is turned into a ClientException, so the
                                // listener gets an error instead of an empty list.
                                if (result != null) {
                                    callNext(finalController, getDateTimeFromLocationStatusBean(result.healthStatus));
                                    callComplete(finalController);
                                    // The raw bean is saved under the same key after the listener
                                    // is completed, so the next call's cache read sees this
                                    // response.
                                    account.getHttpCacheStoreManager().saveCache(result, key);
                                } else {
                                    throw new ClientException();
                                }
                            } catch (ClientException e) {
                                callError(finalController, e);
                            } catch (Exception e) {
                                callError(finalController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                }
            });
        }
        return controller;
    }

    /**
     * Reduces health or location status beans to their day values in the same order; a null list
     * gives an empty list rather than null.
     */
    private List<Long> getDateTimeFromLocationStatusBean(List<LocationStatusBean> beans) {
        List<Long> result = new ArrayList<Long>();
        if (beans != null) {
            for (LocationStatusBean locationStatusBean : beans) {
                result.add(locationStatusBean.day);
            }
        }
        return result;
    }

    /**
     * 宠物运动轨迹获取
     *
     * @param account  用户的账号TOKEN
     * @param petId         宠物编号
     * @param timeKey       时间段
     */
    public synchronized Controller getSportsHistory(final Account account, final long petId, final String timeKey,
                                       Listener<List<Long>> listener) {
        Controller controller = null;
        // Same key layout as getPetHealthStatus; the two methods keep separate maps, so equal keys
        // for health and sports never join each other's requests.
        final String key = petId + "," + timeKey;

        // Joining works as in the health-status method: the listener is swapped on the running
        // controller, which is restarted and gets a fresh cache read, with no second request.
        if (mRunningGetSportsHistoryControllers.containsKey(key)) {
            final Controller runningController = mRunningGetSportsHistoryControllers.get(key);
            runningController.setListener(listener);
            callStart(runningController);
            controller = runningController;
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    CacheResult<LocationStatusListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(LocationStatusListBean.class, key);
                    if (cacheResult != null && cacheResult.result != null) {
                        callCacheComplete(runningController, getDateTimeFromLocationStatusBean(cacheResult.result.locationStatus));
                    } else {
                        callCacheFail(runningController);
                    }
                }
            });
        } else {
            // Registered under the lock of this synchronized method, and removed later in the
            // finally block under the same monitor.
            final Controller finalController = new Controller(account, listener);
            mRunningGetSportsHistoryControllers.put(key, finalController);
            callStart(finalController);
            controller = finalController;
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    CacheResult<LocationStatusListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(LocationStatusListBean.class, key);
                    if (cacheResult != null && cacheResult.result != null ) {
                        callCacheComplete(finalController, getDateTimeFromLocationStatusBean(cacheResult.result.locationStatus));
                    } else {
                        callCacheFail(finalController);
                    }

                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LocationStatusListBean result;
                                try {
                                    String[] keys = key.split(",");
                                    result = account.getHttpStoreManager()
                                            .getStore(HttpHardwareStore.class)
                                            .petLocationStatus(finalController.getTag(), Long.valueOf(keys[0]), Long.valueOf(keys[1]), Long.valueOf(keys[2]));
                                } finally {
                                    // The in-flight entry is always cleared here, including after
                                    // errors, and before the listener is told.
                                    synchronized (HardwareController.this) {
                                        mRunningGetSportsHistoryControllers.remove(key);
                                    }
                                }
                                // Unlike the health path there is no null check here; any
                                // exception from reading the result is reported through the
                                // generic failure message.
                                callNext(finalController, getDateTimeFromLocationStatusBean(result.locationStatus));
                                callComplete(finalController);
                                // The response is cached under the request key only after callNext
                                // and callComplete have run.
                                account.getHttpCacheStoreManager().saveCache(result, key);
                            } catch (ClientException e) {
                                callError(finalController, e);
                            } catch (Exception e) {
                                callError(finalController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                }
            });
        }
        return controller;
    }

    /**
     * APP上传当前GPS信息坐标
     *
     * @param account  用户的账号TOKKEN
     * @param lat           纬
     * @param lng           经
     * @param listener      获取回调接口
     */
    public Controller uploadUserLocaion(final Account account, final long lat, final long lng, Listener<Boolean> listener) {
        // The coordinates are passed as longs exactly as given; no conversion is done here.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .uploadUserLocaion(controller.getTag(), lat, lng);
            }
        });
    }

    /**
     * 开启电子围栏(运动会话)
     *
     * @param account           用户的账号TOKEN
     * @param petIds            宠物编号
     * @param listener          获取回调接口
     */
    public Controller openWalk(final Account account, final List<Long> petIds, Listener<HardwareWalkTimeIntervalBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<HardwareWalkTimeIntervalBean>() {

            @Override
            public HardwareWalkTimeIntervalBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .openWalk(controller.getTag(), petIds);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);

                // The chosen pets are saved in the pre-run hook, before the server call, so the
                // stored choice does not depend on the response.
                HardwarePreferencesStore.saveLastChoiceWalkPets(account, petIds);;
            }
        });
    }

    /**
     * 关闭电子围栏(运动会话)
     *
     * @param account           用户的账号TOKEN
     * @param petIds            宠物编号
     * @param listener          获取回调接口
     */
    public Controller closeWalk(final Account account, final List<Long> petIds, Listener<Boolean> listener) {
        // No local state changes on close; the stored walk choice written by openWalk stays as it
        // is.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .closeWalk(controller.getTag(), petIds);
            }
        });
    }

    /**
     * 开启实时坐标（留地图会话）
     *
     * @param account           用户的账号TOKEN
     * @param petId             宠物编号
     * @param listener          获取回调接口
     */
    public Controller openRealTimeLocation(final Account account, final long petId, Listener<HardwareWalkTimeIntervalBean> listener) {
        // The interval bean from the server goes straight to the listener; nothing is stored
        // locally.
        return runCommandController(account, listener, new ControllerRunnable<HardwareWalkTimeIntervalBean>() {

            @Override
            public HardwareWalkTimeIntervalBean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .openRealTimeLocation(controller.getTag(), petId);
            }
        });
    }

    /**
     * 关闭实时坐标（留地图会话）
     *
     * @param account           用户的账号TOKEN
     * @param petId             宠物编号
     * @param listener          获取回调接口
     */
    public Controller closeRealTimeLocation(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .closeRealTimeLocation(controller.getTag(), petId);
            }
        });
    }

    /**
     * 开启蓝牙
     *
     * @param account  用户的账号TOKEN
     * @param petIds        宠物编号
     * @param listener      查询回调接口
     */
    public Controller openBluetooth(final Account account, final List<Long> petIds, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .openBluetooth(controller.getTag(), petIds);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // Bluetooth walking is marked enabled only for the first pet in the list, and only
                // when the server returns true.
                if (result) {
                    HardwarePreferencesStore.saveBlueWalkEnableByPetId(account, petIds.get(0), true);
                }
            }
        });
    }

    /**
     * 关闭蓝牙
     *
     * @param account  用户的账号TOKEN
     * @param petIds        宠物编号
     * @param listener      查询回调接口
     */
    public Controller closeBluetooth(final Account account, final List<Long> petIds, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .closeBluetooth(controller.getTag(), petIds);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                if (result) {
                    // Mirrors openBluetooth: only the first pet's flag is cleared, and only on a
                    // true result.
                    HardwarePreferencesStore.saveBlueWalkEnableByPetId(account, petIds.get(0), false);
                }
            }
        });
    }

    /**
     * 重新启动硬件设备
     *
     * @param account    用户的账号TOKKEN
     * @param petId           宠物编号
     * @param listener        获取回调接口
     */
    public Controller restart(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager()
                        .getStore(HttpHardwareStore.class)
                        .restart(controller.getTag(), petId);
            }
        });
    }

    /**
     * 排行榜
     *
     * @param account   用户的账号TOKEN
     * @param pageNum   当前分页数
     * @param pageSize  每页数量
     * @param date      查看那天的日期
     * @param listener  查询回调接口
     */
    public Controller getStepRanks(final Account account, boolean isNeedCache, final int pageNum, final int pageSize,
                                   final long date, final long petId, Listener<StepRankListBean> listener) {
        // isNeedCache is passed for both flags of the cache parameters, and the cache key holds
        // page number, page size, date and pet id, so each page, day and pet is cached apart.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "StepRanks",
                        pageNum, pageSize, date, petId),
                account, listener, new ControllerRunnable<StepRankListBean>() {

                    @Override
                    public StepRankListBean run(Controller controller) {
                        return account.getHttpStoreManager()
                                .getStore(HttpHardwareStore.class)
                                .petStepRanks(controller.getTag(), pageNum, pageSize, date, petId);
                    }
        });
    }

    /**
     * 健康档案
     *
     * @param account       用户的账号TOKEN
     * @param petId         宠物编号
     * @param date           查看那天的日期
     * @param listener      获取回调接口
     */
    public Controller getHealthManage(final Account account, final long petId, final long date, Listener<HealthManageBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "HealthManage", petId, date),
                account, listener, new ControllerRunnable<HealthManageBean>() {

                    @Override
                    public HealthManageBean run(Controller controller) {
                        // The server bean gets updateTime set to the requested date, so the
                        // result, and any cached copy, records which day it describes.
                        HealthManageBean result = account.getHttpStoreManager()
                                .getStore(HttpHardwareStore.class)
                                .petHealthManage(controller.getTag(), petId, date);
                        // A null response is returned as is, without setting updateTime.
                        if(result != null){
                            result.updateTime = date;
                        }
                        return result;
                    }
                });
    }
}
