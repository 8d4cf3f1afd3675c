/*
 * Vertical RecyclerView of months whose items come from a SimpleMonthAdapter created in
 * setController. Every scroll runs notifyYear, which maps the first visible position to a year.
 * setController must come first, because setSelectDay and setDateListener do nothing while the
 * adapter is null.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * Vertical list of months from the controller's first to last year. It opens at the selected day's
 * month and tells the controller when the year at the top changes.
 */
public class DayPickerView extends RecyclerView {

    private SimpleMonthAdapter mAdapter;
    private DatePickerController mController;
    /**
     * Stays -1 until the first report, so the first scroll always calls onYearChanged with oldYear
     * -1.
     */
    private int mCurrentYear = -1;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                notifyYear();
            }
        });
    }

    public void setController(DatePickerController controller) {
        mController = controller;
        mAdapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(mAdapter);
        Calendar today = Calendar.getInstance();
        // Opens at today's month, which getPosition clamps into range if today lies outside the
        // controller's years.
        scrollToPosition(mAdapter.getPosition(today.get(Calendar.YEAR), today.get(Calendar.MONTH)));
    }

    /**
     * Selects the day of a time in milliseconds and shows its month; 0 selects nothing.
     */
    public void setSelectDay(long timeMillis) {
        // Before setController, or for a time of 0 or less, nothing happens.
        if (mAdapter == null || timeMillis <= 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        mAdapter.setSelectedDay(calendar);
        scrollToPosition(mAdapter.getPosition(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)));
    }

    public void setDateListener(SimpleMonthAdapter.DateListener dateListener) {
        if (mAdapter != null) {
            mAdapter.setDateListener(dateListener);
        }
    }

    private void notifyYear() {
        LayoutManager layoutManager = getLayoutManager();
        if (mController == null || mAdapter == null || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        // NO_POSITION comes back while nothing is laid out, for example when the list is empty.
        if (first == NO_POSITION) {
            return;
        }
        int year = mAdapter.getYear(first);
        // Only a change of year is reported, not every scroll step.
        if (year != mCurrentYear) {
            int oldYear = mCurrentYear;
            mCurrentYear = year;
            mController.onYearChanged(year, oldYear);
        }
    }
}
