/*
 * Screen that edits the name of a pet passed in the launch intent and sends it to PetController
 * when the title bar's right button is pressed. The edit box is limited through
 * EditTextUtil.autoLimitLength with a count of 32, and its callback toggles the clear button and
 * updates a counter out of 16. save applies the same 32 bound through calculateLength before
 * sending. onSafeCreate finds the views, and onSafePostCreate then fills them from the bean.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPetNameActivity extends PetstarActivity {

    private PetBean mPetBean;
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    public static void launch(Activity activity, PetBean petBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPetNameActivity.class)
                    .putExtra("pet", petBean));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_pet_name);

        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");

        if (mPetBean != null) {
            mEditView = (EditText) findViewById(R.id.edit);
            mClearView = (ImageView) findViewById(R.id.clear);
            mCountView = (TextView) findViewById(R.id.count);
            // The counter uses integer division: limitCount 32 with overCount 20 shows (32 - 20) /
            // 2 = 6/16, and overCount 21 shows (32 - 21) / 2 = 5/16; when the two counts are
            // equal, the clear button hides.
            EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
                @Override
                public void limit(long limitCount, long overCount) {
                    if (limitCount == overCount) {
                        mClearView.setVisibility(View.GONE);
                    } else {
                        mClearView.setVisibility(View.VISIBLE);
                    }
                    mCountView.setText((limitCount - overCount) / 2 + "/16");
                }
            });
            initTitleBar();
        } else {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        refreshPetInfo();
    }

    private void refreshPetInfo() {
        mEditView.setText(mPetBean.name);
        // Puts the cursor after the last character, so typing appends to the existing name.
        mEditView.setSelection(mEditView.getText().toString().length());

        // Clearing only empties the field; the bean keeps its name until save sends a new one.
        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }

    /**
     * The trimmed text, with newlines filtered, is checked for emptiness first; then its
     * calculated length must lie in 1..32, and only then is the update sent.
     */
    private void save() {

        String name = mEditView.getText().toString().trim();
        name = StringUtils.filterNewline(name);
        int nickNameLength = EditTextUtil.calculateLength(name, true);

        if (ValidationUtils.isEmpty(name)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (nickNameLength > 32 || nickNameLength <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            // The screen finishes right after sending without waiting, so errors are shown later
            // as a toast on the application context rather than on this activity.
            PetController.getInstance().updatePetName(getLoginAccount(), mPetBean.id, name, new Listener<Boolean>(){
                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, error.getDetail());
                }
            });
            finish();
        }
    }

    private void initTitleBar() {

        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_134));
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });
    }
}
