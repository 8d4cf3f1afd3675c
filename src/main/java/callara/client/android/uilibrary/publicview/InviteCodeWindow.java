/*
 * Shows a full-screen popup where the user enters an invite code and submits it to ShopController
 * for the logged-in account. The constructor inflates the layout and wires the clear, close and
 * done buttons and a text watcher. The done button passes the trimmed text to useCode, whose
 * listener callbacks drive a progress dialog, the inline error tip and dismissal. The Activity is
 * held weakly, so every callback re-reads it and skips dialog or toast work when it is gone.
 * Callers construct the window, then call show to display it.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.lang.ref.WeakReference;

import yourpet.client.android.R;

public class InviteCodeWindow {
    private DialogUtils mDialogUtils = new DialogUtils();
    private PopupWindow mPopupWindow;
    private EditText mCodeEditView;
    private TextView mGodCountView;
    private TextView mErrorTipView;
    private ImageView mInputCancleCodeView;

    /**
     * Weak so the popup and its pending callbacks do not keep the Activity alive; each use calls
     * get() again rather than caching the result.
     */
    private WeakReference<Activity> mClientActivityReference;

    public InviteCodeWindow(Activity activity) {
        mClientActivityReference = new WeakReference<Activity>(activity);
        View mContentView = LayoutInflater.from(activity).inflate(R.layout.invite_code_view, null);
        // Full-screen in both directions, and focusable so the EditText can receive keyboard
        // input.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Touches outside do not close the popup; only the close button, a successful code or
        // dismiss() do.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mCodeEditView = (EditText) mContentView.findViewById(R.id.code_edit);
        mGodCountView = (TextView) mContentView.findViewById(R.id.god_count);
        mErrorTipView = (TextView) mContentView.findViewById(R.id.code_error_tip);
        mInputCancleCodeView = (ImageView) mContentView.findViewById(R.id.input_cancle_code);
        // Clearing the field also makes the text watcher hide this clear button, since the text
        // becomes empty.
        mInputCancleCodeView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mCodeEditView.setText("");
                mErrorTipView.setVisibility(View.INVISIBLE);
            }
        });

        mContentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INVITE_CODE_WINDOW_CLOSE));
                dismiss();
            }
        });
        // Trimming means "  ab12 " is sent as "ab12", and input made only of spaces is treated as
        // empty.
        mContentView.findViewById(R.id.done_button).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                useCode(mCodeEditView.getText().toString().trim());
            }
        });
        mCodeEditView.addTextChangedListener(new CodeEditTextWatcher());
    }

    private void useCode(final String inviteCode) {
        // Empty input shows the tip locally and never reaches the controller or the progress
        // dialog.
        if (TextUtils.isEmpty(inviteCode)) {
            mErrorTipView.setText(PetStringUtil.getString(R.string.pet_text_1188));
            mErrorTipView.setVisibility(View.VISIBLE);
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            ShopController.getInstance().useInviteCode(account, inviteCode, new Listener<Boolean>() {

                @Override
                public void onStart(Controller controller) {
                    // The progress dialog is shown only if the Activity still exists; the same
                    // check guards its dismissal below.
                    if (mClientActivityReference.get() != null) {
                        mDialogUtils.showProgressDialog(mClientActivityReference.get(), PetStringUtil.getString(R.string.pet_text_480), true);
                    }
                }

                @Override
                public void onNext(Controller controller, Boolean e) {
                    // Success records a statistics event, closes the progress dialog, then closes
                    // the popup itself.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INVITE_CODE_WINDOW_SUCCESS));
                    if (mClientActivityReference.get() != null) {
                        mDialogUtils.dismissDialog(mClientActivityReference.get());
                    }
                    dismiss();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // A positive error code shows a fixed tip inside the window, e.g. code 3; zero
                    // or negative, e.g. -1, hides the tip and shows the error's own detail as a
                    // toast instead.
                    if (error.getCode() > 0) {
                        mErrorTipView.setText(PetStringUtil.getString(R.string.pet_text_962));
                        mErrorTipView.setVisibility(View.VISIBLE);
                    } else {
                        mErrorTipView.setVisibility(View.INVISIBLE);
                        if (mClientActivityReference.get() != null) {
                            ToastUtils.show(mClientActivityReference.get(), error.getDetail());
                        }
                    }
                    // Runs on both error branches, so the progress dialog never stays open after a
                    // failure while the popup stays up for another try.
                    if (mClientActivityReference.get() != null) {
                        mDialogUtils.dismissDialog(mClientActivityReference.get());
                    }
                }
            });
        }
    }

    public void show(View parent, String inviteCodeGod) {
        // The given string is shown as-is in the god_count view before the popup appears.
        mGodCountView.setText(inviteCodeGod);
        try {
            // Any exception from showing is caught, so show() does not throw to its caller.
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        // Calling dismiss when the popup is not showing does nothing, so the close button and the
        // success path can both call it.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
            }
        }
    }

    private class CodeEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit hides the error tip, so a tip from a failed attempt disappears as soon as
            // the user retypes; the clear button is shown only while there is text.
            mErrorTipView.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(s)) {
                mInputCancleCodeView.setVisibility(View.GONE);
            } else {
                mInputCancleCodeView.setVisibility(View.VISIBLE);
            }
        }

    }
}
