/*
 * Pages through weeks: initView takes the week holding January 1 of START_YEAR as page 0 and
 * counts pages up to the week holding now, and WeekAdapter builds one SimpleCalendarPageHolder per
 * page the pager creates. Every holder compares its seven day times with the shared mSelectDay, so
 * refreshSelect changes that field and then repaints every live holder in mHolders. A day tap runs
 * from the cell to refreshSelect and then to DateListener.onDateSelect. Each new page calls
 * onViewInstantiate so the listener can answer through bindData. Pages built while no listener is
 * set never ask for data, and reInit builds them again.
 */
package callara.client.android.petstar.ui.hardware.beibei.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A week strip paged by week, from the first week of START_YEAR to the current week: a tap on a
 * past day selects it, and each page asks the listener for the days of its week that have data.
 */
public class DateSwitchViewPager extends ViewPager {

    public static final int START_YEAR = 2016;

    /**
     * A fixed 86,400,000 ms, used only for division and slack in getWeekIndex; day stepping goes
     * through Calendar, so days of 23 or 25 hours still land on the next day.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;
    private static final int COLOR_TEXT = 0xff464646;
    private static final int COLOR_DISABLED = 0xffcccccc;
    private static final int COLOR_SELECTED = 0xff507daf;
    private static final int COLOR_DATA = 0xffffa632;

    public interface DateListener {
        void onDateSelect(long date);

        void onViewInstantiate(SimpleCalendarPageHolder holder, long startTime, long endTime);
    }

    private DateListener mDateListener;
    /**
     * The selected day, kept in the form TimeUtils.getDayMills gives; the day times it is compared
     * with are derived through the same call, so a plain == finds a match.
     */
    private long mSelectDay = TimeUtils.getDayMills(System.currentTimeMillis());
    /**
     * Start of the week that holds January 1 of START_YEAR, which can fall in the previous
     * December; it is page 0.
     */
    private long mFirstWeekStart;
    /**
     * Page count, the week index of now plus one; it changes only in initView and reInit, so a
     * strip left open past the end of a week shows no page for the new week until reInit.
     */
    private int mWeekCount;
    /**
     * Holders the adapter has created and not destroyed; refreshSelect repaints only these.
     */
    private final List<SimpleCalendarPageHolder> mHolders = new ArrayList<>();

    public DateSwitchViewPager(Context context) {
        super(context);
        initView();
    }

