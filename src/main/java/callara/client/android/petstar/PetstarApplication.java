/*
 * Sets up the app's main process. Before anything else, on a first launch after install, it may
 * block until the secondary dex code has been prepared, and then it installs MultiDex in every
 * process whose name does not contain :mini. Once the main process is created, it counts restarts,
 * routes payment results to the event bus, sets up skins, silently re-logs in a non-visitor
 * account, registers event handlers on the message and common buses, and applies the saved
 * language. The login and logout overrides keep the skin, the hardware state and the visible
 * screens in step with the account. The dex wait compares against a digest that installFinish
 * stores per app version name.
 */
package callara.client.android.petstar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.switfpass.pay.handle.PayHandlerManager;
import com.switfpass.pay.lib.PayHandler;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.pay.event.PayFailEvent;
import callara.client.android.pay.event.PaySuccessEvent;
import callara.client.android.petstar.eventhandler.AccountEventHandler;
import callara.client.android.petstar.eventhandler.DownloadEventHandler;
import callara.client.android.petstar.eventhandler.HardwareBeiBeiEventHandler;
import callara.client.android.petstar.eventhandler.MessageEventHandler;
import callara.client.android.petstar.eventhandler.OtherEventHandler;
import callara.client.android.petstar.service.LowMemoryService;
import callara.client.android.petstar.ui.LoadDexActivity;
import callara.client.android.petstar.ui.hardware.beibei.manager.HardwareManager;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.pulltorefresh.YourPetPullToRefreshHeader;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class PetstarApplication extends MessagingApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Only the main process, whose name equals the package name, checks the dex digest. The
        // wait runs only when the digest is non-empty (it is null on a read failure and empty when
        // no dex entry matched), the device is older than Lollipop, and the stored digest differs.
        if (StringUtils.equals(AndroidUtils.getCurProcessName(this), getPackageName())) {
             String flag = getDexSHA1(base);
             if (!TextUtils.isEmpty(flag) && !AndroidUtils.hasLollipop()
                     && needWait(base, flag)){
                 waitForDexopt(base, flag);
             }
        }
        // The wait above finishes before MultiDex.install, and processes whose name contains :mini
        // skip the install entirely.
        if (!StringUtils.contains(AndroidUtils.getCurProcessName(this), ":mini")) {
            MultiDex.install(this);
        }
    }

    /**
     * Kept as a field, unlike the other handlers, so the two stop methods below can reach it; it
     * is null until registerEventHandler runs.
     */
    private HardwareBeiBeiEventHandler mHardwareBeiBeiEventHandler;
    @Override
    protected void onPostCreateMainProcess() {
        super.onPostCreateMainProcess();

        // Per-account restart counter: it reads the stored value and saves that value plus one, so
        // a stored 4 becomes 5 and is logged as 5.
        Account currentAccount = AccountManager.getInstance().getLoginAccount();
        long count = SystemPreferencesStore.getInstance().getRestartApplicationCount(currentAccount, getApplicationContext());
        SystemPreferencesStore.getInstance().saveRestartApplicationCount(currentAccount, getApplicationContext(), count+1);
        FileLogUtils.wtf("AUTOSTART--->", "restartApplicationCount:"+(count+1));

        initPayModule();
        initSkinModule();
        checkLogin();
        registerEventHandler();
        // The pull-to-refresh header bitmaps load on a background executor so the main thread does
        // not wait for them during startup.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YourPetPullToRefreshHeader.loadBitmaps(getApplicationContext());
            }
        });

        initLanguage();
    }

    /**
     * The message handler listens only on the message bus and the download handler only on the
     * common bus. The hardware, account and other handlers are registered on both buses, so they
     * receive events posted to either.
     */
    private void registerEventHandler() {
        MessageEventHandler mMessageEventHandler = new MessageEventHandler(this);
        mHardwareBeiBeiEventHandler = new HardwareBeiBeiEventHandler(this);
        DownloadEventHandler mDownloadEventHandler = new DownloadEventHandler(this);
        AccountEventHandler mAccountEventHandler = new AccountEventHandler(this);

        OtherEventHandler mOtherEventHandler = new OtherEventHandler(this);

        EventBusUtil.getInstance().getMessageEventBus().register(mMessageEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(mHardwareBeiBeiEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mHardwareBeiBeiEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mDownloadEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(mAccountEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mAccountEventHandler);
        EventBusUtil.getInstance().getMessageEventBus().register(mOtherEventHandler);
        EventBusUtil.getInstance().getCommonEventBus().register(mOtherEventHandler);

    }

    private void initLanguage() {
        // Works on a fresh instance of the login account. The chosen language is applied locally
        // first, and only a non-visitor account also sends the language code to the server, with
        // no listener for the result.
        Account account = AccountManager.getInstance().getLoginAccountNewInstance();
        String lan = LanguageUtil.getCurrentLanguage(account);

        LanguageUtil.swapLanguage(app, lan);
        if(!account.isVistor()) {
            BusinessControllers.getInstance().languageUpdate(account,
                    LanguageUtil.getLanguageCode(lan), null);
        }
    }

    private void initPayModule() {
        // Turns payment outcomes into bus events. Success posts PaySuccessEvent with the trade
        // number; failure also reports the error code before posting PayFailEvent.
        PayHandler payHandler = PayHandler.getInstance();
        payHandler.setPayHandlerCallback(new PayHandler.PayHandlerCallback() {
            @Override
            public void paySuccess(long tradeNo) {
                EventBusUtil.getInstance().getCommonEventBus().post(new PaySuccessEvent(tradeNo));
            }

            @Override
            public void payError(long tradeNo, int error) {
                ExceptionLogUtils.postCatchedException("Pay", "pay fail:" + error);
                EventBusUtil.getInstance().getCommonEventBus().post(new PayFailEvent(tradeNo));
            }
        });
        PayHandlerManager.registerHandler(1, PayHandler.getInstance());
    }

    private void initSkinModule(){
        SkinManager.getInstance().init(this);
    }

    /**
     * Visitor accounts skip this step; otherwise the stored account is re-logged in silently, and
     * the outcome decides whether the user stays signed in.
     */
    private void checkLogin() {
        Account currentAccount = AccountManager.getInstance().getLoginAccount();
        if (!currentAccount.isVistor()) {
            UserController.getInstance().relogin(currentAccount, new Listener<Boolean>() {

                @Override
                public void onStart(Controller controller) {
                    // 统计自重启
                    Account currentAccount = AccountManager.getInstance().getLoginAccount();
                    // Same read-and-increment pattern as the restart counter, here counting
                    // re-login attempts per account.
                    long count = SystemPreferencesStore.getInstance().getReloginCount(currentAccount, app);
                    SystemPreferencesStore.getInstance().saveReloginCount(currentAccount, app, count+1);
                    FileLogUtils.wtf("AUTOSTART--->", "reloginCount:"+(count+1));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // These codes mark the credentials or account as no longer usable and force a
                    // logout that carries the error; any other code falls back to login(true).
                    switch (error.getCode()) {
                        case HttpExceptionFilter.ACCOUNT_PASSWORD_ERROR:
                        case HttpExceptionFilter.ACCOUNT_UNENABLE:
                        case HttpExceptionFilter.ACCOUNT_NO_REGISTER:
                        case HttpExceptionFilter.MOBILE_NO_REGISTER:
                        case HttpExceptionFilter.ACCOUNT_RELOGIN:
                            logout(error);
                            break;
                        default:
                            login(true);
                            break;
                    }

                }
            });
        }

    }

    @Override
    public void login(boolean relogin) {
        super.login(relogin);
        // Skin setup runs again after the superclass login, which pairs with the reset to the
        // default skin in logout.
        SkinManager.getInstance().init(this);
    }

    @Override
    public void logout(ClientException tipsException) {
        if(tipsException != null) {
            LogUtils.d("demo","logout tip:"+tipsException.getDetail());
        }

        // The superclass logout runs first; the skin reset and the stopping of walking, Bluetooth
        // scanning and location on the hardware manager follow.
        super.logout(tipsException);
        SkinManager.getInstance().restoreToDefaultSkin();
        HardwareManager.getInstance().stopWalk();
        HardwareManager.getInstance().stopScanBluetoothDevice();
        HardwareManager.getInstance().stopLocation();
        // StartActivity is launched only when it is not already on top. A disabled account passes
        // both code and detail, any other non-zero code with non-empty detail passes the detail
        // alone, and everything else, including a null exception, launches it with no extras. For
        // example, code 0 with detail text still gets the plain launch.
        if (!(ActivitiesHelper.getInstance().getTopActivity() instanceof StartActivity)) {
            if (tipsException != null && tipsException.getCode() == HttpExceptionFilter.ACCOUNT_UNENABLE) {
                StartActivity.launch(this, tipsException.getCode(), tipsException.getDetail());
            } else if(tipsException != null && tipsException.getCode() != 0 && !TextUtils.isEmpty(tipsException.getDetail())) {
                StartActivity.launch(this, tipsException.getDetail());
            } else {
                StartActivity.launch(this);
            }
        }
        // 登录页面上一层
        ActivitiesHelper.getInstance().closeExcept(StartActivity.class);
    }

    /**
     * Both stop methods pass straight through to the hardware handler and do nothing before
     * registerEventHandler has run.
     */
    public void stopBluetoothFenceBeepManager() {
        if(mHardwareBeiBeiEventHandler != null) {
            mHardwareBeiBeiEventHandler.stopBluetoothFenceBeepManager();
        }
    }

    public void stopGPSFenceBeepManager() {
        if(mHardwareBeiBeiEventHandler != null) {
            mHardwareBeiBeiEventHandler.stopGPSFenceBeepManager();
        }
    }

    /**
     * Counts qualifying calls in onTrimMemory. It is incremented before the level is checked, so
     * it grows on every qualifying call, not only on TRIM_MEMORY_COMPLETE ones.
     */
    private int mTrimMemoryCount = 0;
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Acts only in the main process, on devices below JellyBean MR2, while the app is in the
        // background.
        if(getPackageName().equals(AndroidUtils.getCurProcessName(this)) && !AndroidUtils.hasJellyBeanMr2() && isBackground()) {
            // The post-increment lets the first four qualifying calls through (counter values 0 to
            // 3), and the fifth sees 4 and stops. When the level is also TRIM_MEMORY_COMPLETE,
            // LowMemoryService is started and then stopped again 5000 ms later on the main thread.
            if(mTrimMemoryCount++ <= 3 && level == TRIM_MEMORY_COMPLETE) {
                Intent i = new Intent(this, LowMemoryService.class);
                startService(i);

                MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PetstarApplication.this,LowMemoryService.class);
                        stopService(intent);
                    }
                }, 5*1000);
            }
        }
    }

    /**
     * Preference key that holds the last dex digest recorded by installFinish, in a preferences
     * file named after the app's version name.
     */
    private static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    /**
     * Returns true while the current digest differs from the stored one. The stored default is
     * empty, so a non-empty digest with no record yet for this version needs a wait.
     * MODE_MULTI_PROCESS lets this process see a value written by another process.
     */
    private boolean needWait(Context context, String flag) {
        LogUtils.d("LoadDex","dex-sha1 "+flag);
        String saveValue = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS)
                .getString(KEY_DEX2_SHA1, "");
        return !StringUtils.equals(flag,saveValue);
    }


    /**
     * Reads the APK's JAR manifest and joins the SHA1-Digest attribute of each dex entry it finds.
     * It tries as many entry names as the manifest has entries and skips absent ones. It returns
     * an empty string if none match and null if the APK cannot be read; the jar is closed in every
     * case.
     */
    private String getDexSHA1(Context context) {
        JarFile jarFile = null;
        String dexShaResult = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String sourceApk = ai.sourceDir;
            jarFile = new JarFile(sourceApk);
            Manifest manifest = jarFile.getManifest();
            Map<String, Attributes> map = manifest.getEntries();
            StringBuilder resutl = new StringBuilder();
            for (int n = 0; n < map.size(); n++) {
                // "classes",  "classes2",  ...
                Attributes mf = map.get("classes" +
                        (n == 0 ? "" : n) + ".dex");
                if (mf != null) {
                    String value = mf.getValue("SHA1-Digest");
                    if (null != value) {
                        resutl.append(value);
                    }
                }
            }
            return resutl.toString();
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (Exception ignore) {
                }
            }
        }
        return dexShaResult;
    }

    /**
     * Stores the current digest under KEY_DEX2_SHA1 synchronously with commit. After that,
     * needWait returns false for the same digest, and the polling in waitForDexopt ends.
     */
    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(AndroidUtils.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, getDexSHA1(context)).commit();
    }

    private void waitForDexopt(Context base, String flag) {
        // Launches LoadDexActivity in a new task, which is required because base is not an
        // activity context, and then blocks this thread, polling every 200 ms.
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(
                base, LoadDexActivity.class);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);

        long startWait = System.currentTimeMillis();
        // The wait gives up after 30000 ms and returns even if no digest was stored; an
        // interrupted sleep is logged and polling continues.
        long waitTime = 30000;
        while (needWait(base,flag)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.d("LoadDex", "wait ms :" +nowWait);
                if (nowWait < waitTime) {
                    Thread.sleep(200);
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
