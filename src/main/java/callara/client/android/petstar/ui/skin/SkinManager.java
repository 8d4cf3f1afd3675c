/*
 * Keeps the one skin in use as a Resources object built from an external package file. It answers
 * colour and drawable lookups by name from that package, falling back to the app. changeSkin loads
 * the file on a background thread, then swaps it in and saves it on the main thread; init,
 * removeAnySkin and restoreToDefaultSkin swap synchronously. Each swap goes through setSkin and
 * then notifyChanged, so listeners always read the new state.
 */
package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.store.local.sharepre.ThemePreferencesStore;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the skin in use. A skin is a resource package (an APK file downloaded from the theme
 * store) whose colours and drawables carry the same "skin_" names as the app's own; while one is
 * loaded, lookups by name are answered from it first and from the app's resources otherwise. The
 * choice is kept per account in ThemePreferencesStore, so init restores it for the logged-in
 * account and restoreToDefaultSkin drops it on logout.
 */
public class SkinManager {
    private static final String TAG = SkinManager.class.getSimpleName();

    /**
     * The application context, set by init. Until then getContext falls back to
     * BaseApplication.app.
     */
    private Context mContext;
    /**
     * Null while the default skin is in use.
     */
    private Resources mSkinResources;
    /**
     * Package whose identifiers are searched inside mSkinResources; it is null with the default
     * skin.
     */
    private String mSkinPackageName;
    /**
     * Starts as "" and setSkin never makes it null, so isCurrTheme can call equals on it safely.
     */
    private String mCurPluginPath = "";
    /**
     * Holds no duplicates and no nulls, because addChangedListener filters both.
     */
    private final List<ISkinChangedListener> mChangedListeners = new ArrayList<>();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loads the skin saved for the logged-in account, or the default skin when none is saved or
     * the saved one can no longer be used (its file is gone, it cannot be read, or this build no
     * longer takes its theme version); an unusable choice is forgotten.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        Account account = AccountManager.getInstance().getLoginAccount();
        String path = ThemePreferencesStore.getPluginPath(account);
        String pkg = ThemePreferencesStore.getPluginPkgName(account);
        Resources resources = null;
        if (!StringUtils.isEmpty(path)) {
            try {
                // A rejected version is thrown as an exception, so it takes the same path as a
                // failed load: logged, and the saved choice cleared.
                if (!account.getThemeStoreManager().isThemeVersionEnable(ThemePreferencesStore.getPluginThemeVersion(account))) {
                    throw new IOException("skin theme version not supported");
                }
                resources = loadSkinResources(path, pkg);
            } catch (Exception e) {
                LogUtils.e(TAG, "init skin fail : " + e);
                ThemePreferencesStore.clearSkinPref(account);
            }
        }
        // resources is null both when nothing was saved and when loading failed, so both cases
        // fall back to the default skin.
        if (resources == null) {
            setSkin(null, null, "");
        } else {
            setSkin(resources, pkg, path);
        }
        // Listeners are told even when the default skin was kept.
        notifyChanged();
    }

    /**
     * Reads the skin file on a background thread, then on the main thread makes it the skin in use,
     * saves the choice for the logged-in account and tells the listeners.
     */
    public void changeSkin(final String skinPath, final String packageName, final int lessVersion, final String themeName,
                           final ISkinChangingCallback callback) {
        if (callback != null) {
            // Runs before the background work starts, on whatever thread called changeSkin.
            callback.onStart();
        }
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Loaded off the main thread, because it reads the package file.
                    final Resources resources = loadSkinResources(skinPath, packageName);
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            // Saved only after the load succeeded, so a bad file leaves both the
                            // skin in use and the saved choice as they were.
                            ThemePreferencesStore.putPluginPath(account, skinPath);
                            ThemePreferencesStore.putPluginPkg(account, packageName);
                            ThemePreferencesStore.putPluginThemeVersion(account, lessVersion);
                            ThemePreferencesStore.putPluginThemeName(account, themeName);
                            // The new resources are set before listeners are told, so their
                            // lookups see the new skin.
                            setSkin(resources, packageName, skinPath);
                            notifyChanged();
                            if (callback != null) {
                                callback.onComplete();
                            }
                        }
                    });
                } catch (final Exception e) {
                    LogUtils.e(TAG, "change skin fail : " + e);
                    // Failure leaves the current skin in place and is only reported to the
                    // callback.
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The user picked the default skin: the saved choice is forgotten.
     */
    public void removeAnySkin() {
        // Clearing the saved values means the next init starts on the default skin.
        ThemePreferencesStore.clearSkinPref(AccountManager.getInstance().getLoginAccount());
        setSkin(null, null, "");
        notifyChanged();
    }

    /**
     * Back to the default skin without forgetting the account's choice, which init brings back on
     * the next login.
     */
    public void restoreToDefaultSkin() {
        setSkin(null, null, "");
        notifyChanged();
    }

    public boolean needChangeSkin() {
        // True exactly while an external skin is loaded.
        return mSkinResources != null;
    }

    /**
     * The file of the skin in use, or "" for the default skin.
     */
    public String getCurPluginPath() {
        return mCurPluginPath;
    }

    public boolean isCurrTheme(ThemeBean themeBean) {
        if (themeBean == null) {
            return false;
        }
        // The default theme is current only when no skin is loaded.
        if (themeBean.isDefault == 1) {
            return !needChangeSkin();
        }
        if (!needChangeSkin() || StringUtils.isEmpty(themeBean.downloadUrl)) {
            return false;
        }
        // A downloaded theme is current when the local path its download URL maps to equals the
        // loaded file. For example, if that URL maps to /x/t.apk and mCurPluginPath is /x/t.apk,
        // the result is true.
        String themePath = AccountManager.getInstance().getLoginAccount().getThemeStoreManager().getLocalThemePath(themeBean.downloadUrl);
        return mCurPluginPath.equals(themePath);
    }

    public void addChangedListener(ISkinChangedListener listener) {
        // Adding the same listener twice has no effect, so a listener is never told twice.
        if (listener != null && !mChangedListeners.contains(listener)) {
            mChangedListeners.add(listener);
        }
    }

    public void removeChangedListener(ISkinChangedListener listener) {
        mChangedListeners.remove(listener);
    }

    /**
     * The skin's colour of that name, or else the app's colour defResId.
     */
    public int getColor(String name, int defResId) {
        if (mSkinResources != null) {
            // An identifier of 0 means the skin has no colour of that name, so the app's colour is
            // used.
            int id = mSkinResources.getIdentifier(name, "color", mSkinPackageName);
            if (id != 0) {
                try {
                    return mSkinResources.getColor(id);
                } catch (Resources.NotFoundException e) {
                    LogUtils.e(TAG, "skin color not found : " + name);
                }
            }
        }
        // The fallback goes by the app's id, not by name, so a caller must pass a valid app colour
        // id.
        return ContextCompat.getColor(getContext(), defResId);
    }

    /**
     * The colour list of that name from the skin, else from the app, else null.
     */
    public ColorStateList getColorStateList(String name) {
        if (mSkinResources != null) {
            int id = mSkinResources.getIdentifier(name, "color", mSkinPackageName);
            if (id != 0) {
                try {
                    return mSkinResources.getColorStateList(id);
                } catch (Resources.NotFoundException e) {
                    LogUtils.e(TAG, "skin color not found : " + name);
                }
            }
        }
        Context context = getContext();
        // With no skin, or no entry of that name in it, the app's colour of the same name is used.
        // Null means neither has it.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? null : ContextCompat.getColorStateList(context, id);
    }

    /**
     * The drawable of that name from the skin, else from the app, else null.
     */
    public Drawable getDrawableByName(String name) {
        if (mSkinResources != null) {
            int id = mSkinResources.getIdentifier(name, "drawable", mSkinPackageName);
            if (id != 0) {
                try {
                    return mSkinResources.getDrawable(id);
                } catch (Resources.NotFoundException e) {
                    LogUtils.e(TAG, "skin drawable not found : " + name);
                }
            }
        }
        Context context = getContext();
        // The same fallback as for colours, but searched among drawables.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    private Context getContext() {
        // Lookups before init still work, against the application object.
        return mContext != null ? mContext : BaseApplication.app;
    }

    private void setSkin(Resources resources, String packageName, String path) {
        mSkinResources = resources;
        mSkinPackageName = packageName;
        // A null path becomes "", the value getCurPluginPath reports for the default skin.
        mCurPluginPath = path == null ? "" : path;
    }

    private Resources loadSkinResources(String skinPath, String packageName) throws Exception {
        // A missing file or an empty name fails before anything is created, and callers treat that
        // as an unusable skin.
        if (StringUtils.isEmpty(skinPath) || !new File(skinPath).exists()) {
            throw new FileNotFoundException("skin file not found : " + skinPath);
        }
        if (StringUtils.isEmpty(packageName)) {
            throw new IOException("skin package name is empty");
        }
        // AssetManager is created and fed the file through its addAssetPath method, called by
        // reflection. A return of 0 means the file was not added.
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
        int cookie = (Integer) addAssetPath.invoke(assetManager, skinPath);
        if (cookie == 0) {
            throw new IOException("skin file can not be read : " + skinPath);
        }
        Resources appResources = getContext().getResources();
        // Built with the app's display metrics and configuration, so density and locale qualifiers
        // choose skin resources the same way they choose the app's.
        return new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
    }

    private void notifyChanged() {
        // A copy, because a listener may remove itself while being told.
        List<ISkinChangedListener> listeners = new ArrayList<>(mChangedListeners);
        for (ISkinChangedListener listener : listeners) {
            listener.onSkinChanged();
        }
    }

    /**
     * The instance is created when getInstance first loads this holder class, and the JVM runs
     * that class initialization only once.
     */
    private static class SingletonHolder {
        public static final SkinManager INSTANCE = new SkinManager();
    }
}
