/*
 * Shows a full-screen popup describing one app: its icon, name, developer and a scrollable
 * introduction, all taken from an AppBean. The constructor inflates the layout and configures the
 * popup once. Each show call then rebinds the views and click handlers to the given bean and
 * listener before displaying the popup. Tapping outside the inner panel closes the popup. The
 * bottom button either just closes it for an installed app or hands the window and bean to the
 * caller's OnDoneListener.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import java.lang.ref.WeakReference;

import yourpet.client.android.R;

/**
 * app 介绍窗口
 */

public class AppSummaryWindow {
    private DialogUtils mDialog;
    private PopupWindow mPopupWindow;
    private View mContentView;

    private RelativeLayout mPannel;
    private FrescoImageView mIcon;
    private TextView mTitleView;
    private TextView mDeveloperView;
    private TextView mSummaryView;
    private TextView mDoneView;

    private OnDoneListener mOnDoneListener;

    /**
     * Holds the bean from the latest show. The done handler reads this field at click time, so it
     * reports the most recently shown app.
     */
    private AppBean mLastAppBean;

    private WeakReference<Activity> mWeakReference;

    public AppSummaryWindow(Activity activity) {
        mDialog = new DialogUtils();
        mWeakReference = new WeakReference<>(activity);

        mContentView = LayoutInflater.from(activity).inflate(R.layout.app_summary_dialog, null);

        // Passing true makes the popup focusable so it receives the back key, and the non-null
        // BitmapDrawable background is what lets a PopupWindow close on back.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mPannel = (RelativeLayout)mContentView.findViewById(R.id.pannel);
        mIcon = (FrescoImageView)mContentView.findViewById(R.id.icon);
        mTitleView = (TextView)mContentView.findViewById(R.id.title);
        mDeveloperView = (TextView)mContentView.findViewById(R.id.developer);
        mSummaryView = (TextView)mContentView.findViewById(R.id.summary);
        mDoneView = (TextView)mContentView.findViewById(R.id.done);
    }

    public void show (View parentView, AppBean appBean, OnDoneListener listener) {
        mLastAppBean = appBean;
        mOnDoneListener = listener;

        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(appBean.icon)));
        mTitleView.setText(appBean.name);
        mDeveloperView.setText(appBean.developer);
        // A fresh ScrollingMovementMethod lets a long introduction scroll inside the fixed-size
        // text view.
        mSummaryView.setMovementMethod(new ScrollingMovementMethod());
        mSummaryView.setText(appBean.introduce);

        // Setting even a null listener marks the panel clickable. Taps inside it are therefore
        // consumed and do not reach the content-view handler below, which closes the window.
        mPannel.setOnClickListener(null);

        mContentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        // An installed app gets a button that only closes the window. Otherwise the button calls
        // the listener and leaves dismissal to it, since that branch never calls dismiss.
        if (appBean.isInstall) {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_1219));
            mDoneView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    dismiss();
                }
            });
        } else {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_538));
            mDoneView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The listener is optional; with none set, the tap does nothing and the popup
                    // stays open.
                    if (mOnDoneListener != null) {
                        mOnDoneListener.onDone(AppSummaryWindow.this, mLastAppBean);
                    }
                }
            });
        }

        // Any exception thrown while attaching the popup to parentView is swallowed, so the call
        // then simply shows nothing.
        try {
            mPopupWindow.showAsDropDown(parentView);
        } catch (Exception e) {

        }
    }

    public void dismiss () {
        // The guard makes repeated or early calls harmless: nothing happens unless the popup is
        // currently on screen.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            } finally {
            }
        }
    }

    /**
     * Called only from the not-installed branch of the done button, with this window passed along
     * so the receiver can dismiss it.
     */
    public interface OnDoneListener {
        void onDone(AppSummaryWindow window, AppBean appBean);
    }
}
