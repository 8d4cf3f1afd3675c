/*
 * Wraps a full-width PopupWindow anchored to the bottom that holds fence settings: an on/off
 * switch, a radius selector, a Bluetooth-walk entry and a closing arrow. The constructor inflates
 * the layout once and keeps its views. show() then seeds the switch and radius from the caller's
 * values, attaches listeners that pass each user action to the FenceSettingCallback given to
 * setmCallback, and displays the window. Each forwarding listener checks the callback for null
 * when it fires, so the callback is optional and may be set before or after show().
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import callara.client.android.petstar.ui.hardware.beibei.view.FenceRadiusSelectLayout;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.utils.OnClickListener;

import yourpet.client.android.R;

public class FenceSettingPopWindow {

    private PopupWindow mPopupWindow;
    private View mArrowLayout;
    private SwitchButton mFenceEnableSb;
    private FenceRadiusSelectLayout mFenceRadiusSelectLayout;
    private View mSwitchBluetoothLayout;

    public interface FenceSettingCallback {

        void onFenceCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void onFenceRadiusSelected(int position ,int radius);

        void switchToBlueWalk(View v);

        void onPopDismiss();
    }

    private FenceSettingCallback mCallback;

    public FenceSettingPopWindow(Context context){
        // With a null root, the root layout attributes of the inflated view are ignored, so the
        // popup size set below decides width and height.
        View mContentView = LayoutInflater.from(context).inflate(R.layout.pop_fence_setting_layout, null, false);

        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setFocusable(true);

        mPopupWindow.setTouchable(true);

        mPopupWindow.setOutsideTouchable(false);

        // A background, even an empty one, makes PopupWindow wrap the content in its own
        // container, which handles dismissal on the Back key.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.Popup_Anim_Translate_Alpha);

        // Views are found once here and reused by every show() call.
        mArrowLayout = mContentView.findViewById(R.id.arrow_layout);

        mFenceEnableSb = (SwitchButton)mContentView.findViewById(R.id.fence_enable_sb);

        mFenceRadiusSelectLayout = (FenceRadiusSelectLayout) mContentView.findViewById(R.id.fence_radius_select);

        mSwitchBluetoothLayout = mContentView.findViewById(R.id.switch_bluetooth_layout);

    }


    /**
     * Each call replaces the listeners set by any earlier call, so handlers do not pile up. On the
     * first call the switch is seeded before any listener exists. On later calls, the listener
     * from the previous show() is already attached when setChecked runs.
     */
    public void show(View parent, boolean isEnablePetStarFence, int selectRadius){
        mArrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        mFenceEnableSb.setChecked(isEnablePetStarFence);
        mFenceEnableSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null){
                    mCallback.onFenceCheckedChanged(buttonView, isChecked);
                }
            }
        });

        mFenceRadiusSelectLayout.setValueAndSelect(selectRadius);
        mFenceRadiusSelectLayout.setOnItemClickCallback(new FenceRadiusSelectLayout.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, int radius) {
                if (mCallback != null){
                    mCallback.onFenceRadiusSelected(position, radius);
                }

            }
        });

        mSwitchBluetoothLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mCallback != null){
                    mCallback.switchToBlueWalk(v);
                }
            }
        });

        // Fires on every way of closing, including the arrow and dismiss(), so onPopDismiss is the
        // one place to react to the popup closing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallback != null)
                    mCallback.onPopDismiss();
            }
        });

        // Gravity.BOTTOM with zero offsets places the window at the bottom of the parent's window,
        // and MATCH_PARENT width makes it span the full width.
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when the popup is not showing, and any exception from PopupWindow.dismiss is
     * swallowed, so it can be called at any time.
     */
    public void dismiss(){
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e){
            }
        }
    }

    public boolean isShow(){
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void setmCallback(FenceSettingCallback mCallback) {
        this.mCallback = mCallback;
    }
}
