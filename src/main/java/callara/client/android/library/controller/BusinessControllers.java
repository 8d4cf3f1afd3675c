/*
 * Runs app-level jobs off the main thread and reports each result through a Controller: unpacking
 * a zip archive, clearing or sizing caches, turning coordinates into an address, and calling the
 * business HTTP store for configuration, version checks, verification codes, sign-in, language,
 * reports and adverts. Every public method builds a Controller around the caller's Listener,
 * signals start, does the work on a background executor, then reports a value with callNext
 * followed by callComplete, or reports failure with callError. The simpler HTTP calls go through
 * the inherited runDataController or runCommandController helpers with an error string resource.
 * getAdverts combines memory and file caches with the network call. One shared instance comes from
 * a lazily loaded holder class.
 */
package callara.client.android.library.controller;

import android.app.Activity;
import android.net.Uri;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.tencent.bugly.crashreport.CrashReport;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.ReportMessageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.core.CheckSmsReq;
import callara.client.android.library.store.remote.core.GetSmsReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.controller.R;

public final class BusinessControllers extends BaseControllers {

    /**
     * Private so that the only instance is the one built by SingletonHolder.
     */
    private BusinessControllers() {

    }

    /**
     * The holder class is not initialised until this first call, so the JVM creates the instance
     * lazily and exactly once without explicit locking.
     */
    public static BusinessControllers getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 解压文件夹
     *
     * @param account
     * @param destinationUri  解压的文件地址
     * @param unZipUri        解压到哪里
     * @param listener
     */
    public void unZipFolder(final Account account, final Uri destinationUri, final Uri unZipUri, Listener<Boolean> listener) {
        // This method returns nothing, so callers can follow it only through the listener.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // All entries are checked before extractAll runs, so a rejected archive writes no
                // files at all.
                try {
                    //压缩文件
                    ZipFile zipFile = new ZipFile(destinationUri.getPath());
                    if (!zipFile.isValidZipFile()) {
                        throw new ClientException("unzip error");
                    }
                    // Each entry is resolved against the canonical output directory, so names
                    // containing ".." or symbolic-link detours are judged by where they actually
                    // land.
                    String outCanonical = new File(unZipUri.getPath()).getCanonicalPath();
                    for (Object header : zipFile.getFileHeaders()) {
                        String path = new File(unZipUri.getPath(), ((FileHeader) header).getFileName()).getCanonicalPath();
                        // Appending the separator stops sibling folders from passing: with output
                        // /data/out, an entry resolving to /data/outX/a starts with "/data/out"
                        // but not with "/data/out/". An entry named ../x resolves to /data/x and
                        // is rejected.
                        if (!path.equals(outCanonical) && !path.startsWith(outCanonical + File.separator)) {
                            throw new ClientException("unzip error");
                        }
                    }

                    zipFile.extractAll(unZipUri.getPath());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    // On any failure, including an invalid archive or a rejected entry, the source
                    // archive is deleted, so a retry has to obtain the file again.
                    File zipFile = new File(destinationUri.getPath());
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                    callError(controller, new ClientException(e));
                }
            }
        });
    }


    /**
     * 清除所有缓存
     */
    public Controller clearAllCache(final Account account, final Activity activity, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The steps run in order, and an exception in any one skips the rest. The listener gets an
        // empty string on success. On failure it gets only the localized message, and the original
        // exception goes to the crash reporter.
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                    account.getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                    account.getHttpCacheStoreManager().getMemoryCacheManager().removeAll();
                    account.getFileStoreManager().clearFileCache();
                    // The WebView cache is cleared only when an Activity is supplied; the other
                    // caches are cleared either way.
                    if (activity != null) {
                        Helper.clearWebViewCache(activity);
                    }
                    clearThemeFile(account);
                    callNext(controller, "");
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2246)));
                    CrashReport.postCatchedException(e);
                }
            }

        });
        return controller;
    }

    /**
     * Removes downloaded theme files but keeps the one whose path is stored for this account. When
     * nothing is stored, the whole download directory is deleted, including the directory itself.
     */
    private void clearThemeFile(Account account) {
        File dir = BaseApplication.app.getThemeDownloadDir();
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        String path = ThemePreferencesStore.getPluginPath(account);
        // listFiles returns null on an I/O error, and the loop below would then throw, so this
        // returns early.
        if (dir.listFiles() == null) {
            return;
        }
        if (StringUtils.isEmpty(path)) {
            try {
                FileUtils.deleteDirectory(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Entries are matched by exact absolute path string, so a stored path written in any
            // other form matches nothing and every entry is deleted.
            for (File file : dir.listFiles()) {
                if (!path.equals(file.getAbsolutePath())) {
                    // deleteQuietly removes files and whole subdirectories and ignores failures,
                    // so one undeletable entry does not stop the rest.
                    FileUtils.deleteQuietly(file);
                }
            }
        }
    }

    /**
     * Clears only the file store, unlike clearAllCache. The listener gets true on success.
     */
    public Controller clearFileCache(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getFileStoreManager().clearFileCache();
                    callNext(controller, true);
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2245)));
                    CrashReport.postCatchedException(e);
                }
            }

        });
        return controller;
    }

    public Controller calculateCacheSize(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The size comes from the file store manager, computed on the async thread
                    // because walking the cache may be slow.
                    callNext(controller, account.getFileStoreManager().calculateCacheSize(true));
                    callComplete(controller);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2247)));
                    // The crash report carries a new exception built from the same message rather
                    // than the caught one, so it holds no cause or stack from the actual failure.
                    CrashReport.postCatchedException(new ClientException(PetStringUtil.getString(R.string.pet_text_2247)));
                }
            }

        });
        return controller;
    }

    public Controller getAddress(final Account account, final double lat, final double lng, Listener<String> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncThread(new Runnable() {

            @Override
            public void run() {
                try {
                    LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                    // getFromLocation is the blocking form of the AMap reverse geocoder, so it is
                    // called only on this background thread.
                    GeocodeSearch geocoderSearch = new GeocodeSearch(BaseApplication.app);

                    // The query uses radius 1 and the AMap coordinate system, so lat and lng must
                    // already be in that system.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1, GeocodeSearch.AMAP);
                    RegeocodeAddress regeocodeAddress = geocoderSearch.getFromLocation(query);
                    if (regeocodeAddress == null) {
                        throw new ClientException(PetStringUtil.getString(R.string.pet_text_2248));
                    }
                    callNext(controller, regeocodeAddress.getFormatAddress());
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2248)));
                }
            }

        });
        return controller;
    }

    /**
     * 获取配置
     */
    public Controller getConfigure(final Account account, Listener<ConfigureBean> listener) {
        // Sends the device screen density from ScreenUtils with the request. The controller's tag
        // is passed into each store call in this class.
        return runDataController(null, account, listener, new ControllerRunnable<ConfigureBean>() {
            @Override
            public ConfigureBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getConfigure(controller.getTag(), ScreenUtils.getDpi(BaseApplication.app));
            }

        }, R.string.pet_text_2249);
    }

    public Controller checkVersion(final Account account, Listener<CheckVersionBean> listener) {
        // checkVersion, daySign and languageUpdate all report failures with the same error string
        // resource.
        return runCommandController(account, listener, new ControllerRunnable<CheckVersionBean>() {
            @Override
            public CheckVersionBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVersion(controller.getTag());
            }

        }, R.string.pet_text_2250);
    }

    public Controller getVerifyCode(final Account account, final String countryCode, final String mobile, final int type, final long thirdAccountId,
                                    Listener<GetVerifyCodeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<GetVerifyCodeBean>() {

            @Override
            public GetVerifyCodeBean run(Controller controller) throws ClientException {
                // GetSmsReq takes country code, mobile, type and third-party account id in that
                // order.
                return account.getHttpStoreManager().getStore(HttpBusinessStore.class).getVerifyCode(controller.getTag(), new GetSmsReq(countryCode, mobile, type, thirdAccountId));
            }
        }, R.string.pet_text_2251);

    }

    public Controller checkVerifyCode(final Account account, final String countryCode, final String mobile, final int type, final String code, final long thirdAccountId,
                                      Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) throws ClientException {
                // CheckSmsReq puts the code before the mobile number, unlike GetSmsReq, so new
                // arguments must follow this constructor's own order.
                Boolean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).checkVerifyCode(controller.getTag(), new CheckSmsReq(countryCode, code, mobile, type, thirdAccountId));
                return bean;
            }
        }, R.string.pet_text_2252);

    }

    public Controller daySign(final Account account, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                Boolean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).daySign(controller.getTag());
                return bean;
            }

        }, R.string.pet_text_2250);
    }

    public Controller languageUpdate(final Account account, final int lan, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                Boolean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).languageUpdate(controller.getTag(), lan);
                return bean;
            }

        }, R.string.pet_text_2250);
    }

    public Controller report(final Account account, final int reportedType, final long reportedId, final String picForReportList, final int status,
                             final ArrayList<ReportMessageBean> reportMessageList, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                // Every argument goes to the store unchanged; the list is not copied, so later
                // changes by the caller may be seen by the request.
                Boolean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).report(controller.getTag(), reportedType, reportedId,
                        picForReportList, status, reportMessageList);
                return bean;
            }

        }, R.string.pet_text_994);
    }

    /**
     * Cache results reach the listener through callCacheComplete, and network results through
     * callNext. With isNeedCache true, a memory miss, a file hit and isOnlyCache false, the
     * listener first gets the file-cached list, then the fresh list and completion, and the fresh
     * list is then saved. With isOnlyCache true and isNeedCache false, completion arrives with no
     * data at all.
     */
    public Controller getAdverts(final Account account, final boolean isNeedCache, boolean isOnlyCache, final int showDev, Listener<AdListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The flag is held in an AtomicBoolean because the anonymous Runnable below can only
        // capture final locals.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        if (isNeedCache) {
            // The memory cache is read synchronously on the calling thread, so a hit reaches the
            // listener before this method returns. The key is "Adverts" plus showDev, so each
            // showDev value is cached on its own.
            CacheResult<AdListBean> adListBeanCacheResult = account.getHttpCacheStoreManager().getMemoryCache(AdListBean.class, "Adverts", showDev);
            if (adListBeanCacheResult != null) {
                callCacheComplete(controller, adListBeanCacheResult.result);
                // The flag is set before the runnable is queued, so the background check sees it
                // and skips the file cache.
                isCallCache.set(true);
            }
        }

        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // The file cache is tried only after a memory miss. callCacheFail is sent only
                    // when both caches miss, and never when isNeedCache is false.
                    if (!isCallCache.get() && isNeedCache) {
                        CacheResult<AdListBean> adListBeanCacheResult = account.getHttpCacheStoreManager().getFileCache(AdListBean.class, "Adverts", showDev);
                        if (adListBeanCacheResult != null) {
                            callCacheComplete(controller, adListBeanCacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    if (isOnlyCache) {
                        callComplete(controller);
                    } else {
                        // The network request runs on the HTTP thread, not the IO queue, so file
                        // cache reads are not held up behind it.
                        runToAsyncThreadWithHttp(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    AdListBean bean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).getAdvertising(controller.getTag(), showDev);
                                    callNext(controller, bean);
                                    callComplete(controller);
                                    // The cache is saved only after the listener has been told, so
                                    // a save failure lands in the catch below and calls callError
                                    // after callComplete.
                                    if (isNeedCache) {
                                        account.getHttpCacheStoreManager().saveCache(bean, "Adverts", showDev);
                                    }
                                } catch (ClientException e) {
                                    callError(controller, e);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callError(controller, new ClientException(e));
                                }
                            }

                        });

                    }

                } catch (ClientException e) {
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
     * Holder for the lazily created singleton used by getInstance.
     */
    private static class SingletonHolder {
        public static final BusinessControllers INSTANCE = new BusinessControllers();
    }
}
