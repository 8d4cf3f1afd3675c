/*
 * Shows a message in a full-size focusable popup anchored below a given view and slides the text
 * down into place. The popup is built once in the constructor, so show() can be called again with
 * a new message. A tap on the popup's root layout, or a call to dismiss(), closes it.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import yourpet.client.android.R;

public class ToastWindow {

    private Context mContext;
    private PopupWindow mPopupWindow;
    private TextView mMessageView;

    public ToastWindow(Context context) {
        mContext = context;
        View mContentView = LayoutInflater.from(mContext).inflate(R.layout.toast_window, null);
        mMessageView = (TextView) mContentView.findViewById(R.id.toast_tip);
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Tapping anywhere on the popup's root closes it.
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent, String message) {
        mMessageView.setText(message);
        // Failures while showing or animating are ignored, which leaves only the text updated.
        try {
            mPopupWindow.showAsDropDown(parent);
            // The text starts height_25 pixels above its place and animates down to 0 over the
            // default duration.
            ObjectAnimator.ofFloat(mMessageView, "translationY", new float[]{-mContext.getResources().getDimensionPixelSize(R.dimen.height_25), 0}).start();
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            // Calling this when nothing is showing does nothing.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
