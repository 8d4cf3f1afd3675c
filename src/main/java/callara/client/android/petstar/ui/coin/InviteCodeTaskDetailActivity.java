/*
 * Shows the details of one invite-code task and submits a code that the user types in. launch puts
 * a ScoreTaskBean into the Intent, and onSafeCreate reads it back with getSerializableExtra; if
 * the bean is missing the screen closes before any view is built. Tapping send with a non-blank
 * code calls ShopController.useInviteCode. Its listener shows a progress dialog on start. On
 * success it dismisses the dialog, posts SynTaskEvent on the common event bus and finishes. On
 * error it dismisses the dialog and toasts the message. mMaterialDialog is the one piece of state
 * that these callbacks share.
 */
package callara.client.android.petstar.ui.coin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class InviteCodeTaskDetailActivity extends PetstarActivity {

    public static final int TASK_TYPE = 4;
    /**
     * Intent extra key; launch writes under it and onSafeCreate reads under it, so the two must
     * stay the same.
     */
    private static final String SCROTASK_BEAN = "ScoreTaskBean";

    /**
     * A null activity makes this a no-op rather than a crash; the bean goes in as an extra under
     * SCROTASK_BEAN.
     */
    public static void launch(Activity activity, ScoreTaskBean scoreTaskBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, InviteCodeTaskDetailActivity.class);
            intent.putExtra(SCROTASK_BEAN, scoreTaskBean);
            activity.startActivity(intent);
        }
    }

    /**
     * Non-null from the end of onSafeCreate onward, because a null bean finishes the activity
     * first; initView dereferences it freely.
     */
    private ScoreTaskBean mScoreTaskBean;
    private EditText mInvitecodeEditView;
    /**
     * Progress dialog, assigned the first time a request starts and never reset to null
     * afterwards.
     */
    private MaterialDialog mMaterialDialog;


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_task_detail_invitecode);
        // A missing extra yields null here, and the else branch keeps initTitleBar and initView
        // from running on a null bean.
        mScoreTaskBean = (ScoreTaskBean) getIntent().getSerializableExtra(SCROTASK_BEAN);
        if (mScoreTaskBean == null) {
            finish();
        } else {
            initTitleBar();
            initView();
        }
    }

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        FrescoImageView iconView = (FrescoImageView) findViewById(R.id.icon);
        TextView scoreNumView = (TextView) findViewById(R.id.score_num);
        TextView nameView = (TextView) findViewById(R.id.name);
        TextView invitecodeSendView = (TextView) findViewById(R.id.invitecode_send);
        mInvitecodeEditView = (EditText) findViewById(R.id.invitecode_edit);
        iconView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mScoreTaskBean.icon)));
        // A plus sign is added for zero and positive counts, so 5 shows "+5", 0 shows "+0" and -3
        // shows "-3".
        scoreNumView.setText(mScoreTaskBean.coinCount >= 0 ? "+" + String.valueOf(mScoreTaskBean.coinCount) : String.valueOf(mScoreTaskBean.coinCount));
        // The string resource is used as a format pattern and receives coinCount as its only
        // argument.
        titleView.setText(String.format(PetStringUtil.getString(R.string.pet_text_890), mScoreTaskBean.coinCount));
        nameView.setText(mScoreTaskBean.taskName);
        invitecodeSendView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Trimming makes a whitespace-only entry count as empty, so it gets the toast and
                // sends no request.
                String inviteCode = mInvitecodeEditView.getText().toString().trim();
                if (TextUtils.isEmpty(inviteCode)) {
                    ToastUtils.show(InviteCodeTaskDetailActivity.this, PetStringUtil.getString(R.string.pet_text_1076));
                } else {
                    ShopController.getInstance().useInviteCode(getLoginAccount(), inviteCode, new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            // A dialog is built and shown only while the field is still null, so
                            // later submissions reuse the existing instance.
                            if (mMaterialDialog == null) {
                                mMaterialDialog = new YourPetDialogBuilder(getActivity()).progress(true, 0).show();
                            }
                        }

                        @Override
                        public void onNext(Controller controller, Boolean aBoolean) {
                            super.onNext(controller, aBoolean);
                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                            }
                            // Posted before finish so subscribers on the common bus hear of the
                            // redeemed code even though this screen closes.
                            EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                            finish();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            super.onError(controller, e);
                            if (mMaterialDialog != null) {
                                mMaterialDialog.dismiss();
                            }
                            // The activity stays open on failure, and the entered code remains in
                            // the field for another try.
                            ToastUtils.show(InviteCodeTaskDetailActivity.this, e.getDetail());
                        }
                    });
                }
            }
        });
    }

    /**
     * The back view on the left and its click listener both close this screen.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

}
