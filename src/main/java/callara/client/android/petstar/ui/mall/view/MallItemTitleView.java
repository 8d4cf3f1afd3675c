/*
 * Draws a mall section header: a left title, an optional tappable subtitle on the right and, for
 * type 2 sections, a day/hour/minute/second countdown. bindData cancels any previous timer,
 * applies the bean's visibility flags and, depending on timeStateType, counts down to the start or
 * end time. When a countdown finishes, onFinish advances the bean's state, and after the start it
 * chains a second countdown to the end time. The timer stops while the window is hidden or the
 * screen is off and is rebuilt from the stored bean when it returns. Subtitle taps go through
 * jump, chosen by open type.
 */
package callara.client.android.petstar.ui.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class MallItemTitleView extends RelativeLayout {

    private static final long COUNT_DOWN_INTERVAL = 1000;

    private TextView mLeftTitle, mRightTitle, mDayView, mHourView, mMinuteView, mSecondView;
    private RelativeLayout mRootLayout;
    private LinearLayout mTimeLayout;

    /**
     * Held weakly so the view does not keep the Activity alive; jump and the no-argument bindData
     * do nothing once it is cleared.
     */
    private WeakReference<Activity> mActivityRef;
    private CountDownTimer mCountDownTimer;

    /**
     * The same bean object the caller passed in. onFinish writes the new timeStateType back into
     * it, so a later bind starts from the advanced state.
     */
    private MallScenesBean mMallScenesBean;

    public MallItemTitleView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mall_index_item_title_view, this);
        mRootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
        mTimeLayout = (LinearLayout) view.findViewById(R.id.time_layout);
        mLeftTitle = (TextView) view.findViewById(R.id.left_title);
        mRightTitle = (TextView) view.findViewById(R.id.right_title);
        mDayView = (TextView) view.findViewById(R.id.day);
        mHourView = (TextView) view.findViewById(R.id.hour);
        mMinuteView = (TextView) view.findViewById(R.id.minute);
        mSecondView = (TextView) view.findViewById(R.id.second);
    }

    public void bindData(Activity activity, MallScenesBean bean) {
        if (activity == null || bean == null) {
            return;
        }

        // Cancels any running timer and zeros the digits before rebinding, so a reused view never
        // keeps ticking toward the previous bean's time.
        release();
        mActivityRef = new WeakReference<>(activity);
        mMallScenesBean = bean;

        // Both show flags use 1 for shown; any other value hides that text.
        if (bean.titleIsShow == 1) {
            mLeftTitle.setVisibility(VISIBLE);
            mLeftTitle.setText(bean.title);
        } else {
            mLeftTitle.setVisibility(GONE);
        }

        if (bean.subTitleIsShow == 1) {
            mRightTitle.setText(bean.subTitle);
            // With no subUrl the subtitle is plain text, and any listener left from an earlier
            // bind is removed.
            if (StringUtils.isEmpty(bean.subUrl)) {
                mRightTitle.setOnClickListener(null);
            } else {
                mRightTitle.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        // Reads the stored bean at tap time, so the tap follows the latest bind
                        // rather than the one that created the listener.
                        if (mMallScenesBean != null) {
                            jump(mMallScenesBean.subUrlOpenType, mMallScenesBean.subUrl);
                        }
                    }
                });
            }
            mRightTitle.setVisibility(VISIBLE);
        } else {
            mRightTitle.setOnClickListener(null);
            mRightTitle.setVisibility(GONE);
        }

        // Type 1 shows a plain header on the f4f4f4 background and type 2 adds the countdown on
        // white. Other types get only the title settings above.
        if (bean.type == 1) {
            mTimeLayout.setVisibility(GONE);
            mRootLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.f4f4f4));
        } else if (bean.type == 2) {
            mTimeLayout.setVisibility(VISIBLE);
            mRootLayout.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
            // State 1 counts down to startTime and state 2 to endTime, both measured against the
            // local clock shifted by sysTimeDifference. Any other state shows the mail_end text
            // with no timer.
            if (bean.timeStateType == 1) {
                //未开始
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.about_to_start));
                long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                startTimer(bean.startTime - currentTime);
            } else if (bean.timeStateType == 2) {
                //进行中
                long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                startTimer(bean.endTime - currentTime);
            } else {
                //已结束
                mLeftTitle.setVisibility(VISIBLE);
                mLeftTitle.setText(PetStringUtil.getString(R.string.mail_end));
            }
        }
    }

    private void release() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        if (mActivityRef != null) {
            mActivityRef.clear();
            mActivityRef = null;
        }

        initTimerView();
    }

    private void stop() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Rebuilds from the stored activity and bean. The activity is read from the reference before
     * release inside the two-argument bindData clears it, and the remaining time is recomputed
     * from the clock.
     */
    private void bindData() {
        if (mActivityRef != null) {
            bindData(mActivityRef.get(), mMallScenesBean);
        }
    }

    /**
     * Any running timer is cancelled first so only one ever drives the digits; ticks arrive every
     * COUNT_DOWN_INTERVAL milliseconds.
     */
    private void startTimer(long leftTime) {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mCountDownTimer = new CountDownTimer(leftTime, COUNT_DOWN_INTERVAL) {

            @Override
            public void onTick(long millisUntilFinished) {
                updateTimerView(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                //倒计时结束
                initTimerView();
                // Reaching the start switches the bean to state 2, restores the configured title
                // and immediately counts down to endTime. Reaching the end sets state 3 and shows
                // the pet_text_933 text.
                if (mMallScenesBean.timeStateType == 1) {
                    if (mMallScenesBean.titleIsShow == 1) {
                        mLeftTitle.setVisibility(VISIBLE);
                        mLeftTitle.setText(mMallScenesBean.title);
                    } else {
                        mLeftTitle.setVisibility(GONE);
                    }
                    //下次需要计算的时候，直接计算另外一个时间段
                    mMallScenesBean.timeStateType = 2;
                    long currentTime = System.currentTimeMillis() + BaseApplication.sysTimeDifference;
                    startTimer(mMallScenesBean.endTime - currentTime);
                } else {
                    mMallScenesBean.timeStateType = 3;
                    mLeftTitle.setVisibility(VISIBLE);
                    mLeftTitle.setText(PetStringUtil.getString(R.string.pet_text_933));
                }
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Stopping while hidden and rebinding on return means the countdown is recalculated from
        // the current time instead of resuming a stale one.
        if (visibility == VISIBLE) {
            bindData();
        } else {
            stop();
        }
    }

    @Override public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // The same rule applies to the screen: turning it off stops the timer, and turning it on
        // rebuilds it.
        if (screenState == SCREEN_STATE_ON) {
            bindData();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void updateTimerView(long leftTime) {
        // A remaining time of zero or less resets the digits to zeros.
        if (leftTime <= 0) {
            initTimerView();
        } else {
            // Milliseconds are truncated to whole seconds and split into two-digit fields, so
            // 90,061,000 ms gives 90,061 s, shown as 01 day, 01 hour, 01 minute and 01 second.
            // Days are not capped, so 100 days shows three digits.
            long sec = leftTime / 1000;
            String day = String.format(Locale.ENGLISH, "%02d", sec / (24 * 3600));
            String hour = String.format(Locale.ENGLISH, "%02d",(sec / 3600) % 24);
            String minute = String.format(Locale.ENGLISH, "%02d", (sec / 60) % 60);
            String second = String.format(Locale.ENGLISH, "%02d", (sec / 1) % 60);

            mDayView.setText(day);
            mHourView.setText(hour);
            mMinuteView.setText(minute);
            mSecondView.setText(second);
        }
    }

    /**
     * Used both as the reset state in release and when a countdown reaches zero.
     */
    private void initTimerView() {
        mDayView.setText("00");
        mHourView.setText("00");
        mMinuteView.setText("00");
        mSecondView.setText("00");
    }

    private void jump(int openType, String subUrl) {
        // Nothing happens once the Activity is gone or the URL is empty. Open type 1 opens the
        // in-app web view, 2 hands the URL to YourPetCommandHandlers, 3 opens it as an external
        // link, and other values are ignored.
        if (mActivityRef != null &&  mActivityRef.get() != null&& !StringUtils.isEmpty(subUrl)) {
            if (openType == 1) {
                PublicWebViewActivity.launch(mActivityRef.get(), subUrl, "");
            } else if (openType == 2) {
                //客户端跳转
                new YourPetCommandHandlers(mActivityRef.get()).executeCommand(subUrl);
            }  else if (openType == 3) {
                Intent intent = IntentUtils.openLink(subUrl);
                // The external link is started only when some app can handle the intent; otherwise
                // a pet_text_714 toast is shown.
                if (IntentUtils.isIntentAvailable(mActivityRef.get(), intent)) {
                    mActivityRef.get().startActivity(intent);
                } else {
                    ToastUtils.show(mActivityRef.get(), PetStringUtil.getString(R.string.pet_text_714));
                }
            }
        }
    }
}
