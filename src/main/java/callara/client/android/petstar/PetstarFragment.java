/*
 * Fragment version of the module-hosting activity base: it builds a ModuleManager with the dialog,
 * UI, picker and skin modules in onSafeCreate and passes the fragment's view creation, saved
 * state, results and lifecycle on to it. Saved state is restored in onSafeActivityCreated, later
 * than in the activity, and the modules see the view before the superclass handles it. The picker
 * and location callbacks are empty defaults for subclasses.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseFragment;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.BaseModule;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;

import java.util.List;

public abstract class PetstarFragment extends BaseFragment
        implements PickerModule.PickerMediaModuleCallback,
        LocationModule.LocationModuleCallback {
    /**
     * Created in onSafeCreate; every forwarding method here uses it without a null check, so they
     * rely on onSafeCreate having run first.
     */
    private ModuleManager mModuleManager;

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Built after the superclass create step; the registration order matches the activity
        // base.
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        mModuleManager.registerModule(PickerModule.class);
        mModuleManager.registerModule(SkinModule.class);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The manager receives the fragment's root view before the superclass's view-created
        // handling runs.
        mModuleManager.onActivityCreateView(view);
        super.onSafeViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
        // Saved state is restored into the modules before the superclass's activity-created step;
        // it is null on a first creation.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
        super.onSafeActivityCreated(savedInstanceState);
    }

    /**
     * Adds a module beyond the defaults, for example LocationModule or ThirdShareModule; it is
     * valid only after onSafeCreate.
     */
    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        mModuleManager.onActivityCreate();
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        mModuleManager.onActivityResume();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        mModuleManager.onActivityPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mModuleManager.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered to this fragment reach the modules after the superclass sees them.
        mModuleManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The modules get their finish signal when the fragment is destroyed, since a fragment has
        // no finish of its own.
        mModuleManager.onActivityFinish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        mModuleManager.onActivityRelease();
    }

    /**
     * Releases an adapter and ignores null, with an overload for CommonRcvAdapter below.
     */
    public void releaseCommonAdapter(CommonAdapter commonAdapter) {
        if (commonAdapter != null) {
            commonAdapter.release();
        }
    }

    public void releaseCommonAdapter(CommonRcvAdapter commonAdapter) {
        if (commonAdapter != null) {
            commonAdapter.release();
        }
    }
    /**
     * Empty picker and location callbacks; subclasses override only those they need.
     */
    @Override
    public void onPickerImage(Uri photoUri) {

    }

    @Override
    public void onPickerImages(List<Uri> photoUris) {

    }

    @Override
    public void onPickerVideoYuv(String videoYuv) {

    }

    @Override
    public void onGetClientLocation(ClientLatLng clientLatLng, boolean change) {

    }

    @Override
    public void onGetClientLocation(ClientLocation clientLocation, boolean change) {

    }

    @Override
    public void onCheckGpsDisEnable() {

    }

    @Override
    public void onCheckGpsEnable() {

    }

    @Override
    public void onGetClientLocationError(ClientException exception) {

    }

    @Override
    public void onGPSChangeEnable() {

    }

    /**
     * The getters return whatever the manager holds; unlike the activity base, there is no getter
     * for the skin module.
     */
    public DialogModule getDialogModule() {
        return mModuleManager.getDialogModule();
    }

    public LocationModule getLocationModule() {
        return mModuleManager.getLocationModule();
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }

    public PickerModule getPickerModule() {
        return mModuleManager.getPickerModule();
    }

    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }
}
