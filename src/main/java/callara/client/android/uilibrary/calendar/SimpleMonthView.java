/*
 * Lays out a month from setMonthParams, which works out the weekday offset of day 1, the day count
 * and the row count. onMeasure, onDraw and getDayFromLocation all share these values. The height
 * is fixed by the row count and the width is taken from the parent. Each day's cell is offset +
 * day - 1, read row by row over seven columns. Touches are mapped back through the same grid, so
 * drawing and hit testing must change together.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One month of a calendar: its title (year-month), the weekday names and the days in a grid of
 * weeks starting on Sunday. Today is coloured, the selected day circled, and days that have data
 * get a dot. A tap on a day is reported to the OnDayClickListener. month is zero-based.
 */
public class SimpleMonthView extends View {

    public interface OnDayClickListener {
        void onDayClick(SimpleMonthView view, int year, int month, int day);
    }

    private static final int DAYS_IN_WEEK = 7;

    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Short weekday names in Sunday-first order, matching the columns of the grid.
     */
    private final String[] mWeekdays;
    private final int mTitleHeight;
    private final int mWeekHeight;
    private final int mRowHeight;

    private int mYear;
    private int mMonth;
    /**
     * -1 means this month has no selected day or no today; days start at 1, so -1 never matches a
     * day.
     */
    private int mSelectedDay = -1;
    private int mToday = -1;
    /**
     * Blank cells before day 1: 0 when the month starts on Sunday, up to 6 when it starts on
     * Saturday.
     */
    private int mDayOfWeekStart;
    private int mNumDays;
    private int mNumRows;
    private List<Integer> mHasDataDays = new ArrayList<>();
    private OnDayClickListener mOnDayClickListener;

    public SimpleMonthView(Context context) {
        this(context, null);
    }

    public SimpleMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleHeight = dp(44);
        mWeekHeight = dp(28);
        mRowHeight = dp(44);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mTitlePaint.setFakeBoldText(true);
        mTitlePaint.setTextSize(sp(16));
        mTitlePaint.setColor(0xFF333333);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setTextSize(sp(12));
        mWeekPaint.setColor(0xFF999999);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setTextSize(sp(15));
        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        mWeekdays = new String[DAYS_IN_WEEK];
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // getShortWeekdays is indexed by the Calendar constants, with SUNDAY being 1, so index
            // 0 is skipped.
            mWeekdays[i] = shortWeekdays[Calendar.SUNDAY + i];
        }
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        mOnDayClickListener = listener;
    }

    /**
     * Shows a month; selectedDay is its selected day of month, or -1.
     */
    public void setMonthParams(int year, int month, int selectedDay) {
        mYear = year;
        mMonth = month;
        mSelectedDay = selectedDay;
        // Data days belong to one month, so binding a new month drops them until setHasDataDays
        // runs again.
        mHasDataDays = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Clearing first keeps the time of day and other leftover fields out of the weekday and
        // length computation.
        calendar.clear();
        calendar.set(year, month, 1);
        mDayOfWeekStart = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        mNumDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Ceiling of cells over seven: a 31-day month with offset 6 needs (6 + 31 + 6) / 7 = 6
        // rows, and one with offset 3 needs 40 / 7 = 5.
        mNumRows = (mDayOfWeekStart + mNumDays + DAYS_IN_WEEK - 1) / DAYS_IN_WEEK;
        Calendar today = Calendar.getInstance();
        // Today is looked up on each bind and marked only when it falls in this month.
        mToday = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month ? today.get(Calendar.DAY_OF_MONTH) : -1;
        requestLayout();
        invalidate();
    }

    /**
     * Days of this month that have data, each marked with a dot.
     */
    public void setHasDataDays(List<Integer> hasDataDays) {
        mHasDataDays = hasDataDays == null ? new ArrayList<Integer>() : hasDataDays;
        invalidate();
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Before the first setMonthParams, mNumRows is 0, and the max still leaves room for one
        // row.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mTitleHeight + mWeekHeight + mRowHeight * Math.max(mNumRows, 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) DAYS_IN_WEEK;
        // Subtracting half of ascent plus descent centres the text vertically on the given y; the
        // weekday and day labels are placed the same way.
        canvas.drawText(String.format(Locale.getDefault(), "%d-%02d", mYear, mMonth + 1), getWidth() / 2f,
                mTitleHeight / 2f - (mTitlePaint.ascent() + mTitlePaint.descent()) / 2f, mTitlePaint);
        float weekY = mTitleHeight + mWeekHeight / 2f - (mWeekPaint.ascent() + mWeekPaint.descent()) / 2f;
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            canvas.drawText(mWeekdays[i], cellWidth * i + cellWidth / 2f, weekY, mWeekPaint);
        }
        // The radius is 40% of the smaller cell side, so the circle fits both wide and tall cells.
        float radius = Math.min(cellWidth, mRowHeight) * 0.4f;
        for (int day = 1; day <= mNumDays; day++) {
            // Day 10 in a month with offset 3 is cell 12, which is column 5 of row 1.
            int cell = mDayOfWeekStart + day - 1;
            float cx = cellWidth * (cell % DAYS_IN_WEEK) + cellWidth / 2f;
            float cy = mTitleHeight + mWeekHeight + mRowHeight * (cell / DAYS_IN_WEEK) + mRowHeight / 2f;
            // The selected day gets the filled circle and a contrasting text colour; otherwise
            // today gets its own colour.
            if (day == mSelectedDay) {
                mCirclePaint.setColor(0xFF64A9F5);
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
                mDayPaint.setColor(0xFFFFFFFF);
            } else {
                mDayPaint.setColor(day == mToday ? 0xFFFF6666 : 0xFF333333);
            }
            canvas.drawText(String.valueOf(day), cx, cy - (mDayPaint.ascent() + mDayPaint.descent()) / 2f, mDayPaint);
            // contains boxes the int and compares by value, so the list must hold day numbers of
            // this month.
            if (mHasDataDays.contains(day)) {
                // The dot sits below the number; inside the selected circle it takes the same
                // colour as the selected text.
                mCirclePaint.setColor(day == mSelectedDay ? 0xFFFFFFFF : 0xFF64A9F5);
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, mCirclePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the gesture here so that ACTION_UP arrives; any up
        // inside a day cell counts as a tap, even after a move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = getDayFromLocation(event.getX(), event.getY());
            if (day > 0 && mOnDayClickListener != null) {
                mOnDayClickListener.onDayClick(this, mYear, mMonth, day);
            }
        }
        return true;
    }

    private int getDayFromLocation(float x, float y) {
        float top = mTitleHeight + mWeekHeight;
        if (y < top || x < 0 || x > getWidth()) {
            return -1;
        }
        // Columns are equal sevenths: with width 700 and x 350 the column is 3, and with offset 3
        // that cell in row 0 is day 1.
        int column = (int) (x * DAYS_IN_WEEK / getWidth());
        int row = (int) ((y - top) / mRowHeight);
        int day = row * DAYS_IN_WEEK + column - mDayOfWeekStart + 1;
        // Blank cells before day 1 or after the last day give -1, which onTouchEvent ignores.
        return day >= 1 && day <= mNumDays ? day : -1;
    }

    private int dp(int value) {
        // Truncated to whole pixels, because these heights feed integer layout sizes.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
