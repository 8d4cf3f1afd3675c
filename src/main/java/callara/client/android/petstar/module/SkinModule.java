/*
 * Collects skinnable attributes while the activity's views are inflated, binds them to the real
 * views once the content view exists, and reapplies them whenever SkinManager reports a skin
 * change. onCreateView records attribute lists only until onActivityCreateView runs. That method
 * resolves each list to a view by id, wraps it as a SkinView and stops further recording. The
 * module registers with SkinManager when constructed and unregisters in onActivityFinish, where
 * both lists are cleared and nulled, so every use null-checks them.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.skin.ISkinChangedListener;
import callara.client.android.petstar.ui.skin.SkinAttr;
import callara.client.android.petstar.ui.skin.SkinAttrSupport;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.skin.SkinView;

import java.util.ArrayList;
import java.util.List;

public class SkinModule extends BaseModule implements ISkinChangedListener {

    private final static String TAG = SkinModule.class.getSimpleName();

    /**
     * Stays true only until the content view is created; views inflated after that are not
     * recorded.
     */
    public boolean isNeedRecordChangeView = true;
    /**
     * Holds one list per inflated view that declared skin attributes; the first attribute's viewId
     * identifies the view.
     */
    private ArrayList<ArrayList<SkinAttr>> mSkinViewAttrList = new ArrayList<>();
    private List<SkinView> skinViews = new ArrayList<>();
    private OnSkinChangedListener mOnSkinChangeListener;

    public SkinModule(ModuleManager moduleManager) {
        SkinManager.getInstance().addChangedListener(this);
    }


    /**
     * Creates no view itself and returns null; it only records attributes. Any exception while
     * reading them is printed and then ignored.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {

        try {
            if (isNeedRecordChangeView) {
                ArrayList<SkinAttr> skinAttrList = SkinAttrSupport.getSkinAttrs(attrs, context);
                if (skinAttrList != null && !skinAttrList.isEmpty()) {
                    mSkinViewAttrList.add(skinAttrList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    @Override
    public void onActivityCreateView(View contentView) {
        createSkinView(contentView);
        isNeedRecordChangeView = false;
    }

    public void createSkinView(View contentView) {

        if (mSkinViewAttrList != null) {
            for (List<SkinAttr> skinAttrList : mSkinViewAttrList) {
                // Lists are never empty because onCreateView adds only non-empty ones, so get(0)
                // is safe to index. Lists whose view is not found under contentView are skipped.
                View view = contentView.findViewById(skinAttrList.get(0).viewId);
                if (view != null) {
                    injectSkin(view, skinAttrList);
                }
            }
        }
    }

    // Registers the view once and applies the current skin if one is active.
    private void injectSkin(View view, List<SkinAttr> skinAttrList) {
        SkinView skinView = new SkinView(view, skinAttrList);
        // skinViews is nulled in onActivityFinish, so it is recreated here if injection happens
        // afterwards.
        if (skinViews == null) {
            skinViews = new ArrayList<>();
        }
        if (!skinViews.contains(skinView)) {
            skinViews.add(skinView);
            if (SkinManager.getInstance().needChangeSkin()) {
                skinView.apply();
            }
        }
    }


    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityFinish() {
        // Unregistering keeps SkinManager from calling onSkinChanged on this finished module.
        SkinManager.getInstance().removeChangedListener(this);
        if (mSkinViewAttrList != null) {
            mSkinViewAttrList.clear();
            mSkinViewAttrList = null;
        }
        if(skinViews != null){
            skinViews.clear();
            skinViews = null;
        }
        mOnSkinChangeListener = null;
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityRelease() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String getModuleName() {
        return "SkinModule";
    }


    @Override
    public void onSkinChanged() {
        // Reapplies every bound view first, then notifies the optional listener.
        if (skinViews != null) {
            for (SkinView skinView : skinViews) {
                skinView.apply();
            }
        }

        if (mOnSkinChangeListener != null) {
            mOnSkinChangeListener.onSkinChanged();
        }
    }

    public interface OnSkinChangedListener {
        void onSkinChanged();
    }
}
