/*
 * Lets the user pick a date and a reminder-day option for one pet reminder, then submits them
 * through NoticeController. The launch methods put the pet, the reminder and an optional
 * immunization reminder into the Intent; onSafeCreate reads them back, builds the views and loads
 * the option list, then setListener wires both pickers. The pickers write mNextTime and
 * mNoticeDay, and the title bar's right button sends them and logs a statistics event.
 * mLastController holds the latest request, which is cancelled before a new submit, when the
 * progress dialog is dismissed and on release.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.entity.NoticeBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoiceCommentStringWindow;
import callara.client.android.uilibrary.publicview.ChoiceDayWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NoticeCommonActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private PetNoticeBean mPetNoticeBean;
    private PetBean mPetBean;
    private NoticeBean mNoticeBean;
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, computed in int arithmetic but well below the int limit,
     * so it does not overflow.
     */
    private long ONE_DAY_TIME = 24 * 3600 * 1000;

    /**
     * Zero means no date has been chosen yet, and petNoticeOpen then refuses to submit.
     */
    private long mNextTime;
    /**
     * The three date parts hold the last accepted pick and set the date picker's initial position.
     */
    private int mTimeYear;
    private int mTimeMonth;
    private int mTimeDay;

    private View mTimeLayout;
    private TextView mTimeView;
    private TextView mTimeNameView;
    private TextView mSolutionView;

    /**
     * Index into mNoticeDayArray, starting at 0, sent unchanged as the reminder-day argument of
     * the request.
     */
    private int mNoticeDay;
    private String[] mNoticeDayArray;
    private View mPlanTimeLayout;
    private TextView mPlanTimeNameView;
    /**
     * Set only by the four-argument launch; when null, the bath check after an immunization is
     * skipped.
     */
    private PetNoticeBean mImmunePetNoticeBean;

    /**
     * Assigned in the request's onStart, so it refers to the request currently in flight.
     */
    private Controller mLastController;

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeCommonActivity.class)
                    .putExtra("PetBean", petBean).putExtra("PetNoticeBean", petNoticeBean));
        }

    }

    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNoticeBean,PetNoticeBean immuneNotice) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeCommonActivity.class)
                    .putExtra("PetBean", petBean).putExtra("PetNoticeBean", petNoticeBean).putExtra("immuneNotice",immuneNotice));
        }

    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_common);

        Intent intent = getIntent();
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mImmunePetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("immuneNotice");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");

        // Pet and reminder are required; without them the screen closes before any view is
        // touched.
        if (mPetBean == null || mPetNoticeBean == null) {
            finish();
            return;
        }

        initTitleBar();
        initView();
        // Loaded before setListener runs; if it is null, tapping the plan-time row does nothing.
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);
        initData();
        setListener();
    }

    private void setListener() {
        // Defaults the picker's initial position to today.
        mTimeYear = TimeUtils.getYear(System.currentTimeMillis());
        mTimeMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mTimeDay = TimeUtils.getDay(System.currentTimeMillis());

        mTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                final ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity());
                // Today is the earliest date that can be picked.
                choiceDayWindow.setMinDate(TimeUtils.getYear(System.currentTimeMillis()), TimeUtils.getMonth(System.currentTimeMillis()), TimeUtils.getDay(System.currentTimeMillis()),  PetStringUtil.getString(R.string.pet_text_1276));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choicePetWeightWindow, int year, int month, int day) {
                        try {
                            // Month and day are not zero-padded, which the numeric fields of the
                            // yyyy-MM-dd pattern still parse, giving local midnight of that day.
                            String time = year + "-" + month + "-" + day;
                            long nextTime = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(time).getTime();
                            // A bath within 7 days after an immunization is discouraged; suggest a later date instead
                            if(mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_BATH && mImmunePetNoticeBean != null && nextTime - mImmunePetNoticeBean.getNextTime()>=0 && (nextTime - mImmunePetNoticeBean.getNextTime()<=7 * ONE_DAY_TIME)){
                                // Example: a bath picked 3 days after the immunization gives
                                // 259,200,000 ms, which lies within 0..604,800,000, so the dialog
                                // suggests the immunization time plus 604,800,000. The same day
                                // also triggers it, while a date before the immunization or more
                                // than 7 days after is accepted.
                                showBathDialog(mImmunePetNoticeBean.getNextTime() + 7 *ONE_DAY_TIME);
                            }else {
                                // Both the millisecond value and the date parts are kept, so the
                                // next picker opens on this choice.
                                mNextTime = nextTime;
                                mTimeYear = year;
                                mTimeMonth = month;
                                mTimeDay = day;
                                mTimeView.setText(time);
                            }
                        } catch (ParseException e) {
                            // On a parse failure the previous selection stays unchanged.
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar,mTimeYear,mTimeMonth,mTimeDay);
            }
        });
        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray != null) {
                    final ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                    brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                        @Override
                        public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String value) {
                            // Only the position is stored; the displayed text is the chosen
                            // string.
                            mNoticeDay = position;
                            mPlanTimeNameView.setText(value);
                        }
                    });
                    // Opens with the current index preselected.
                    brandWindow.show(mTitleBar, mNoticeDay);
                }
            }
        });
    }

    private void showBathDialog(final long suggestTime) {
        // The suggested time is formatted with TimeUtils.timeFormat3, unlike the picker path,
        // which shows its raw joined string.
        final String playTime = TimeUtils.timeFormat3(suggestTime);
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1214), playTime), PetStringUtil.getString(R.string.pet_text_136), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The suggestion replaces the time only when the button is pressed. mTimeYear,
                // mTimeMonth and mTimeDay are not updated, so the picker still opens on the
                // earlier pick.
                mNextTime = suggestTime;
                mTimeView.setText(playTime);
            }
        });
    }

    private void petNoticeOpen() {
        // No date was picked, so the toast names the reminder instead of sending a request.
        if (mNextTime == 0) {
            ToastUtils.show(getContext(),
                    String.format(PetStringUtil.getString(R.string.pet_text_1015), mPetNoticeBean.getName()));
        } else {
            // Cancels any earlier request so that only one is outstanding.
            cancelController(mLastController);
            // Sends the pet id, the reminder type, the chosen time and the reminder-day index.
            NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, 0L, mNextTime, mNoticeDay, new Listener<Boolean>() {

                @Override
                public void onError(Controller controller, ClientException clientException) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), clientException.getDetail());
                }

                @Override
                public void onNext(Controller controller, Boolean bool) {
                    getDialogModule().dismissDialog();
                    // Records the new time on the bean this activity holds before closing.
                    mPetNoticeBean.setNextTime(mNextTime);
                    // On success the screen closes, passing 200 to the base class's two-argument
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200);
                }

                @Override
                public void onStart(Controller controller) {
                    // Stored so that dismissing the progress dialog cancels this exact request.
                    mLastController = controller;
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            cancelController(mLastController);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still running when the activity is released.
        cancelController(mLastController);
    }

    private void initData() {
        // Looks up the reminder by the pet's breed raceId and the reminder type. When it returns
        // null, the texts keep their layout defaults and the statistics event has no noticeId.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        if (mNoticeBean != null) {
            mSolutionView.setText(mNoticeBean.scheme);
            mTimeNameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1015), mNoticeBean.noticeName));
            mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
        }
    }

    private void initView() {
        mTimeLayout = findViewById(R.id.time_layout);
        mTimeView = ((TextView) findViewById(R.id.time));
        mTimeNameView = ((TextView) findViewById(R.id.time_name));
        mSolutionView = ((TextView) findViewById(R.id.solution));
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = ((TextView) findViewById(R.id.play_time_name));
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title shows the reminder's own name.
        mTitleBar.setTitleView(mPetNoticeBean.getName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NoticeCommonActivity.this.finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The statistics event below is logged on every tap, even when petNoticeOpen
                // returns early because no date was picked.
                petNoticeOpen();
                Map<String, Object> statisticsParamsMap = new HashMap<>();
                statisticsParamsMap.put("type", 1);
                // noticeId is added only when initData found a notice.
                if (mNoticeBean != null) {
                    statisticsParamsMap.put("noticeId", mNoticeBean.noticeType);
                }
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PET_NOTICE_TYPE, statisticsParamsMap));
            }
        });
    }
}
