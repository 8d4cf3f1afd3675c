/*
 * Splash screen that trims the activity stack, adds a home-screen shortcut once, shows a launch ad
 * taken from the stored configuration, refreshes that configuration in the background, and then
 * forwards the user on. onSafePostCreate drives the sequence, and gotoNext schedules the forward.
 * The fields isGotoNext and gotoPending are shared by the timed callback, the skip button and
 * onSafeResume, so the jump to MainActivity or StartActivity happens once and only while this
 * screen is visible.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureBean;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.ui.guide.GuideActivity;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.shortcut.ShortcutSuperUtils;
import callara.client.android.utils.shortcut.ShortcutUtils;

/**
 * 启动界面
 *
 */
public class LauncherActivity extends PetstarActivity {
    /**
     * Shows the ad image; once an ad is loaded, tapping it opens the ad's redirect URL in a web
     * view.
     */
    private FrescoImageView mImageView;
    /**
     * Skip button; it is made visible and clickable only after the ad image has actually been set.
     */
    private TextView mJumpView;
    /**
     * Set by gotoMainActivity and gotoStartActivity before launching, so the delayed task and
     * onSafeResume do not forward a second time.
     */
    private boolean isGotoNext;
    /**
     * Set when the delayed task fires while this screen is hidden; onSafeResume then performs the
     * jump.
     */
    private boolean gotoPending;

    public static void launch(Activity launcher) {
        if (launcher != null) {
            Intent intent = new Intent(launcher, LauncherActivity.class);
            launcher.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        BaseApplication.sNeedRestartMainActivityEvent = false;
        registerModule(LocationModule.class);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Visitors get every other activity closed; a logged-in user goes back to an existing
        // MainActivity if the helper finds one, otherwise everything except this screen is closed.
        if (getLoginAccount().isVistor()) {
            ActivitiesHelper.getInstance().closeExcept(LauncherActivity.class);
        } else {
            Activity enableClosedTargetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(MainActivity.class);
            if (enableClosedTargetActivity != null) {
                ActivitiesHelper.getInstance().closeToTarget(enableClosedTargetActivity);
            } else {
                ActivitiesHelper.getInstance().closeExcept(LauncherActivity.class);
            }
        }
        addShortcut();
        checkConfigure();
        gotoNext();
    }

    private void initView() {
        mImageView = (FrescoImageView) findViewById(R.id.img);
        mJumpView = (TextView) findViewById(R.id.jump);

    }

    private void requestLocation() {
        getLocationModule().getClientLocation(false, true, true);
    }

    private void checkConfigure() {
        // The ad shown now comes from the configuration stored on an earlier launch; getConfigure
        // only saves and prefetches, so a new ad appears on the next launch. Only the first entry
        // of ads is used.
        ConfigureBean configureBean = SystemPreferencesStore.getInstance().getLaunchAd(BaseApplication.app);
        if (configureBean != null && configureBean.ads != null && !configureBean.ads.isEmpty()) {
            loadServerAd(configureBean.ads.get(0), configureBean.redirectUrl);
        }
        getConfigure();
    }

    private void loadServerAd(String url, String redirect) {
        // With an empty URL nothing is loaded, the image gets no click handler and the skip button
        // stays as laid out.
        if (!TextUtils.isEmpty(url)) {
            // DISK_CACHE request level means Fresco will not go to the network, so the ad shows
            // only if an earlier prefetch put it in the disk cache.
            mImageView.setImageURI(url, ImageRequest.RequestLevel.DISK_CACHE, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    // The image callback can arrive after the activity is destroyed, so the skip
                    // button is not touched then.
                    if (!isDestroyedActivity()) {
                        mJumpView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onSafeClick(View view) {
                                jumpNext();
                            }
                        });
                        mJumpView.setVisibility(View.VISIBLE);
                    }
                }
            });
            mImageView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View view) {
                    // Opening the web view does not cancel the timer; the timer then finds this
                    // screen hidden, sets gotoPending, and the jump happens on return.
                    PublicWebViewActivity.launch(getActivity(), redirect, "");
                }
            });
        }
    }

    private void getConfigure() {
        BusinessControllers.getInstance().getConfigure(getLoginAccount(), new Listener<ConfigureBean>() {

            @Override
            public void onNext(Controller controller, ConfigureBean data) {
                // The response replaces the stored configuration, and its first ad is prefetched
                // to disk for the DISK_CACHE load on a later launch.
                SystemPreferencesStore.getInstance().saveLaunchAd(BaseApplication.app, data);
                if (data != null && data.ads != null && !data.ads.isEmpty()) {
                    getLoginAccount().getImageCacheManager().getFrescoCacheManager().prefetchToDiskCache(data.ads.get(0));
                }
            }
        });
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Handles a timer that fired while the screen was hidden, for example behind the ad web
        // view.
        if (!isGotoNext && gotoPending) {
            jumpNext();
        }
    }

    private void gotoNext() {
        // Runs later through the runOnUiThread overload taking 3000; if skip was already pressed,
        // isGotoNext makes this a no-op.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyedActivity() && !isGotoNext) {
                    if (isVisible()) {
                        jumpNext();
                    } else {
                        gotoPending = true;
                    }
                }
            }
        }, 3000);
    }

    private void jumpNext() {
        // Logged-in users go to MainActivity; visitors go to StartActivity.
        if (!getLoginAccount().isVistor()) {
            gotoMainActivity();
        } else {
            gotoStartActivity();
        }
    }

    public void gotoMainActivity() {
        isGotoNext = true;
        MainActivity.launch(getActivity());
        checkGuideActivity();
        finish();
    }

    public void gotoStartActivity() {
        isGotoNext = true;
        StartActivity.launch(getActivity());
        checkGuideActivity();
        finish();
    }

    /**
     * Worked cases for key "all": on a fresh install both flags are set, so both are cleared and
     * GuideActivity opens. After an upgrade only 320 is set, so it is cleared and
     * GuideVersionActivity opens. When both are cleared, no guide opens. Either guide is launched
     * before finish removes this screen.
     */
    private void checkGuideActivity() {
        // version 0 marks the very first launch of the app; otherwise only the new-version guide is shown
        if (ClientUtils.isFirstOpenAppVersion(getContext(), "all", 320)) {
            if (!ClientUtils.isFirstOpenAppVersion(getContext(), "all", 0)) {
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 320, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GuideVersionActivity.launch(getActivity());
                    }
                });
            } else {
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 320, false);
                ClientUtils.setFirstOpenAppVersion(getContext(), "all", 0, false);
                GuideActivity.launch(getActivity());
            }
        }
    }

    private void addShortcut() {
        // The flag is saved before the attempt, so the shortcut is tried only once, even if adding
        // it throws; the exception is ignored.
        if (!SystemPreferencesStore.getInstance().isSetLauncherShortcut(getContext())) {
            SystemPreferencesStore.getInstance().setLauncherShortcut(getContext());
            try {
                if (!ShortcutSuperUtils.isShortCutExist(this, PetStringUtil.getString(R.string.app_name), getMainShortCutIntent())) {
                    ShortcutUtils.addShortcut(this, getMainShortCutIntent(), PetStringUtil.getString(R.string.app_name),
                            false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                }
            } catch (Exception e) {
            }
        }
    }

    private Intent getMainShortCutIntent() {
        // The same MAIN/LAUNCHER intent targeting this activity is used both to check for the
        // shortcut and to create it, so that the check can match the shortcut being added.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, LauncherActivity.class);
        return intent;
    }
}
