/*
 * Runs the sign-up screen, where the user enters a phone number and a password and asks for a
 * verification code. Text watchers group the phone digits as "xxx xxxx xxxx", remove characters
 * flagged by AndroidUtils.isChinese from the password, and set two flags that enable the register
 * button. Focus changes and submit-time checks show validation messages on a card that slides in
 * from the top; any edit slides it away. A valid submit passes a static rate limit, requests a
 * code from BusinessControllers, and on success opens VerificationCodeActivity, keeping the SSO
 * flag this screen was launched with.
 */
package callara.client.android.petstar.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends PetstarActivity {

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private ImageView mCancleMobileInputView;
    private ImageView mCanclePwdInputView;
    private CheckBox mChangePwdShowModeCheckBox;
    private Button mRegisterButton;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Tags which input field lost focus last, so a message can be shown about that field.
     */
    private enum LostFocus {
        UserName, Password
    }

    /**
     * Set by the focus listeners when a field loses focus and read by showCardToast when a field
     * gains focus; it stays null until some field has lost focus, and then no message is shown.
     */
    private LostFocus mLostFocus;

    /**
     * True while the password field holds any text, untrimmed; it is set only by the password text
     * watcher.
     */
    private boolean isPasswordEnable;
    /**
     * True while the phone field holds any text, including the inserted spaces; it is set only by
     * the phone text watcher.
     */
    private boolean isUsernameEnable;

    /**
     * Counts successful code requests. It is static, so the count carries over to new instances of
     * this screen in the same process.
     */
    private static int sSendVerifyCodeCount = 0;
    /**
     * Zero means no lockout is running; otherwise it holds the wall-clock time, in milliseconds,
     * when the current 60-second lockout ends.
     */
    private static long sLastSendVerifyCodeTime = 0L;

    /**
     * The code request in progress, cancelled before a new one starts so that a single request's
     * callbacks open the next screen.
     */
    private Controller mLastController;
    private static final String IS_SSO = "isSso";
    private boolean mIsSso;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }

    /**
     * Same as launch, but marks the intent so that onSafeCreate sets mIsSso and a successful
     * request uses the SSO launch of VerificationCodeActivity.
     */
    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class).putExtra(IS_SSO, true));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Defaults to false, so an intent from launch, which has no extra, gives the normal flow.
        mIsSso = getIntent().getBooleanExtra(IS_SSO, false);
        initTitleBar();
        initView();
        setListener();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_265));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCanclePwdInputView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileInputView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // Both flags start false, so the button starts disabled and takes its disabled background.
        setRegisterButtonEnabled();
    }

    private void setListener() {
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Re-checks the flags as well as relying on the disabled state of the button.
                if (isPasswordEnable && isUsernameEnable) {
                    sendVerifyCode();
                }
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new LoginUserNameOnFocusChangeListener());
        mPasswordEditText.setOnFocusChangeListener(new LoginPasswordOnFocusChangeListener());
        mUserNameEditText.addTextChangedListener(new LoginUserNameEditTextWatcher());
        mPasswordEditText.addTextChangedListener(new LoginPasswordEditTextWatcher());
        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Changing the input type moves the cursor, so it is put back at the end. The
                    // trimmed length is never longer than the text, so it is always a valid
                    // position.
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });
        // Opens the user protocol page in the in-app web view; the two lines after it underline
        // the link text.
        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.USER_PROTOCOL_URL,
                        PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);
        mCancleMobileInputView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        mCanclePwdInputView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    /**
     * Slides the card down from one height_25 above its place to its place. Calling it again while
     * shown replaces the text and runs the slide again.
     */
    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources()
                .getDimensionPixelSize(R.dimen.height_25), 0);
        animator.start();
    }

    /**
     * Runs only while the card is visible. The card is set to GONE at the end of the slide, so
     * after that further edits skip the animation until showTopCard runs again.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0,
                    -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Checks the field that was just left and shows at most one message. An empty field is not
     * reported. Example: "138 1234" loses the space, giving 7 digits, so the length message is
     * shown; "23812345678" has 11 digits but does not start with 1, so the prefix message is
     * shown.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            // Removes the spaces added by the phone formatter before counting digits.
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userName)) {
                if (userName.length() != 11) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
                } else {
                    if (!userName.startsWith("1")) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                        return;
                    }
                }
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(password)) {
                // Length is counted after trimming, so 6 to 16 characters pass. Inner spaces are
                // reported only when the length is within that range.
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else {
                    if (password.contains(" ")) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    }
                }
            }
        }
    }

    /**
     * Switches the background as well as the enabled state, so the look of the button matches
     * whether it can be tapped.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Sends the number without spaces to the server, but passes both the plain and the spaced form
     * to the next screen. Checks run in order (digit count, mobile number rule, password rule,
     * spaces in the password) and only the first failure is shown.
     */
    private void sendVerifyCode() {
        final String phoneNumber = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        final String phoneNumberFormat = mUserNameEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString().trim();
        if (phoneNumber.length() != 11) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_1299));
        } else if (!ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_194));
        } else if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
        } else {
            // Once a lockout has ended, both the count and the lockout are cleared, so the next
            // request can go through.
            if (System.currentTimeMillis() >= sLastSendVerifyCodeTime && sLastSendVerifyCodeTime != 0) {
                sLastSendVerifyCodeTime = 0;
                sSendVerifyCodeCount = 0;
            }
            // The count grows only in onNext, so failed requests never count. Example: three
            // successful sends make the count 3; a fourth tap at time T shows the limit toast and
            // sets the lockout end to T+60000. Taps before then only show the toast, and the first
            // tap at or after that time resets the count and sends.
            if (sSendVerifyCodeCount >= 3) {
                showToast(PetStringUtil.getString(R.string.pet_text_160));
                if (sLastSendVerifyCodeTime == 0) {
                    sLastSendVerifyCodeTime = System.currentTimeMillis() + 60000;
                }
            } else {
                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_REGISTER_ACTIVITY_DONE));
                // Cancelling before reassigning makes sure a stale response cannot launch a second
                // verification screen.
                cancelController(mLastController);
                mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), "86",
                        phoneNumber, 1, 0L, new Listener<GetVerifyCodeBean>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // A server response saying the number is already registered gets
                                // its own message; any other error is logged with its detail, and
                                // that detail is shown.
                                if (e instanceof HttpException && e.getCode() == HttpExceptionFilter.MOBILE_REGISTERED) {
                                    showToast(PetStringUtil.getString(R.string.pet_text_1008));
                                } else {
                                    ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                                    showToast(e.getDetail());
                                }
                            }

                            @Override
                            public void onNext(Controller controller, GetVerifyCodeBean result) {
                                sSendVerifyCodeCount++;
                                // sendPhone is a comma-separated list, split into an array for the
                                // next screen. When it is null or empty, null is passed.
                                if (!TextUtils.isEmpty(result.sendPhone)) {
                                    String[] temp = result.sendPhone.split(",");
                                    List<String> str= Arrays.asList(temp);
                                    if(mIsSso){
                                        VerificationCodeActivity.launchFromSso(getActivity(), phoneNumber, phoneNumberFormat, password, str.toArray(new String[0]));
                                    }else {
                                        VerificationCodeActivity.launch(getActivity(), phoneNumber, phoneNumberFormat, password, str.toArray(new String[0]));
                                    }

                                } else {
                                    if(mIsSso){
                                        VerificationCodeActivity.launchFromSso(getActivity(), phoneNumber, phoneNumberFormat, password, null);
                                    }else {
                                        VerificationCodeActivity.launch(getActivity(), phoneNumber, phoneNumberFormat, password, null);
                                    }

                                }
                            }
                        });
            }
        }
    }

    /**
     * Gaining focus shows the message for the field left before and shows the clear button if
     * there is text. Losing focus records this field for that check and hides the button.
     */
    private class LoginPasswordOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                    mCanclePwdInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.Password;
                mCanclePwdInputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors the password focus listener for the phone field and its clear button.
     */
    private class LoginUserNameOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                    mCancleMobileInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.UserName;
                mCancleMobileInputView.setVisibility(View.GONE);
            }
        }
    }

    private class LoginPasswordEditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the raw text, so text made only of spaces still enables the button;
            // sendVerifyCode then applies the real checks.
            if (TextUtils.isEmpty(s)) {
                mCanclePwdInputView.setVisibility(View.GONE);
                isPasswordEnable = false;
            } else {
                mCanclePwdInputView.setVisibility(View.VISIBLE);
                isPasswordEnable = true;
            }
            setRegisterButtonEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();
            // Copies every character except those AndroidUtils.isChinese flags.
            StringBuilder sb = new StringBuilder();
            boolean falg = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    falg = true;
                } else {
                    sb.append(c);
                }
            }
            // The field is rewritten only when something was removed. The setText call runs this
            // watcher again, but that pass finds nothing to remove, so it stops there. The cursor
            // goes to the end.
            if (falg) {
                mPasswordEditText.setText(sb.toString());
                mPasswordEditText.setSelection(sb.toString().length());
            }
        }
    }

    // Reformats the phone number as "xxx xxxx xxxx" while keeping the cursor position.
    private class LoginUserNameEditTextWatcher implements TextWatcher {
        /**
         * Text lengths before and after the current edit, compared to decide whether to reformat.
         */
        private int beforeTextLength = 0, onTextLength = 0;
        /**
         * Marks that the current edit should be reformatted. Between edits it is false, and it
         * blocks reformatting during this watcher's own setText.
         */
        private boolean isChanged = false;
        private int location = 0;
        private char[] tempChar;
        /**
         * Holds the new text of the current edit: cleared in beforeTextChanged, filled in
         * onTextChanged, then reformatted in afterTextChanged.
         */
        private StringBuffer buffer = new StringBuffer();
        /**
         * Number of spaces in the text before the edit, used to shift the cursor when formatting
         * adds spaces.
         */
        private int konggeNumberB = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextLength = s.length();
            buffer.append(s.toString());
            // Reformatting is chosen only when the length changed, the new text is longer than 3
            // characters, and no reformat is already running. During the nested edit from the
            // setText in afterTextChanged, isChanged is already true, so this branch clears it and
            // the nested afterTextChanged skips formatting, which stops the recursion.
            if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                isChanged = true;
            } else {
                isChanged = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs first for each edit, so the buffer and space count start fresh every time.
            beforeTextLength = s.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            konggeNumberB = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    konggeNumberB++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileInputView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileInputView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            setRegisterButtonEnabled();
            // Reads the cursor before the text is replaced, so it can be restored in the same
            // place relative to the digits.
            if (isChanged) {
                location = mUserNameEditText.getSelectionEnd();
                int index = 0;
                // Removes every space, leaving only the digits and other characters the user
                // typed.
                while (index < buffer.length()) {
                    if (buffer.charAt(index) == ' ') {
                        buffer.deleteCharAt(index);
                    } else {
                        index++;
                    }
                }
                index = 0;
                int konggeNumberC = 0;
                // The loop reads the buffer length on each pass, so a space is added only where
                // more characters follow. Example: "13812345678" gets a space at index 3, giving
                // "138 12345678", then at index 8, giving "138 1234 5678". "1381234" gets only the
                // first space.
                while (index < buffer.length()) {
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        konggeNumberC++;
                    }
                    index++;
                }
                // Example: typing a fourth digit into "138" gives "1381" with the cursor at 4.
                // Formatting gives "138 1", with one space where there was none, so the cursor
                // moves to 5, after the new digit. When spaces are removed, the cursor is not
                // moved back.
                if (konggeNumberC > konggeNumberB) {
                    location += (konggeNumberC - konggeNumberB);
                }
                tempChar = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempChar, 0);
                String str = buffer.toString();
                // Keeps the cursor within 0 to the text length, so Selection.setSelection gets a
                // valid position.
                if (location > str.length()) {
                    location = str.length();
                } else if (location < 0) {
                    location = 0;
                }
                // Causes the nested edit described above; isChanged is cleared only after the
                // cursor is set.
                mUserNameEditText.setText(str);
                Editable etable = mUserNameEditText.getText();
                Selection.setSelection(etable, location);
                isChanged = false;
            }
        }
    }

    /**
     * Shows a short toast for rate-limit and server messages; validation messages use the top card
     * instead.
     */
    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }
}
