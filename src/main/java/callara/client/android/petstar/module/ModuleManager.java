/*
 * Owns the modules of one PetstarActivity or PetstarFragment and fans lifecycle events out to
 * them. Six module class names are listed in a fixed order at construction. Callers opt in with
 * registerModule, and each forwarding method walks the fixed list and calls only registered
 * modules, so dispatch follows list order rather than registration order. getModule creates each
 * module on first use and caches it in a field per type, so the getters and lifecycle dispatch
 * share one instance.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    /**
     * Fixed dispatch order, and the set of names getModule checks against.
     */
    private final List<String> mModuleClazzNames = new ArrayList<String>();
    /**
     * Names added by registerModule. add does not guard against repeats, but dispatch only tests
     * contains, so each module still gets one call per event.
     */
    private final List<String> mRegistedModuleClazzNames = new ArrayList<String>();
    /**
     * Exactly one of mFragment and mActivity is set, depending on the constructor used.
     */
    private PetstarFragment mFragment;
    private PetstarActivity mActivity;
    private LocationModule mLocationModule;
    private DialogModule mDialogModule;
    private PickerModule mPickerModule;
    private ThirdShareModule mThirdShareModule;
    private UIModule mUIModule;
    private SkinModule mSkinModule;

    public ModuleManager(PetstarFragment fragment){
        mFragment = fragment;
        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }

    public ModuleManager(PetstarActivity activity){
        mActivity = activity;
        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }
    
    /**
     * Registration affects only lifecycle dispatch. The typed getters create and return modules
     * whether or not they are registered.
     */
    public void registerModule(Class<? extends BaseModule> module){
        LogUtils.d("demo","registerModule--->");
        mRegistedModuleClazzNames.add(module.getName());
    }
    
    public View onCreateView(View parent, String name, Context context, AttributeSet attributes) {
        View view = null;
        // Returns null until SkinModule has been created through getModule or getSkinModule; this
        // method does not create it.
        if(mSkinModule != null){
            view = mSkinModule.onCreateView(parent, name, context, attributes);
        }
        return view;
    }
    
    public void onActivityCreateView(View view){
        // Every forwarding method repeats this pattern: walk the fixed list and call getModule
        // only for registered names, which creates the module on its first event.
        for (String name : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityCreateView(view);
            }
        }
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (String name : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityCreate(){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityCreate();
            }
        }
    }

    public void onActivityResume(){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityResume();
            }
        }
    }

    public void onActivityPause(){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityPause();
            }
        }
    }

    public void onActivityFinish(){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityFinish();
            }
        }
    }
    
    public void onActivitySaveInstanceState(Bundle outState){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivitySaveInstanceState(outState);
            }
        }
    }

    /**
     * Modules stay cached after release, so a later getModule returns the same released instance.
     */
    public void onActivityRelease(){
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityRelease();
            }
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(String name : mModuleClazzNames){
            if(mRegistedModuleClazzNames.contains(name)) {
                getModule(name).onActivityResult(requestCode,resultCode,data);
            }
        }
    }
    
    public BaseModule getModule(String name){
        // The name is checked against the full list, not the registered one. An unknown name is
        // only logged; it matches no branch below, and the method returns null.
        if(!mModuleClazzNames.contains(name)){
            ExceptionLogUtils.postCatchedException("Safe", "getModule " + name + " not register");
        }
        
        BaseModule baseModule = null;
        if(LocationModule.class.getName().equals(name)){
            if(mLocationModule == null){
                // The host activity is used when present, otherwise the fragment, as the location
                // callback.
                mLocationModule = new LocationModule(this,mActivity == null ? mFragment : mActivity);
            }
            baseModule = mLocationModule;
        }else if(DialogModule.class.getName().equals(name)){
            if(mDialogModule == null){
                mDialogModule = new DialogModule(this);
            }
            baseModule = mDialogModule;
        }else if(PickerModule.class.getName().equals(name)){
            if(mPickerModule == null){
                // The host is cast to PickerMediaModuleCallback, so a host that does not implement
                // it throws ClassCastException here when the module is first created.
                mPickerModule = new PickerModule(this,mActivity == null ? (PickerModule.PickerMediaModuleCallback)mFragment : (PickerModule.PickerMediaModuleCallback)mActivity);
            }
            baseModule = mPickerModule;
        }else if(ThirdShareModule.class.getName().equals(name)){
            if(mThirdShareModule == null){
                mThirdShareModule = new ThirdShareModule(this);
            }
            baseModule = mThirdShareModule;
        }else if(UIModule.class.getName().equals(name)){
            if(mUIModule == null){
                mUIModule = new UIModule(this);
            }
            baseModule = mUIModule;
        }else if(SkinModule.class.getName().equals(name)){
            if(mSkinModule == null){
                mSkinModule = new SkinModule(this);
            }
            baseModule = mSkinModule;
        }
        return baseModule;
    }
    
    public DialogModule getDialogModule() {
        // The casts hold because getModule always returns the matching type for each of these six
        // names.
        return (DialogModule) getModule(DialogModule.class.getName());
    }
    
    public LocationModule getLocationModule() {
        return (LocationModule) getModule(LocationModule.class.getName());
    }
    
    public ThirdShareModule getThirdShareModule(){
        return (ThirdShareModule) getModule(ThirdShareModule.class.getName());
    }
    
    public PickerModule getPickerModule(){
        return (PickerModule) getModule(PickerModule.class.getName());
    }

    public UIModule getUIModule(){
        return (UIModule) getModule(UIModule.class.getName());
    }

    public SkinModule getSkinModule(){
        return (SkinModule) getModule(SkinModule.class.getName());
    }
    
    public PetstarActivity getActivity(){
        // For a fragment, the activity is read on each call, so the result follows the fragment's
        // current attachment and is null while the fragment is detached.
        return mActivity == null ? (PetstarActivity) mFragment.getActivity() : mActivity;
    }
}
