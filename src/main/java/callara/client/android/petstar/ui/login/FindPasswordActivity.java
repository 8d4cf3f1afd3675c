/*
 * Runs the password-reset screen: the user types a phone number, asks for an SMS code, then
 * submits a new password with that code. onSafeCreate binds the views and listeners, and
 * onPostCreate registers the SMS reader that onSafeRelease unregisters. Text watchers keep three
 * flags (isUsernameEnable, isPasswordEnable, isVerifyEnable) that setButtonEnabled joins into the
 * submit button's state. mDownTime drives both the Timer countdown and setVerifyButton. A request
 * success reopens LoginActivity with the typed number and closes this screen.
 */
package callara.client.android.petstar.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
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
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码
 */
public class FindPasswordActivity extends PetstarActivity {

    /**
     * Current reset request; it is cancelled before a new one starts, when the progress dialog is
     * dismissed, and on release.
     */
    private Controller mFindPasswordObservableController;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;
    private CheckBox mChangePwdShowModeCheckBox;
    private EditText mVerifyEditText;
    private Button mSendVerifyButton;
    /**
     * Seconds left before a new code may be requested; zero or less means the send button is idle,
     * and setVerifyButton and the timer both read it.
     */
    private int mDownTime;
    /**
     * Non-null only while a countdown runs; the UI-thread tick checks it so ticks still queued
     * after cancellation do nothing.
     */
    private Timer mTimer;
    private Controller mGetVerifyObservableController;
    private Button mFindPwdButton;
    /**
     * The field that last lost focus; showCardToast validates that field when another field gains
     * focus.
     */
    private LostFocus mLostFocus;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private boolean isUsernameEnable;
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;
    private boolean mIsSsoLogin;
    private SMSUtils mSMSUtils;

    private enum LostFocus {
        UserName,
        Password,
        Verify
    }

