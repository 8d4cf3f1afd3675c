/*
 * Edits the logged-in account's nickname. The field starts with the current nickname, and a
 * counter and clear button follow the length limit as the user types. The title bar's right button
 * trims the text, strips newlines, measures it with EditTextUtil.calculateLength against 32 units
 * and then sends it through UserController. The screen closes right after the request is sent, and
 * a failure only shows up later as a toast.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditNickNameActivity extends PetstarActivity {
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;


    public static void launch(Activity act) {
        if (act != null) {
            act.startActivity(new Intent(act, EditNickNameActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        // The limit of 32 units matches the check in save. The counter halves the difference with
        // integer division: limit 32 and len 21 give (32 - 21) / 2 = 5, shown as "5/16". The clear
        // button is hidden when len equals limit.
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limit, long len) {

                if (limit == len) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mCountView.setText((limit - len) / 2 + "/16");
            }
        });


        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The field is filled after creation, when the login account is read; the clear button's
        // listener is attached there too.
        refreshAccountInfo();
    }

    @Override
    public void finish() {
        // The keyboard is hidden on every path that closes the screen, including back and save.
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void refreshAccountInfo() {

        Account userInfo = getLoginAccount();

        mEditView.setText(userInfo.getNickName());
        // The cursor goes to the trimmed length, which is the end unless there is trailing
        // whitespace: "Tom  " puts it after "Tom".
        mEditView.setSelection(mEditView.getText().toString().trim().length());

        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }


    private void save() {

        String bodyName = mEditView.getText().toString().trim();
        // Newlines are removed before measuring, so the length check covers the exact text that is
        // sent.
        bodyName = StringUtils.filterNewline(bodyName);
        int len = EditTextUtil.calculateLength(bodyName, true);
        if (ValidationUtils.isEmpty(bodyName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (len > 32 || len <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            // finish runs right after the request is sent, not on success; onError only shows the
            // error's detail in a toast.
            UserController.getInstance().updateNickName(getLoginAccount(), bodyName, new Listener<Boolean>() {

                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }

            });
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_385));
        // The right button runs save, while the left button only closes the screen without saving.
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }
}
