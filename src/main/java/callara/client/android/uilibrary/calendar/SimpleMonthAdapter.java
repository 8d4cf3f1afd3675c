/*
 * Maps list positions to months, twelve per year counted from the controller's minimum year, and
 * binds each one to a SimpleMonthView. The selection is held here as a Calendar, and any change
 * calls notifyDataSetChanged so every visible month redraws with or without its circle. The
 * adapter is the click listener of all its views, so a tap goes from the view to onDayClick, then
 * to setSelectedDay and the controller.
 */
package callara.client.android.uilibrary.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * The months of a DayPickerView, January of the controller's first year to December of its last.
 * Tapping a day selects it and tells the controller; each bound month is also passed to the
 * DateListener, which may mark its data days.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder>
        implements SimpleMonthView.OnDayClickListener {

    /**
     * Called after setMonthParams on each bind, so data days set here through setHasDataDays are
     * not wiped by it.
     */
    public interface DateListener {
        void onDateViewBind(SimpleMonthView view, int year, int month);
    }

    private static final int MONTHS_IN_YEAR = 12;

    private final Context mContext;
    private final DatePickerController mController;
    private DateListener mDateListener;
    private Calendar mSelectedDay;

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        mContext = context;
        mController = controller;
    }

    public void setDateListener(DateListener dateListener) {
        mDateListener = dateListener;
        notifyDataSetChanged();
    }

    public void setSelectedDay(Calendar selectedDay) {
        mSelectedDay = selectedDay;
        notifyDataSetChanged();
    }

    public Calendar getSelectedDay() {
        return mSelectedDay;
    }

    /**
     * With minimum year M, position 27 is year M + 2 and month 27 % 12 = 3.
     */
    public int getYear(int position) {
        return mController.getMinYear() + position / MONTHS_IN_YEAR;
    }

    public int getMonth(int position) {
        return position % MONTHS_IN_YEAR;
    }

    /**
     * The position of a month, clamped to the list.
     */
    public int getPosition(int year, int month) {
        // Inverse of getYear and getMonth: year M + 2 with month 3 gives 27. Years before M give
        // 0, years past the maximum give the last month, and an empty list also gives 0.
        int position = (year - mController.getMinYear()) * MONTHS_IN_YEAR + month;
        return Math.max(0, Math.min(getItemCount() - 1, position));
    }

    @Override
    public int getItemCount() {
        // Both years are inclusive; a maximum below the minimum gives 0 instead of a negative
        // count.
        return Math.max(0, (mController.getMaxYear() - mController.getMinYear() + 1) * MONTHS_IN_YEAR);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleMonthView view = new SimpleMonthView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnDayClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int year = getYear(position);
        int month = getMonth(position);
        int selectedDay = -1;
        // Only the month that holds the selected day gets a day number; every other month gets -1
        // and draws no circle.
        if (mSelectedDay != null && mSelectedDay.get(Calendar.YEAR) == year && mSelectedDay.get(Calendar.MONTH) == month) {
            selectedDay = mSelectedDay.get(Calendar.DAY_OF_MONTH);
        }
        holder.monthView.setMonthParams(year, month, selectedDay);
        if (mDateListener != null) {
            mDateListener.onDateViewBind(holder.monthView, year, month);
        }
    }

    @Override
    public void onDayClick(SimpleMonthView view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields, so the selected Calendar holds only the date.
        calendar.clear();
        calendar.set(year, month, day);
        setSelectedDay(calendar);
        mController.onDayOfMonthSelected(year, month, day);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleMonthView monthView;

        ViewHolder(SimpleMonthView itemView) {
            super(itemView);
            monthView = itemView;
        }
    }
}
