/*
 * Wraps each Fragment lifecycle callback in a final method that calls super and then an
 * overridable onSafe hook inside try/catch, reporting any Exception through ExceptionLogUtils and
 * finishing the host activity. From onPause onward, the activity is finished only when it is
 * non-null and not already destroyed. A connectivity receiver is registered in onResume and
 * unregistered in onPause. It shares mLastNetworkStatus with onCreate and calls onSafeCheckData
 * when the network comes back. The runOn* helpers send runnables to executors and drop them when
 * there is no host activity or the BaseActivity host has been destroyed by the time they run.
 */
package callara.client.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Subclasses must supply onSafeCreateView. Overriding onSafeStart, onSafeResume or onSafeDestroy
 * without calling super drops, in that order, the one-time post-create hook, the resume data check
 * and the release hook.
 */
public abstract class BaseFragment extends Fragment {
    
    /**
     * Used both to build the receiver's filter and to re-check the action inside onReceive.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private View mRootView;
    
    /**
     * Makes onSafePostCreate run only on the first onSafeStart after creation, so a stop/start
     * cycle does not repeat it; onSafeDestroy resets it.
     */
    private boolean mCalledOnPostCreate;
    
    @Override
    @CallSuper
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            onSafeAttach(context);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onSafeAttach Error!!!!!!", e);
            // Only Exception is caught here, so Errors still propagate; the subclass hook's
            // failure ends the whole screen rather than leaving a half-built fragment.
            getActivity().finish();
        }
    }
    
    public void onSafeAttach(Context context) {
        
    }

    @Override
    @CallSuper
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the status before any receiver exists. If the device is offline at creation and a
        // later broadcast reports online, the false-to-true transition triggers a data check.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        try {
            onSafeCreate(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onCreate Error!!!!!!", e);
            getActivity().finish();
        }
    }
    
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    @CallSuper
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // A null view from onSafeCreateView, or an exception, falls through to super.onCreateView,
        // which by default returns null, leaving the fragment without a view.
        View view = null;
        try {
            view = onSafeCreateView(inflater, container, savedInstanceState);
            if (view != null) {
                return view;
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onCreateView Error!!!!!!", e);
            getActivity().finish();
        }
        view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    
    @Nullable
    public abstract View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState);

    @Override
    @CallSuper
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before the hook runs so getRootView already works inside onSafeViewCreated.
        mRootView = view;
        try {
            onSafeViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onViewCreated Error!!!!!!", e);
            getActivity().finish();
        }
    }
    
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    @CallSuper
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            onSafeActivityCreated(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onActivityCreated Error!!!!!!", e);
            getActivity().finish();
        }
    }
    
    
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
    }
    
    public View getRootView() {
        return mRootView;
    }
    
    @Override
    public Context getContext() {
        // Always the application context, never the activity itself. When detached, it falls back
        // to the application-wide static instance.
        return getActivity() != null ? getActivity().getApplicationContext() : BaseApplication.app;
    }
    
    private boolean mLastNetworkStatus;
    /**
     * Replaced by a new instance on every onResume and unregistered in onPause, so each
     * resume/pause pair handles one receiver.
     */
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CONNECTIVITY_CHANGE_ACTION);
            // Priority only affects ordered delivery; 1000 is the highest value IntentFilter
            // documents for non-system use.
            filter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            // Registration failures are swallowed, so the fragment simply gets no network
            // callbacks for this resume.
            getActivity().registerReceiver(mNetworkBroadcastReceiver, filter);
        } catch (Exception e) {
        }
    }
    
    @Override
    @CallSuper
    public final void onStart() {
        super.onStart();
        try {
            onSafeStart();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onStart Error!!!!!!", e);
            getActivity().finish();
        }
    }

    public void onSafeStart() {
        // The flag is set before the hook is called, so a hook that throws is not retried on the
        // next start.
        if (!mCalledOnPostCreate) {
            mCalledOnPostCreate = true;
            onSafePostCreate();
        }
    }

    @Override
    @CallSuper
    public final void onResume() {
        super.onResume();
        
        // Page timing is keyed by the concrete subclass's simple name and closed by the matching
        // onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Registered before onSafeResume so connectivity changes during the resume hook are
        // observed.
        registerNetworkReceiver();
        
        try {
            onSafeResume();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onResume Error!!!!!!", e);
            getActivity().finish();
        }
    }

    public void onSafeResume() {
        // Default resume behaviour is to refresh data; the network receiver reaches the same hook.
        onSafeCheckData();
    }

    protected void onSafePostCreate() {
        
    }

    protected void onSafeCheckData() {

    }
    
    /**
     * Entry point for other code to trigger a data check with the same exception handling as the
     * lifecycle hooks.
     */
    public void checkData() {
        try {
            onSafeCheckData();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " checkData Error!!!!!!", e);
            getActivity().finish();
        }
    }

    @Override
    @CallSuper
    public final void onPause() {
        super.onPause();
        
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        
        try {
            // Wrapped because unregistering a receiver that was never registered, for example
            // after a failed registerNetworkReceiver, throws IllegalArgumentException.
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
        }
        
        try {
            onSafePause();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onPause Error!!!!!!", e);
            // Teardown callbacks can run while the activity is already finishing. The null and
            // destroyed checks avoid finishing twice, and the cast requires the host to be a
            // BaseActivity.
            if (getActivity() != null) {
                if (!((BaseActivity)getActivity()).isDestroyedActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    public void onSafePause() {

    }

    @Override
    @CallSuper
    public final void onStop() {
        super.onStop();
        try {
            onSafeStop();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onStop Error!!!!!!", e);
            if (getActivity() != null) {
                if (!((BaseActivity)getActivity()).isDestroyedActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    public void onSafeStop() {

    }

    @Override
    @CallSuper
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            onSafeDestroyView();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onDestroyView Error!!!!!!", e);
            if (getActivity() != null) {
                if (!((BaseActivity)getActivity()).isDestroyedActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    public void onSafeDestroyView() {

    }

    @Override
    @CallSuper
    public final void onDestroy() {
        super.onDestroy();
        try {
            onSafeDestroy();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onDestroy Error!!!!!!", e);
            if (getActivity() != null) {
                if (!((BaseActivity)getActivity()).isDestroyedActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    public void onSafeDestroy() {
        // Cleared so onSafePostCreate fires again if this instance goes through creation once
        // more, then the release hook runs.
        mCalledOnPostCreate = false;
        onSafeRelease();
    }

    @Override
    @CallSuper
    public final void onDetach() {
        super.onDetach();
        try {
            onSafeDetach();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " onDetach Error!!!!!!", e);
            if (getActivity() != null) {
                if (!((BaseActivity)getActivity()).isDestroyedActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    public void onSafeDetach() {

    }

    protected void onSafeRelease() {

    }
    
    /**
     * Clears the Fresco and ImageLoader memory caches held by the logged-in account and then
     * requests a collection. This runs on the queued background executor, so a failure such as a
     * missing account is logged by the wrapper instead of thrown.
     */
    public void systemGC() {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    /**
     * Delegates to Activity.runOnUiThread, which runs the action at once when already on the UI
     * thread and posts it otherwise. The destroyed check happens when the action runs, not when it
     * is scheduled.
     */
    public final void runOnUiThread(final Runnable action) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    // Failures are only logged here; unlike the lifecycle wrappers, the activity
                    // is not finished.
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                }
            }
        });
    }

    /**
     * The delayed form posts through MainThreadExecutor rather than the activity. The activity's
     * state is checked both when scheduling and again after the delay.
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }
        
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    /**
     * Every runOn* variant repeats the same three guards: null action, no host activity at
     * scheduling time, and a destroyed BaseActivity at run time. The variants differ only in which
     * executor and delay they use.
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }
        
        // Uses the AsyncQueueExecutor singleton; runOnAsyncThread uses AsyncExecutor instead.
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                }
            }
        });
    }

    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }
        
        // A host that is not a BaseActivity skips the destroyed check and the action still runs
        // after the delay.
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    public final void runOnAsyncThread(final Runnable action) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }
        
        // Runs the action through the AsyncExecutor singleton, with the same run-time destroyed
        // check and logging as the other helpers.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                }
            }
        });
    }

    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action == null) {
            return;
        }
        
        if (getActivity() == null) {
            return;
        }
        
        // Same guards as runOnAsyncThread, with the start deferred by delayMillis through
        // AsyncExecutor.
        AsyncExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() instanceof BaseActivity && 
                        ((BaseActivity)getActivity()).isDestroyedActivity()) {
                    return;
                }
                try {
                    action.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException("Safe", getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    /**
     * Reads the current account from the AccountManager singleton on every call instead of caching
     * it in the fragment.
     */
    public final Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Null-tolerant so callers can cancel a controller field that was never started.
     */
    public final void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancelController();
        }
    }

    // Re-checks data when the network goes from unavailable to available
    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Filters on the action string again because onReceive gets the raw intent.
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean currentNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
                // Only an offline-to-online transition triggers a check. Starting from false, a
                // broadcast reporting online calls onSafeCheckData and stores true. A second
                // online broadcast then does nothing, and a drop to offline just stores false.
                if (!mLastNetworkStatus && currentNetworkStatus) {
                    // Called directly rather than through checkData, on the main thread where a
                    // receiver registered without a handler is delivered.
                    onSafeCheckData();
                }
                // Updated on every matching broadcast, including ones that do not trigger a check,
                // so the next comparison starts from the latest state.
                mLastNetworkStatus = currentNetworkStatus;
            }
        }
        
    }
    
}
