/*
 * Lets the user set up a deworming reminder for one pet, reading the pet and reminder beans from
 * the launch intent and closing at once if either is absent. The last-dose picker, the next-date
 * picker and the interval list all write into shared fields (mLastTime, mNextTime, mNoticeDay).
 * Each new last-dose date recomputes a suggested next date from the pet's age and the reminder
 * type. The next-date picker may show a warning dialog but still keeps the chosen date. The title
 * bar's right button sends those three values through NoticeController and closes the screen on
 * success.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
 * 驱虫提醒
 */
public class NoticeWormsActivity extends PetstarActivity {
    /**
     * Reminder being edited; its type picks the internal or external deworming rules, and its next
     * time is updated after a successful save.
     */
    private PetNoticeBean mPetNoticeBean;

    private PetBean mPetBean;

    /**
     * Index chosen in the interval list, sent as-is to the server and used to preselect the list
     * when it reopens.
     */
    private int mNoticeDay;

    private String[] mNoticeDayArray;

    private TitleBar mTitleBar;

    /**
     * Controller of the pending save request, kept so it can be cancelled on a resubmit, on
     * dismissing the progress dialog or on release.
     */
    private Controller mLastController;

    private View mLastTimeLayout;

    private TextView mLastTimeView;

    private int mLastTimeYear;

    private int mLastTimeMonth;

    private int mLastTimeDay;

    /**
     * Last dose time in milliseconds; 0 means none chosen yet, which blocks saving in worm mode
     * and skips the interval warnings.
     */
    private long mLastTime;

    private View mNextTimeLayout;

    private TextView mNextTimeView;

    private int mNextTimeYear;

    private int mNextTimeMonth;

    private int mNextTimeDay;

    /**
     * Next reminder time in milliseconds, set either by the pickers or by setNextTime.
     */
    private long mNextTime;

    private TextView mSolutionView;

    private View mPlanTimeLayout;

    private TextView mPlanTimeNameView;

    private NoticeBean mNoticeBean;

    /**
     * 86,400,000 ms; it is a long, so products such as 180 * ONE_DAY_TIME are computed in long
     * arithmetic.
     */
    private long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

    /**
     * Fixed when the activity instance is created, not when it is read, so it stays at creation
     * time plus one day for the whole screen.
     */
    private long TOMORROW = System.currentTimeMillis() + ONE_DAY_TIME;

    /**
     * When true the last-dose row is shown and a last-dose date is required before saving.
     */
    private boolean mIsWorms;


