/*
 * Sets up an immunization reminder for one pet, submits it through NoticeController and then
 * closes. The extras from launch supply the pet, the immune and bath reminder beans, and whether
 * the pet is already immunized, and that flag picks between two layouts. For an immunized pet the
 * user picks the last vaccination date, a brand and a stage, and each date or stage choice
 * recomputes the planned next date from fixed per-race day intervals. For a pet not yet immunized,
 * the planned date comes from its birthday. setPlanTime never plans earlier than tomorrow and may
 * offer a date just after a nearby bath reminder instead, and the title bar's right button checks
 * the choices and sends them.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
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

/**
 * 免疫提醒
 */
public class NoticeImmunityActivity extends PetstarActivity {

    /**
     * Its type identifies the reminder in the request, and after a successful submit its next time
     * is set to mNextTime.
     */
    private PetNoticeBean mImmuneNoticeBean;
    /**
     * Only its next time is read; setPlanTime uses it to avoid planning the vaccination within the
     * seven days before the bath.
     */
    private PetNoticeBean mBathNoticeBean;
    private PetBean mPetBean;
    private NoticeBean mNoticeBean;

    private boolean mIsImmuned;// 是否已经免疫过

    private TitleBar mTitleBar;

    private View mTimeLayout;
    private TextView mTimeNameView;
    private TextView mTimeView;
    private View mBrandLayout;
    private TextView mBrandNameView;
    private TextView mBrandView;
    private TextView mStageNameView;
    private TextView mOneStageNameView;
    private TextView mOneStageContentView;
    private ImageView mOneStageIconView;
    private TextView mOneStageStartView;
    private View mOneStageLayout;

    private TextView mTwoStageNameView;
    private TextView mTwoStageContentView;
    private ImageView mTwoStageIconView;
    private View mTwoStageLayout;

    private TextView mThreeStageNameView;
    private TextView mThreeStageContentView;
    private ImageView mThreeStageIconView;
    private View mThreeStageLayout;

    private TextView mFourStageNameView;
    private TextView mFourStageContentView;
    private ImageView mFourStageIconView;
    private View mFourStageLayout;

    private View mPlanTimeLayout;
    private TextView mPlanTimeNameView;
    private TextView mPlanTimeView;

    private String[] mImmuneBrandArray;
    private String[] mNoticeDayArray;
    /**
     * Ranges from 0 to 4, where 0 means no stage is chosen; both setStageIcon and getIntervalTime
     * write it.
     */
    private int mImmuneStage;// 免疫阶段
    /**
     * A 1-based position in mImmuneBrandArray, where 0 means no brand is chosen; while it is 0,
     * petNoticeOpen refuses to submit.
     */
    private int mImmuneBrand;// 免疫品牌
    /**
     * Epoch millis at local midnight of the picked day, or 0 until a day is picked, which keeps
     * setPlanTime from acting for an immunized pet.
     */
    private long mLastTime;// 上次免疫时间
    /**
     * The value sent as the next reminder time; only setPlanTime and the bath dialog button set
     * it, so it stays 0 if neither has run.
     */
    private long mNextTime;// 下次免疫时间
    /**
     * A zero-based index into mNoticeDayArray, also subtracted as a number of whole days in
     * getIntervalTime.
     */
    private int mNoticeDay;// 提前几天

    private long ONE_DAY_TIME = 1000L * 60 * 60 * 24;
    /**
     * Computed once when the activity object is created, so it is that moment plus 24 hours, not
     * the start of the next calendar day; every planned date is raised to at least this value.
     */
    private long TOMORROW = System.currentTimeMillis() + ONE_DAY_TIME;

    /**
     * Seed the date picker; they start as today and then follow the last accepted choice, so the
     * picker reopens on it.
     */
    private int mCurrentYear;
    private int mCurrentMonth;
    private int mCurrentDay;

    /**
     * The submit request in flight, kept so that a repeated submit, dismissing the progress dialog
     * or releasing the activity can cancel it.
     */
    private Controller mLastController;


