/*
 * Shows a full-screen popup with a three-column year/month/day picker and reports the confirmed
 * date to a listener. The constructor inflates the layout and wires the buttons. show() rebuilds
 * the shared item lists, opens the popup, and after a 100 ms delay dims the background and selects
 * the starting date. On confirm, the picked indexes become a date, which is checked against today
 * and against optional max/min dates. A failed check shows a toast and leaves the popup open; a
 * passing date is reported to the listener and the popup closes.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import yourpet.client.android.R;

public class ChoiceDayWindow {
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;
    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    private static final int MIN_DAY = 1;
    private static final int MAX_DAY = 31;
    /**
     * Upper limit for confirmed dates. It has no effect until setMaxDate stores a positive year,
     * month and day.
     */
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMaxDay = 0;
    /**
     * Lower limit, which likewise has no effect until all three parts are positive.
     */
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mMinDay = 0;
    /**
     * Starting selection used when show() gets an out-of-range date. Once a date has been accepted
     * it stays here for later shows.
     */
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private int mCurrentDay = 1;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private CharacterPickerView mCommonPicker;
    /**
     * These lists are static, so all instances share them, and show() clears and refills them on
     * every call. Day lists are indexed by year, then month.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    private static List<List<List<String>>> sDayItems = new ArrayList<>();
    private OnChoiceDayListener mOnChoiceDayListener;
    /**
     * Year index 0 in the picker is mMinScrollYear, so index plus this value gives the year.
     */
    private int mMinScrollYear;
    private int mMaxScrollYear;
    private String mChoiceMaxDateTipString;
    private String mChoiceMinDateTipString;
    private String mChoiceFutureTimeTipString;

    public ChoiceDayWindow(Context context) {
        this(context, null, MAX_YEAR, MIN_YEAR);
    }

    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR);
    }

    /**
     * The one-argument and two-argument constructors pass 2100 and 1900 as the scroll range. A
     * null tip turns off the future-date check.
     */
    public ChoiceDayWindow(Context context, String choiceFutureTimeTipString, int maxScrollYear, int minScrollYear) {
        final Context mContext = context;

        mMaxScrollYear = maxScrollYear;
        mMinScrollYear = minScrollYear;
        mChoiceFutureTimeTipString = choiceFutureTimeTipString;
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.choice_day_window, null);
        mPopupWindow = new PopupWindow(mContentView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);//必须设置PopupWindow才能响应back键
        // 设置可触摸
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mCommonPicker = (CharacterPickerView) mContentView.findViewById(R.id.picker);

        // Clears the dim overlay however the popup closes, including by the back key, which skips
        // dismiss().
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        //按钮
        mContentView.findViewById(R.id.pop_root_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        mContentView.findViewById(R.id.cancel).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });

        mContentView.findViewById(R.id.done).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Picker indexes start at zero. For example, indexes {5, 0, 9} with mMinScrollYear
                // 1900 give 1905-01-10.
                int[] optionsCurrentItems = mCommonPicker.getCurrentItems();
                int year = optionsCurrentItems[0] + mMinScrollYear;
                int month = optionsCurrentItems[1] + MIN_MONTH;
                int day = optionsCurrentItems[2] + MIN_DAY;

                long time = System.currentTimeMillis();
                int currentYear = TimeUtils.getYear(time);
                int currentMonth = TimeUtils.getMonth(time);
                int currentDay = TimeUtils.getDay(time);
                // The three checks run in order: future date, then max, then min. Each compares
                // year first, then month, then day, so it works like ordering yyyymmdd numbers. If
                // today is 2024-03-15, then 2024-03-16 is rejected while 2024-02-28 passes.
                if (mChoiceFutureTimeTipString != null &&
                        (year > currentYear
                                || year == currentYear && month > currentMonth
                                || (year == currentYear && currentMonth == month && day > currentDay))) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                } else if (mMaxYear > 0 && mMaxMonth > 0 && mMaxDay > 0
                        && (year > mMaxYear
                                || (year == mMaxYear && month > mMaxMonth)
                                || (year == mMaxYear && mMaxMonth == month && day > mMaxDay)) ) {
                    // A toast leaves the popup open so the user can pick again.
                    ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                } else if (mMinYear > 0 && mMinMonth > 0 && mMinDay > 0
                        && (year < mMinYear
                                || (year == mMinYear && month < mMinMonth)
                                || (year == mMinYear && mMinMonth == month && day < mMinDay)) ) {
                    ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                } else {
                    // This runs only after every active check passes. The listener is called
                    // before the popup closes.
                    if (mOnChoiceDayListener != null) {
                        mOnChoiceDayListener.onChoice(ChoiceDayWindow.this, year, month, day);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * Passing zero or a negative value for any part turns the max check off again. The tip is
     * shown only when this limit rejects a date.
     */
    public void setMaxDate(int year, int month, int day, String tip) {
        this.mMaxYear = year;
        this.mMaxMonth = month;
        this.mMaxDay = day;
        mChoiceMaxDateTipString = tip;
    }

    public void setMinDate(int year, int month, int day, String tip) {
        this.mMinYear = year;
        this.mMinMonth = month;
        this.mMinDay = day;
        mChoiceMinDateTipString = tip;
    }

    public void setOnChoiceDayListener(OnChoiceDayListener onChoiceBirthdayListener) {
        this.mOnChoiceDayListener = onChoiceBirthdayListener;
    }

    /**
     * The month and day arguments start at 1. An invalid date does not stop the popup from
     * showing; it only keeps the previous starting selection.
     */
    public void show(View parent, final int currentYear, final int currentMonth, final int currentDay) {
        sYearItems.clear();
        sMonthItems.clear();
        sDayItems.clear();
        // One entry per year in the scroll range. Each year gets 12 months, and each month lists
        // only its real days, so February 2024 has 29.
        for (int year = mMinScrollYear; year <= mMaxScrollYear; year++) {
            sYearItems.add(String.valueOf(year));
            List<String> monthItems = new ArrayList<>();
            List<List<String>> dayItems = new ArrayList<>();
            for (int month = MIN_MONTH; month <= MAX_MONTH; month++) {
                monthItems.add(String.valueOf(month));
                List<String> dayList = new ArrayList<>();
                Calendar cal = Calendar.getInstance();
                // Calendar months start at zero. Setting day 1 makes getActualMaximum return that
                // month's length.
                cal.set(year, month - 1, 1);
                int size = cal.getActualMaximum(Calendar.DATE);
                for (int day = MIN_DAY; day <= size; day++) {
                    dayList.add(String.valueOf(day));
                }
                dayItems.add(dayList);
            }
            sMonthItems.add(monthItems);
            sDayItems.add(dayItems);
        }
        mCommonPicker.setPicker(sYearItems, sMonthItems, sDayItems);
        // The range check allows up to 31 for any month. A day that is too long for its month is
        // handled when the selection is applied.
        if (currentYear >= mMinScrollYear && currentYear <= mMaxScrollYear && currentMonth >= MIN_MONTH && currentMonth <= MAX_MONTH &&
                currentDay >= MIN_DAY && currentDay <= MAX_DAY) {
            mCurrentYear = currentYear;
            mCurrentMonth = currentMonth;
            mCurrentDay = currentDay;
        }

        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // If showAtLocation throws, for example when the parent view is not attached, the
            // exception is swallowed and the popup stays hidden.
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // The 100 ms delay lets the popup appear before the background is dimmed and the
            // stored date is selected.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, currentMonth - 1, 1);
                    int size = cal.getActualMaximum(Calendar.DATE);
                    // The month length comes from the show() arguments. If the stored day is
                    // longer than that month, day index 0 is selected instead: 31 with April gives
                    // day 1.
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - 1,
                            mCurrentDay > size ? 0 : mCurrentDay - 1);
                }
            }, 100);
        } catch(Exception e) {
        }
    }

    /**
     * Clears the dim before dismissing; calling it when the popup is not showing does nothing.
     */
    public void dismiss() {
        try {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mContentView.setBackgroundColor(Color.TRANSPARENT);
                mPopupWindow.dismiss();
            }
        } catch(Exception e) {
        }
    }

    /**
     * Receives a year, a month from 1 to 12 and a day from 1, together with the window that sent
     * them.
     */
    public interface OnChoiceDayListener {
        void onChoice(ChoiceDayWindow choiceDayWindow, int year, int month, int day);
    }
}
