/*
 * Interface a date picker calls with selected dates and year bounds.
 */
package callara.client.android.uilibrary.calendar;

public interface DatePickerController {

    void onDayOfMonthSelected(int year, int month, int day);

    void onYearChanged(int year, int month);

    int getMinYear();

    int getMaxYear();
}
