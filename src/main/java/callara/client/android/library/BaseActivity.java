/*
 * Base activity that routes every lifecycle callback through overridable onSafe* hooks. Any
 * exception from a hook is reported through ExceptionLogUtils and usually ends the activity with
 * finish(). It also locks the screen to portrait and records the activity in ActivitiesHelper from
 * onCreate until onDestroy. Between onResume and onPause it sends page events to MobclickAgent and
 * keeps a connectivity receiver registered, which calls onSafeCheckData when the network goes from
 * unavailable to available. Helper methods post runnables to the main, queue or async executors
 * and drop them if the activity is destroyed by the time they run, while getResources forces the
 * locale from the logged-in account's language.
 */
package callara.client.android.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.push.PushReceiverUtils;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Matched against the incoming intent action in NetworkBroadcastReceiver.onReceive.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Set by the first onSafeStart so that onSafePostCreate runs once, and cleared again in
     * finish().
     */
    private boolean mCalledOnPostCreate;

    /**
     * True only from onResume until the next onPause.
     */
    private boolean isVisible;

    /**
     * Sampled in onCreate and then updated only by the receiver, so it is not refreshed while
     * paused. After resuming, the first broadcast compares against the value from before the
     * pause.
     */
    private boolean mLastNetworkStatus;

    /**
     * Replaced by a new instance on every resume and unregistered in onPause.
     */
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Taken before onSafeCreate so the receiver already has a baseline when it is first
        // registered.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        // Registered before the hook runs, so even an activity whose creation fails stays in
        // ActivitiesHelper until onDestroy removes it.
        ActivitiesHelper.getInstance().addActivity(this);
        try {
            onSafeCreate(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onCreate Error!!!!!!", e);
            // finish() also runs onSafeRelease, so release code can run after only part of the
            // creation has happened.
            finish();
        }
    }

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    /**
     * All three overloads report inflation or attach failures and finish the activity instead of
     * throwing to the caller.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    @Override
    public void setContentView(View view) {
        try {
            super.setContentView(view);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        try {
            super.setContentView(view, params);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            finish();
        }
    }

    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // Registration is attempted on every resume; a failure is only printed, which leaves
            // the field either null or set to the new receiver.
            filter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            registerReceiver(mNetworkBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        try {
            onSafeStart();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onStart Error!!!!!!", e);
            finish();
        }
    }

    /**
     * Subclasses that override this without calling super never get onSafePostCreate.
     */
    protected void onSafeStart() {
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onSafePostCreate();
        }
    }

    protected void onSafePostCreate() {

    }

    @Override
    protected final void onResume() {
        super.onResume();
        isVisible = true;
        // Each return to the foreground clears push receiver state and cancels every notification
        // this app has posted.
        PushReceiverUtils.getInstance().clear();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // The receiver is registered before onSafeResume runs, so a connectivity broadcast can
        // call onSafeCheckData while the activity is resumed.
        registerNetworkReceiver();
        try {
            onSafeResume();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onResume Error!!!!!!", e);
            finish();
        }
    }

    /**
     * The default implementation runs onSafeCheckData on every resume, so overrides that skip
     * super lose that refresh.
     */
    protected void onSafeResume() {
        onSafeCheckData();
    }

    protected void onSafeCheckData() {

    }

    /**
     * Entry point for outside callers, with the same report-and-finish handling that the lifecycle
     * hooks get.
     */
    public void checkData() {
        try {
            onSafeCheckData();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " checkData Error!!!!!!", e);
            finish();
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onSafeActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onActivityResult Error!!!!!!", e);
            finish();
        }
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected final void onPause() {
        super.onPause();
        isVisible = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        KeyBoardUtils.hideSoftInput(this);
        try {
            // Wrapped in a try block because the receiver may be null or already unregistered if
            // registration failed; the error is only printed.
            unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            onSafePause();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onPause Error!!!!!!", e);
            // Skips finish() when the activity is already being destroyed.
            if (!isDestroyedActivity()) {
                finish();
            }
        }
    }

    protected void onSafePause() {

    }

    @Override
    public void finish() {
        KeyBoardUtils.hideSoftInput(this);
        // super.finish() runs before the release hook. Exceptions from onSafeRelease are logged
        // rather than passed to finish() again, since that would re-enter this method.
        super.finish();
        try {
            mCalledOnPostCreate = false;
            onSafeRelease();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " finish Error!!!!!!", e);
            e.printStackTrace();
        }
    }

    protected void onSafeRelease() {
        
    }

    /**
     * Unlike the other lifecycle overrides this method is not final, so a subclass could bypass
     * onSafeStop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            onSafeStop();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onStop Error!!!!!!", e);
            if (!isDestroyedActivity()) {
                finish();
            }
        }
    }

    protected void onSafeStop() {
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivitiesHelper.getInstance().removeActivity(this);
        try {
            onSafeDestroy();
        } catch (Exception e) {
            // The activity is already being destroyed, so failures are only reported.
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onDestroy Error!!!!!!", e);
        }
    }

    protected void onSafeDestroy() {
    }

    public void systemGC() {
        // Posted through runOnBackgroundThread, so nothing is cleared if the activity is destroyed
        // before the task runs. The task clears the Fresco and image-loader memory caches of the
        // logged-in account and then requests a GC.
        runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    public final boolean isDestroyedActivity() {
        return Helper.isDestroyedActivity(this);
    }

    public Context getContext() {
        return this.getApplicationContext();
    }

    /**
     * Runs on every resource lookup and rewrites the shared configuration each time. Language "en"
     * maps to English and "zh-tw" to Traditional Chinese; any other value, including null, maps to
     * Simplified Chinese. The comparison is case-sensitive, so "zh-TW" maps to Simplified Chinese.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        //获得res资源对象
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        String lan = LanguageUtil.getCurrentLanguage(getLoginAccount());
        if ("en".equals(lan)) {
            configuration.locale = Locale.ENGLISH;
        } else if ("zh-tw".equals(lan)) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(configuration, dm);
        return resources;
    }

    protected Activity getActivity() {
        return this;
    }

    /**
     * A null action is ignored. The destroyed check runs when the task executes, not when it is
     * posted. Exceptions are reported but do not finish the activity.
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if (action != null) {
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Same guard and reporting as runOnUiThread, but the task goes to AsyncQueueExecutor with no
     * delay.
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Delayed variant on AsyncQueueExecutor; the destroyed check still happens after the delay.
     */
    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Same wrapping, but the task is handed to AsyncExecutor rather than the queue executor.
     */
    public final void runOnAsyncThread(final Runnable action) {
        if (action != null) {
            AsyncExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Delayed variant on AsyncExecutor.
     */
    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isDestroyedActivity()) {
                        try {
                            action.run();
                        } catch (Exception e) {
                            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Also read by getResources and systemGC, so the language and cache lookups follow whichever
     * account AccountManager reports at call time.
     */
    public final Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String getActivityKey() {
        return null;
    }

    /**
     * A null controller is ignored.
     */
    public final void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancelController();
        }
    }

    /**
     * Non-static inner class that reads and writes the outer activity's mLastNetworkStatus.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Example: last false and now true calls onSafeCheckData. True to true does
                // nothing, and true to false only records the new state.
                if (!mLastNetworkStatus && currentNetworkStatus) {
                    onSafeCheckData();
                }
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
    }
}
