/*
 * Lets a user bind a mobile number to an account, or change the bound number, by entering the
 * number, a password and an SMS verification code. The launch intent's type picks the action: 1
 * calls accountBind and 2 calls updateBindPhone, and either runs only after checkVerifyCode passes
 * every field check. Text watchers and focus listeners keep three enable flags and the clear icons
 * in step with the fields, and a slide-down card reports the first problem found. Requesting a
 * code starts a 60-second countdown driven by a Timer whose ticks run on the UI thread, and an
 * SMSUtils listener can fill in the code from incoming messages. On success a BindMobileEvent is
 * posted on the common event bus and the screen closes.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import callara.client.android.library.exception.HttpExceptionFilter;

public class BindMobileActivity extends PetstarActivity {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;
    /**
     * Records which input last lost focus, so showCardToast can check that field when another one
     * gains focus; while it is null, nothing is checked.
     */
    private LostFocus mLostFocus;
    /**
     * Seconds left in the resend countdown; any value of zero or below means the send button is
     * idle, and setting it to 0 makes the next timer tick end the countdown.
     */
    private int mDownTime;
    /**
     * Set to null once the countdown ends, so ticks already posted to the UI thread do nothing.
     */
    private Timer mTimer;
    private Button mRegisterButton;
    private Button mSendVerifyButton;
    private SMSUtils mSMSUtils;
    /**
     * These three flags are true while the password, number and code fields are non-empty; the
     * register button is enabled, and its click handled, only when all three are set.
     */
    private boolean isPasswordEnable;
    private boolean isUsernameEnable;
    private boolean isVerifyEnable;
    /**
     * Read from the launch intent: 1 binds an account and 2 changes the bound number; with any
     * other value the title uses the change-number text and a passing check starts no request.
     */
    private int mType;
    private long mAccountId;
    /**
     * Passes the account id and mode as intent extras; a null activity is ignored.
     */
    public static void launch(Activity activity, long accountId, int type) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BindMobileActivity.class)
                    .putExtra("accountId", accountId)
                    .putExtra("type", type));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        // Missing extras default to 0 for both the account id and the mode.
        mAccountId = getIntent().getLongExtra("accountId", 0L);
        mType = getIntent().getIntExtra("type",0);
        // The views must be found before listeners are attached and before setVerifyButton reads
        // the number field; with mDownTime still 0 and an empty field, the send button starts
        // disabled.
        initTitleBar();
        initView();
        setListener();
        setVerifyButton();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The SMS helper is created here, after onSafeCreate, and released in onSafeRelease; it is
        // given a listener only once a code request succeeds.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
    }

    private void initView() {
        mRegisterButton = ((Button) findViewById(R.id.register_button));
        mSendVerifyButton = ((Button) findViewById(R.id.verify_button));
        mUserNameEditText = ((EditText) findViewById(R.id.username_edit));
        mPasswordEditText = ((EditText) findViewById(R.id.password_edit));
        mVerifyEditText = ((EditText) findViewById(R.id.verify_edit));
        mCancleView = ((ImageView) findViewById(R.id.input_cancle));
        mCancleMobileView = ((ImageView) findViewById(R.id.input_cancle_mobile));
        mTopCardLayout = ((FrameLayout) findViewById(R.id.top_card_layout));
        mToastTip = ((TextView) findViewById(R.id.toast_tip));
        // All three flags are still false here, so the register button starts disabled.
        setRegisterButtonEnabled();
    }

    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
        // Slides the card down from the negative height_25 dimension to its resting position at 0.
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard() {
        // Only a visible card is animated, and it becomes GONE when the slide-up ends so it no
        // longer takes space.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                    0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    private void setListener() {
        CheckBox changePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        changePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type can move the cursor, so it is set back to the length
                    // of the trimmed text, which is the end whenever there are no trailing spaces.
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The button is normally disabled unless all flags are set; this check also stops
                // the click from doing anything otherwise.
                if (isPasswordEnable && isUsernameEnable && isVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Gaining focus in any field validates the field named by mLostFocus, that is,
                    // the one the user just left.
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        // The clear icon is shown only when there is text to clear; losing focus
                        // always hides it.
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });
        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }
            }
        });
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty code sets the flag; the code's format is checked only in
                // checkVerifyCode.
                if (TextUtils.isEmpty(charSequence)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the code dismisses the error card.
                hideTopCard();
            }
        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hideTopCard();
                // Removes each character AndroidUtils.isChinese accepts. Calling setText runs this
                // watcher again, but the second pass finds no such character and sets no text;
                // e.g. typing a Chinese character after "abc" leaves "abc" with the cursor at 3.
                StringBuilder sb = new StringBuilder();
                boolean isChinese = false;
                for (int i = 0; i < editable.length(); i++) {
                    char c = editable.charAt(i);
                    if (AndroidUtils.isChinese(c)) {
                        isChinese = true;
                    } else {
                        sb.append(c);
                    }
                }
                if (isChinese) {
                    mPasswordEditText.setText(sb.toString());
                    mPasswordEditText.setSelection(sb.toString().length());
                }
            }
        });
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    /**
     * Checks only the field recorded in mLostFocus and shows at most one message; an empty field
     * shows nothing. For the number, spaces are removed first, so "138 1234 5678" counts as 11
     * digits, and a wrong length is reported before a wrong first digit. For the password, a
     * trimmed length outside 6 to 16 is reported before an inner space.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String userName = mUserNameEditText.getText().toString()
                    .trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userName)) {
                if (userName.length() != 11) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
                } else if (!userName.startsWith("1")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                }
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else {
                    if (password.contains(" ")) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    }
                }
            }
        } else if (mLostFocus == LostFocus.Verify) {

        }
    }

    private void initTitleBar() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.titleBar));
        titleBar.setLeftViewIsBack();
        // Mode 1 selects the pet_text_1089 title; every other mode, including a missing extra,
        // uses the change-number title.
        titleBar.setTitleView(PetStringUtil.getString(mType == 1 ? R.string.pet_text_1089 : R.string.update_bind_mobile_titlebar));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Holds the pending code request so that a new request, or release, can cancel it.
     */
    private Controller mGetVerifyObservableController;

    /**
     * Validates the number with spaces removed, checking length first and then
     * ValidationUtils.isChinaMobileNumberValidation, and shows the card without sending anything
     * on failure. A valid number cancels any earlier code request before starting a new one.
     */
    private void sendVerifyCode() {
        String userName = mUserNameEditText.getText().toString()
                .trim().replaceAll(" ", "");
        if (userName.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        } else {
            hideTopCard();
            cancelController(mGetVerifyObservableController);
            mGetVerifyObservableController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(),
                    "86", userName, 3, mAccountId, new Listener<GetVerifyCodeBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Starting the countdown in onStart disables the button at once,
                            // before the server replies, so a second tap cannot send another
                            // request.
                            mDownTime = 60;//倒计时60
                            sendVerifyCodeButtonCountDown();
                            setVerifyButton();
                        }

                        @Override
                        public void onNext(Controller controller, GetVerifyCodeBean result) {
                            //开始监听返回的发送号码
                            if (!TextUtils.isEmpty(result.sendPhone)) {
                                // The reply may list several sender numbers separated by commas;
                                // all of them are handed to the SMS helper together with
                                // mOnSmsChangeListener.
                                String[] sendPhones = result.sendPhone.split(",");
                                List<String> phones = Arrays.asList(sendPhones);
                                mSMSUtils.startListen(phones, mOnSmsChangeListener);
                            }
                            showToast(PetStringUtil.getString(R.string.pet_text_863));
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            // For an HttpException with any code other than SMS_VERIFY_ERROR,
                            // mDownTime becomes 0, so the next tick ends the countdown and
                            // re-enables the button; for SMS_VERIFY_ERROR and for non-HTTP errors
                            // the countdown keeps running.
                            if (e instanceof HttpException) {
                                if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                    mDownTime = 0;//停止倒计时
                                }
                            }
                            if (e instanceof HttpException) {
                                showToast(e.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_961));
                            }
                        }
                    });
        }
    }

    /**
     * With no countdown running, the button is enabled only when the number field holds something
     * besides spaces; during a countdown it stays disabled and shows the seconds left, e.g. "60
     * S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {//60秒倒计时结束后按钮显示发送验证码又可以点击
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            String userName = mUserNameEditText.getText().toString()
                    .trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(userName)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            }
        } else {//开始60秒倒计时，按钮显示剩余秒数，不可点击
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    /**
     * Replaces any running timer, so only one countdown ticks at a time.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so each tick is posted to the UI
                // thread before it touches mDownTime or the button.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimer != null) {
                            // Starting from 60, the first tick after about 100 ms shows "59 S",
                            // and the sixtieth tick, about 59.1 s after the start, brings the
                            // count to 0, restores the button and stops the timer. If an error set
                            // the count to 0, the next tick takes it to -1 and ends the countdown
                            // the same way.
                            mDownTime--;
                            if (mDownTime <= 0) {//倒计时结束
                                setVerifyButton();//改变按钮状态
                                mTimer.cancel();//取消定时器
                                mTimer = null;//置空定时器
                            } else {
                                mSendVerifyButton.setText(mDownTime + " S");
                            }
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 100, 1000);//从距离100毫秒开始每间隔1000毫秒发一个信号
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure: number length, number
     * format, ValidationUtils.isPassword, an inner space in the password, then the code, which
     * must pass ValidationUtils.isNumber and ValidationUtils.length with both bounds 4.
     */
    private void checkVerifyCode() {
        String userName = mUserNameEditText.getText().toString()
                .trim().replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();

        if (userName.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        } else if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        } else if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        } else {
            hideTopCard();
            //账号绑定
            if (mType == 1) {
                accountBind(userName, verifyCode, password);
            } else if (mType == 2) {//修改绑定手机
                updateBindPhone(userName, verifyCode, password);
            }
        }
    }

    /**
     * Shared by both bind requests, so starting either one cancels any earlier request of both
     * kinds.
     */
    private Controller mLastController;

    /**
     * Sends the number without spaces, the code and the password to change the bound number. On
     * success the dialog is dismissed, the event carries the number and the returned id, and the
     * activity finishes; on failure the countdown rule matches the one in sendVerifyCode, and
     * non-HTTP errors show pet_text_272.
     */
    private void updateBindPhone(String userName, String verifyCode, String password) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().updateBindPhone(getLoginAccount(), userName, verifyCode, password,
                new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }


                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(userName, result.id));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        if (e instanceof HttpException) {
                            if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                mDownTime = 0;//停止倒计时
                            }
                        }
                        if (e instanceof HttpException) {
                            showToast(e.getDetail());
                        } else {
                            showToast(PetStringUtil.getString(R.string.pet_text_272));
                        }
                    }
                });
    }

    /**
     * Same flow as updateBindPhone, but through UserController.accountBind with the number, code,
     * password and the fixed arguments shown; success and failure are handled identically.
     */
    private void accountBind(String userName, String verifyCode, String password) {
        cancelController(mLastController);
        mLastController = UserController.getInstance().accountBind(getLoginAccount(), 1, userName, verifyCode, password, userName, "", 0L, "86",
                new Listener<IdBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }


                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(userName, result.id));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        if (e instanceof HttpException) {
                            if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                mDownTime = 0;//停止倒计时
                            }
                        }
                        if (e instanceof HttpException) {
                            showToast(e.getDetail());
                        } else {
                            showToast(PetStringUtil.getString(R.string.pet_text_272));
                        }
                    }
                });
    }

    /**
     * Fills the code field only while it is still empty. The app name must be found at an index
     * above 0, so a body that begins with it is skipped. Setting the text runs the code field's
     * watcher, which sets isVerifyEnable and may enable the register button.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String str) {
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString()) && !TextUtils.isEmpty(str)) {
                //短信内容包含应用名时，提取其中的验证码
                if (str.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                    String verifyCode = getNumber(str);
                    if (!TextUtils.isEmpty(verifyCode)) {
                        mVerifyEditText.setText(verifyCode);
                    }

                }
            }

        }
    };

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The bind request and the code request are cancelled here; the countdown timer is not
        // stopped in this method.
        cancelController(mLastController);
        cancelController(mGetVerifyObservableController);
        // The null check and reset mean the helper is unregistered at most once even if release
        // runs again.
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
            mSMSUtils = null;
        }
    }


    /**
     * Which input lost focus last; Verify is recorded but showCardToast has no check for it.
     */
    private enum LostFocus {
        UserName,
        Password,
        Verify
    }

    /**
     * Formats the number field as groups of 3, 4 and 4 digits separated by spaces, keeping the
     * cursor near where the user typed. beforeTextChanged counts the old spaces, onTextChanged
     * copies the new text into buffer and decides whether to reformat, and afterTextChanged
     * updates the flags and buttons, then rebuilds the text and moves the cursor.
     */
    private class LoginEditTextWatcher implements TextWatcher {
        /**
         * Text lengths before and after the current edit.
         */
        int beforeTextLength = 0;
        int onTextLength = 0;
        /**
         * True when the current edit should be reformatted; it also keeps the setText call in
         * afterTextChanged from reformatting a second time.
         */
        boolean isChanged = false;

        int location = 0;
        private char[] tempChar;
        private StringBuffer buffer = new StringBuffer();
        /**
         * Spaces in the text before the edit, compared later with the spaces inserted to shift the
         * cursor.
         */
        int konggeNumberB = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextLength = s.length();
            // Cleared here and refilled in onTextChanged, so buffer holds exactly the text after
            // the current edit.
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ')
                    konggeNumberB++;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Reformats only when the length changed and the text is longer than 3 characters.
            // During the nested callbacks from setText, isChanged is still true, so it flips to
            // false and the nested afterTextChanged leaves the text alone; an edit that keeps the
            // length, such as replacing one digit, never reformats.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }

            hideTopCard();
            // During a countdown the send button is left as it is, so editing the number cannot
            // re-enable it early.
            if (mDownTime <= 0) {//只有在非倒计时状态才改变
                setVerifyButton();
            }
            setRegisterButtonEnabled();
            /**去掉手机号中的空格，再按3-4-4格式重新插入空格.*/
            if (isChanged) {
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;
                // All spaces are removed before new ones are placed, so any space the user typed
                // or deleted is discarded.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                // Index 3 puts a space after three digits, and index 8 lands after the next four
                // digits plus that space. E.g. typing "5" at the end of "138 1234" gives
                // "13812345", which becomes "138 1234 5" with 2 spaces against 1 before, so the
                // cursor moves from 9 to 10.
                while (index < buffer.length()) {
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // The cursor only moves forward for extra spaces; when spaces disappear it keeps
                // its place and is then clamped.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Clamped into the new text so that setSelection gets a valid position.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                mUserNameEditText.setText(str);
                Editable etable = mUserNameEditText.getText();
                Selection.setSelection(etable, location);
                // Reset after the nested callbacks from setText have finished, so the next user
                // edit starts from false.
                isChanged = false;
            }
        }
    }

    /**
     * Called from every watcher and from initView; the background follows the enabled state.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Returns the first run of 4 to 6 digits, taking as many as it can, or null when there is
     * none; e.g. "code 12 345678" gives "345678", and "code 12 34" gives null.
     */
    private String getNumber(String str) {
        try {
            Pattern pattern = Pattern.compile("\\d{4,6}");
            Matcher m = pattern.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception ex) {

        }
        return null;
    }
}