    /**
     * Does nothing when fromActivity is null, and the extra keys here must match the ones read in
     * onSafeCreate.
     */
    public static void launch(Activity fromActivity, PetBean petBean, PetNoticeBean immuneNoticeBean, PetNoticeBean bathNoticeBean, boolean isImmuned) {
        if (fromActivity != null) {
            fromActivity.startActivity(new Intent(fromActivity, NoticeImmunityActivity.class)
                    .putExtra("PetBean", petBean)
                    .putExtra("immuneNotice", immuneNoticeBean)
                    .putExtra("bathNotice", bathNoticeBean)
                    .putExtra("isImmuned", isImmuned)
            );
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_immunity);

        Intent intent = getIntent();
        mIsImmuned = intent.getBooleanExtra("isImmuned", false);
        mImmuneNoticeBean = (PetNoticeBean) intent.getSerializableExtra("immuneNotice");
        mBathNoticeBean = (PetNoticeBean) intent.getSerializableExtra("bathNotice");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        // Later code dereferences all three beans, so a missing extra closes the screen before any
        // view is set up.
        if (mPetBean == null || mImmuneNoticeBean == null || mBathNoticeBean == null) {
            finish();
            return;
        }

        initTitleBar();
        initView();

        // Brand names depend on the pet's race id, and a null result turns the brand picker into a
        // no-op.
        mImmuneBrandArray = NoticeController.getInstance().getImmuneBrand(mPetBean.breed.raceId);
        // A null array turns the advance-notice picker into a no-op.
        mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);

