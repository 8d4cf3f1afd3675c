/*
 * Builds a Calendar in the default time zone for each time and compares its fields; isYesToday
 * moves the current time back one day and reuses isSameDay.
 */
package callara.client.android.utils.java;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar-day comparisons of times in milliseconds, in the device's time zone.
 */
public class DateUtils {

    private DateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // The year is compared too, because a day-of-year number such as 60 occurs in every year.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameYear(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * Whether the time falls on the calendar day before today.
     */
    public static boolean isYesToday(long time) {
        Calendar yesterday = Calendar.getInstance();
        // add crosses month and year ends, so on 1 January this lands on 31 December of the year
        // before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(yesterday.getTimeInMillis(), time);
    }
}
