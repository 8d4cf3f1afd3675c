package callara.client.android.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ResourceController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.UUID;

/**
 * Base of the app's Application. It holds the servers' addresses (the defaults until a log-in
 * answer names others), the log-in state, and sets up the libraries in the main process before
 * onPostCreateMainProcess runs.
 */
public class BaseApplication extends Application {

    public static BaseApplication app;

    private static final String DEFAULT_HOST_BIZ = "http://biz.app.example";
    private static final String DEFAULT_HOST_UPLOAD = "http://upload.app.example";
    /**
     * A template: {lng}, {lat}, {width} and {height} are filled in by the chat's location message.
     */
    private static final String DEFAULT_HOST_STATICMAP = "http://staticmap.app.example/staticmap?location={lng},{lat}&size={width}*{height}";
    private static final String DEFAULT_HOST_WEB = "https://www.web-release.example";
    private static final String DEFAULT_HOST_STORE = "https://store.app.example";
    private static final String DEFAULT_HOST_SHOP = "https://shop.app.example";
    private static final String DEFAULT_HOST_DEVICE = "http://device.app.example";
    private static final String DEFAULT_HOST_NEWS = "http://news.app.example";
    private static final String DEFAULT_HOST_MOMENTS = "http://circle.app.example";

    public static String HOST_BIZ = DEFAULT_HOST_BIZ;
    public static String HOST_UPLOAD = DEFAULT_HOST_UPLOAD;
    public static String HOST_STATICMAP = DEFAULT_HOST_STATICMAP;
    public static String HOST_WEB = DEFAULT_HOST_WEB;
    public static String HOST_STORE = DEFAULT_HOST_STORE;
    public static String HOST_SHOP = DEFAULT_HOST_SHOP;
    public static String HOST_DEVICE = DEFAULT_HOST_DEVICE;
    public static String HOST_NEWS = DEFAULT_HOST_NEWS;
    public static String HOST_MOMENTS = DEFAULT_HOST_MOMENTS;

    /**
     * True once this process has logged in (or logged in again) with the current session key.
     */
    public static boolean IS_AUTH_SUCCESS = false;

    /**
     * Pages the register answer asks to open after sign-up.
     */
    public static boolean REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
    public static boolean REGISTER_OPEN_ADD_PET = false;
    public static boolean REGISTER_OPEN_RECOMMEND_USER = false;

    /**
     * Server time minus local time, from the last log-in answer.
     */
    public static long sysTimeDifference;

    public static long sLastLoginSessionTime;

    /**
     * Set when the app goes to the background. When it comes back after RESTART_MAIN_INTERVAL,
     * RestartMainActivityEvent takes the user back to the main screen; the launcher, the
     * notification bridge and a push click clear it, as they open their own screen.
     */
    public static boolean sNeedRestartMainActivityEvent = false;

    private static final long RESTART_MAIN_INTERVAL = 30 * 60 * 1000;

    private static final String META_PACKAGE_CHANNEL_ID = "PACKAGE_CHANNEL_ID";

