/*
 * Edits the logged-in account's interest text in a field capped at 100 length units, with a
 * counter that shows half the used units, rounded up, over 50. After creation, the stored value
 * fills the field and the keyboard opens. The right title button runs save, which checks the text,
 * hands it to UserController.updateInterest and finishes at once; the left button finishes without
 * sending. finish also hides the keyboard.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class EditInterestActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    /**
     * Set once to 100 and shared by the limiter, the counter denominator (100 / 2 = 50) and the
     * length check in save.
     */
    private int maxLength;
    /**
     * Value loaded at start; save uses it so that clearing a field that had text still sends an
     * update.
     */
    private String mOldStr;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditInterestActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interest);
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        maxLength = 100;
        EditTextUtil.autoLimitLength(mEditView, maxLength, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                // Rounds half of the difference up: with limitCount 100 and overCount 97, 3 / 2 =
                // 1.5 becomes 2, shown as "2/50".
                int completeInputLength = (int) Math.ceil((float) (limitCount - overCount) / 2);
                mCountView.setText(completeInputLength + "/" + maxLength / 2);
            }
        });
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        refreshAccountInfo();
        KeyBoardUtils.showSoftInput(this, mEditView);
    }


    private void save() {
        // Newlines are stripped only to decide whether the field counts as empty.
        String old = mEditView.getText().toString().replace("\n", "").trim();
        // Nothing is sent when both the field and the stored value are empty; in that case the
        // screen just closes.
        if (!TextUtils.isEmpty(old) || !TextUtils.isEmpty(mOldStr)) {
            String favorite = mEditView.getText().toString().trim();
            // Measured in the same EditTextUtil units as the limiter, after trimming; above 100,
            // the toast shows and save returns before finish.
            int length = EditTextUtil.calculateLength(favorite, true);
            if (length > maxLength) {
                //maxLength个英文字符的长度或maxLength/2个中文字符的长度
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_762));
                return;
            }
            // Failures toast the error detail and success has no handler; finish follows without
            // waiting for either.
            UserController.getInstance().updateInterest(getLoginAccount(), favorite, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(getContext(), error.getDetail());
                }

            });
        }
        finish();
    }

    /**
     * Also reached from save and the left button; the keyboard is hidden after the base finish,
     * and the null guard covers a call made before the field is found.
     */
    public void finish() {
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1376));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getInterest());
        // Read again from the account rather than from the field, so it keeps the stored value
        // exactly, before any trimming.
        mOldStr = account.getInterest();
        // Puts the cursor at the trimmed length, which is the end of the text unless the value
        // ends in whitespace.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }

}
