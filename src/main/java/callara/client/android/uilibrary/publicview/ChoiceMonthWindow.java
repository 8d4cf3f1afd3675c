/*
 * Shows a full-screen popup with a two-column year/month picker and reports the confirmed year and
 * month to a listener. The month column can start with an extra "whole year" entry, which is
 * reported as month 0. show() fills the shared lists when they are empty, opens the popup, and
 * after 100 ms dims the background and selects the starting month. On confirm, the pick is checked
 * against the current month and against optional max/min limits; a failed check shows a toast,
 * otherwise the listener is called and the popup closes.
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

public class ChoiceMonthWindow {
    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;
    private static final int MIN_MONTH = 1;
    private static final int MAX_MONTH = 12;
    private int mMaxYear = 0;
    private int mMaxMonth = 0;
    private int mMinYear = 0;
    private int mMinMonth = 0;
    private int mCurrentYear = 1990;
    private int mCurrentMonth = 1;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private CharacterPickerView mCommonPicker;
    /**
     * The lists are static and filled only while empty. Instances created later reuse the years
     * and the whole-year entry from the first build.
     */
    private static List<String> sYearItems = new ArrayList<>();
    private static List<List<String>> sMonthItems = new ArrayList<>();
    private OnChoiceMonthListener mOnChoiceMonthListener;
    private int mMinScrollYear;
    private int mMaxScrollYear;
    /**
     * When true, month index 0 is the whole-year entry, so the reported month matches the index (0
     * to 12). When false, the reported month is index + 1.
     */
    private boolean mIsNeedYearTotal = false;
    private Context mContext;
    private String mChoiceMaxDateTipString;
    private String mChoiceMinDateTipString;
    private String mChoiceFutureTimeTipString;

    public ChoiceMonthWindow(Context context) {
        this(context, null, MAX_YEAR, MIN_YEAR, false);
    }

    public ChoiceMonthWindow(Context context, String choiceFutureTimeTipString) {
        this(context, choiceFutureTimeTipString, MAX_YEAR, MIN_YEAR, false);
    }

    /**
     * A null future tip turns off the check against the current month.
     */
    public ChoiceMonthWindow(Context context, String choiceFutureTimeTipString, int maxScrollYear, int minScrollYear, boolean isNeedYearTotal) {
        mContext = context;
        mIsNeedYearTotal = isNeedYearTotal;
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
                int[] optionsCurrentItems = mCommonPicker.getCurrentItems();
                int year = optionsCurrentItems[0] + mMinScrollYear;
                // With the whole-year entry enabled, picking it in the current year gives month 0,
                // so it never counts as a future month.
                int month = optionsCurrentItems[1] + (mIsNeedYearTotal ? 0 : MIN_MONTH);
                long time = System.currentTimeMillis();
                int currentYear = TimeUtils.getYear(time);
                int currentMonth = TimeUtils.getMonth(time);
                // Year is compared first, then month. With today in 2024-05, picking 2024-06 shows
                // the future tip and keeps the popup open.
                if (mChoiceFutureTimeTipString != null &&
                        (year > currentYear ||
                        year == currentYear && month > currentMonth)) {
                    ToastUtils.show(BaseApplication.app, mChoiceFutureTimeTipString);
                } else if (mMaxYear > 0 && mMaxMonth > 0
                        && (year > mMaxYear
                        || (year == mMaxYear && month > mMaxMonth)
                        || (year == mMaxYear && mMaxMonth == month)) ) {
                    // The max limit applies only when both its year and month are positive.
                    ToastUtils.show(BaseApplication.app, mChoiceMaxDateTipString);
                } else if (mMinYear > 0 && mMinMonth > 0
                        && (year < mMinYear
                        || (year == mMinYear && month < mMinMonth)
                        || (year == mMinYear && mMinMonth == month)) ) {
                    // The min limit applies only when both its year and month are positive.
                    ToastUtils.show(BaseApplication.app, mChoiceMinDateTipString);
                } else {
                    if (mOnChoiceMonthListener != null) {
                        mOnChoiceMonthListener.onChoice(ChoiceMonthWindow.this, year, month);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * A zero or negative year or month turns this limit off.
     */
    public void setMaxDate(int year, int month, String tip) {
        this.mMaxYear = year;
        this.mMaxMonth = month;
        mChoiceMaxDateTipString = tip;
    }

    public void setMinDate(int year, int month, String tip) {
        this.mMinYear = year;
        this.mMinMonth = month;
        mChoiceMinDateTipString = tip;
    }

    public void setOnChoiceMonthListener(OnChoiceMonthListener onChoiceBirthdayListener) {
        this.mOnChoiceMonthListener = onChoiceBirthdayListener;
    }

    /**
     * The month argument is 1-based, or 0 for the whole-year entry when that option is enabled.
     */
    public void show(View parent, final int currentYear, final int currentMonth) {
        if (sYearItems.isEmpty() || sMonthItems.isEmpty()) {
            sYearItems.clear();
            sMonthItems.clear();
            for (int year = mMinScrollYear; year <= mMaxScrollYear; year++) {
                sYearItems.add(String.valueOf(year));
                List<String> monthItems = new ArrayList<>();

                // The whole-year label goes first, which shifts every month one index up.
                if (mIsNeedYearTotal) {
                    monthItems.add(mContext.getString(R.string.pet_text_2028));
                }
                for (int month = MIN_MONTH; month <= MAX_MONTH; month++) {
                    monthItems.add(String.valueOf(month));
                }
                sMonthItems.add(monthItems);
            }
        }

        mCommonPicker.setPicker(sYearItems, sMonthItems);
        // The lowest month allowed drops to 0 when the whole-year entry is enabled. Values outside
        // the range keep the previous starting selection, which is 1990-01 at first.
        if (currentYear >= mMinScrollYear && currentYear <= mMaxScrollYear && currentMonth >= MIN_MONTH - (mIsNeedYearTotal ? 1 : 0) && currentMonth <= MAX_MONTH) {
            mCurrentYear = currentYear;
            mCurrentMonth = currentMonth;
        }

        mContentView.setBackgroundColor(Color.TRANSPARENT);
        try {
            mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.setBackgroundColor(0x33000000);
                    Calendar cal = Calendar.getInstance();
                    cal.set(currentYear, currentMonth - 1, 1);
                    // Turns the stored month into an index: month 5 becomes index 4 without the
                    // whole-year entry and index 5 with it.
                    mCommonPicker.setSelectOptions(mCurrentYear - mMinScrollYear, mCurrentMonth - (mIsNeedYearTotal ? 0 : 1));
                }
            }, 100);
        } catch(Exception e) {
        }
    }

    /**
     * Closes at once after clearing the dim; any exception is swallowed.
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
     * The month is 1 to 12, or 0 for the whole-year entry.
     */
    public interface OnChoiceMonthListener {
        void onChoice(ChoiceMonthWindow choiceMonthWindow, int year, int month);
    }
}
