/*
 * Static helpers that format epoch milliseconds with SimpleDateFormat, read calendar fields in the
 * default time zone, and compute day starts and day differences. Every method builds its own
 * formatter or Calendar, so no state is shared between calls.
 */
package callara.client.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long ONE_DAT_TIME_MILLS = 24 * 1000 * 60 * 60;

	private TimeUtils() {

	}

	/**
	 * Formatting in GMT treats the value as a duration. 3,661,000 ms gives "01:01:01", and 24
	 * hours or more wraps around. On failure it returns the "00:00:01" default.
	 */
	public static String formatGMTTime(long timeMills) {
		String time = "00:00:01";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone
					.getTimeZone("GMT"));
			time = formatter.format(timeMills);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Uses the default time zone, so an epoch time yields local wall-clock time rather than a
	 * duration.
	 */
	public static String formatTime(long timeMills) {
		String time = "00:00:01";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			time = formatter.format(timeMills);
		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * Returns the start of the local day that contains the given time.
	 */
	public static long getDayMills(long time) {
		// Goes through year, month and day and parses them back, which drops the time of day and
		// gives local midnight.
		return getMillsFromDate(getYear(time), getMonth(time), getDay(time));
	}

	/**
	 * @param month
	 *            1-based month
	 * @return the start of the given local day, or 0 if it cannot be parsed
	 */
	public static long getMillsFromDate(int year, int month, int day) {
		long time = 0;
		// Month and day are not zero-padded, but parsing with "MM" and "dd" still accepts single
		// digits.
		String date = year + "-" + month + "-" + day;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date rDate = simpleDateFormat.parse(date);
			time = rDate.getTime();
		} catch (ParseException e) {
			// A parse failure is only logged, so the method returns 0.
			e.printStackTrace();
		}
		return time;

	}

	public static String timeFormat3(long time) {
		String date = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Uses yyyy-MM-dd in the default zone and returns "" if formatting throws.
			date = sdf.format(cal.getTime());
		} catch (Exception e) {

		}
		return date;
	}
	
	public static String timeFormat5(long time) {
		String date = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			date = sdf.format(cal.getTime());
		} catch (Exception e) {

		}
		return date;
	}
	
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw inside the try, so the
	 * result is "".
	 */
	public static String timeFormat(String format, long time) {
	        String date = "";
	        try {
	            Calendar cal = Calendar.getInstance();
	            cal.setTimeInMillis(time);
	            SimpleDateFormat sdf = new SimpleDateFormat(format);
	            date = sdf.format(cal.getTime());
	        } catch (Exception e) {

	        }
	        return date;
	    }
	
	public static String timeFormat6(long time) {
		String date = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			date = sdf.format(cal.getTime());
		} catch (Exception e) {

		}
		return date;
	}

	public static int getYear(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.YEAR);
	}

	/**
	 * @return the month from 1 to 12
	 */
	public static int getMonth(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar.MONTH counts from 0, so 1 is added.
		return c.get(Calendar.MONTH) + 1;
	}

	/**
	 * @return the day of the month, starting at 1
	 */
	public static int getDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// HOUR_OF_DAY ranges from 0 to 23.
		return c.get(Calendar.HOUR_OF_DAY);
	}
	
	public static String timeFormatToday(){
	    Calendar cal = Calendar.getInstance();
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    // Manual zero padding gives the same yyyy-MM-dd shape as timeFormat3 for the current
	    // moment.
	    String monthStr = (month+1)<10 ? "0" + (month+1) : "" + (month+1);
        String dayStr = day<10 ? "0" + day : "" + day;
        return year + "-" + monthStr + "-" + dayStr;
	}
	
	// Difference in whole epoch days (UTC day boundaries)
	public static long getIntervalDay(long time, long afterTime){
		// Each time is cut to a whole day count before subtracting. So 23:00 UTC on one day and
		// 01:00 UTC the next give 1, although they are two hours apart.
		return afterTime / ONE_DAT_TIME_MILLS - time / ONE_DAT_TIME_MILLS;
	}
}