        initData();
        setListener();
    }

    private void setListener() {
        // Only an immunized pet gets stage and date pickers; otherwise the stages are display-only
        // and the plan date comes from setPlayTimeUnImmune.
        if (mIsImmuned) {// 已经免疫
            mOneStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // getIntervalTime also stores its argument in mImmuneStage, so after this
                    // click mImmuneStage holds 2 while stage 1 is highlighted, and the plan adds
                    // the interval of the stage after the one tapped. Stage 4 reuses its own
                    // interval.
                    setStageIcon(1);
                    setPlanTime(mLastTime + getIntervalTime(2));
                }
            });
            mTwoStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(2);
                    setPlanTime(mLastTime + getIntervalTime(3));
                }
            });
            mThreeStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(3);
                    setPlanTime(mLastTime + getIntervalTime(4));
                }
            });
            mFourStageLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setStageIcon(4);
                    setPlanTime(mLastTime + getIntervalTime(4));
                }
            });

            mCurrentYear = TimeUtils.getYear(System.currentTimeMillis());
            mCurrentMonth = TimeUtils.getMonth(System.currentTimeMillis());
            mCurrentDay = TimeUtils.getDay(System.currentTimeMillis());
            mTimeLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(), PetStringUtil.getString(R.string.pet_text_873));
                    choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                        @Override
                        public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                            try {
                                // Month and day are not zero-padded; the parse yields local
                                // midnight of the chosen day.
                                String lastTimeStr = year + "-" + month + "-" + day;
                                long time = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(lastTimeStr).getTime();

                                // A date before the pet's birthday is rejected and nothing is
                                // stored; a toast appears only for race id 1 or 2.
                                if (time < mPetBean.birthday) {// 最近免疫时间小于宠物的生日
                                    if (mPetBean.breed.raceId == 1) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_831));
                                    } else if (mPetBean.breed.raceId == 2) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1208));
                                    }
                                } else {
                                    mLastTime = time;

                                    mCurrentYear = year;
                                    mCurrentMonth = month;
                                    mCurrentDay = day;

                                    mTimeView.setText(lastTimeStr);
                                    // With no stage chosen yet, getIntervalTime(0) returns 0, so
                                    // the plan starts from the last date itself and setPlanTime
                                    // then raises it to at least tomorrow.
                                    setPlanTime(mLastTime + getIntervalTime(mImmuneStage));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    choiceDayWindow.show(mTitleBar, mCurrentYear, mCurrentMonth, mCurrentDay);
                }
            });
        }
        mBrandLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mImmuneBrandArray != null) {
                    ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mImmuneBrandArray);
                    brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                        @Override
                        public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                            // Stored 1-based so that 0 can mean unset, and the picker reopens on
                            // position mImmuneBrand - 1, or on the first entry when unset.
                            mImmuneBrand = position + 1;
                            mBrandView.setText(name);
                        }
                    });
                    brandWindow.show(mTitleBar, mImmuneBrand > 0 ? mImmuneBrand - 1 : 0);
                }
            }
        });
        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray != null) {
                    ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                    brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {
                        @Override
                        public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String name) {
                            // Changing the advance-notice days does not recompute the plan date
                            // already shown; the new value only affects intervals computed
                            // afterwards.
                            mNoticeDay = position;
                            mPlanTimeNameView.setText(name);
                        }
                    });
                    brandWindow.show(mTitleBar, mNoticeDay);
                }
            }
        });
    }

    private void petNoticeOpen() {
        // The checks run in this order and stop at the first failure with a toast: the last date
        // for an immunized pet, then the brand for every pet, then the stage for an immunized pet.
        // A pet not yet immunized can submit with stage 0.
        if (mIsImmuned && mLastTime == 0) {// 上次免疫时间
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1313));
        } else if (mImmuneBrand == 0) {// 品牌
            if (mIsImmuned) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_306));
            } else {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_147));
            }
        } else if (mIsImmuned && mImmuneStage == 0) {// 阶段
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_103));
        } else {
            // Cancels any earlier request still running, so only one submit is active at a time.
            cancelController(mLastController);
            NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mImmuneNoticeBean.type, mImmuneStage, mImmuneBrand, mLastTime, mNextTime, mNoticeDay,
                    new Listener<Boolean>() {

                        @Override
                        public void onStart(Controller controller) {
                            super.onStart(controller);
                            mLastController = controller;
                            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            // Dismissing the progress dialog, whether in code or
                                            // by the user, cancels the request.
                                            cancelController(mLastController);
                                        }
                                    });
                        }

                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            getDialogModule().dismissDialog();

                            // Records the submitted next time on the immune bean; the screen
                            // closes 200 ms later.
                            mImmuneNoticeBean.setNextTime(mNextTime);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            getDialogModule().dismissDialog();
                            // On failure the screen stays open with the chosen values, so the user
                            // can submit again.
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private void initData() {
        // When no NoticeBean exists for this race and type, the whole screen stays unconfigured
        // and mNoticeBean stays null. The statistics call in initTitleBar then omits the notice id.
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mImmuneNoticeBean.type);
        if (mNoticeBean != null) {
            // The scheme must have exactly four lines, each split into name and content on the
            // full-width colon. Any other line count leaves all four stages unchanged, and a line
            // that does not split into exactly two parts leaves only that stage unchanged.
            String[] schemeArray = mNoticeBean.scheme.split("\n");
            if (schemeArray.length == 4) {
                for (int i = 0; i < schemeArray.length; i++) {
                    String[] stageArray = schemeArray[i].split("：");
                    if (stageArray.length == 2) {
                        if (i == 0) {
                            mOneStageNameView.setText(stageArray[0]);
                            mOneStageContentView.setText(stageArray[1]);
                        } else if (i == 1) {
                            mTwoStageNameView.setText(stageArray[0]);
                            mTwoStageContentView.setText(stageArray[1]);
                        } else if (i == 2) {
                            mThreeStageNameView.setText(stageArray[0]);
                            mThreeStageContentView.setText(stageArray[1]);
                        } else if (i == 3) {
                            mFourStageNameView.setText(stageArray[0]);
                            mFourStageContentView.setText(stageArray[1]);
                        }
                    }
                }
            }

            mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
            // The plan date stays hidden until setPlanTime accepts one.
            mPlanTimeView.setVisibility(View.GONE);

            if (mIsImmuned) {
                // Starts with no stage highlighted and mImmuneStage at 0, so the user must tap a
                // stage before submitting.
                setStageIcon(0);

                mOneStageStartView.setVisibility(View.GONE);
                mTimeLayout.setVisibility(View.VISIBLE);

                mTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_1359));
                mBrandNameView.setText(PetStringUtil.getString(R.string.pet_text_70));

                mStageNameView.setText(PetStringUtil.getString(R.string.pet_text_503));
            } else {
                // For a pet not yet immunized the plan date is computed at once from its birthday.
                setPlayTimeUnImmune();

                mOneStageStartView.setVisibility(View.VISIBLE);
                mTimeLayout.setVisibility(View.GONE);

                mBrandNameView.setText(PetStringUtil.getString(R.string.pet_text_303));

                mStageNameView.setText(PetStringUtil.getString(R.string.pet_text_804));
            }
        }
    }

    /**
     * Highlights only the given stage, greys all four when it is 0, and records the value as
     * mImmuneStage.
     */
    private void setStageIcon(int stage) {
        mImmuneStage = stage;

        mOneStageIconView.setBackgroundResource(mImmuneStage == 1 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mTwoStageIconView.setBackgroundResource(mImmuneStage == 2 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mThreeStageIconView.setBackgroundResource(mImmuneStage == 3 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
        mFourStageIconView.setBackgroundResource(mImmuneStage == 4 ? R.drawable.icon_check_favorite_light : R.drawable.icon_check_favorite_grey);
    }

    /**
     * Returns the gap in millis from the last vaccination to the next reminder: the per-race days
     * for the stage, minus mNoticeDay days. For example, race id 1, stage 2 and mNoticeDay 3 give
     * (21 - 3) * 86,400,000 = 1,555,200,000 ms, or 18 days. It returns 0 for stage 0 or for a race
     * id other than 1 or 2, and stores any nonzero stage in mImmuneStage.
     */
    private long getIntervalTime(int stage) {
        long time = 0;
        long day = 0;
        if (stage != 0) {
            mImmuneStage = stage;

            if (mPetBean.breed.raceId == 1) {
                if (stage == 1) {
                    day = 45;
                } else if (stage == 2) {
                    day = 21;
                } else if (stage == 3) {
                    day = 21;
                } else if (stage == 4) {
                    day = 365;
                }
            } else if (mPetBean.breed.raceId == 2) {
                if (stage == 1) {
                    day = 56;
                } else if (stage == 2) {
                    day = 21;
                } else if (stage == 3) {
                    day = 21;
                } else if (stage == 4) {
                    day = 365;
                }
            }

            long intervalTime = (day - mNoticeDay) * ONE_DAY_TIME;
            // Without this check an unknown race would give a negative gap of mNoticeDay days.
            if (day != 0) {
                time = intervalTime;
            }
        }
        return time;
    }

    /**
     * Plans the first vaccination for when the pet is 45 days old (race id 1) or 56 days old (race
     * id 2), or for tomorrow if the pet is already older. For example, race id 2 and a pet born 30
     * days ago give the birthday plus 56 days, which is 26 days from now.
     */
    private void setPlayTimeUnImmune() {
        long day = 0;
        if (mPetBean.breed.raceId == 1) {
            day = 45;
        } else if (mPetBean.breed.raceId == 2) {
            day = 56;
        }

        long time = System.currentTimeMillis();
        if (time - mPetBean.birthday < day * ONE_DAY_TIME) {// 宠物小于第一次免疫时期
            setPlanTime(mPetBean.birthday + day * ONE_DAY_TIME);
        } else {
            setPlanTime(TOMORROW);
        }
    }

    private void setPlanTime(long nextTime) {
        // For an immunized pet nothing happens until a last date has been chosen.
        if (!mIsImmuned || mLastTime != 0) {
            if (nextTime < TOMORROW) {
                nextTime = TOMORROW;
            }

            if (nextTime != 0) {
                // If the bath reminder falls between nextTime and seven days after it, the user is
                // offered the day after the bath instead. For example, nextTime on day D with the
                // bath on D + 3 leads to a proposal of D + 4. A bath before nextTime, or more than
                // seven days after it, leaves nextTime as it is.
                if (mBathNoticeBean != null && mBathNoticeBean.getNextTime() > 0
                        && (mBathNoticeBean.getNextTime() - nextTime >= 0 && mBathNoticeBean.getNextTime() - nextTime <= 7 * ONE_DAY_TIME)) {
                    showBathDialog(mBathNoticeBean.getNextTime() + ONE_DAY_TIME);
                } else {
                    mNextTime = nextTime;
                    String playTime = TimeUtils.timeFormat3(mNextTime);
                    mPlanTimeView.setText(playTime);
                    mPlanTimeView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the proposed date with a single button, and only that button's callback changes
     * mNextTime and the shown date, so until it is pressed the earlier plan stays in effect.
     */
    private void showBathDialog(final long nextTime) {
        final String playTime = TimeUtils.timeFormat3(nextTime);
        getDialogModule().showOneButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_1007), playTime),
                PetStringUtil.getString(R.string.pet_text_136),
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mNextTime = nextTime;
                        mPlanTimeView.setText(playTime);
                        mPlanTimeView.setVisibility(View.VISIBLE);
                    }
                }
        );
    }

    /**
     * Must run after setContentView and before initData and setListener, which dereference these
     * views.
     */
    private void initView() {
        mTimeLayout = findViewById(R.id.time_layout);
        mTimeNameView = (TextView) findViewById(R.id.time_name);
        mTimeView = (TextView) findViewById(R.id.time);
        mBrandLayout = findViewById(R.id.brand_layout);
        mBrandNameView = (TextView) findViewById(R.id.brand_name);
        mBrandView = (TextView) findViewById(R.id.brand);
        mStageNameView = (TextView) findViewById(R.id.stage_name);

        mOneStageLayout = findViewById(R.id.one_stage_layout);
        mOneStageNameView = (TextView) findViewById(R.id.one_stage_name);
        mOneStageContentView = (TextView) findViewById(R.id.one_stage_content);
        mOneStageStartView = (TextView) findViewById(R.id.one_stage_start);
        mOneStageIconView = (ImageView) findViewById(R.id.one_stage_icon);

        mTwoStageLayout = findViewById(R.id.two_stage_layout);
        mTwoStageNameView = (TextView) findViewById(R.id.two_stage_name);
        mTwoStageContentView = (TextView) findViewById(R.id.two_stage_content);
        mTwoStageIconView = (ImageView) findViewById(R.id.two_stage_icon);

        mThreeStageLayout = findViewById(R.id.three_stage_layout);
        mThreeStageNameView = (TextView) findViewById(R.id.three_stage_name);
        mThreeStageContentView = (TextView) findViewById(R.id.three_stage_content);
        mThreeStageIconView = (ImageView) findViewById(R.id.three_stage_icon);

        mFourStageLayout = findViewById(R.id.four_stage_layout);
        mFourStageNameView = (TextView) findViewById(R.id.four_stage_name);
        mFourStageContentView = (TextView) findViewById(R.id.four_stage_content);
        mFourStageIconView = (ImageView) findViewById(R.id.four_stage_icon);

        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
        mPlanTimeView = (TextView) findViewById(R.id.play_time);
    }

    /**
     * Reads mImmuneNoticeBean, so it has to run after the null check in onSafeCreate.
     */
    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(mImmuneNoticeBean.getName());
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                petNoticeOpen();

                // The statistics event is sent on every tap, whether or not petNoticeOpen passed
                // its checks, and noticeId is added only when initData found a NoticeBean.
                Map<String, Object> statisticsParamsMap = new HashMap<>();
                statisticsParamsMap.put("type", 1);
                if (mNoticeBean != null) {
                    statisticsParamsMap.put("noticeId", mNoticeBean.noticeType);
                }
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PET_NOTICE_TYPE, statisticsParamsMap));
            }
        });
    }
}
