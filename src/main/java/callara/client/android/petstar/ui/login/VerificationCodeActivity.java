/*
 * Runs the SMS verification step of phone-and-password registration. The caller passes the phone
 * number, its display form, the password and the SMS sender numbers as intent extras, and the
 * screen closes at once if the number or password fails validation. An SMS listener can fill in
 * the code, a one-second timer counts down the resend button, and the register button submits the
 * code with the stored phone and password. Only one network request is tracked at a time in
 * mLastController. The timer thread and the UI thread share mTimer and mDownTime, and only the UI
 * thread changes mDownTime.
 */
package callara.client.android.petstar.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * After a successful registration, where the user goes depends on
 * BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO and on whether the screen was opened from the
 * SSO flow.
 */
public class VerificationCodeActivity extends PetstarActivity {

    private EditText mVerifyEditText;

    /**
     * True while the code field holds any text; it gates both the register button's look and its
     * click handler.
     */
    private boolean isVerifyEnable;
    private String mPhoneNumber;
    private String mPhoneNumberFormat;
    private String mPassword;
    /**
     * Sender numbers from the intent that the SMS listener watches; if null or empty, no listening
     * starts until a resend returns senders.
     */
    private String[] mSendVerifyCodePhones;
    private Button mRegisterButton;
    private Button mSendVerifyButton;
    /**
     * The one request in flight; sending a code and registering each cancel it before replacing
     * it, so a late reply from an older request is not handled.
     */
    private Controller mLastController;
    private TextView mToastTip;
    private FrameLayout mTopCardLayout;

    private boolean mIsSso;

    /**
     * Seconds left before a resend is allowed; zero or less means the send button is enabled.
     */
    private int mDownTime;

    private Timer mTimer;

    private SMSUtils mSMSUtils;

