/*
 * Shows one pet's reminder of one type: the next due date split into year, month and day, a phrase
 * counting days from today, and the last completion date. It also offers actions to mark the
 * reminder done, switch it off, or change the last completion date. Callers start it with a launch
 * overload that puts the pet id, the reminder type and, optionally, the next time into the intent.
 * When no next time is passed, onSafeCreate fetches the reminder, and its result feeds updateView
 * and refreshLastFinishTime. onSafePostCreate then fills in the type-dependent texts, and each
 * server request is cancelled before a new one starts and again in finish().
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetPetNoticeHistoryBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DisplayNoticeActivity extends PetstarActivity {

    /**
     * Intent extra keys. NEXT_TIME is optional: when it is absent it reads as 0, and the screen
     * then fetches the reminder itself.
     */
    public static final String NEXT_TIME = "next_time";
    public static final String PET_ID = "petId";
    public static final String NOTICE_TYPE = "notice_type";

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the context is not an Activity, because Android
     * needs a new task to start an activity from a non-activity context. A null context starts
     * nothing.
     */
    public static void launch(Context context, int noticeType, long petId) {
        if (context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Passing a known next time means onSafeCreate skips the fetch, so mGetPetNoticeHistoryBean
     * stays null for that launch.
     */
    public static void launch(Context context, int noticeType, long petId, long nextTime) {
        if (context != null) {
            Intent intent = new Intent(context, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            intent.putExtra(NEXT_TIME, nextTime);

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Java picks the Activity overloads when the argument's static type is Activity, so no
     * new-task flag is added on this path.
     */
    public static void launch(Activity activity, int noticeType, long petId) {
        if (activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            activity.startActivity(intent);
        }
    }

    public static void launch(Activity activity, int noticeType, long petId, long nextTime) {
        if (activity != null) {
            Intent intent = new Intent(activity, DisplayNoticeActivity.class);
            intent.putExtra(PET_ID, petId);
            intent.putExtra(NOTICE_TYPE, noticeType);
            intent.putExtra(NEXT_TIME, nextTime);
            activity.startActivity(intent);
        }
    }

    private TitleBar mTitle;

    private long mPetId;
    private PetBean mPetBean;

    private FrescoImageView mPetIcon;
    private TextView mPetName;
    private TextView mLastFinishTime;
    /**
     * Set only in getNoticeInfo's onNext. When the screen is launched with a next time it stays
     * null, so no last finish time is shown and showChoiceFinishTimeWindow does nothing.
     */
    private GetPetNoticeHistoryBean mGetPetNoticeHistoryBean;

    /**
     * Next due time in milliseconds, where 0 means the caller did not supply one.
     */
    private long mNextTime;
    private TextView mTvDistanceDayDesc;
    private TextView mTvNextTimeDay;
    private TextView mTvNextTimeMonth;
    private TextView mTvNextTimeYear;
    private TextView mTvCompleteNotice;
    private TextView mTvNextTimeDesc;
    /**
     * Display name of the reminder type, set in initData. It is the format argument for the title,
     * the button text and both dialog titles.
     */
    private String mHoticeDesc;
    /**
     * Both dialog titles are built on the first click and then reused for every later click.
     */
    private String mCloseNoticeDialogTitle;
    private String mFinishNoticeDialogTitle;

    private int mNoticeType;
    /**
     * mLastController tracks the close or finish request in flight, and mLastInfoController tracks
     * the info fetch. finish() cancels both.
     */
    private Controller mLastController;
    private Controller mLastInfoController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_close_notice);
        Intent intent = getIntent();
        // Extras that are missing default to 0.
        mPetId = intent.getLongExtra(PET_ID, 0);
        mNoticeType = intent.getIntExtra(NOTICE_TYPE, 0);
        mNextTime = intent.getLongExtra(NEXT_TIME, 0);

        if (mNextTime == 0) {
            getNoticeInfo();
        }
        initView();
        // The pet is looked up among the logged-in account's pets and may be null. In that case
        // renderPetInfo shows nothing and the help button does nothing.
        mPetBean = getLoginAccount().getPet(mPetId);
        renderPetInfo();
    }

    private void getNoticeInfo() {
        cancelController(mLastInfoController);
        // The previous fetch is cancelled first so that at most one info request is tracked at a
        // time.
        mLastInfoController = NoticeController.getInstance().getPetNoticeInfo(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), null);
            }


            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                super.onNext(controller, result);
                mGetPetNoticeHistoryBean = result;
                getDialogModule().dismissDialog();


                // A null result, a null notice or a zero nextTime all count as no active reminder:
                // the screen shows a toast and closes.
                if (result != null && result.notice != null && result.notice.nextTime != 0) {
                    updateView(result.notice.nextTime);
                    refreshLastFinishTime();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1142));
                    finish();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                getDialogModule().dismissDialog();

                // On error the screen stays open and keeps what initData rendered for time 0.
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void initView() {
        mTvNextTimeDesc = (TextView) findViewById(R.id.tv_next_notice_desc);
        mTvNextTimeYear = (TextView) findViewById(R.id.tv_next_notice_time_year);
        mTvNextTimeMonth = (TextView) findViewById(R.id.tv_next_notice_time_month);
        mTvNextTimeDay = (TextView) findViewById(R.id.tv_next_notice_time_day);
        View mEditFinishTime = findViewById(R.id.update_time);
        mPetName = (TextView) findViewById(R.id.pet_name);
        mPetIcon = (FrescoImageView) findViewById(R.id.pet_icon);
        mLastFinishTime = (TextView) findViewById(R.id.last_finish_time);
        mTvDistanceDayDesc = (TextView) findViewById(R.id.tv_distance_desc);
        mTvCompleteNotice = (TextView) findViewById(R.id.tv_complete);
        TextView mTvCloseNotice = (TextView) findViewById(R.id.tv_close_notice);
        mTitle = (TitleBar) findViewById(R.id.titleBar);
        mTitle.setLeftViewIsBack();
        mTitle.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        // The right button opens the web page for the pet's breed raceId and this reminder type.
        // It needs a pet that has a breed.
        mTitle.setRightView(PetStringUtil.getString(R.string.pet_text_1162));
        mTitle.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (mPetBean != null && mPetBean.breed != null) {
                    PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getPetNoticeUrl(mPetBean.breed.raceId, mNoticeType), "");
                }
            }
        });

        mTvCompleteNotice.setOnClickListener(mOnClickListener);
        mTvCloseNotice.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // mHoticeDesc is filled in onSafePostCreate, so by the time of a click the
                // formatted title contains the reminder name.
                if (mCloseNoticeDialogTitle == null) {
                    mCloseNoticeDialogTitle = getString(R.string.close_notice_there_is_no_remind_are_u_sure);
                    mCloseNoticeDialogTitle = String.format(mCloseNoticeDialogTitle, mHoticeDesc);
                }

                showCloseNoticeDialog(mCloseNoticeDialogTitle);
            }
        });
        mEditFinishTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                showChoiceFinishTimeWindow();
            }
        });
    }

    /**
     * A field listener that checks the clicked view's identity and reacts only to the complete
     * button.
     */
    private View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            if (v == mTvCompleteNotice) {
                if (mFinishNoticeDialogTitle == null) {
                    mFinishNoticeDialogTitle = getString(R.string.finish_notice_there_is_no_remind_are_u_sure);
                    mFinishNoticeDialogTitle = String.format(mFinishNoticeDialogTitle, mHoticeDesc);
                }
                showFinishNoticeDialog(mFinishNoticeDialogTitle);
            }
        }
    };

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // initData runs after onSafeCreate, so the views that initView looked up already exist.
        initData();
    }

    private void initData() {
        String nextTimeDesc = getString(R.string.next_notice_time);
        mHoticeDesc = NoticeController.getInstance().getName(mNoticeType);
        nextTimeDesc = String.format(nextTimeDesc, mHoticeDesc);
        mTvNextTimeDesc.setText(nextTimeDesc);

        String completeNotice = getString(R.string.complete_notice);
        completeNotice = String.format(completeNotice, mHoticeDesc);
        mTvCompleteNotice.setText(completeNotice);
        mTitle.setTitleView(mHoticeDesc);

        // When mNextTime is 0, getNoticeString returns an empty distance text, and the real date
        // arrives later through getNoticeInfo.
        updateView(mNextTime);
    }

    /**
     * Turns a due time into a phrase: due today, due in N days, or N days past. The leading
     * yyyy-MM-dd date of TimeUtils.timeFormat3's text is parsed as midnight in the default time
     * zone, and the distance from now is counted in whole days. A time of 0 gives an empty string,
     * and a parse failure gives null.
     */
    private String getNoticeString(long time, String hoticeDesc) {
        String timeStr;
        String nextNoticeDayDesc;
        if (time == 0) {
            nextNoticeDayDesc = "";
        } else {
            try {
                timeStr = TimeUtils.timeFormat3(time);
                long timeDay = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(timeStr).getTime();
                // 24*60*60*1000 is 86,400,000 and fits in an int. Integer division truncates
                // toward zero, and a positive remainder rounds the count up. Example: a midnight
                // 36 hours ahead gives 1, plus 1 for the remainder, so 2. Today's midnight, 3
                // hours ago, gives 0, meaning today. A midnight 30 hours ago gives -1.
                long day = (timeDay - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
                if ((timeDay - System.currentTimeMillis()) % (24 * 60 * 60 * 1000) > 0) {
                    day = day + 1;
                }

                // Zero uses the today text, a positive count uses the days-until text, and a
                // negative count passes the negative day first and then the name to the past text.
                if (day == 0) {
                    nextNoticeDayDesc = getString(R.string.distance_today_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, hoticeDesc);
                } else if (day > 0) {
                    nextNoticeDayDesc = getString(R.string.distance_next_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, hoticeDesc, day);
                } else {
                    nextNoticeDayDesc = getString(R.string.distance_past_notice_time);
                    nextNoticeDayDesc = String.format(nextNoticeDayDesc, day, hoticeDesc);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                nextNoticeDayDesc = null;
            }
        }
        return nextNoticeDayDesc;
    }

    private void updateView(long time) {

        String nextNoticeDayDesc = getNoticeString(time, mHoticeDesc);
        // The year, month and day views are filled from the same time that the distance text was
        // computed from.
        mTvNextTimeYear.setText(String.valueOf(TimeUtils.getYear(time)));
        mTvNextTimeMonth.setText(String.valueOf(TimeUtils.getMonth(time)));
        mTvNextTimeDay.setText(String.valueOf(TimeUtils.getDay(time)));
        mTvDistanceDayDesc.setText(nextNoticeDayDesc);
    }

    private void showFinishNoticeDialog(String title) {
        getDialogModule().showTwoButtonDialog(title, getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Only the positive button has a callback; the cancel button is passed null, so it
                // just closes the dialog.
                finishNotice();
            }
        }, null);
    }

    private void showCloseNoticeDialog(String title) {
        getDialogModule().showTwoButtonDialog(title, getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                closeNotice();

                // A statistics event of type 2 with the reminder type is logged as soon as the
                // close request is started, whatever its outcome.
                Map<String, Object> statisticsParamsMap = new HashMap<>();
                statisticsParamsMap.put("type", 2);
                statisticsParamsMap.put("noticeId", mNoticeType);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PET_NOTICE_TYPE, statisticsParamsMap));
            }
        }, null);
    }

    private void closeNotice() {
        cancelController(mLastController);
        // The returned controller is not stored here. onStart records it in mLastController so the
        // progress dialog's dismiss listener can cancel it.
        NoticeController.getInstance().petNoticeClose(getLoginAccount(), mPetId, mNoticeType, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                // Every dismissal runs this listener, including the one from dismissDialog in
                // onNext and onError, as well as a user dismissal. The listener cancels
                // mLastController and clears it.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mLastController != null){
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                LogUtils.e("result :  " + result);
                getDialogModule().dismissDialog();
                // On success the screen closes whatever Boolean the server returned.
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    private void finishNotice() {
        cancelController(mLastController);
        NoticeController.getInstance().petNoticeFinish(getLoginAccount(), mPetId, mNoticeType, new Listener<GetPetNoticeHistoryBean>() {
            @Override
            public void onStart(Controller controller) {
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(mLastController != null){
                            mLastController.cancelController();
                            mLastController = null;
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, GetPetNoticeHistoryBean result) {
                LogUtils.e("finish result :  " + result);
                getDialogModule().dismissDialog();

                // Only the next-date views are redrawn, from the reminder the server returns. The
                // last finish time text and mGetPetNoticeHistoryBean are left as they were.
                updateView(result.notice.nextTime);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getApplicationContext(), error.getDetail());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        cancelController(mLastController);
        cancelController(mLastInfoController);
    }

    private void refreshLastFinishTime() {
        // Needs mGetPetNoticeHistoryBean and its notice. Both callers reach this only after a
        // fetch returned a non-null notice.
        String timeStr = TimeUtils.timeFormat3(mGetPetNoticeHistoryBean.notice.lastFinishTime);
        mLastFinishTime.setText(timeStr);
    }

    private void renderPetInfo() {
        if (mPetBean != null) {
            mPetName.setText(mPetBean.name);
            mPetIcon.setImageURI(mPetBean.getBigIconUri());
        }
    }

    /**
     * The date picker is capped at today and opens on the current last finish time, anchored to
     * the title bar.
     */
    public void showChoiceFinishTimeWindow() {
        if (mGetPetNoticeHistoryBean != null) {
            ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(this, PetStringUtil.getString(R.string.pet_text_873));
            long now = System.currentTimeMillis();
            choiceDayWindow.setMaxDate(TimeUtils.getYear(now), TimeUtils.getMonth(now), TimeUtils.getDay(now), PetStringUtil.getString(R.string.pet_text_876));
            choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                @Override
                public void onChoice(ChoiceDayWindow choiceDayWindow, final int year, final int month, final int day) {
                    // The chosen date is converted to milliseconds by TimeUtils and sent to the
                    // server. This request is not tracked by a controller field, so finish() does
                    // not cancel it.
                    final long time = TimeUtils.getMillsFromDate(year, month, day);
                    NoticeController.getInstance().updateFinishTime(getLoginAccount(), mPetId, mNoticeType, time, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            // The cached bean is updated only after the server call reports
                            // success, so the next picker opening starts at the new date. The
                            // Boolean result is not checked.
                            mGetPetNoticeHistoryBean.notice.lastFinishTime = time;
                            DisplayNoticeActivity.this.refreshLastFinishTime();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                }
            });
            long time = mGetPetNoticeHistoryBean.notice.lastFinishTime;
            choiceDayWindow.show(mTitle, TimeUtils.getYear(time), TimeUtils.getMonth(time), TimeUtils.getDay(time));
        }
    }
}
