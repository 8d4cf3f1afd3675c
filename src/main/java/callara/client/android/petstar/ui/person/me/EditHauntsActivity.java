/*
 * Edits the logged-in account's haunts text in a field capped at 60 length units, with a live
 * counter that shows half the used units, rounded up, over 30. After creation, refreshAccountInfo
 * loads the stored text and the soft keyboard opens. The right title button runs save, which
 * checks the text, sends it through UserController.updateHaunts and closes the screen. The left
 * button closes without sending, and finish hides the keyboard.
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

public class EditHauntsActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    /**
     * Set once in onSafeCreate and shared by the input limiter, the counter denominator and the
     * length check in save.
     */
    private int maxLength;
    /**
     * Stored value at load time; save uses it to tell whether an empty field still has a value to
     * clear.
     */
    private String mOldStr;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditHauntsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_haunts);
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        mEditView.setHint(PetStringUtil.getString(R.string.pet_text_630));
        maxLength = 60;
        EditTextUtil.autoLimitLength(mEditView, maxLength, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                // Halves the difference and rounds up: with limitCount 60 and overCount 55, the
                // float division gives 2.5, ceil makes it 3, and the counter reads "3/30".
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
        // Newlines are removed only for this emptiness test.
        String old = mEditView.getText().toString().replace("\n", "").trim();
        // The request is skipped only when both the edited text and the stored value are empty; an
        // emptied field over a stored value is still sent.
        if (!TextUtils.isEmpty(old) || !TextUtils.isEmpty(mOldStr)) {
            // The sent text is trimmed at both ends but keeps any inner newlines.
            String favorite = mEditView.getText().toString().trim();
            int length = EditTextUtil.calculateLength(favorite, true);
            // When the text is too long, a toast appears and the screen stays open for editing.
            if (length > maxLength) {
                //maxLength个英文字符的长度或maxLength/2个中文字符的长度
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_762));
                return;
            }
            // Only failures are handled, by toasting the error detail; finish runs as soon as this
            // call returns, with no wait on the listener.
            UserController.getInstance().updateHaunts(getLoginAccount(), favorite, new Listener<Boolean>() {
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
     * Hides the soft keyboard after the base finish; the null check covers a finish that runs
     * before onSafeCreate has found the field.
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
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_891));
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
        mOldStr = account.getHaunts();
        mEditView.setText(mOldStr);
        // Puts the cursor at the trimmed length, which is the end of the text unless the stored
        // text has trailing whitespace.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }

}
