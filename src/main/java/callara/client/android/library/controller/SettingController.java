/*
 * Loads theme lists from the settings HTTP store and marks each theme with its local download
 * state before the list reaches a listener. getThemeList and getMyThemeList both send cached and
 * fresh results through initThemeList, which checks the finished theme file first and then the
 * temporary download's byte counts in FileDownloader. A first page from getThemeList whose first
 * theme is flagged default is saved under the "DefaultTheme" cache key, and getMyThemeList later
 * puts that saved theme at the head of its own first page. exchangeTheme sends a single exchange
 * request with no caching.
 */
package callara.client.android.library.controller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpSettingStore;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class SettingController extends BaseControllers {

    private SettingController() {

    }

    /**
     * Holder-class singleton: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final SettingController INSTANCE = new SettingController();
    }

    public static SettingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller getThemeList(final Account account, boolean useCache, final long pageNum, final int pageSize, final Listener<GetThemeList> listener) {
        // The cache key combines "ThemeList" with the page number and size, so each page has its
        // own cache entry.
        ControllerCacheParams cacheParams = new ControllerCacheParams(useCache, useCache, "ThemeList", pageNum, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetThemeList>() {
            @Override
            public void onPreCacheComplete(Controller controller, GetThemeList cache) {
                super.onPreCacheComplete(controller, cache);
                // Cached beans are marked with download state too, so a list shown from cache
                // agrees with the files now on disk.
                initThemeList(account, cache);
            }

            @Override
            public GetThemeList run(Controller controller) {
                HttpSettingStore settingStore = account.getHttpStoreManager().getStore(HttpSettingStore.class);
                return settingStore.getThemeList(controller.getTag(), pageNum, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetThemeList result) {
                super.onPostRun(controller, result);
                initThemeList(account, result);
                // Only page 1 is checked, and only its first theme; saveDefaultTheme also requires
                // isDefault == 1 before anything is written.
                if (pageNum == 1 && result != null && result.themes != null && !result.themes.isEmpty()) {
                    saveDefaultTheme(account, result.themes.get(0));
                }
            }
        });
    }

    /**
     * Overwrites any earlier default theme under the same key; a null bean, a bean not flagged 1,
     * or a null account leaves the cache untouched.
     */
    private void saveDefaultTheme(Account account, ThemeBean themeBean) {
        if (themeBean != null && themeBean.isDefault == 1 && account != null) {
            account.getHttpCacheStoreManager().saveCache(themeBean, "DefaultTheme");
        }
    }

    /**
     * Returns null when there is no account or no cache result, and callers then add nothing.
     */
    private ThemeBean getDefaultTheme(Account account) {
        if (account != null) {
            CacheResult<ThemeBean> cacheResult = account.getHttpCacheStoreManager().getCache(ThemeBean.class, "DefaultTheme");
            if (cacheResult != null) {
                return cacheResult.result;
            }
        }
        return null;
    }

    /**
     * Mutates the beans in place and returns nothing; themes with an empty downloadUrl keep their
     * existing status and progress.
     */
    private void initThemeList(Account account, GetThemeList result) {
        if (result == null || result.themes == null || result.themes.isEmpty()) {
            return;
        }
        for (ThemeBean themeBeanTemp : result.themes) {
            if (!StringUtils.isEmpty(themeBeanTemp.downloadUrl)) {
                // A finished file on disk has priority, so the temporary file and FileDownloader
                // are consulted only when it is missing.
                File downloadFile = account.getThemeStoreManager().getLocalThemeFile(themeBeanTemp.downloadUrl);
                if (downloadFile != null && downloadFile.exists() && downloadFile.isFile()) {
                    // already downloaded
                    themeBeanTemp.downloadStatus = ThemeBean.DOWNLOAD_STATUS_COMPLETE;
                    themeBeanTemp.downloadProgress = 100;
                    continue;
                } else {
                    File tempDownloadFile = account.getThemeStoreManager().getTempDownloadFile(themeBeanTemp.downloadUrl);
                    if (tempDownloadFile != null) {
                        BaseDownloadTask mRunningTask = DownloadController.getInstance().getRunningDownloadTask(themeBeanTemp.downloadUrl);
                        // The id comes from both the URL and the temp file path, so it has to be
                        // built from the same pair that was used when the download was started, or
                        // the byte counts will not match.
                        int downloadId = FileDownloadUtils.generateId(themeBeanTemp.downloadUrl, tempDownloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        // totalBytes > 0 keeps an unknown download, where both counts are 0, from
                        // being taken as complete.
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            themeBeanTemp.downloadStatus = ThemeBean.DOWNLOAD_STATUS_COMPLETE;
                            themeBeanTemp.downloadProgress = 100;
                            // The finished temp file is renamed at this point, so a later pass
                            // finds it through the first branch.
                            FileUtils.fileRename(downloadFile, tempDownloadFile);
                            continue;
                        }
                        if (totalBytes > 0 && soFarBytes > 0) {
                            // Float division before scaling: 512 of 2048 bytes gives 0.25 * 100 =
                            // 25, and the int cast truncates, so 2047 of 2048 shows 99 and not
                            // 100.
                            themeBeanTemp.downloadProgress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            // Progress alone leaves downloadStatus untouched; RUNNING is set only
                            // while a matching task is running, so a paused partial download keeps
                            // whatever status it already had.
                            if (null != mRunningTask && mRunningTask.isRunning()) {
                                // still downloading
                                themeBeanTemp.downloadStatus = ThemeBean.DOWNLOAD_STATUS_RUNNING;
                            }
                        }
                    }
                }
            }
        }
    }

    public Controller getMyThemeList(final Account account, boolean useCache, final long pageNum, final int pageSize, final Listener<GetThemeList> listener) {
        // Uses a separate "MyThemeList" cache key, so the pages of this list never overwrite the
        // pages of the general theme list.
        ControllerCacheParams cacheParams = new ControllerCacheParams(useCache, useCache, "MyThemeList", pageNum, pageSize);
        return runDataController(cacheParams, account, listener, new ControllerRunnable<GetThemeList>() {
            @Override
            public void onPreCacheComplete(Controller controller, GetThemeList cache) {
                super.onPreCacheComplete(controller, cache);
                initThemeList(account, cache);
            }

            @Override
            public GetThemeList run(Controller controller) {
                HttpSettingStore settingStore = account.getHttpStoreManager().getStore(HttpSettingStore.class);
                return settingStore.getMyList(controller.getTag(), pageNum, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetThemeList result) {
                super.onPostRun(controller, result);
                // The default theme is inserted only into page 1 and only when themes is non-null,
                // so later pages are not shifted by the extra entry.
                if (pageNum == 1 && result != null && result.themes != null) {
                    ThemeBean defaultThemeBean = getDefaultTheme(account);
                    if (defaultThemeBean != null) {
                        // Adds at index 0 of the list the store returned, so that list has to
                        // accept additions.
                        result.themes.add(0, defaultThemeBean);
                    }
                }
                // Runs after the insertion so the prepended default theme gets a download state as
                // well.
                initThemeList(account, result);
            }
        });
    }

    /**
     * Sends the theme id and consume count as one command, with no cache parameters.
     */
    public Controller exchangeTheme(final Account account, final long themeId, final int consumeCount, final Listener<ExchangeBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ExchangeBean>() {
            @Override
            public ExchangeBean run(Controller controller) {
                HttpSettingStore settingStore = account.getHttpStoreManager().getStore(HttpSettingStore.class);
                return settingStore.exChange(controller.getTag(), themeId, consumeCount);
            }
        });
    }

}