    public DateSwitchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // clear() before set drops the current time of day, so the value is midnight on January 1
        // in the default time zone.
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(START_YEAR, Calendar.JANUARY, 1);
        mFirstWeekStart = getWeekStart(first.getTimeInMillis());
        // For example, if now lies 10 weeks after mFirstWeekStart, the index is 10 and there are
        // 11 pages.
        mWeekCount = getWeekIndex(System.currentTimeMillis()) + 1;
        setAdapter(new WeekAdapter());
        // This runs after setAdapter so the page exists, and it opens on the week of today, which
        // is the last page.
        setCurrentItem(getWeekIndex(mSelectDay), false);
    }

    public void setOnDateSelectListener(DateListener listener) {
        mDateListener = listener;
    }

    /**
     * Selects the given day and turns to its week, without telling the listener.
     */
    public void refreshSelect(long time) {
        mSelectDay = TimeUtils.getDayMills(time);
        int index = getWeekIndex(mSelectDay);
        // A day outside the pages still becomes mSelectDay, but the pager stays where it is.
        if (index >= 0 && index < mWeekCount) {
            setCurrentItem(index, false);
        }
        // Every live holder is repainted because the old selection may sit on a neighbouring page
        // that the pager keeps alive.
        for (SimpleCalendarPageHolder holder : mHolders) {
            holder.refreshDays();
        }
    }

    /**
     * Builds the pages again, so each shown week asks the listener for its data once more.
     */
    public void reInit() {
        // Cleared first so that holders from the old adapter are no longer repainted by
        // refreshSelect.
        mHolders.clear();
        mWeekCount = getWeekIndex(System.currentTimeMillis()) + 1;
        setAdapter(new WeekAdapter());
        // Clamped into the page range; for example, an index of -3 opens page 0 and an index of
        // mWeekCount + 2 opens the last page.
        setCurrentItem(Math.max(0, Math.min(mWeekCount - 1, getWeekIndex(mSelectDay))), false);
    }

    /**
     * Steps back one calendar day at a time, at most six steps, until the day of week equals the
     * locale's first day of the week.
     */
    private long getWeekStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.getDayMills(time));
        while (calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Counts whole weeks between mFirstWeekStart and the week of time; for example, a week start
     * 14 days later but an hour short gives (14 d − 1 h + 12 h) / 7 d = 2.
     */
    private int getWeekIndex(long time) {
        // Half a day of slack absorbs the hour a daylight saving change adds or takes away.
        return (int) ((getWeekStart(time) - mFirstWeekStart + ONE_DAY / 2) / (7 * ONE_DAY));
    }

    /**
     * Adds whole calendar days, so getDay(weekStart, 7) is the start of the next week even across
     * a daylight saving change.
     */
    private long getDay(long weekStart, int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart);
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTimeInMillis();
    }

    /**
     * One page: seven cells, each a weekday label above a day number, with mDays holding the day
     * times at the same indices as mDayViews, and mDataDays holding the days marked by bindData.
     */
    public class SimpleCalendarPageHolder {
        private final LinearLayout mRoot;
        private final long mWeekStart;
        private final long[] mDays = new long[7];
        private final TextView[] mDayViews = new TextView[7];
        private final List<Long> mDataDays = new ArrayList<>();

        SimpleCalendarPageHolder(Context context, long weekStart) {
            mWeekStart = weekStart;
            mRoot = new LinearLayout(context);
            mRoot.setOrientation(LinearLayout.HORIZONTAL);
            // getShortWeekdays is indexed by Calendar.DAY_OF_WEEK values (1 to 7), so a
            // DAY_OF_WEEK value can index it directly.
            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            int size = ScreenUtils.dp2px(context, 32);
            for (int i = 0; i < 7; i++) {
                final long day = getDay(weekStart, i);
                mDays[i] = day;
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(day);

                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                TextView weekView = new TextView(context);
                weekView.setGravity(Gravity.CENTER);
                weekView.setTextColor(COLOR_DISABLED);
                weekView.setText(weekdays[calendar.get(Calendar.DAY_OF_WEEK)]);
                cell.addView(weekView);
                TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                cell.addView(dayView, new LinearLayout.LayoutParams(size, size));
                mDayViews[i] = dayView;
                cell.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        // Future days and the already selected day do nothing; otherwise all
                        // holders are repainted before the listener hears of the day.
                        if (day <= System.currentTimeMillis() && day != mSelectDay) {
                            refreshSelect(day);
                            if (mDateListener != null) {
                                mDateListener.onDateSelect(day);
                            }
                        }
                    }
                });
                // Width 0 with weight 1 makes the seven cells share the row width equally.
                mRoot.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // Painted once at build, so the selected day and the future days show correctly before
            // any data arrives.
            refreshDays();
        }

        /**
         * Marks the days of this week found in the given times, each the start of a day.
         */
        public void bindData(List<Long> dataTimes) {
            // Replaces the earlier marks instead of merging with them; a null list clears every
            // mark.
            mDataDays.clear();
            if (dataTimes != null) {
                for (Long time : dataTimes) {
                    if (time != null) {
                        // Normalised with getDayMills, the call that also produced the week start
                        // from which the mDays are built, so contains can match them.
                        mDataDays.add(TimeUtils.getDayMills(time));
                    }
                }
            }
            refreshDays();
        }

        /**
         * The selected day wins over data: it gets a filled circle with white text. Other data
         * days get a ring. Plain days are grey when in the future.
         */
        void refreshDays() {
            long now = System.currentTimeMillis();
            for (int i = 0; i < 7; i++) {
                TextView dayView = mDayViews[i];
                // Both sides were derived through getDayMills, so equal days compare equal; the
                // contains below boxes the long and uses Long.equals.
                if (mDays[i] == mSelectDay) {
                    GradientDrawable circle = new GradientDrawable();
                    circle.setShape(GradientDrawable.OVAL);
                    circle.setColor(COLOR_SELECTED);
                    dayView.setBackgroundDrawable(circle);
                    dayView.setTextColor(Color.WHITE);
                } else if (mDataDays.contains(mDays[i])) {
                    GradientDrawable ring = new GradientDrawable();
                    ring.setShape(GradientDrawable.OVAL);
                    ring.setStroke(ScreenUtils.dp2px(dayView.getContext(), 1), COLOR_DATA);
                    dayView.setBackgroundDrawable(ring);
                    dayView.setTextColor(COLOR_TEXT);
                } else {
                    dayView.setBackgroundDrawable(null);
                    dayView.setTextColor(mDays[i] > now ? COLOR_DISABLED : COLOR_TEXT);
                }
            }
        }
    }

    /**
     * One page per week; the holder is the page key, and its mRoot is the page view.
     */
    private class WeekAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mWeekCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a view to its holder by identity of the holder's root layout.
            return object instanceof SimpleCalendarPageHolder && ((SimpleCalendarPageHolder) object).mRoot == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page n starts n × 7 calendar days after mFirstWeekStart.
            long weekStart = getDay(mFirstWeekStart, position * 7);
            SimpleCalendarPageHolder holder = new SimpleCalendarPageHolder(container.getContext(), weekStart);
            container.addView(holder.mRoot);
            mHolders.add(holder);
            if (mDateListener != null) {
                // The end is the start of the next week, so the listener gets the range from
                // weekStart up to, but not including, weekStart plus seven days.
                mDateListener.onViewInstantiate(holder, weekStart, getDay(weekStart, 7));
            }
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SimpleCalendarPageHolder holder = (SimpleCalendarPageHolder) object;
            container.removeView(holder.mRoot);
            // Dropped from mHolders so refreshSelect no longer touches a detached page.
            mHolders.remove(holder);
        }
    }
}
