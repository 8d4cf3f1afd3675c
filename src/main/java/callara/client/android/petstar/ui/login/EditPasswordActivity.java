/*
 * Lets a logged-in user change their password using three text fields, with the title bar's right
 * button as the submit action. On submit, the three inputs are trimmed and checked in order: the
 * old password must not be empty, the new one must pass ValidationUtils.isPassword, and the
 * confirmation must match it. The first failing check shows a toast and stops the submit. When all
 * pass, any earlier request is cancelled and UserController.updatePassword is started with the
 * login account. Its listener shows a progress dialog, closes the screen on a true result, and
 * shows a toast on a false result or an error.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPasswordActivity extends PetstarActivity {
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mAgainNewPasswordEditText;
    /**
     * Holds the pending update request so that a later submit or a dismissal of the progress
     * dialog can cancel it; each valid submit replaces it.
     */
    private Controller mFindPasswordObservableController;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPasswordActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and findViewById run, since both look up
        // views inside it.
        setContentView(R.layout.activity_edit_password);
        initTitleBar();
        mOldPasswordEditText = (EditText) findViewById(R.id.old_password_edit);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_password_edit);
        mAgainNewPasswordEditText = (EditText) findViewById(R.id.again_new_password_password_edit);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        // The left button closes the screen without sending anything.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                submit();
            }
        });
    }

    /**
     * Leading and trailing spaces are trimmed before checking, so an old password of only spaces
     * counts as empty.
     */
    private void submit() {
        String oldPassword = mOldPasswordEditText.getText().toString().trim();
        String newPassword = mNewPasswordEditText.getText().toString().trim();
        String againNewPassword = mAgainNewPasswordEditText.getText().toString().trim();
        if (oldPassword.isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_154));
        } else if(!ValidationUtils.isPassword(newPassword)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
        } else if(!againNewPassword.equals(newPassword)){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_922));
        } else {
            // Cancelling the previous controller leaves at most one update request pending when
            // the user submits again.
            if(mFindPasswordObservableController != null){
                mFindPasswordObservableController.cancelController();
            }
            mFindPasswordObservableController = UserController.getInstance().updatePassword(getLoginAccount(), oldPassword, newPassword, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissing the progress dialog cancels the pending request
                            if(mFindPasswordObservableController != null) {
                                mFindPasswordObservableController.cancelController();
                            }
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, Boolean result) {
                    getDialogModule().dismissDialog();
                    // Only a true result closes the screen; a false result leaves the fields
                    // filled so the user can correct and resubmit.
                    if(result){
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_26));
                        finish();
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_259));
                    }
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    getDialogModule().dismissDialog();
                    // The toast shows the exception's detail text rather than a fixed string
                    // resource.
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
        }
    }
}
