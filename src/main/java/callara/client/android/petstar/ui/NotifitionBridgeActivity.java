/*
 * Builds the intents that notifications fire and, when one arrives, forwards the user to the right
 * screen before closing itself. The static factories pack a class name, an optional Bundle and
 * activity key, or a pet link into extras. onSafeCreate reads them back in a Runnable posted
 * through MainThreadExecutor. If ActivitiesHelper reports no MainActivity, the launcher is started
 * first and routing waits 500 ms; otherwise it runs with no delay. Routing prefers an existing
 * activity of the named class over starting a new one, and falls back to the pet link handler or
 * the launcher when no class name is given.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * Routes a notification click to its target activity or pet link
 */
public class NotifitionBridgeActivity extends PetstarActivity {

    /**
     * Extra keys written by the factories and read back in onSafeCreate, so both sides must use
     * these constants.
     */
    public static final String BUNDLES = "bundles";
    public static final String CLASS_NAME = "className";
    public static final String ACTIVITY_KEY = "activityKey";
    public static final String PET_LINK = "petLink";

    public static Intent getLauncherIntent(Context context, String className) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added only when the context is neither an Application nor an
        // Activity, for example a Service's context; the same check repeats in every factory.
        if ((!(context instanceof Application)) && (!(context instanceof Activity))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if ((!(context instanceof Application)) && (!(context instanceof Activity))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, Bundle bundle) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if ((!(context instanceof Application)) && (!(context instanceof Activity))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtra(BUNDLES, bundle);
        }
        return intent;
    }

    /**
     * The activity key is stored even when it is null; onSafeCreate then treats it like an empty
     * key because it tests it with TextUtils.isEmpty.
     */
    public static Intent getLauncherIntent(Context context, String className, Bundle bundle, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if ((!(context instanceof Application)) && (!(context instanceof Activity))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundle != null) {
            intent.putExtra(BUNDLES, bundle);
        }
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    /**
     * No class name is set, and that is what steers onSafeCreate into the pet link branch.
     */
    public static Intent getYourPetIntent(Context context, String petLink) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if ((!(context instanceof Application)) && (!(context instanceof Activity))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PET_LINK, petLink);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        BaseApplication.sNeedRestartMainActivityEvent = false;
        Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d("NotifitionBridgeActivity", "intent != null");
            boolean launcher = false;
            // launcher records whether LauncherActivity was just started; it selects the 500 ms
            // delay instead of 0.
            if (!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
                LauncherActivity.launch(getActivity());
                launcher = true;
            }
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent targetIntent = new Intent();
                    String className = intent.getStringExtra(CLASS_NAME);
                    LogUtils.d("NotifitionBridgeActivity", "className--->" + className);
                    // isEmpty covers both a missing extra and an empty string.
                    if (TextUtils.isEmpty(className)) {
                        String petLink = intent.getStringExtra(PET_LINK);
                        LogUtils.d("NotifitionBridgeActivity", "petLink--->" + petLink);
                        // With neither a class name nor a pet link, the launcher is opened as the
                        // default target.
                        if (TextUtils.isEmpty(petLink)) {
                            className = LauncherActivity.class.getName();
                            targetIntent.setClassName(getPackageName(), className);
                            startActivity(targetIntent);
                            finish();
                        } else {
                            YourPetCommandHandlers commandHandlers = new YourPetCommandHandlers(getActivity());
                            commandHandlers.executeCommand(petLink);
                            finish();
                        }

                    } else {
                        // Asks ActivitiesHelper for a live activity of the named class; null means
                        // a fresh instance must be started with the notification's Bundle.
                        Activity targetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(className);
                        if (targetActivity == null) {
                            Bundle bundle = intent.getBundleExtra(BUNDLES);
                            if (bundle != null) {
                                targetIntent.putExtras(bundle);
                            }
                            targetIntent.setClassName(getPackageName(), className);
                            startActivity(targetIntent);
                            finish();
                        } else {
                            String activityKey = intent.getStringExtra(ACTIVITY_KEY);
                            // Without a key, any existing instance counts as the target, and
                            // ActivitiesHelper.closeToTarget is used instead of starting a new
                            // one.
                            if (TextUtils.isEmpty(activityKey)) {
                                ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            } else {
                                // A key that matches the target's getActivityKey means the same
                                // screen is already open. Example: className Foo with key k1,
                                // while the top Foo has key k2, falls through to the else branch,
                                // and a second Foo is started with the Bundle.
                                if (targetActivity instanceof BaseActivity &&
                                        activityKey.equals(((BaseActivity) targetActivity).getActivityKey())) {
                                    ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                                } else {
                                    Bundle bundle = intent.getBundleExtra(BUNDLES);
                                    if (bundle != null) {
                                        targetIntent.putExtras(bundle);
                                    }
                                    targetIntent.setClassName(getPackageName(), className);
                                    startActivity(targetIntent);
                                    finish();
                                }
                            }
                        }
                    }
                }
            },launcher?500:0);
        } else {
            LogUtils.d("NotifitionBridgeActivity", "intent == null");
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