    private int mStartedActivityCount;
    private long mBackgroundTime;
    private HttpProxyCacheServer mVideoCacheProxy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        app = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        loadHosts();
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
            onCreateMainProcess();
            onPostCreateMainProcess();
        }
    }

    /**
     * Sets up logging, the image loaders and the downloader, starts the resource update and
     * unpacks the bundled voices and bubbles.
     */
    private void onCreateMainProcess() {
        FileLogUtils.init(this);
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        FileDownloader.setup(this);
        UserController.getInstance().initUpdateResource();
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ResourceController.getInstance().unZipAssetsRes();
            }
        });
    }

    /**
     * Runs in the main process only, after the libraries are set up.
     */
    protected void onPostCreateMainProcess() {
    }

    /**
     * Called once a log-in (relogin true: a renewed session of the same account) has been saved.
     */
    public void login(boolean relogin) {
        IS_AUTH_SUCCESS = true;
        loadHosts();
        HttpProtocolFactory.getInstance().refreshHostCache();
        if (!relogin) {
            UserController.getInstance().initUpdateResource();
        }
    }

    /**
     * Forgets the account and its session; the servers fall back to the visitor's.
     * tipsException says why, and may be null.
     */
    public void logout(ClientException tipsException) {
        IS_AUTH_SUCCESS = false;
        REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = false;
        REGISTER_OPEN_ADD_PET = false;
        REGISTER_OPEN_RECOMMEND_USER = false;
        AccountManager.getInstance().clearLoginAccount();
        loadHosts();
        HttpProtocolFactory.getInstance().refreshHostCache();
    }

    /**
     * The defaults, replaced by each address that the log-in answer stored for the current
     * account (see SystemPreferencesStore.getHostCache for the order).
     */
    private static void loadHosts() {
        String[] hosts = SystemPreferencesStore.getInstance().getHostCache(app);
        HOST_BIZ = hostOrDefault(hosts, 0, DEFAULT_HOST_BIZ);
        HOST_UPLOAD = hostOrDefault(hosts, 2, DEFAULT_HOST_UPLOAD);
        HOST_STATICMAP = hostOrDefault(hosts, 3, DEFAULT_HOST_STATICMAP);
        HOST_WEB = hostOrDefault(hosts, 4, DEFAULT_HOST_WEB);
        HOST_STORE = hostOrDefault(hosts, 5, DEFAULT_HOST_STORE);
        HOST_SHOP = hostOrDefault(hosts, 6, DEFAULT_HOST_SHOP);
        HOST_DEVICE = hostOrDefault(hosts, 7, DEFAULT_HOST_DEVICE);
        HOST_NEWS = hostOrDefault(hosts, 8, DEFAULT_HOST_NEWS);
        HOST_MOMENTS = hostOrDefault(hosts, 9, DEFAULT_HOST_MOMENTS);
    }

    private static String hostOrDefault(String[] hosts, int index, String defaultHost) {
        return index < hosts.length && !TextUtils.isEmpty(hosts[index]) ? hosts[index] : defaultHost;
    }

    /**
     * True while no activity of the app is started (visible).
     */
    public boolean isBackground() {
        return mStartedActivityCount <= 0;
    }

    /**
     * The channel the package was built for, from the manifest's PACKAGE_CHANNEL_ID meta-data;
     * 0 when it has none.
     */
    public int getPackageChannelId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getInt(META_PACKAGE_CHANNEL_ID, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    /**
     * A random id made on first use and kept for the life of the installation.
     */
    public synchronized String getInstallationId() {
        String installationId = SystemPreferencesStore.getInstance().getInstallationId(this);
        if (TextUtils.isEmpty(installationId)) {
            installationId = UUID.randomUUID().toString();
            SystemPreferencesStore.getInstance().saveInstallationId(this, installationId);
        }
        return installationId;
    }

    /**
     * The id the statistics server gave this installation; 0 until it has given one.
     */
    public long getStatisticsId() {
        return SystemPreferencesStore.getInstance().getStatisticsId(this);
    }

    /**
     * Where downloaded emoji pack archives are kept.
     */
    public File getFaceDownloadDir() {
        File dir = new File(getFilesDir(), "face_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Where downloaded skin files are kept.
     */
    public File getThemeDownloadDir() {
        File dir = new File(getFilesDir(), "theme_download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public synchronized HttpProxyCacheServer getVideoCacheProxy() {
        if (mVideoCacheProxy == null) {
            mVideoCacheProxy = new HttpProxyCacheServer(this);
        }
        return mVideoCacheProxy;
    }

    /**
     * Counts the started activities, to tell foreground from background.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivityCount++;
            if (mStartedActivityCount == 1 && sNeedRestartMainActivityEvent) {
                sNeedRestartMainActivityEvent = false;
                if (System.currentTimeMillis() - mBackgroundTime > RESTART_MAIN_INTERVAL) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new RestartMainActivityEvent());
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivityCount--;
            if (mStartedActivityCount <= 0) {
                mStartedActivityCount = 0;
                mBackgroundTime = System.currentTimeMillis();
                sNeedRestartMainActivityEvent = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
