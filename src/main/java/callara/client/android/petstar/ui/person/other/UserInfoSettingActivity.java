/*
 * Lets the signed-in user manage their relation to one other user: follow or unfollow, special
 * attention, blacklist, a personal note, reporting and a QR code page. All state lives in
 * mUserInfoBean, which arrives through launch and is kept across recreation by
 * onSaveInstanceState. Request callbacks confirm or roll back that state, and it goes back to the
 * caller as the "user" extra when the screen is left through the title bar or the back key. Every
 * server request is held in the single mController slot, and each new request cancels the one
 * before it. Switches are reset with setChecked(value, false), the same form setUI uses for the
 * initial state.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.qrcode.QRcodeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class UserInfoSettingActivity extends PetstarActivity {
    public static final int REQUEST_EDIT_NOTE = 0;
    /**
     * Equals Activity.RESULT_FIRST_USER (1). It is used both as the code this screen returns and
     * as the marker of a note-edit result in onSafeActivityResult.
     */
    public static final int RESULT_DEFAULT = RESULT_FIRST_USER;

    private long mUserId;
    private UserInfoBean mUserInfoBean;
    private SwitchButton mSetBlackCheckBox;
    private SwitchButton mSpecialAttentionCheckBox;
    private Controller mReportController;
    private TextView mUserNoteText;
    /**
     * Holds the latest relation request. Every path calls cancelController on it before assigning
     * a new request, so at most one request started here is kept.
     */
    private Controller mController;

    /**
     * Turning the switch on only opens a confirmation dialog; nothing is sent until the user
     * confirms. Turning it off dismisses any open dialog and sends the remove request at once,
     * with no confirmation.
     */
    private CompoundButton.OnCheckedChangeListener mblackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mSetBlackCheckBox.isChecked()) {
                addBlack();
            } else {
                getDialogModule().dismissDialog();
                removeBlack();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mSpecialAttentionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A true result from InterceptUtils.interceptAvatar() resets the switch and the model
            // to false without showing a dialog.
            if (mSpecialAttentionCheckBox.isChecked()) {
                if(InterceptUtils.interceptAvatar()){
                    mSpecialAttentionCheckBox.setChecked(false, false);
                    mUserInfoBean.user.setSpecial(false);
                }else {
                    showSpecialAttentionDialog();
                }
            } else {
                // Turning special attention off needs no confirmation. Success confirms false;
                // failure shows a toast and restores both the switch and the flag to true.
                getDialogModule().dismissDialog();
                cancelController(mController);
                mController = UserController.getInstance().specialDel(getLoginAccount(), mUserInfoBean.user,
                        new Listener<Boolean>() {
                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_557));
                                mUserInfoBean.user.setSpecial(false);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_654));
                                mSpecialAttentionCheckBox.setChecked(true, false);
                                mUserInfoBean.user.setSpecial(true);
                            }
                        });
            }
        }
    };

    private View.OnClickListener mReportViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            ReportActivity.launch(getActivity(),mUserId,2);
        }
    };

    private View.OnClickListener mAttentionViewClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            // Unfollow branch. Success clears attention and also turns special attention off in
            // both the switch and the model. Failure keeps attention true and refreshes the label.
            if (mUserInfoBean.isAttention()) {
                cancelController(mController);
                mController = UserController.getInstance().delFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        mUserInfoBean.user.setAttention(false);
                        refreshAttention();
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecial(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mUserInfoBean.user.setAttention(true);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_616));
                        refreshAttention();
                    }
                });
            } else {
                // Follow is gated by the same interceptAvatar check; when it returns true the
                // click does nothing.
                if(InterceptUtils.interceptAvatar()){
                    return;
                }
                cancelController(mController);
                mController = UserController.getInstance().addFriend(getLoginAccount(), mUserInfoBean.user, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        // A successful follow also clears the blacklist switch and flag, so the
                        // screen never shows a followed user as blacklisted.
                        mUserInfoBean.user.setAttention(true);
                        refreshAttention();
                        mSetBlackCheckBox.setChecked(false, false);
                        mUserInfoBean.setBlack(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The follow error path keeps attention false and shows the server's
                        // error detail.
                        mUserInfoBean.user.setAttention(false);
                        ToastUtils.show(getContext(), error.getDetail());
                        refreshAttention();
                    }
                });
            }
        }
    };

    private OnNotFastClickListener mNoteListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // The edited note comes back through onSafeActivityResult.
            UserNoteSettingActivity.launch(UserInfoSettingActivity.this,
                    mUserInfoBean.user.uid,mUserInfoBean.user);
            //个人信息设置备注次数
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.USER_SPACE_NOTE));
        }
    };

    /**
     * Started for result with UserSpaceActivity.REQUEST_SET_USER_INFO so the caller receives the
     * edited bean; a null activity is ignored.
     */
    public static void launch(Activity activity, long userId, UserInfoBean userInfoBean) {
        if (activity != null) {
            Intent intent = new Intent(activity, UserInfoSettingActivity.class)
                    .putExtra("userId", userId).putExtra("user", userInfoBean);
            activity.startActivityForResult(intent, UserSpaceActivity.REQUEST_SET_USER_INFO);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The restore path does not re-check its inputs. "data" is stored only when the bean was
        // non-null at save time, so it can come back null here.
        if (savedInstanceState != null) {
            mUserInfoBean = (UserInfoBean) savedInstanceState.getSerializable("data");
            mUserId = savedInstanceState.getLong("userId");
        } else {
            mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user");
            mUserId = getIntent().getLongExtra("userId", -1);
            // A fresh launch needs a positive id and a bean with a non-null user. For example, a
            // missing "userId" reads as -1, and the screen finishes and returns before
            // setContentView, so initViews and setUI never run.
            if (mUserId <= 0 || mUserInfoBean == null || mUserInfoBean.user == null) {
                finish();
                return;
            }
        }

        // Order matters: initViews binds the views and attaches the listeners, and setUI then
        // reads the model into those views.
        setContentView(R.layout.activity_user_info_setting);
        initViews();
        setUI();
    }

    private void initViews() {
        initTitleBar();

        View mUserNoteSettingView = findViewById(R.id.set_user_note);
        View mCancleAttentionView = findViewById(R.id.attention);
        View mReportView = findViewById(R.id.report);

        mUserNoteText = (TextView) findViewById(R.id.user_note);
        mSetBlackCheckBox = (SwitchButton) findViewById(R.id.set_black_contact_checkbox);
        mSpecialAttentionCheckBox = (SwitchButton) findViewById(R.id.special_checkbox);

        mUserNoteSettingView.setOnClickListener(mNoteListener);
        mReportView.setOnClickListener(mReportViewClickListener);
        mCancleAttentionView.setOnClickListener(mAttentionViewClickListener);
        mSpecialAttentionCheckBox.setOnCheckedChangeListener(mSpecialAttentionOnCheckedChangeListener);
        mSetBlackCheckBox.setOnCheckedChangeListener(mblackOnCheckedChangeListener);
    }


    private void setUI() {
        refreshAttention();
        // Shows the initial switch states from the model through the same form used for rollbacks.
        mSetBlackCheckBox.setChecked(mUserInfoBean.isBlack(), false);
        mSpecialAttentionCheckBox.setChecked(mUserInfoBean.user.isSpecial(), false);
        // An empty or null note leaves the layout's own text in place.
        if(!TextUtils.isEmpty(mUserInfoBean.user.note)) {
            mUserNoteText.setText(mUserInfoBean.user.note);
        }
        //二维码
        getUIModule().setViewInertOnClickListener(R.id.qrcode_layout,new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                QRcodeActivity.launch(getActivity(),mUserInfoBean.user.uid,mUserInfoBean);
            }
        });
    }

    /**
     * Confirmation for special attention. On confirm, specialAdd runs. Success sets special and
     * attention to true, clears the blacklist and refreshes the label. Failure shows a toast and,
     * like cancelling, resets the switch and flag to false.
     */
    private void showSpecialAttentionDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802),
                false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelController(mController);
                        mController = UserController.getInstance().specialAdd(getLoginAccount(), mUserInfoBean.user,
                                new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_602));
                                        mUserInfoBean.user.setSpecial(true);
                                        mUserInfoBean.setBlack(false);
                                        mSetBlackCheckBox.setChecked(false, false);
                                        mUserInfoBean.user.setAttention(true);
                                        refreshAttention();
                                    }

                                    @Override
                                    public void onError(Controller controller, ClientException error) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_695));
                                        mSpecialAttentionCheckBox.setChecked(false, false);
                                        mUserInfoBean.user.setSpecial(false);
                                    }
                                });
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mSpecialAttentionCheckBox.setChecked(false, false);
                        mUserInfoBean.user.setSpecial(false);
                    }
                });
    }

    private void addBlack() {
        // With no model there is nothing to send: a toast is shown and no dialog opens.
        if (mUserInfoBean == null) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
        } else {
            getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1419),
                    PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802),
                    false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // On confirm, setBlack runs. Success marks the user as blacklisted,
                            // turns the special switch off and refreshes the label. Failure resets
                            // the switch and flag to false without a toast.
                            cancelController(mController);
                            mController = UserController.getInstance().setBlack(getLoginAccount(),
                                    mUserInfoBean.user, new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_110));
                                            mUserInfoBean.setBlack(true);
                                            mSpecialAttentionCheckBox.setChecked(false, false);
                                            refreshAttention();
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException error) {
                                            mUserInfoBean.setBlack(false);
                                            mSetBlackCheckBox.setChecked(false, false);
                                        }
                                    });
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Cancelling the dialog undoes the switch change so it matches the
                            // unchanged model.
                            mSetBlackCheckBox.setChecked(false, false);
                            mUserInfoBean.setBlack(false);
                        }
                    });
        }
    }

    /**
     * Sends the cancel-blacklist request straight away. Success confirms false; failure restores
     * the flag and switch to true.
     */
    private void removeBlack() {
        cancelController(mController);
        mController = UserController.getInstance().cancelBlack(getLoginAccount(), mUserInfoBean.user,
                new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_771));
                        mUserInfoBean.setBlack(false);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        mUserInfoBean.setBlack(true);
                        mSetBlackCheckBox.setChecked(true, false);
                    }
                });
    }

    /**
     * Looks the label up on each call and picks one of two strings from
     * mUserInfoBean.isAttention(); every path that changes attention calls it afterwards.
     */
    private void refreshAttention() {
        TextView attentionTextView = (TextView) findViewById(R.id.attention_text);
        attentionTextView.setText(mUserInfoBean.isAttention()
                ? PetStringUtil.getString(R.string.pet_text_1113)
                : PetStringUtil.getString(R.string.pet_text_300));

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_478));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The result is set before finish so the caller sees the edited bean.
                setResultData();
                finish();
            }
        });
    }

    /**
     * Reuses the launching intent, so the result carries the original "userId" extra next to the
     * updated "user" bean, under RESULT_DEFAULT.
     */
    private void setResultData() {
        Intent intent = getIntent().putExtra("user", mUserInfoBean);
        setResult(RESULT_DEFAULT, intent);
    }

    @Override
    public void onBackPressed() {
        // System back sets the same result as the title-bar back before the base class finishes
        // the screen.
        setResultData();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The bean is saved only when present, while the id is always saved; this matches the
        // unchecked restore in onSafeCreate.
        if(mUserInfoBean != null){
            outState.putSerializable("data", mUserInfoBean);
        }
        outState.putLong("userId",mUserId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any result with RESULT_DEFAULT is treated as a note edit, whatever the request code.
        // Writing the note into the model lets setResultData pass it back to the caller.
        if (resultCode == RESULT_DEFAULT) {
        String note = data.getStringExtra("note");
            mUserInfoBean.user.note = note;
            mUserNoteText.setText(note);
        }
    }
}
