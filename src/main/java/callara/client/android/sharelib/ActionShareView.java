/*
 * Bottom-anchored share dialog built as a DialogFragment, so the system can recreate it with its
 * arguments. The Builder packs the touch-outside flag into the fragment's arguments and shows the
 * dialog under a fixed tag; onCreateDialog inflates the layout, wires each item to its index and
 * styles the window. The listener is held only in a field, so the caller sets it on the returned
 * instance, and a recreated fragment reports nothing until it is set again.
 */
package callara.client.android.sharelib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import yourpet.client.android.R;

/**
 * Share sheet shown from the bottom of the screen. Its items are, by position: 0 Weibo, 1 QQ,
 * 2 Qzone, 3 WeChat, 4 WeChat Moments, 5 short message. A tap on an item dismisses the sheet and
 * reports the position; the cancel button, back and (if allowed) a touch outside report onCancle.
 */
public class ActionShareView extends DialogFragment {
    private static final String ARG_CANCELABLE_ON_TOUCH_OUTSIDE = "cancelable_on_touch_outside";
    private static final String TAG = "actionShare";

    /**
     * The item views in position order.
     */
    private static final int[] ITEM_IDS = {
            R.id.action_share_weibo,
            R.id.action_share_qq,
            R.id.action_share_qzone,
            R.id.action_share_wechat,
            R.id.action_share_wechat_moments,
            R.id.action_share_sms
    };

    private ActionShareListener mActionShareListener;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    public void setActionShareListener(ActionShareListener actionShareListener) {
        mActionShareListener = actionShareListener;
    }

    /**
     * False before the dialog has been created and after it has been torn down.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.action_share_view, null);
        for (int i = 0; i < ITEM_IDS.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own index.
            final int position = i;
            contentView.findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing directly does not run onCancel, so an item tap never also reports
                    // a cancel.
                    dismiss();
                    if (mActionShareListener != null) {
                        mActionShareListener.onItemClick(position);
                    }
                }
            });
        }
        contentView.findViewById(R.id.action_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() skips onCancel, so the cancel button reports onCancle itself, exactly
                // once.
                dismiss();
                if (mActionShareListener != null) {
                    mActionShareListener.onCancle();
                }
            }
        });
        dialog.setContentView(contentView);
        Bundle args = getArguments();
        // Defaults to false when arguments are missing, and outside touches then do nothing.
        dialog.setCanceledOnTouchOutside(args != null && args.getBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE));

        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background lets the layout's own background show; bottom
            // gravity, full width and wrapped height lay the sheet along the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached by the back key or, when allowed, by a touch outside.
        super.onCancel(dialog);
        if (mActionShareListener != null) {
            mActionShareListener.onCancle();
        }
    }

    /**
     * Listeners that need not hear of a cancel override onItemClick alone.
     */
    public static abstract class ActionShareListener {
        public abstract void onItemClick(int position);

        public void onCancle() {
        }
    }

    public static class Builder {
        private Context mContext;
        private FragmentManager mFragmentManager;
        private boolean mCancelableOnTouchOutside;

        public Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionShareView show() {
            Bundle args = new Bundle();
            args.putBoolean(ARG_CANCELABLE_ON_TOUCH_OUTSIDE, mCancelableOnTouchOutside);
            // Fragment.instantiate attaches the arguments, which the system restores when it
            // recreates the fragment.
            ActionShareView actionShareView = (ActionShareView) Fragment.instantiate(mContext, ActionShareView.class.getName(), args);
            // The dialog itself is built later in onCreateDialog, so a listener set on the
            // returned instance still takes effect.
            actionShareView.show(mFragmentManager, TAG);
            return actionShareView;
        }
    }
}
