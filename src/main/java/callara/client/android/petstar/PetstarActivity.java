/*
 * Gives every subclassed screen a ModuleManager that holds pluggable modules and passes each
 * lifecycle step, content view, inflated view and activity result on to them. The manager is built
 * and its four default modules are registered in onSafeCreate, so every other method here depends
 * on that having run first. The picker and location callbacks are empty defaults that subclasses
 * override as needed, and the getters expose single modules from the manager.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.utils.FileLogUtils;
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

public abstract class PetstarActivity extends BaseActivity
        implements PickerModule.PickerMediaModuleCallback,
        LocationModule.LocationModuleCallback,
        LayoutInflaterFactory{
    /**
     * Created in onSafeCreate and shared by every forwarding method below; only the pause,
     * save-state, result, finish and release paths tolerate it being null.
     */
    private ModuleManager mModuleManager;
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        FileLogUtils.wtf("LAUNCH--->", "launchActivity--->" + this.getClass().getSimpleName());
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        mModuleManager.registerModule(PickerModule.class);
        mModuleManager.registerModule(SkinModule.class);
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name,
                             Context context, AttributeSet attrs) {
        // The inflater calls this factory for each view it builds. The manager only sees views
        // that carry XML attributes, and the return value is always the superclass's, so modules
        // observe inflated views without replacing them.
        if (attrs != null) {
            mModuleManager.onCreateView(parent, name, context, attrs);
        }
        return super.onCreateView(parent,name,context,attrs);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // After inflation the layout's root is the first child of the android.R.id.content
        // container; if that container or child is missing, the manager is not notified.
        View root = mModuleManager.getActivity().findViewById(android.R.id.content);
        if (root != null && root instanceof ViewGroup) {
            View view = ((ViewGroup)root).getChildAt(0);
            if (view != null) {
                mModuleManager.onActivityCreateView(view );
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The view passed in is already the layout root, so it goes to the manager directly
        // without the content lookup.
        mModuleManager.onActivityCreateView(view );
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Lets subclasses add modules beyond the four defaults, such as LocationModule or
     * ThirdShareModule, which are not registered in onSafeCreate; call it only after onSafeCreate
     * has created the manager.
     */
    protected void registerModule(Class<? extends BaseModule> moduleClz) {
        mModuleManager.registerModule(moduleClz);
    }
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Modules get their create signal after the superclass's post-create step, which is later
        // than the state restore done in onSafeCreate.
        mModuleManager.onActivityCreate();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mModuleManager.onActivityResume();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if(mModuleManager != null) {
            mModuleManager.onActivityPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if(mModuleManager != null) {
            mModuleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(mModuleManager != null) {
            mModuleManager.onActivityFinish();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if(mModuleManager != null) {
            mModuleManager.onActivityRelease();
        }
    }

    /**
     * Releases a list adapter and ignores null; the overload below does the same for
     * CommonRcvAdapter.
     */
    public void releaseCommonAdapter(CommonAdapter commonAdapter){
        if(commonAdapter!=null) {
            commonAdapter.release();
        }
    }
    public void releaseCommonAdapter(CommonRcvAdapter commonAdapter){
        if(commonAdapter!=null) {
            commonAdapter.release();
        }
    }

    /**
     * Empty defaults for the picker and location callbacks, so a subclass overrides only the ones
     * it uses.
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
     * Each getter returns whatever the manager holds for that module type.
     */
    public DialogModule getDialogModule(){
        return mModuleManager.getDialogModule();
    }
    public LocationModule getLocationModule(){
        return mModuleManager.getLocationModule();
    }
    public ThirdShareModule getThirdShareModule(){
        return mModuleManager.getThirdShareModule();
    }
    public PickerModule getPickerModule(){
        return mModuleManager.getPickerModule();
    }
    public UIModule getUIModule(){
        return mModuleManager.getUIModule();
    }
    public SkinModule getSkinModule(){
        return mModuleManager.getSkinModule();
    }
}