    /**
     * The extra keys here must match the ones read in onSafeCreate. A null activity does nothing.
     */
    public static void launch(Activity activity, String phoneNumber, String phoneNumberFormat, String passWord, String[] sendVerifyCodePhones) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VerificationCodeActivity.class)
                    .putExtra("phoneNumber", phoneNumber)
                    .putExtra("phoneNumberFormat", phoneNumberFormat)
                    .putExtra("passWord", passWord)
                    .putExtra("sendVerifyCodePhones", sendVerifyCodePhones));
        }
    }

    /**
     * Same extras as launch plus isSso=true, which changes where a successful registration
     * navigates to.
     */
    public static void launchFromSso(Activity activity, String phoneNumber, String phoneNumberFormat, String passWord, String[] sendVerifyCodePhones) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, VerificationCodeActivity.class)
                    .putExtra("isSso", true)
                    .putExtra("phoneNumber", phoneNumber)
                    .putExtra("phoneNumberFormat", phoneNumberFormat)
                    .putExtra("passWord", passWord)
                    .putExtra("sendVerifyCodePhones", sendVerifyCodePhones));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        mIsSso = getIntent().getBooleanExtra("isSso", false);
        mPhoneNumberFormat = getIntent().getStringExtra("phoneNumberFormat");
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mPassword = getIntent().getStringExtra("passWord");
        mSendVerifyCodePhones = getIntent().getStringArrayExtra("sendVerifyCodePhones");

        // Closes the screen unless the phone is exactly 11 characters and passes the China mobile
        // check, and the password passes the password check. A null phone or password also closes
        // it.
        if (mPhoneNumber == null || mPassword == null || mPhoneNumber.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(mPhoneNumber) ||
                !ValidationUtils.isPassword(mPassword)) {
            finish();
        }
    }

    // Fills in the code from an incoming SMS that mentions the app name, if the field is still empty
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {
            // Never overwrites text the user has already typed.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString())) {
                // The body must contain the app name at an index above 0, so a message that starts
                // with the app name is ignored.
                if (!TextUtils.isEmpty(body) && body.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                    // For example, a body containing 4821 fills in "4821", but a 5- or 6-digit
                    // match is later rejected by the register button's exactly-4-digits check.
                    String code = VerificationCodeActivity.getNumber(body);
                    if (!TextUtils.isEmpty(code)) {
                        mVerifyEditText.setText(code);
                    }
                }
            }
        }
    };

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The receiver is registered even when no sender list is given, so a resend that returns
        // senders can still start listening. It is unregistered in onSafeRelease.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        if (mSendVerifyCodePhones != null && mSendVerifyCodePhones.length > 0) {
            mSMSUtils.startListen(Arrays.asList(mSendVerifyCodePhones), mOnSmsChangeListener);
        }
        initTitleBar();
        initView();

        setListener();

        // Starts the 60-second resend countdown as soon as the screen opens, before this activity
        // sends any code itself.
        sendVerifyCodeButtonUI();

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_VERIFICATION_CODE_ACTIVITY));
    }

    private void goBack() {
        // Confirmation dialog whose first action finishes the screen. The second action has no
        // callback, so it only closes the dialog.
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_175),
                PetStringUtil.getString(R.string.pet_text_957),
                PetStringUtil.getString(R.string.pet_text_253),
                null, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is always routed through the confirmation dialog instead of closing right away.
        goBack();
    }

    @Override
    protected void onSafeRelease() {
        // Unregisters SMS, cancels and clears the timer, then cancels any pending request. A
        // nulled mTimer makes any tick that is already queued do nothing.
        super.onSafeRelease();
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
            mSMSUtils = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        cancelController(mLastController);
    }

    private void initView() {
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        ((TextView) findViewById(R.id.phoneNum)).setText(mPhoneNumberFormat);
        // isVerifyEnable is still false here, so the register button starts disabled.
        setRegisterButtonEnabled();
        setVerifyButton();
    }

    private void showTopCard(String text) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(text);
        // Slides the tip card down from height_25 above its place to its resting position.
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard() {
        // Only animates when the card is showing, so typing while it is hidden does nothing. It
        // becomes GONE only when the slide-up ends.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                    0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            anim.addListener(new Animator.AnimatorListener() {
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
            anim.start();
        }
    }

    private void setListener() {

        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.USER_PROTOCOL_URL, PetStringUtil.getString(R.string.pet_text_1327));
            }
        });

        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even spaces, enables registering; the trim and format check
                // run on click.
                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit dismisses an error tip left over from a rejected code.
                hideTopCard();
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
                // Guards against a click while the field is empty, on top of the disabled state.
                if (isVerifyEnable) {
                    String verifyCode = mVerifyEditText.getText().toString().trim();
                    // Accepts only a numeric code of exactly 4 characters after trimming. For
                    // example, "12345" or "12a4" shows the pet_text_735 tip and sends nothing.
                    if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_735));
                        return;
                    }

                    register(verifyCode);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_265));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                goBack();
            }
        });
    }

    private void sendVerifyCodeButtonUI() {
        // Resets to 60 and shows "60 S" on a disabled button. The first tick, about 100 into the
        // schedule, brings it to 59.
        mDownTime = 60;
        sendVerifyCodeButtonCountDown();
        setVerifyButton();
    }

    private void sendVerifyCode() {
        hideTopCard();

        cancelController(mLastController);
        // The countdown restarts in onStart, so the button is disabled again while the request
        // runs.
        mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), "86", mPhoneNumber, 1, 0, new Listener<GetVerifyCodeBean>() {
            @Override
            public void onStart(Controller controller) {
                sendVerifyCodeButtonUI();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // HTTP errors other than SMS_VERIFY_ERROR set the count to 0, and the next tick
                // takes it below zero, re-enables the button and stops the timer. SMS_VERIFY_ERROR
                // and non-HTTP failures leave the countdown running.
                if (error instanceof HttpException && HttpExceptionFilter.SMS_VERIFY_ERROR != error.getCode()) {
                    mDownTime = 0;
                }

                if (error instanceof HttpException) {
                    showToast(error.getDetail());
                } else {
                    // Non-HTTP failures are logged and show a generic message, since their detail
                    // is not meant for display.
                    ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
            }

            @Override
            public void onNext(Controller controller, GetVerifyCodeBean result) {
                // sendPhone is a comma-separated list; for example, "A,B" adds listening for both
                // senders A and B.
                if (!TextUtils.isEmpty(result.sendPhone)) {
                    String[] phones = result.sendPhone.split(",");
                    List<String> listPhone = Arrays.asList(phones);
                    mSMSUtils.startListen(listPhone, mOnSmsChangeListener);
                }
                showToast(PetStringUtil.getString(R.string.pet_text_863));
            }
        });
    }

    /**
     * An inner class, so it can read the outer mTimer directly. The activity is held weakly, so a
     * pending tick does not keep a closed screen alive.
     */
    private class MyTimerTask extends TimerTask {
        private WeakReference<VerificationCodeActivity> activityWeakReference;

        public MyTimerTask(VerificationCodeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Skips the tick once onSafeRelease has nulled mTimer or the activity has been
            // collected.
            if (mTimer != null && activityWeakReference.get() != null) {
                activityWeakReference.get().onTimer();
            }
        }
    }

    private static String getNumber(String content) {
        try {
            // Returns the first run of 4 to 6 digits, taking up to 6. For example, "code 12345678"
            // yields "123456", and text with no such run yields null.
            Pattern pattern = Pattern.compile("\\d{4,6}");
            Matcher m = pattern.matcher(content);
            while (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void setVerifyButton() {
        // The enabled branch shows the send label in the accent color. The disabled branch shows
        // the seconds left in gray.
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCodeButtonCountDown() {
        // Cancels any earlier timer so that repeated sends never leave two timers decrementing
        // mDownTime.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // First tick after 100, then every 1000, on the Timer's own background thread.
        mTimer.schedule(new MyTimerTask(this), 100, 1000);
    }

    private void onTimer() {
        // The timer thread only schedules work; mDownTime and the button are changed on the UI
        // thread.
        if (!isDestroyedActivity()) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because onSafeRelease may have cleared the
                    // timer after the tick was queued.
                    if (mTimer != null) {
                        mDownTime--;
                        // Only the final tick restores the full button state; other ticks just
                        // update the seconds text.
                        if (mDownTime <= 0) {
                            setVerifyButton();
                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                        } else {
                            mSendVerifyButton.setText(mDownTime + " S");
                        }
                    }
                }
            });
        }
    }

    private void register(String verifyCode) {
        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.CLICK_VERIFICATION_CODE_ACTIVITY_DONE));

        // Cancels a pending code request too, so its late onError or onNext cannot reset the
        // countdown after registering starts.
        cancelController(mLastController);

        mLastController = UserController.getInstance().register(Account.newAccount(0), 1, mPhoneNumber,
                mPassword, null, 0, "", verifyCode, "86", "", "", 2, -1, new Listener<LoginBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The progress dialog cannot be cancelled, so it stays until onNext or
                        // onError dismisses it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, LoginBean result) {
                        getDialogModule().dismissDialog();
                        // This overload is also passed 500 with the runnable.
                        VerificationCodeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may be gone by the time the runnable runs, so
                                // navigation is skipped then.
                                if (!isDestroyedActivity()) {
                                    // When the flag is set, the account-info screen opens in the
                                    // mode that matches the entry point, and this screen then
                                    // finishes.
                                    if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                                        if (mIsSso) {
                                            SubmitAccountInfoActivity.launchFromSso(getActivity());
                                        } else {
                                            SubmitAccountInfoActivity.launch(getActivity());
                                        }
                                        finish();
                                    } else {
                                        if (mIsSso) {
                                            // In SSO mode, SsoEvent(true) is posted and every
                                            // activity except SsoActivity is closed, so the SSO
                                            // flow regains control.
                                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent(true));
                                            ActivitiesHelper.getInstance().closeExcept(SsoActivity.class);
                                        } else {
                                            // Outside SSO, every activity is closed before the
                                            // main screen opens from the register entry point.
                                            ActivitiesHelper.getInstance().closeAll();
                                            MainActivity.launchFromRegister(getActivity());
                                        }
                                    }
                                }
                            }
                        }, 500);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Every failure, HTTP or not, shows the error detail and is logged. The
                        // user stays on this screen and can edit the code and try again.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                        ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                    }
                });
    }

    private void setRegisterButtonEnabled() {
        // Switches both the enabled state and the background, so a disabled button also looks
        // pressed-out.
        if (isVerifyEnable) {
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
}
