/*
 * Lets the user write a text record for one pet and upload it with PetController. The pet id comes
 * from the launch intent; without a positive id the screen closes before any view is set. The
 * title bar's right button sends the text, shows a progress dialog while the request runs and
 * closes the screen on success. A SimpleInputBar is attached to the edit text shortly after
 * creation and again whenever the keyboard appears, and it gets the back key first.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetRecordBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.input.SimpleInputBar;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class TextPublishActivity extends PetstarActivity {

    private EditText mEditText;
    private SimpleInputBar mPublishInputBar;
    private long mPetId;

    public static void launch(Activity activity, long petId) {
        Intent intent = new Intent(activity, TextPublishActivity.class);
        // The pet id travels under the "petId" extra, read back in onSafeCreate.
        intent.putExtra("petId", petId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mPetId = getIntent().getLongExtra("petId", 0);
        // A missing extra reads as 0, so a launch without a pet id, or with a negative one,
        // finishes before setContentView and before the input bar is created.
        if(mPetId <= 0){
            finish();
            return;
        }

        setContentView(R.layout.activity_event_public);
        mEditText = (EditText) findViewById(R.id.editText);

        initTitleBar();
        initPublishInputBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The input bar is shown and attached through the base class's two-argument runOnUiThread
        // with 200, not directly inside post-create.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPublishInputBar.setVisibility(View.VISIBLE);
                mPublishInputBar.attachEditText(mEditText, true, 100);
            }
        }, 200);
    }


    private void initPublishInputBar() {
        // Applies EditTextUtil's length limit of 200 to the text field before the bar is set up.
        EditTextUtil.autoLimitLength(mEditText, 200);
        mPublishInputBar = (SimpleInputBar) findViewById(R.id.input_bar);
        mPublishInputBar.listenKeyBoard();
        mPublishInputBar.setPublishInputBarListener(new SimpleInputBar.PublishInputBarListener() {
            @Override
            public void onInputShowStatusChange(boolean isShow) {
                // Each time the keyboard opens the bar is attached again, passing false where the
                // first attach passed true.
                if (isShow) {
                    mPublishInputBar.attachEditText(mEditText, false, 100);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The input bar sees the back key first; only when it returns false does the screen handle
        // back.
        if (!mPublishInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Null when onSafeCreate finished early on a bad pet id.
        if(mPublishInputBar != null){
            mPublishInputBar.release();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_731));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_779));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String eventContent = mEditText.getText().toString();
                // Empty text sends nothing and gives no feedback; text of only spaces is not empty
                // and is sent.
                if(!TextUtils.isEmpty(eventContent)){
                    PetController.getInstance().petRecordAddText(getLoginAccount(), mPetId, eventContent,
                            new Listener<PetRecordBean>() {
                                @Override
                                public void onStart(Controller controller) {
                                    // The progress dialog stays up for the whole request and is
                                    // dismissed on both error and success.
                                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_426), false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    getDialogModule().dismissDialog();
                                    ToastUtils.show(getContext(), error.getDetail());
                                    // Failures are shown as a toast and also reported through
                                    // ExceptionLogUtils; the screen stays open with the text kept
                                    // for another try.
                                    ExceptionLogUtils.postCatchedException("Publish", "publish pet text record fail", error);
                                }

                                @Override
                                public void onNext(Controller controller, PetRecordBean result) {
                                    getDialogModule().dismissDialog();
                                    // On success the screen closes; the returned PetRecordBean is
                                    // not used here.
                                    finish();
                                }
                            }
                    );
                }
            }
        });
    }
}
