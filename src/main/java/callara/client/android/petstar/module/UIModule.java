/*
 * Gives an activity's modules null-tolerant helpers for its views. The content view handed over in
 * onActivityCreateView is kept, and later calls look up a child by id in it, or in a view the
 * caller passes, to set its visibility or click listener. The lifecycle callbacks here do nothing.
 * The id-only overloads have no effect until onActivityCreateView has run, and a lookup that finds
 * no child is silently skipped. Colour parsing delegates to Helper, falling back to R.color.vi
 * resolved through the manager's activity when no default is given.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.Helper;

public class UIModule extends BaseModule{
    
    /**
     * Kept only to reach the host activity when resolving the fallback colour in
     * parseColor(String).
     */
    private ModuleManager mModuleManager;

    /**
     * Null until onActivityCreateView runs; while it is null the id-only helpers return without
     * doing anything.
     */
    private View mContentView;

    public UIModule(ModuleManager moduleManager){
        mModuleManager = moduleManager;
    }

    @Override
    public void onActivityCreateView(View contentView) {
        mContentView = contentView;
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
        return "UIModule";
    }

    /**
     * Searches the whole stored content view tree; if two children share viewId, only the one
     * findViewById returns is changed.
     */
    public void setViewVisibility(int viewId, int visibility) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public void setViewVisibility(View view, int viewId, int visibility) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public void setViewOnClickListener(int viewId, View.OnClickListener onClickListener) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    public void setViewOnClickListener(View view, int viewId, View.OnClickListener onClickListener) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * OnNotFastClickListener is passed straight to setOnClickListener, so it is a
     * View.OnClickListener; these overloads only narrow the accepted type, and their lookup and
     * null checks match setViewOnClickListener.
     */
    public void setViewInertOnClickListener(int viewId, OnNotFastClickListener onClickListener) {
        if (mContentView != null) {
            View v = mContentView.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    public void setViewInertOnClickListener(View view, int viewId, OnNotFastClickListener onClickListener) {
        if (view != null) {
            View v = view.findViewById(viewId);
            if (v != null) {
                v.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * The fallback is resolved through ContextCompat on every call, so
     * mModuleManager.getActivity() must return a usable context at that moment.
     */
    public int parseColor(String color) {
        return Helper.parseColor(color, ContextCompat.getColor(mModuleManager.getActivity(),R.color.vi));
    }

    public int parseColor(String color, int defaultColor) {
        return Helper.parseColor(color, defaultColor);
    }
}
