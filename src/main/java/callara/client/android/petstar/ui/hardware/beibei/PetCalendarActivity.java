/*
 * Shows a pet's calendar for choosing a day and marks the days that have health or track records.
 * The static launchers put the time, petId and action into the Intent. onSafeCreate reads them,
 * preselects the day, and registers a listener: each bound month view asks HardwareController for
 * that month's timestamps and marks the matching days. Picking a day, or tapping the right title
 * button for today, returns the chosen time with result code 1 and finishes.
 */
package callara.client.android.petstar.ui.hardware.beibei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import callara.client.android.library.controller.HardwareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.calendar.DatePickerController;
import callara.client.android.uilibrary.calendar.DayPickerView;
import callara.client.android.uilibrary.calendar.SimpleMonthAdapter;
import callara.client.android.uilibrary.calendar.SimpleMonthView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PetCalendarActivity extends PetstarActivity implements DatePickerController {

    /**
     * These bounds reach DayPickerView through getMinYear and getMaxYear, and MIN_YEAR also seeds
     * the title.
     */
    private static final int MIN_YEAR = 2016;
    private static final int MAX_YEAR = 2020;
    private TitleBar mTitleBar;
    private String mAction;
    private long mPetId;

    /**
     * The "health" action makes each month view query pet health status; the caller receives extra
     * "time" with result code 1.
     */
    public static void launchForHealth(Activity activity, long petId, long selectTimes, int requestId) {
        Intent intent = new Intent(new Intent(activity, PetCalendarActivity.class));
        intent.putExtra("time", selectTimes);
        intent.setAction("health");
        intent.putExtra("petId", petId);
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * Same as launchForHealth, but the "track" action queries sports history instead.
     */
    public static void launchForTrack(Activity activity, long petId, long selectTimes, int requestId) {
        Intent intent = new Intent(new Intent(activity, PetCalendarActivity.class));
        intent.putExtra("time", selectTimes);
        intent.setAction("track");
        intent.putExtra("petId", petId);
        activity.startActivityForResult(intent, requestId);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_calendar);

        // Any action other than "health" or "track" issues no query, so no days get marked.
        mAction = getIntent().getAction();

        DayPickerView dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
        dayPickerView.setController(this);

        // Missing extras default to 0.
        long mSelectTime = getIntent().getLongExtra("time", 0l);
        mPetId = getIntent().getLongExtra("petId", 0l);
        dayPickerView.setSelectDay(mSelectTime);
        initTitleBar();

        SimpleMonthAdapter.DateListener mDateListener = new SimpleMonthAdapter.DateListener() {

            @Override
            public void onDateViewBind(final SimpleMonthView view, final int year, final int month) {
                // Cached and fresh results both redraw the view, filtered to the year and month
                // this view was bound with.
                Listener<List<Long>> listener = new Listener<List<Long>>() {
                    @Override
                    public void onCacheComplete(Controller controller, List<Long> result) {
                        super.onCacheComplete(controller, result);
                        view.setHasDataDays(getDays(result, month, year));
                        view.invalidate();
                    }

                    @Override
                    public void onNext(Controller controller, List<Long> result) {
                        super.onNext(controller, result);
                        view.setHasDataDays(getDays(result, month, year));
                        view.invalidate();
                    }
                };

                // Here month is zero-based, hence the +1; getDays likewise subtracts 1 from
                // TimeUtils.getMonth.
                long start = TimeUtils.getMillsFromDate(year, month + 1, 1);
                // The end is always start plus 31 days (2,678,400,000 ms), so shorter months spill
                // into the next one; getDays drops those days. The range is sent as "start,end".
                long end = start + 1000L * 60L * 60L * 24L * 31L;
                // Months that begin after the current time are never queried.
                if(start < System.currentTimeMillis()){
                    if ("health".equals(mAction)) {
                        HardwareController.getInstance().getPetHealthStatus(getLoginAccount(), mPetId, start + "," + end, listener);
                    } else if ("track".equals(mAction)) {
                        HardwareController.getInstance().getSportsHistory(getLoginAccount(), mPetId, start + "," + end, listener);
                    }
                }

            }
        };

        dayPickerView.setDateListener(mDateListener);

    }

    /**
     * Keeps the day of each timestamp whose TimeUtils year matches and whose getMonth minus one
     * equals month. For example, getMonth 3 and year 2017 match month 2, year 2017 and add getDay.
     * A null result yields an empty list, and duplicates are kept.
     */
    private List<Integer> getDays(List<Long> result, int month, int year) {
        List<Integer> list = new ArrayList<>();
        if (null != result) {
            for (long dateTime : result) {
                int result_year = TimeUtils.getYear(dateTime);
                int result_month = TimeUtils.getMonth(dateTime) - 1;
                int result_day = TimeUtils.getDay(dateTime);
                if (month == result_month && result_year == year) {
                    list.add(result_day);
                }
            }
        }
        return list;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(String.format(PetStringUtil.getString(R.string.pet_text_1189), MIN_YEAR));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_624));

        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // TimeUtils months are converted to zero-based, as onDayOfMonthSelected expects.
                long todayTime = System.currentTimeMillis();
                onDayOfMonthSelected(TimeUtils.getYear(todayTime), TimeUtils.getMonth(todayTime) - 1, TimeUtils.getDay(todayTime));
            }
        });

    }

    @Override
    public int getMinYear() {
        return MIN_YEAR;
    }

    @Override
    public int getMaxYear() {
        return MAX_YEAR;
    }

    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the returned time keeps the current time of day.
        calendar.set(year, month, day);
        long time = calendar.getTimeInMillis();
        // Reusing the launching Intent returns petId and the action along with the new time. The
        // back button finishes without this result.
        Intent intent = getIntent();
        intent.putExtra("time", time);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onYearChanged(int newYear, int oldYear) {
        mTitleBar.setTitleView(String.format(PetStringUtil.getString(R.string.pet_text_1189), newYear));
    }
}
