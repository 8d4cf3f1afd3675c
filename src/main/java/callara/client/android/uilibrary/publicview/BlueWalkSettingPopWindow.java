/*
 * Shows a bottom sheet with a switch for the bluetooth walk setting and an entry that switches to
 * the electric fence, reporting each action through one optional callback. The constructor builds
 * the popup once. Each show attaches all handlers, sets the switch state and places the sheet at
 * the bottom of the given view's window. Handlers read mCallback when they fire, so setCallback
 * can be called before or after show.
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

import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.utils.OnClickListener;

import yourpet.client.android.R;

public class BlueWalkSettingPopWindow {
    private PopupWindow mPopupWindow;

    private View mArrowLayout;
    private SwitchButton mBluetoothEnableSb;
    private View mSwitchElectricFenceLayout;

    private BlueWalkSettingCallback mCallback;

    public BlueWalkSettingPopWindow(Context mContext) {
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.pop_bluetooth_setting_layout, null, false);

        // Full width with wrap-content height, so the sheet is only as tall as its layout.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Anim_Translate_Alpha);

        mArrowLayout = mContentView.findViewById(R.id.arrow_layout);
        mBluetoothEnableSb = (SwitchButton) mContentView.findViewById(R.id.bluetooth_enable_sb);
        mSwitchElectricFenceLayout = mContentView.findViewById(R.id.switch_electric_fence_layout);
    }

    public void show(View mMainLayout, boolean isBlueWalkEnable) {
        // The arrow area is the only control in the layout that closes the sheet, since outside
        // touches are turned off.
        mArrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });

        // The state is set before this call attaches its own change listener, so on a first show
        // the initial state does not reach the callback.
        mBluetoothEnableSb.setChecked(isBlueWalkEnable);
        mBluetoothEnableSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mCallback != null) {
                    mCallback.onBlueWalkCheckedChanged(buttonView, isChecked);
                }
            }
        });

        mSwitchElectricFenceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mCallback != null) {
                    mCallback.switchToElectricFence(v);
                }
            }
        });

        // Fires for every dismissal, whether from the arrow, dismiss() or the back key. That makes
        // onPopDismiss the one place to react to the sheet closing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCallback != null) {
                    mCallback.onPopDismiss();
                }
            }
        });

        // Gravity.BOTTOM with zero offsets pins the sheet to the bottom edge of the window that
        // holds mMainLayout.
        mPopupWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * True only while the popup exists and is on screen.
     */
    public boolean isShow() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void setCallback(BlueWalkSettingCallback mVibrateClickCallback) {
        this.mCallback = mVibrateClickCallback;
    }

    public interface BlueWalkSettingCallback {
        void onBlueWalkCheckedChanged(CompoundButton buttonView, boolean isChecked);

        void switchToElectricFence(View view);

        void onPopDismiss();
    }
}
