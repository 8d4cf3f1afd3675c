/*
 * Exposes a pet food bowl's server operations (binding, settings, feeding guidance, daily records,
 * statistics, battery and feeding-record upload) as asynchronous Controller calls built on the
 * BaseControllers helpers. Most methods wrap one HttpBowlStore call in a ControllerRunnable. The
 * write methods for settings and feeding values update the same local cache entries that the
 * matching read methods use. Statistics first emit cached data, then fetch only from the last
 * cached day and merge. Feeding records are written to files under the app cache directory by
 * saveRecordToFile and later parsed and uploaded by bowlUploadRecords, so file naming in the first
 * must match parsing in the second.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BowlDailyInfoListBean;
import callara.client.android.library.bean.BowlDailyStatisticListBean;
import callara.client.android.library.bean.BowlDailyStatisticsBean;
import callara.client.android.library.bean.BowlFeedGuideBean;
import callara.client.android.library.bean.BowlFeedSettingBean;
import callara.client.android.library.bean.BowlSettingBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.BowlPreferencesStore;
import callara.client.android.library.store.remote.HttpBowlStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.TimeUtils;
import callara.client.android.utils.code.HexString;
import callara.client.android.utils.java.IntegerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.controller.R;

public class BowlController extends BaseControllers {

    /**
     * Lower bound on the statistics range, used by getDailyStatistics when no non-empty cached
     * statistics exist for the pet.
     */
    public static final long BOWL_STATISTICS_TIME = TimeUtils.getMillsFromDate(2016, 1, 1);

    /**
     * Holder-class singleton: the instance is built when SingletonHolder is first loaded, which
     * happens on the first call here, and JVM class initialisation makes that creation happen
     * once.
     */
    public static BowlController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private BowlController() {

    }

    /**
     * 绑定{@param deviceId}和{@param petId}
     */
    public Controller deviceBind(final Account account, final String deviceId, final long petId,
            Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBowlStore.class).deviceBind(
                        controller.getTag(), deviceId, petId);
            }
        });
    }

    /**
     * 获取绑定的宠物列表
     */
    public Controller getDevicePetList(final Account account, Listener<PetListBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "BowlPetList"), account, listener, new ControllerRunnable<PetListBean>() {
            @Override
            public PetListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBowlStore.class).petList(
                        controller.getTag());
            }
        });
    }

    /**
     * 取消绑定
     */
    public Controller cancelBind(final Account account, final long petId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBowlStore.class).cancelBind(
                        controller.getTag(), petId);
            }

            // Runs after a result is obtained; on a successful unbind it clears the stored last
            // daily-feed pet and last feed-guide pet for this account.
            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                if (result) {
                    BowlPreferencesStore.clearLastDailyFeedPet(account);
                    BowlPreferencesStore.clearLastFeedGuidePet(account);
                }
            }
        });
    }

    /**
     * 设置碗的参数
     */
    public Controller setSetting(final Account account, final int value, Listener<Boolean> listener) {
        // Built by hand instead of through runCommandController so that a successful write can
        // also patch the cached setting before listeners are told.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean bool = account.getHttpStoreManager().getStore(HttpBowlStore.class).setting(
                            controller.getTag(), value);
                    if (bool) {
                        // Reuses the "BowlSetting" cache entry that getSetting fills and isPram
                        // reads, so isPram sees the new value without another fetch; other fields
                        // of a cached bean are kept and only value is replaced.
                        CacheResult<BowlSettingBean> cacheResult = account.getHttpCacheStoreManager()
                                .getCache(BowlSettingBean.class, "BowlSetting");
                        BowlSettingBean bowlSettingBean = new BowlSettingBean();
                        if (cacheResult != null && cacheResult.result != null) {
                            bowlSettingBean = cacheResult.result;
                            bowlSettingBean.value = value;
                        } else {
                            bowlSettingBean.value = value;
                        }
                        account.getHttpCacheStoreManager().saveCache(bowlSettingBean, "BowlSetting");
                        callNext(controller, bool);
                        callComplete(controller);
                    } else {
                        // The server reported failure without throwing, so a ClientException
                        // carrying a string resource is raised to the listener.
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2243)));
                    }

                } catch (ClientException e) {
                    e.printStackTrace();
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    /**
     * 判断是否是pram模式
     */
    public boolean isPram(Account account) {
        // Reads only the cached setting and makes no network call; with no cached bean the method
        // returns true.
        CacheResult<BowlSettingBean> cacheResult = account.getHttpCacheStoreManager()
                .getCache(BowlSettingBean.class, "BowlSetting");
        boolean isPram = true;
        if (cacheResult != null && cacheResult.result != null) {
            // The value is written in binary and left-padded with zeros to at least three digits,
            // then the second character from the left is tested. Example: 2 gives "10", padded to
            // "010", index 1 is '1', so the result is false; 5 gives "101", index 1 is '0', so
            // true.
            String bin = Integer.toBinaryString(cacheResult.result.value);
            StringBuilder sb = new StringBuilder();
            for (int i = bin.length(); i < 3; i++) {
                sb.append("0");
            }
            bin = sb.append(bin).toString();
            // After padding the length is at least three, so this check always passes. For values
            // of 8 or more the string is longer and index 1 counts from the most significant
            // digit, e.g. 8 gives "1000" and yields '0'.
            if (bin.length() > 1) {
                int voice = bin.charAt(1);
                // 48 is the char code of '0'; a '0' digit means pram mode.
                if (voice == 48) {
                    isPram = true;
                } else {
                    isPram = false;
                }
            }
        }
        return isPram;
    }

    /**
     * 获取碗的设置参数
     */
    public Controller getSetting(final Account account, Listener<BowlSettingBean> listener) {

        return runDataController(new ControllerCacheParams(true, true, "BowlSetting"), account, listener,
                new ControllerRunnable<BowlSettingBean>() {
                    @Override
                    public BowlSettingBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBowlStore.class)
                                .getSetting(controller.getTag());
                    }
                });
    }

    /**
     * 获取饲喂指导
     */
    public Controller getFeedGuide(final Account account, final long petId, Listener<BowlFeedGuideBean> listener) {
        // Cached per pet, so feed guides of different pets are kept apart.
        return runDataController(new ControllerCacheParams(true, true, "FeedGuide", petId), account, listener,
                new ControllerRunnable<BowlFeedGuideBean>() {
                    @Override
                    public BowlFeedGuideBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBowlStore.class)
                                .feedGuide(controller.getTag(), petId);
                    }
                });
    }

    /**
     * 设置饲喂信息
     */
    public Controller setFeedSetting(final Account account, final long pedId, final int up, final int down, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean result = account.getHttpStoreManager().getStore(HttpBowlStore.class).setFeeding(
                            controller.getTag(), pedId, up, down);
                    // callNext fires before the cache write here, unlike setSetting, so a listener
                    // may run before the "FeedSetting" entry for this pet holds the new up and
                    // down values.
                    if (result) {
                        callNext(controller, result);
                        BowlFeedSettingBean bowlFeedSettingBean;
                        // Same key and pet id as getFeedSetting, so a later read returns the
                        // values just set even before the server is asked again.
                        CacheResult<BowlFeedSettingBean> cacheResult = account.getHttpCacheStoreManager()
                                .getCache(BowlFeedSettingBean.class, "FeedSetting", pedId);
                        if (cacheResult != null && cacheResult.result != null) {
                            bowlFeedSettingBean = cacheResult.result;
                        } else {
                            bowlFeedSettingBean = new BowlFeedSettingBean();
                        }
                        bowlFeedSettingBean.up = up;
                        bowlFeedSettingBean.down = down;
                        account.getHttpCacheStoreManager().saveCache(bowlFeedSettingBean, "FeedSetting", pedId);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2244)));
                    }
                } catch (ClientException e) {
                    e.printStackTrace();
                    callError(controller, e);
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }

            }
        });
        return controller;
    }

    /**
     * 获取饲喂信息
     */
    public Controller getFeedSetting(final Account account, final long petId, Listener<BowlFeedSettingBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "FeedSetting", petId), account, listener,
                new ControllerRunnable<BowlFeedSettingBean>() {
                    @Override
                    public BowlFeedSettingBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBowlStore.class).getFeeding(
                                controller.getTag(), petId);
                    }
                });
    }

    /**
     * 获取每日的记录列表
     */
    public Controller getBowlDailyInfo(final Account account, final long petId, final long time, Listener<BowlDailyInfoListBean> listener) {
        // Cache key includes both pet id and time, so each pet's records for each requested time
        // are cached separately.
        return runDataController(new ControllerCacheParams(true, true, "BowlDailyInfo", petId, time), account, listener,
                new ControllerRunnable<BowlDailyInfoListBean>() {
                    @Override
                    public BowlDailyInfoListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpBowlStore.class).getDailyInfo(
                                controller.getTag(), petId, time);
                    }
                });
    }

    /**
     * 删除进食记录
     */
    public Controller deleteDailyInfo(final Account account, final long id, Listener<BowlDailyInfoListBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<BowlDailyInfoListBean>() {
            @Override
            public BowlDailyInfoListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBowlStore.class).deleteDailyInfo(
                        controller.getTag(), id);
            }
        });
    }

    /**
     * 上传宠物饭碗电量
     */
    public Controller uploadElectricity(final Account account, final String deviceId, final int power, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpBowlStore.class).uploadElectricity(
                        controller.getTag(), deviceId, power);
            }
        });
    }

    /**
     * 获取每日统计的集合中最后一天的毫秒
     */
    private long getStartMillsForStatistics(BowlDailyStatisticListBean bowlDailyStatisticsBean) {
        // Precondition: statistics must be non-empty, otherwise get(-1) throws; getDailyStatistics
        // only calls this after checking size() > 0. The last element's day is used, so the list
        // is taken to be in ascending day order.
        int i = bowlDailyStatisticsBean.statistics.size() - 1;
        BowlDailyStatisticsBean infoBean = bowlDailyStatisticsBean.statistics.get(i);
        return infoBean.day;
    }

    /**
     * 用新结果替换缓存中从start开始的统计数据
     */
    private List<BowlDailyStatisticsBean> updateStaticsData(long start,
                                                            BowlDailyStatisticListBean bowlDailyStatisticsCache,
                                                            BowlDailyStatisticListBean bowlDailyStatisticsBeanListBean) {

        // Drops every cached day at or after start, then appends the fresh days. Example: cached
        // days d1, d2, d3 with start d3 and a server reply of d3, d4 give d1, d2, d3, d4, so the
        // last cached day, which may have been incomplete, is replaced. The cached list is changed
        // in place and returned.
        Iterator<BowlDailyStatisticsBean> iterator = bowlDailyStatisticsCache.statistics.iterator();
        for (; iterator.hasNext(); ) {
            BowlDailyStatisticsBean itemData = iterator.next();
            if (itemData.day >= start) {
                iterator.remove();
            }
        }
        List<BowlDailyStatisticsBean> statistics = bowlDailyStatisticsCache.statistics;
        statistics.addAll(bowlDailyStatisticsBeanListBean.statistics);
        return statistics;
    }

    /**
     * 获取统计
     */
    public Controller getDailyStatistics(final Account account, final long petId, Listener<BowlDailyStatisticListBean> listener) {
        // Two stages: the cache read runs on the IO command queue, then the HTTP fetch is handed
        // to the HTTP thread, with start and the cache captured as finals.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                long start;
                // End of the requested range, taken from TimeUtils.getDayMills for the current
                // time.
                final long end = TimeUtils.getDayMills(System.currentTimeMillis());
                final CacheResult<BowlDailyStatisticListBean> cache = account.getHttpCacheStoreManager()
                        .getCache(BowlDailyStatisticListBean.class, "DailyStatistics", petId);
                // A non-empty cache is delivered to the listener at once and the fetch then starts
                // from the last cached day; otherwise the cache-fail callback fires and the full
                // range from BOWL_STATISTICS_TIME is requested.
                if (cache != null && cache.result != null && cache.result.statistics != null
                        && cache.result.statistics.size() > 0) {
                    callCacheComplete(controller, cache.result);
                    start = getStartMillsForStatistics(cache.result);
                } else {
                    callCacheFail(controller);
                    start = BOWL_STATISTICS_TIME;
                }
                final long l = start;
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BowlDailyStatisticListBean result = account.getHttpStoreManager().getStore(
                                    HttpBowlStore.class).getDailyStatistics(controller.getTag(), petId, l, end);
                            // A null reply is turned into a plain Exception, which the last catch
                            // wraps in a ClientException for the listener.
                            if (result == null) {
                                throw new Exception();
                            }
                            if (result.statistics == null) {
                                result.statistics = new ArrayList<>();
                            }
                            // Merging only happens when a cache existed; with a cache whose list
                            // is empty, nothing is removed and the fresh days are appended to that
                            // empty list.
                            if (cache != null && cache.result != null
                                    && cache.result.statistics != null) {
                                result.statistics = updateStaticsData(l, cache.result, result);
                            }
                            callNext(controller, result);
                            callComplete(controller);
                            // The merged result is saved after the listener has been told, so the
                            // next call starts from its last day.
                            account.getHttpCacheStoreManager().saveCache(result, "DailyStatistics", petId);
                        } catch (ClientException e) {
                            e.printStackTrace();
                            callError(controller, e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callError(controller, new ClientException(e));
                        }
                    }
                });
            }
        });
        return controller;
    }

    /**
     * 保存数据到文件
     */
    public Controller saveRecordToFile(final Account account, final String deviceId, final String fileName, final String data, Listener<Boolean> listener) {
        return runIOController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                try {
                    // Files live in the "bow_record" folder of the cache directory, named deviceId
                    // + "_" + fileName + ".data"; bowlUploadRecords splits names at the first
                    // underscore and first dot, so deviceId must contain neither and fileName must
                    // be a hex string with no dot.
                    File cacheDir = new File(BaseApplication.app.getCacheDir(), "bow_record");
                    File cacheFile = new File(cacheDir, deviceId+"_"+fileName+".data");
                    // The true flag makes commons-io append, so repeated saves for the same device
                    // and fileName accumulate in one file until an upload deletes it.
                    FileUtils.writeStringToFile(cacheFile, data, true);
                } catch (IOException e) {
                    // IO failures surface to the listener as a ClientException with a fixed
                    // message.
                    throw new ClientException(PetStringUtil.getString(R.string.pet_text_2349));
                }
                return true;
            }
        });
    }

    /**
     * 上传宠物饭碗进食数据
     */
    public Controller bowlUploadRecords(final Account account, Listener<Boolean> listener) {

        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Scans every saved record file; a missing or non-directory folder simply yields
                // true with nothing uploaded.
                File cacheDir = new File(BaseApplication.app.getCacheDir(), "bow_record");
                if (cacheDir.exists() && cacheDir.isDirectory()) {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            try {
                                // Reverses the naming from saveRecordToFile: text before the first
                                // underscore is the device id and text between it and the first
                                // dot is the hex version code.
                                String deviceId = file.getName().substring(0, file.getName().indexOf("_"));
                                String versionCode = file.getName().substring(file.getName().indexOf("_") + 1, file.getName().indexOf("."));
                                String data = FileUtils.readFileToString(file);
                                // Content is cut into 18-character records and any shorter tail is
                                // not sent. Example: 40 characters give two records, the last 4
                                // characters being left out.
                                int length = data.length() / 18;
                                List<String> data_s = new ArrayList<>();
                                for (int i = 0; i < length; i++) {
                                    data_s.add(data.substring(i * 18, i * 18 + 18));
                                }
                                // The decoded version bytes are right-aligned in a 4-byte array
                                // before conversion, e.g. "0102" gives bytes 01 02 and the array
                                // 00 00 01 02. More than four decoded bytes makes the copy offset
                                // negative and throws, which is caught below.
                                byte[] versionCodeBytes = HexString.hexToBuffer(versionCode);
                                byte[] bytes = new byte[4];
                                System.arraycopy(versionCodeBytes, 0, bytes, 4 - versionCodeBytes.length, versionCodeBytes.length);
                                boolean res = account.getHttpStoreManager().getStore(HttpBowlStore.class).upload(controller.getTag(), deviceId, IntegerUtils.bytesToInt2(bytes, 0), data_s);
                                // Only an accepted upload deletes the file; a rejected one stays
                                // in the folder and is sent again on the next call.
                                if (res) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    private static class SingletonHolder {
        public static final BowlController INSTANCE = new BowlController();
    }
}
