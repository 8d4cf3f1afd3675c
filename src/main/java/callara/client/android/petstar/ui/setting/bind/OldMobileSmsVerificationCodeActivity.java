/*
 * Lets the user confirm ownership of the currently bound phone number with an SMS code before
 * moving on to bind a new one. The launch extras supply the phone number and account id; creation
 * wires the views, and the send button starts a verify-code request together with a 60-second
 * countdown driven by a Timer whose ticks are posted back to the UI thread. Incoming SMS bodies
 * can auto-fill the code field, and the Next button posts the typed code for checking; on success
 * the flow continues in BindMobileActivity. Release unregisters the SMS listener, cancels both
 * requests and stops the timer.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import callara.client.android.library.exception.HttpExceptionFilter;

public class OldMobileSmsVerificationCodeActivity extends PetstarActivity  {
    private String mPhoneNumber;
    /**
     * Account id read from the launch intent; values of zero or below end the activity at
     * creation.
     */
    private long mAccountId;
    private Button mNextButton;
    private Button mSendVerifyButton;
    private EditText mVerifyEditText;
    /**
     * True while the code field is non-empty; it drives the Next button's enabled state and gates
     * its click.
     */
    public boolean mIsVerifyEnable;
    /**
     * Error card that slides down from above to show validation messages and slides back up on the
     * next edit or send.
     */
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;


    /**
     * Latest verify-code send request, cancelled before a new send and on release so that only one
     * is outstanding.
     */
    private Controller mLastController;
    /**
     * Non-null only while a countdown runs; timer ticks and queued UI updates check it, so nulling
     * it stops further ticks from changing the button.
     */
    private Timer mTimer;
    /**
     * Seconds left before another code can be requested; zero or below means the send button is
     * usable.
     */
    private int mDownTime;
    private SMSUtils mSMSUtils;
    /**
     * Latest code-check request, cancelled before each new check and on release.
     */
    private Controller mLastCheckVerifyCodeController;

    /**
     * Starts the screen with the phone number and account id as extras; a null source activity
     * does nothing.
     */
    public static void launch(Activity from, String phoneNumber, long accountId) {
        if (from != null) {
            from.startActivity(new Intent(from, OldMobileSmsVerificationCodeActivity.class)
                    .putExtra("phoneNumber", phoneNumber)
                    .putExtra("accountId", accountId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_old_mobile_sms_verify_code);

        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mAccountId = getIntent().getLongExtra("accountId", 0);

        // A missing number, or an account id absent from the intent (read as the default 0),
        // leaves nothing to verify, so the activity closes.
        if (mPhoneNumber == null || mAccountId <= 0) {
            finish();
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The SMS helper is registered here and unregistered in onSafeRelease; initView must run
        // before setListener because the listeners attach to the views it looks up.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        initTitleBar();
        initView();
        setListener();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Nulling the timer after cancelling makes any tick already queued on the UI thread skip
        // its work.
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
            mSMSUtils = null;
        }
        cancelController(mLastController);
        cancelController(mLastCheckVerifyCodeController);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.next_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        TextView mTipView = (TextView) findViewById(R.id.tip);
        TextView phoneNumText = (TextView) findViewById(R.id.phoneNum);
        String phoneNum = mPhoneNumber;
        phoneNumText.setText(phoneNum);
        // At this point mIsVerifyEnable is false and mDownTime is 0, so Next starts disabled and
        // the send button starts enabled.
        setNextButtonEnabled();
        setVerifyButton();
        // Builds the tip as three spans: grey text, a clickable underlined link that opens
        // UserMessageActivity, and a closing full stop.
        SimplifySpanBuild replySpanBuild = new SimplifySpanBuild(BaseApplication.app, mTipView);
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.old_mobile_sms_tip), ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_1549))
                .setSpecialClickableUnit(new SpecialClickableUnit(new OnClickableSpanListener() {
                    @Override
                    public void onClick(TextView tv, String clickText) {
                        UserMessageActivity.launch(getActivity(), 10001L);
                    }
                })
                        .showUnderline()
                        .setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))
                )
                .setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666))
        );
        replySpanBuild.appendSpecialUnit(new SpecialTextUnit("。", ContextCompat.getColor(BaseApplication.app, R.color.c999999)));

        mTipView.setText(replySpanBuild.build());
    }

    /**
     * Shows the message and slides the card from one height_25 above its place down to its resting
     * position.
     */
    private void showTopCard(String tip) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(tip);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard() {
        // Only a visible card is animated away; it is set to GONE when the slide-up ends, so a
        // later showTopCard starts from a hidden card.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0,
                    -getResources().getDimensionPixelSize(R.dimen.height_25));
            objectAnimator.addListener(new ObjectAnimator.AnimatorListener() {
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
            objectAnimator.start();
        }

    }

    private void setListener() {
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setNextButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a previously shown error card.
                hideTopCard();
            }
        });

        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        mNextButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A code that fails the number check or the length check with bounds 4 and 4 shows
                // the error card and sends no request.
                if (mIsVerifyEnable) {
                    String code = mVerifyEditText.getText().toString().trim();
                    if (!ValidationUtils.isNumber(code) || !ValidationUtils.length(code, 4, 4)) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_735));
                        return;
                    }

                    checkSmsCode(code);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.old_mobile_sms_titlebar));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Starts a new 60-second wait; setVerifyButton then shows "60 S" and disables the button at
     * once, before the first tick arrives.
     */
    private void sendVerifyCodeButtonUI() {
        mDownTime = 60;
        sendVerifyCodeButtonCountDown();
        setVerifyButton();
    }

    /**
     * Requests a new code for mPhoneNumber; the countdown starts in onStart, before the result is
     * known.
     */
    private void sendVerifyCode() {
        hideTopCard();
        cancelController(mLastController);
        mLastController = BusinessControllers.getInstance().getVerifyCode(
                getLoginAccount(),
                "86",
                mPhoneNumber,
                4,
                mAccountId, //用于老用户
                new Listener<GetVerifyCodeBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        sendVerifyCodeButtonUI();
                    }

                    @Override
                    public void onNext(Controller controller, GetVerifyCodeBean result) {
                        showToast(PetStringUtil.getString(R.string.pet_text_863));
                        // sendPhone is a comma-separated list; for example "a,b" yields two
                        // numbers, and SMS from those senders are then passed to
                        // mOnSmsChangeListener.
                        if (!TextUtils.isEmpty(result.sendPhone)) {
                            String[] sendPhones = result.sendPhone.split(",");
                            List<String> phones = Arrays.asList(sendPhones);
                            mSMSUtils.startListen(phones, mOnSmsChangeListener);//收集相关手机号收到的短信
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // An HTTP error other than SMS_VERIFY_ERROR zeroes the countdown, so the
                        // next tick goes from 0 to -1, re-enables the send button and stops the
                        // timer; SMS_VERIFY_ERROR and non-HTTP errors leave the countdown running.
                        if (error instanceof HttpException) {
                            if (HttpExceptionFilter.SMS_VERIFY_ERROR != error.getCode()) {
                                mDownTime = 0;
                            }
                        }

                        if (error instanceof HttpException) {
                            showToast(error.getDetail());
                        } else {
                            ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                            showToast(PetStringUtil.getString(R.string.pet_text_961));
                        }
                    }
                });
    }

    /**
     * Auto-fills the code only when the field is still empty, the body is non-empty and the app
     * name is found past the first character of the body, so a code the user has already typed is
     * never overwritten.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {

            if (TextUtils.isEmpty(mVerifyEditText.getText().toString())
                    && !TextUtils.isEmpty(body)
                    && body.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                String code = getNumber(body);
                if (!TextUtils.isEmpty(code)) {
                    mVerifyEditText.setText(code);
                }
            }
        }
    };

    /**
     * Returns the first run of 4 to 6 digits, or null if there is none; the quantifier is greedy,
     * so "code 123456 ok" gives "123456" and "12345678" gives "123456".
     */
    private String getNumber(String str) {
        try {
            Pattern p = Pattern.compile("\\d{4,6}");
            Matcher m = p.matcher(str);
            if (m.find()) {
                return m.group();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Switches between two states: enabled with the send label while mDownTime is 0 or below, and
     * disabled grey showing the seconds left otherwise.
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app,
                    R.color.cccccc));
            mSendVerifyButton
                    .setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    /**
     * Cancelling the old timer keeps a single countdown ticking when a new code is requested
     * mid-countdown; the first tick comes after 100 ms and later ticks follow every second.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(this), 100, 1000);
    }

    /**
     * Runs on the Timer's background thread and reaches the activity through a weak reference,
     * skipping the call once the timer has been cleared or the activity has been collected.
     */
    private class MyTimerTask extends TimerTask {
        private WeakReference<OldMobileSmsVerificationCodeActivity> activityWeakReference;

        public MyTimerTask(OldMobileSmsVerificationCodeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mTimer != null) {
                if (activityWeakReference.get() != null) {
                    activityWeakReference.get().onTimer();
                }
            }
        }
    }

    /**
     * Does nothing once the activity is destroyed; otherwise it moves the tick to the UI thread
     * because it changes views there.
     */
    private void onTimer() {

        if (isDestroyedActivity()) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The timer is checked again on the UI thread because release may have cleared it
                // after the tick was queued.
                if (mTimer != null) {
                    mDownTime--;

                    // Starting from 60, the ticks show 59 down to 1; the tick that brings the
                    // count to 0 restores the send button and stops the timer for good.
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

    /**
     * Cancels any check still in flight, then posts the code together with the same phone number
     * and account id that were used to send it.
     */
    private void checkSmsCode(String verifyCode) {
        cancelController(mLastCheckVerifyCodeController);
        mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(),
                "86", mPhoneNumber, 4, verifyCode, mAccountId, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Shows a progress dialog while the check runs; both onNext and onError
                        // dismiss it before doing anything else.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // On success the flow moves on to binding the new number and this screen
                        // closes, so Back does not return to it.
                        BindMobileActivity.launch(getActivity(), mAccountId, 2);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        getDialogModule().dismissDialog();
                        // On failure the server's detail message is shown and the typed code is
                        // kept in the field, so the user can correct it and retry.
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Next is enabled exactly when mIsVerifyEnable is true, and its background switches between
     * the active selector and the pressed-looking drawable to match.
     */
    private void setNextButtonEnabled() {
        mNextButton.setEnabled(mIsVerifyEnable);
        mNextButton.setBackgroundResource(mIsVerifyEnable ? R.drawable.corners_vi_button_selector :
                R.drawable.corners_vi_background_pressed);
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }
}
