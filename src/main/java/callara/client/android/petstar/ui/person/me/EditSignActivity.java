/*
 * Edits the logged-in account's signature text in a field with a length limit and a live "n/50"
 * counter. The field is filled from the account and the keyboard is raised once the screen is
 * created. Save sends `updateSignText` only when the new or the old text is non-empty. It closes
 * the screen without waiting for the reply, so an error toast can appear after the screen is gone.
 * `finish` also hides the keyboard.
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

public class EditSignActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    /**
     * Holds the signature as loaded. `save` uses it so that clearing a signature that was
     * non-empty still sends the update.
     */
    private String mOldStr;
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditSignActivity.class));
        }

    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);

        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);

        // The counter shows half the remaining room, rounded up. For example, limitCount 100 with
        // overCount 40 gives ceil(60/2) = 30, shown as "30/50".
        EditTextUtil.autoLimitLength(mEditView,100, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limitCount, long overCount) {
                int count = (int) Math.ceil((limitCount - overCount)/2f);
                mCountView.setText(count + "/50");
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
        // Newlines are stripped only for this emptiness test. The text actually sent, read again
        // below, keeps its inner newlines and is only trimmed.
        String str = mEditView.getText().toString().replace("\n", "").trim();
        if (!TextUtils.isEmpty(str) || !TextUtils.isEmpty(mOldStr)) {
            final String sign = mEditView.getText().toString().trim();
            UserController.getInstance().updateSignText(getLoginAccount(), sign, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
        }
        // The screen closes right after the request is issued, whether or not a request was sent
        // at all.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The keyboard is hidden after the superclass finish. The null check protects the case
        // where the field was never bound.
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1229));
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
        mEditView.setText(account.getSignText());
        mOldStr= account.getSignText();
        // The cursor is placed at the trimmed text length, so trailing spaces in a loaded
        // signature end up after the cursor.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }

}