    /**
     * Passes both beans as Serializable extras under the keys that onSafeCreate reads; a null
     * activity starts nothing.
     */
    public static void launch(Activity activity, PetBean petBean, PetNoticeBean petNotice, boolean isWorms) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NoticeWormsActivity.class).putExtra("PetBean",
                    petBean).putExtra("PetNoticeBean",
                    petNotice).putExtra("mIsWorms", isWorms));
        }
    }


    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_worms);
        Intent intent = getIntent();
        mIsWorms = intent.getBooleanExtra("mIsWorms", false);
        mPetNoticeBean = (PetNoticeBean) intent.getSerializableExtra("PetNoticeBean");
        mPetBean = (PetBean) intent.getSerializableExtra("PetBean");
        // Views must be bound before initData and setListener use them, and the day array must be
        // loaded before the interval list can open.
        if (mPetBean != null && mPetNoticeBean != null) {
            initTitleBar();
            initView();
            mNoticeDayArray = NoticeController.getInstance().getNoticeDayArray(3);
            initData();
            setListener();

        } else {
            finish();
        }
    }

    /**
     * Sets the initial picker positions (today for the last dose, tomorrow for the next date) and
     * attaches the three row click handlers.
     */
    private void setListener() {
        mLastTimeYear = TimeUtils.getYear(System.currentTimeMillis());
        mLastTimeMonth = TimeUtils.getMonth(System.currentTimeMillis());
        mLastTimeDay = TimeUtils.getDay(System.currentTimeMillis());
        mLastTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity(),
                        PetStringUtil.getString(R.string.pet_text_873));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        try {
                            // Builds a date string from the picked parts, e.g. 2024, 3, 5 gives
                            // "2024-3-5", which is shown as-is and parsed to local midnight of
                            // that day.
                            String timeStr = year + "-" + month + "-" + day;
                            long time = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(timeStr).getTime();
                            // A date before the birthday is rejected: only raceId 1 or 2 gets a
                            // toast, and any other race is rejected silently.
                            if (time < mPetBean.birthday) {
                                if (mPetBean.breed.raceId == 1) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_831));
                                } else if (mPetBean.breed.raceId == 2) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1208));
                                }
                            } else {
                                mLastTimeView.setText(timeStr);
                                mLastTime = time;
                                mLastTimeYear = year;
                                mLastTimeMonth = month;
                                mLastTimeDay = day;
                                // A valid last dose immediately replaces the suggested next date
                                // using the rules for this reminder type.
                                if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
                                    setNextTimeIsWorms(mLastTime);
                                } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
                                    setNextTimeIsWormsOutside(mLastTime);
                                }
                            }


                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar, mLastTimeYear, mLastTimeMonth, mLastTimeDay);
            }
        });
        mNextTimeYear = TimeUtils.getYear(TOMORROW);
        mNextTimeMonth = TimeUtils.getMonth(TOMORROW);
        mNextTimeDay = TimeUtils.getDay(TOMORROW);
        mNextTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceDayWindow choiceDayWindow = new ChoiceDayWindow(getActivity());
                // Dates before tomorrow cannot be picked; the minimum follows the last picked next
                // date, because these fields are updated below.
                choiceDayWindow.setMinDate(mNextTimeYear, mNextTimeMonth, mNextTimeDay,
                        PetStringUtil.getString(R.string.pet_text_334));
                choiceDayWindow.setOnChoiceDayListener(new ChoiceDayWindow.OnChoiceDayListener() {
                    @Override
                    public void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day) {
                        try {
                            String lastTimeStr = year + "-" + month + "-" + day;
                            long time = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(lastTimeStr).getTime();
                            // Any warning dialog only advises; the picked date is stored right
                            // after, whatever the dialog said.
                            if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
                                isShowDialogWorms(time);
                            } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
                                isShowDialogWormsOutside(time);
                            }

                            mNextTime = time;
                            mNextTimeYear = year;
                            mNextTimeMonth = month;
                            mNextTimeDay = day;
                            mNextTimeView.setText(lastTimeStr);
                            mNextTimeView.setVisibility(View.VISIBLE);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                choiceDayWindow.show(mTitleBar, mNextTimeYear, mNextTimeMonth, mNextTimeDay);
            }
        });

        mPlanTimeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mNoticeDayArray != null) {
                    ChoiceCommentStringWindow brandWindow = new ChoiceCommentStringWindow(getContext(), mNoticeDayArray);
                    brandWindow.setOnChoiceWeightListener(new ChoiceCommentStringWindow.OnChoiceWeightListener() {

                        @Override
                        public void onChoice(ChoiceCommentStringWindow choicePetWeightWindow, int position, String data) {
                            mNoticeDay = position;
                            mPlanTimeNameView.setText(data);
                        }
                    });
                    brandWindow.show(mTitleBar, mNoticeDay);
                }
            }
        });
    }

    /**
     * Warns about the next internal deworming date from the pet's age now, not at the picked date.
     * Under 30 days old it always warns. For 30 to 180 days it warns if the gap from the last dose
     * is under 30 days. From 180 days on it warns if the gap is under 90 days.
     */
    private void isShowDialogWorms(long time) {
        long currentTime = System.currentTimeMillis();
        long birthday = currentTime - mPetBean.birthday;
        if (birthday < 30 * ONE_DAY_TIME) {
            //30天内
            String title = "";
            if (mPetBean.breed.raceId == 1) {
                title = PetStringUtil.getString(R.string.pet_text_284);
            } else if (mPetBean.breed.raceId == 2) {
                title = PetStringUtil.getString(R.string.pet_text_947);
            }
            getDialogModule().showOneButtonDialog(title,
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (mLastTime != 0) {
            if (birthday >= 30 * ONE_DAY_TIME && birthday < (180 * ONE_DAY_TIME)) {
                //30-180天之间
                if (time - mLastTime < 30 * ONE_DAY_TIME) {
                    getDialogModule().showOneButtonDialog(
                            PetStringUtil.getString(R.string.pet_text_885),
                            PetStringUtil.getString(R.string.pet_text_508), null);
                }
            } else if (birthday >= (180 * ONE_DAY_TIME)) {
                //180天上
                if (time - mLastTime < 90 * ONE_DAY_TIME) {
                    getDialogModule().showOneButtonDialog(
                            PetStringUtil.getString(R.string.pet_text_1425),
                            PetStringUtil.getString(R.string.pet_text_508), null);
                }
            }
        }
    }

    /**
     * External variant: it always warns for pets under 42 days old, and for older pets it warns
     * when the next date is under 30 days after a chosen last dose.
     */
    private void isShowDialogWormsOutside(long time) {
        long currentTime = System.currentTimeMillis();
        long birthday = currentTime - mPetBean.birthday;
        if (birthday < 42 * ONE_DAY_TIME) {
            String title = "";
            if (mPetBean.breed.raceId == 1) {
                title = PetStringUtil.getString(R.string.pet_text_681);
            } else if (mPetBean.breed.raceId == 2) {
                title = PetStringUtil.getString(R.string.pet_text_786);
            }
            getDialogModule().showOneButtonDialog(title,
                    PetStringUtil.getString(R.string.pet_text_508), null);
        } else if (mLastTime != 0) {
            if (time - mLastTime < 30 * ONE_DAY_TIME) {
                getDialogModule().showOneButtonDialog(
                        PetStringUtil.getString(R.string.pet_text_885),
                        PetStringUtil.getString(R.string.pet_text_508), null);
            }
        }
    }


    /**
     * Suggests the next external deworming date from the last dose time. For pets under 42 days
     * old, a dose more than 30 days ago moves the date to the 42-day birthday mark. Older pets get
     * the last dose plus 30 days, or tomorrow if that dose is more than 30 days ago.
     */
    private void setNextTimeIsWormsOutside(long time) {
        long currentTime = System.currentTimeMillis();
        long dayTime = currentTime - mPetBean.birthday;
        if (dayTime < 42 * ONE_DAY_TIME) {
            if (currentTime - time > ONE_DAY_TIME * 30) {
                setNextTime(mPetBean.birthday + ONE_DAY_TIME * 42);
            } else {
                if ((time - 1702967296) < (mPetBean.birthday - 666167296)) {
                    setNextTime(mPetBean.birthday + ONE_DAY_TIME * 42);
                } else {
                    setNextTime(ONE_DAY_TIME * 30 + time);
                }
            }
        } else {
            if (currentTime - time > ONE_DAY_TIME * 30) {
                setNextTime(TOMORROW);
            } else {
                setNextTime(ONE_DAY_TIME * 30 + time);
            }
        }


    }

    /**
     * Suggests the next internal deworming date: the last dose plus 30 days for pets under 180
     * days old, plus 90 days otherwise. Tomorrow is used when the dose is older than that
     * interval. Example: a 200-day-old pet dosed 40 days ago gets dose + 90 days, 50 days from
     * now; dosed 100 days ago it gets tomorrow.
     */
    private void setNextTimeIsWorms(long time) {
        long currentTime = System.currentTimeMillis();
        long dayTime = currentTime - mPetBean.birthday;
        if (dayTime < 180 * ONE_DAY_TIME) {
            if (currentTime - time > ONE_DAY_TIME * 30) {
                setNextTime(TOMORROW);
            } else {
                setNextTime(ONE_DAY_TIME * 30 + time);
            }
        } else {
            if (currentTime - time > ONE_DAY_TIME * 90) {
                setNextTime(TOMORROW);
            } else {
                setNextTime(ONE_DAY_TIME * 90 + time);
            }
        }
    }

    /**
     * Zero is ignored and leaves the current next time alone; any earlier time is raised to
     * TOMORROW so the reminder is never set for today or the past.
     */
    private void setNextTime(long time) {
        if (time != 0) {
            if (time < TOMORROW) {
                time = TOMORROW;
            }
            mNextTime = time;
            String playTime = TimeUtils.timeFormat3(time);
            mNextTimeView.setText(playTime + PetStringUtil.getString(R.string.pet_text_1249));
            mNextTimeView.setVisibility(View.VISIBLE);
        }
    }


    private void petNoticeOpen() {
        // In worm mode a save needs a last dose; otherwise mLastTime goes out as 0.
        if (mIsWorms && mLastTime == 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_463));
        } else {
            // Cancels any earlier request still running so that only one save is ever pending.
            cancelController(mLastController);
            NoticeController.getInstance().petNoticeOpen(getLoginAccount(), mPetBean.id, mPetNoticeBean.type, 0, 0, mLastTime, mNextTime, mNoticeDay, new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // Dismissing the progress dialog cancels the request, so closing it aborts the
                    // save.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
                }

                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    getDialogModule().dismissDialog();
                    // Updates the local reminder bean, then closes the screen through
                    // runOnUiThread with a 200 ms argument.
                    mPetNoticeBean.setNextTime(mNextTime);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200L);

                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a pending save so its callbacks do not touch views after release.
        cancelController(mLastController);
    }

    /**
     * With no notice config for this race and type nothing is filled in, and mNoticeBean stays
     * null, which also skips the statistics event.
     */
    private void initData() {
        mNoticeBean = NoticeController.getInstance().getNoticeByBreedAndType(mPetBean.breed.raceId, mPetNoticeBean.type);
        if (mNoticeBean != null) {
            mSolutionView.setText(mNoticeBean.scheme);
            mPlanTimeNameView.setText(PetStringUtil.getString(R.string.pet_text_483));
            if (mIsWorms) {
                mNextTimeView.setVisibility(View.GONE);
                mLastTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mLastTimeLayout.setVisibility(View.GONE);
                long time = System.currentTimeMillis();
                long birthday = 0;
                if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS) {
                    birthday = 30 * ONE_DAY_TIME;
                } else if (mPetNoticeBean.type == PetNoticeBean.NOTICE_TYPE_ANTI_WORMS_OUTSIDE) {
                    birthday = 42 * ONE_DAY_TIME;
                }
                if (time - mPetBean.birthday >= birthday) {
                    setNextTime(TOMORROW);
                } else {
                    setNextTime(mPetBean.birthday + birthday);
                }
            }
        }
    }

    private void initView() {
        mLastTimeLayout = findViewById(R.id.time_layout);
        mLastTimeView = (TextView) findViewById(R.id.time);
        mNextTimeLayout = findViewById(R.id.next_time_layout);
        mNextTimeView = (TextView) findViewById(R.id.next_time);
        mSolutionView = (TextView) findViewById(R.id.solution);
        mPlanTimeLayout = findViewById(R.id.plan_time_layout);
        mPlanTimeNameView = (TextView) findViewById(R.id.play_time_name);
    }

    protected void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setTitleView(mPetNoticeBean.getName());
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
                // The statistics event is sent whenever mNoticeBean exists, even when
                // petNoticeOpen only showed a toast.
                petNoticeOpen();
                if (mNoticeBean != null) {
                    Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
                    statisticsParamsMap.put("type", 1);
                    statisticsParamsMap.put("noticeId", mNoticeBean.noticeType);
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(CommonStatistics.PET_NOTICE_TYPE, statisticsParamsMap));
                }

            }
        });
    }


}