    /**
     * A null activity is ignored; the flag travels as the "isSsoLogin" extra, which onSafeCreate
     * reads with a default of false and passes back to LoginActivity after a successful reset.
     */
    public static void launch(Activity activity, boolean isSsoLogin) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, FindPasswordActivity.class).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The views must be found before setVerifyButton, setListener and setButtonEnabled run,
        // because all three use them. With empty fields, the send and submit buttons both start
        // disabled.
        setContentView(R.layout.activity_find_pwd);
        initTitleBar();
        mIsSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);

        mFindPwdButton = (Button) findViewById(R.id.find_pwd_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);

        mUserNameEditText = ((EditText) findViewById(R.id.username_edit));
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = ((EditText) findViewById(R.id.verify_edit));

        mCancleView = ((ImageView) findViewById(R.id.input_cancle));
        mCancleMobileView = ((ImageView) findViewById(R.id.input_cancle_mobile));
        mTopCardLayout = ((FrameLayout) findViewById(R.id.top_card_layout));
        mToastTip = ((TextView) findViewById(R.id.toast_tip));

        setVerifyButton();
        setListener();
        setButtonEnabled();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The SMS reader is created here, not in onSafeCreate, so mSMSUtils is null until
        // onPostCreate; onSafeRelease checks for that.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
    }

    private void setListener() {
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        mFindPwdButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                checkVerifyCode();
            }
        });

        // Switches the password between visible and masked input types. Each branch then moves the
        // cursor back to the end, so it does not jump after the type change.
        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());

                }
            }
        });

        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());

        // Password watcher: hides the error card, updates isPasswordEnable and the clear icon,
        // then removes any Chinese characters the user typed.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setButtonEnabled();
                // 过滤中文显示英文字母
                StringBuilder sb = new StringBuilder();
                boolean isChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (AndroidUtils.isChinese(c)) {
                        isChinese = true;
                    } else {
                        sb.append(c);
                    }
                }
                // setText re-enters this watcher. The second pass finds no Chinese characters, so
                // the loop stops after one rewrite; the cursor is put at the end of the filtered
                // text.
                if (isChinese) {
                    mPasswordEditText.setText(sb.toString());
                    mPasswordEditText.setSelection(sb.toString().length());
                }
            }
        });

        // The username and password focus listeners each record themselves in mLostFocus when they
        // lose focus. When any field gains focus, showCardToast checks the field recorded there.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }

            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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

        // The flag is set in onTextChanged, so the submit button reacts on every edit; the card is
        // hidden afterwards, as in the other watchers.
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isVerifyEnable = !TextUtils.isEmpty(s);
                setButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }

            }
        });
    }


    /**
     * Idle state (mDownTime <= 0): the button shows the send label and is enabled only when the
     * number, with spaces removed, is non-empty. Counting state: the button is grey and disabled
     * and shows the seconds left, e.g. "42 S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(userName)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));//设置颜色
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);//设置背景
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));//设置颜色
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);//设置背景
            }
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));//设置颜色
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);//设置背景
        }
    }

    /**
     * Checks the number locally before any request: the length must be exactly 11 after spaces are
     * removed (the card explains otherwise), then the mobile-number check must pass (a toast
     * explains otherwise). A pending code request is cancelled before a new one is made.
     */
    private void sendVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        if (userName.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(userName)) {
            showToast(PetStringUtil.getString(R.string.pet_text_194));
        } else {
            if (null != mGetVerifyObservableController) {
                mGetVerifyObservableController.cancelController();
            }

            // Asks for a code for the stripped number with the fixed string "86" and the arguments
            // 2 and 0, using the logged-in account.
            mGetVerifyObservableController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(),
                    "86", userName, 2, 0, new Listener<GetVerifyCodeBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // The countdown starts when the request starts, not when it succeeds.
                            // The count is set first, so setVerifyButton shows "60 S" right away.
                            mDownTime = 60;
                            sendVerifyCodeButtonCountDown();
                            setVerifyButton();
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            // SMS_VERIFY_ERROR leaves the countdown running; any other HTTP error
                            // sets mDownTime to 0. The next tick then drops it to -1, reaches the
                            // <= 0 branch and re-enables the button. Errors that are not HTTP also
                            // keep the countdown and show a generic message.
                            if (e instanceof HttpException) {
                                if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                    mDownTime = 0;
                                }
                            }
                            if (e instanceof HttpException) {
                                showToast(e.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_961));
                            }
                        }

                        @Override
                        public void onNext(Controller controller, GetVerifyCodeBean result) {
                            // sendPhone is a comma-separated list of sender numbers, e.g. "a,b"
                            // becomes two entries. The SMS reader watches for messages from those
                            // senders and hands their bodies to mOnSmsChangeListener.
                            if (!TextUtils.isEmpty(result.sendPhone)) {
                                String[] sendPhones = result.sendPhone.split(",");
                                List<String> phones = Arrays.asList(sendPhones);
                                mSMSUtils.startListen(phones, mOnSmsChangeListener);
                            }
                            showToast(PetStringUtil.getString(R.string.pet_text_863));
                        }
                    });
        }
    }

    /**
     * Cancels any running timer first, so only one countdown ever ticks. The first tick comes
     * after 100 ms and later ones every second. Each tick is posted to the UI thread, so mDownTime
     * and the button are only touched there.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTimer != null) {
                            // Example: from 60 the first tick shows "59 S". When the value reaches
                            // 0, setVerifyButton restores the idle label and the timer is
                            // cancelled and cleared.
                            mDownTime--;
                            if (mDownTime <= 0) {
                                setVerifyButton();
                                mTimer.cancel();
                                mTimer = null;
                            } else {
                                mSendVerifyButton.setText(mDownTime + " S");
                            }
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * The checks run in a fixed order, and only the first failure is shown on the card. Number
     * length 11, mobile format, ValidationUtils.isPassword, no spaces in the password, then a code
     * of exactly four digits, e.g. "0427" passes and "427" or "04a7" fails.
     */
    private void checkVerifyCode() {
        String initUserName = mUserNameEditText.getText().toString().trim();
        // initUserName keeps the display spaces, e.g. "138 1234 5678", and is handed to
        // LoginActivity. userName has them stripped for the request.
        String userName = initUserName.replaceAll(" ", "");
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
        } else if (!ValidationUtils.isNumber(verifyCode) ||
                !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
        } else {
            hideTopCard();
            if (null != mFindPasswordObservableController) {
                mFindPasswordObservableController.cancelController();
            }

            // Unlike the code request, this uses a fresh Account.newAccount(0) rather than the
            // logged-in account.
            mFindPasswordObservableController = UserController.getInstance().findPassword(Account.newAccount(0), userName,
                    password, verifyCode, "86", new Listener<Boolean>() {
                        @Override
                        public void onStart(Controller controller) {
                            // Dismissing the progress dialog cancels the pending reset request.
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (null != mFindPasswordObservableController) {
                                        mFindPasswordObservableController.cancelController();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();
                            if (result) {
                                showToast(PetStringUtil.getString(R.string.pet_text_26));
                                // Any open LoginActivity is closed before a new one is launched
                                // with the typed number, so the user returns to a single login
                                // screen.
                                ActivitiesHelper.getInstance().closeTarget(LoginActivity.class);
                                LoginActivity.launch(FindPasswordActivity.this, initUserName, mIsSsoLogin);
                                finish();
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_259));
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            getDialogModule().dismissDialog();
                            // Same countdown rule as for code requests: only SMS_VERIFY_ERROR
                            // keeps the running countdown, and other HTTP errors free the send
                            // button.
                            if (e instanceof HttpException) {
                                if (HttpExceptionFilter.SMS_VERIFY_ERROR != e.getCode()) {
                                    mDownTime = 0;
                                }
                            }
                            if (e instanceof HttpException) {
                                showToast(e.getDetail());
                            } else {
                                showToast(PetStringUtil.getString(R.string.pet_text_259));
                            }
                        }
                    });
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    /**
     * Checks only the field recorded in mLostFocus, and only if it is non-empty. Example: leaving
     * the number field with "138 12" gives length 5 after stripping spaces, so the length message
     * shows. A password of 5 or 17 characters shows the length message. The verify-code field has
     * no check here.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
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
                } else if (password.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        } else if (mLostFocus == LostFocus.Verify) {

        }

    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Shows the message and slides the card down from height_25 above its resting place.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);

        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    /**
     * Acts only when the card is visible. It slides the card up by the same distance and sets it
     * to GONE only when the animation ends. Every watcher calls this, so editing any field
     * dismisses a shown error.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * 输入框监听
     */
    private class LoginEditTextWatcher implements TextWatcher {
        private char[] tempChar;
        int beforeTextLength = 0;
        int onTextLength = 0;
        boolean isChanged = false;
        int location = 0; // 记录光标的位置
        private StringBuffer buffer = new StringBuffer();
        /**
         * Number of spaces in the text before the edit, used to shift the cursor by the spaces
         * that reformatting adds.
         */
        int konggeNumberB = 0; // 空格数量

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            // Clears the buffer and counts the spaces in the old text. onTextChanged then fills
            // the buffer with the new text.
            beforeTextLength = text.length();

            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            onTextLength = text.length();
            buffer.append(text.toString());
            // Reformatting happens only when the length changed and the new text is longer than 3
            // characters. The setText call in afterTextChanged re-enters this watcher while
            // isChanged is still true. That nested call clears the flag and returns, which stops
            // the recursion.
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            // During a countdown the send button keeps its "N S" text; it is refreshed only when
            // idle.
            if (mDownTime <= 0) {
                setVerifyButton();
            }

            setButtonEnabled();
            if (isChanged) {
                // The cursor is read before rewriting. All spaces are removed, then a space is
                // inserted before index 3 and index 8 of the digits-only text.
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }

                index = 0;
                int konggeNumberC = 0;
                // Example: "13812345678" gets a space at index 3, giving "138 12345678", then one
                // at index 8, giving "138 1234 5678".
                while (index < buffer.length()) {
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }

                // Example: typing the fourth digit turns "138" (0 spaces) into "138 1" (1 space),
                // so the cursor moves from 4 to 5. It is then clamped to the text length.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }

                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }

                mUserNameEditText.setText(str);
                Editable etable = mUserNameEditText.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }

        }
    }

    /**
     * The submit button is enabled only when all three fields are non-empty; full validation waits
     * for checkVerifyCode.
     */
    private void setButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mFindPwdButton.setEnabled(true);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mFindPwdButton.setEnabled(false);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * 取出信息中的号码（4到6位）
     */
    private String getNumber(String str) {
        String resultStr;
        try {
            Pattern p = Pattern.compile("\\d{4,6}");
            Matcher m = p.matcher(str);
            if (m.find()) {
                resultStr = m.group();
            } else {
                resultStr = null;
            }
        } catch (Exception e) {
            resultStr = null;
        }
        return resultStr;
    }

    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String smsBody) {
            // Fills the code only when the field is still empty, the body is non-empty, and the
            // app name occurs after the first character of the body. A body with no digit run
            // changes nothing.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString()) && !TextUtils.isEmpty(smsBody) && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                String verifyCode = getNumber(smsBody);
                if (!TextUtils.isEmpty(verifyCode)) {
                    mVerifyEditText.setText(verifyCode);
                }
            }
        }
    };
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (null != mSMSUtils) {
            mSMSUtils.unregister(getContext());
            mSMSUtils = null;
        }
        cancelController(mGetVerifyObservableController);
        cancelController(mFindPasswordObservableController);
    }

}
