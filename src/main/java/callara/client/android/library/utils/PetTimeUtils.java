/*
 * Formats epoch-millisecond timestamps and durations into display strings and derives calendar
 * facts from them, using only static methods with no shared mutable state. Most formatters build a
 * Calendar or SimpleDateFormat in the default time zone. The duration formatters use GMT instead,
 * so the value prints as elapsed time. timeFormatForShare builds relative-age text from the
 * second-based constants and localized suffix strings, and timeFormat(long) adds an English suffix
 * on top of it. The age helpers compare the current year, month and day against a birth timestamp,
 * and two hour checks read the current local clock.
 */
package callara.client.android.library.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import yourpet.client.android.controller.R;

public class PetTimeUtils {

    /**
     * These durations are in seconds, not milliseconds, because timeFormatForShare divides the
     * elapsed milliseconds by 1000 before comparing. MONTH is a flat 30 days and YEAR a flat 365
     * days, so real calendar lengths are ignored.
     */
    private static final long MINUTE = 60L;
    private static final long HOUR = 60L * 60L;
    private static final long DAY = 24L * 60L * 60L;
    private static final long WEEK = 7L * 24L * 60L * 60L;
    private static final long MONTH = 30L * 24L * 60L * 60L;
    private static final long YEAR = 365L * 24L * 60L * 60L;

    /**
     * The pattern comes from a string resource, so the layout can differ per locale. Any failure,
     * such as an invalid pattern, is swallowed and an empty string is returned.
     */
    public static String timeFormat5(long timestamp){
        String timeFormat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            timeFormat = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_5)).format(c.getTime());
        } catch (Exception e) {
        }
        return timeFormat;
    }

    /**
     * Works like the resource-based formatters but takes the pattern from the caller. A malformed
     * pattern makes SimpleDateFormat throw, which is caught, so callers get an empty string
     * instead of an exception.
     */
    public static String timeFormat(String format, long timestamp) {
        String timeFormat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            timeFormat = new SimpleDateFormat(format).format(c.getTime());
        } catch (Exception e) {
        }
        return timeFormat;
    }

    /**
     * Works like timeFormat5, using the date_format_6 resource and giving the same empty result on
     * failure.
     */
    public static String timeFormat6(long timestamp){
        String timeFormat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            timeFormat = new SimpleDateFormat(PetStringUtil.getString(R.string.date_format_6)).format(c.getTime());
        } catch (Exception e) {
        }
        return timeFormat;
    }

    /**
     * Uses a fixed, zero-padded month-day pattern that ignores locale resources; for example,
     * month 3, day 7 gives 03-07.
     */
    public static String timeFormat7(long timestamp){
        String timeFormat = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            timeFormat = new SimpleDateFormat("MM-dd").format(c.getTime());
        } catch (Exception e) {
        }
        return timeFormat;
    }

    /**
     *
     * @param timestamp  时间戳(毫秒)
     */
    public static String timeFormat(long timestamp) {
        // When English is active, appends the word ago after the relative text, except when the
        // text is the right_now string. Other languages keep the resource suffixes unchanged.
        String timeFormat = timeFormatForShare(timestamp);
        if (LanguageUtil.isCurrentUseEnglish() && !PetStringUtil.getString(R.string.right_now).equals(timeFormat)) {
            timeFormat += " ago";
        }
        return timeFormat;
    }

    /**
     *
     * @param timestamp  时间戳（毫秒）
     */
    public static String timeFormatForShare(long timestamp){
        // Elapsed time is truncated to whole seconds, and each bucket uses integer division: 90
        // seconds gives 1 plus the minutes suffix, and 25 hours gives 1 plus the days suffix. A
        // future timestamp makes the difference negative, which lands in the first bucket.
        long current = System.currentTimeMillis();

        long time = (current - timestamp) / 1000;
        String timeFormat = "";

		if (time < MINUTE) { // 一分钟以内
			timeFormat = PetStringUtil.getString(R.string.right_now);

		} else if (time < HOUR){ // 一小时以内
            timeFormat = (time / MINUTE) + PetStringUtil.getString(R.string.m_ago);

		} else if (time < DAY){ // 一天以内
            timeFormat = (time / HOUR) + PetStringUtil.getString(R.string.h_ago);

		} else if (time < WEEK){ // 一周以内
            timeFormat = (time / DAY) + PetStringUtil.getString(R.string.d_ago);

		} else if (time < MONTH) { // 一月以内
            // At 28 or 29 days, time/WEEK is 4, so a fixed one-month text replaces "4 weeks"; 27
            // days still gives 3 weeks.
            if((time / WEEK) >= 4){
                timeFormat = PetStringUtil.getString(R.string.a_month_ago);
            }else{
                timeFormat = (time / WEEK) + PetStringUtil.getString(R.string.week_ago);
            }

		} else if (time < YEAR) { // 一年以内
            // Uses 30-day months, so 45 days gives 1 and 364 days gives 12.
            timeFormat = (time / MONTH) + PetStringUtil.getString(R.string.month_agp);

		} else {
            timeFormat = (time / YEAR) + PetStringUtil.getString(R.string.year_ago);
		}
		return timeFormat;
    }
    /**
     * An unset setting (null or empty) counts as 12-hour, and only the exact value 24 returns
     * true.
     */
    public static boolean isTime24(Context context){

        String strTimeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if(TextUtils.isEmpty(strTimeFormat)){
            return false;
        }
        return strTimeFormat.equals("24");
    }
    /**
     * Today's messages show only the time. The previous day gets a yesterday prefix, other days of
     * the current year show month and day, and older ones add the year. The hour is zero-padded in
     * 24-hour mode; 12-hour mode adds a morning or afternoon prefix.
     */
    public static String timeFormatToChat(Context context,long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);// 24小时制式
        String hour = "";
        String min = "";
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int minute = c.get(Calendar.MINUTE);
        if(isTime24(context)){
            //24小时制式
            if(hourOfDay < 10){
                hour = "0" + hourOfDay;
            }else {
                hour = hourOfDay + "";
            }
        }else{
            // Hours 0 to 12 keep their 24-hour value with the morning prefix, so noon prints as
            // 12. Later hours subtract 12, and the extra 0 applies up to hour 21: hour 15 gives
            // 下午03 and hour 22 gives 下午10.
            if(hourOfDay < 10){
                hour = "上午0" + hourOfDay;
            }else if(hourOfDay <= 12){
                hour = "上午" + hourOfDay;
            }else if (hourOfDay < 22){
                hour = "下午0" + (hourOfDay-12);
            }else {
                hour = "下午" + (hourOfDay-12);
            }
        }

        if(minute < 10){
            min = "0" + minute;
        }else {
            min = "" + minute;
        }
        String timeformat = "";
        // Each Calendar.getInstance() call reads the clock again. The yesterday case needs the
        // same year and month, so on the first day of a month the previous day shows as month and
        // day instead.
        if (Calendar.getInstance().get(Calendar.YEAR) == year) {
            if (Calendar.getInstance().get(Calendar.MONTH) == month) {
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day) {

                    timeformat = hour + ":" +min;
                } else if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == day + 1) {
                    timeformat = "昨天 "+hour + ":" +min;
                } else {
                    timeformat = month + 1 + "月" + day + "日 " + hour + ":" + min;
                }
            } else {
                timeformat = month + 1 + "月" + day + "日 " + hour + ":" + min;
            }
        } else {
            timeformat =  year + "年" + (month +1) + "月" + day + "日 " + hour + ":" + min;
        }
        return timeformat;
    }

    /**
     * Returns months text (pet_text_1127) under one year and years text (pet_text_812) otherwise.
     * A zero timestamp and a future birth time both give 1 month.
     */
    public static String getPetAge(long timestamp) {
        String age = "";
        if (timestamp == 0) {
            age = String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
        } else {
            Calendar c1 = Calendar.getInstance();
            int currentYear = c1.get(Calendar.YEAR);
            int currentMonth = c1.get(Calendar.MONTH);
            int currentDayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
            c1.setTimeInMillis(timestamp);
            int year = c1.get(Calendar.YEAR);
            int month = c1.get(Calendar.MONTH);
            int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);

            int y = currentYear - year;
            int m = currentMonth - month;
            int d = currentDayOfMonth - dayOfMonth;
            // Takes away one year if this year's birthday has not come yet, meaning an earlier
            // month, or the same month with an earlier day.
            if (currentMonth <= month) {
                if (currentMonth == month) {
                    if (d < 0) {
                        --y;
                    }
                } else {
                    --y;
                }
            }
            if (y < 0) {
                age = String.format(PetStringUtil.getString(R.string.pet_text_1127), 1);
            } else if (y == 0) {
                // Example: born in month index 4 on day 20, checked the next year in month index 2
                // on day 10. Then y becomes 0, m = 2-4-1 = -3, and adding 12 gives 9 months. A
                // result of 0 shows as 1.
                if (d < 0) {
                    --m;
                }
                if (m < 0) {
                    m += 12;
                }
                age = String.format(PetStringUtil.getString(R.string.pet_text_1127), m <= 0 ? 1: m);
            } else {
                age = String.format(PetStringUtil.getString(R.string.pet_text_812), y);
            }
        }
        return age;
    }

    /**
     * Formats a duration given in seconds. GMT keeps the epoch offset at zero, so 125 gives 02:05
     * and 3725 gives 01:02:05. Hours appear only above 3600 seconds.
     */
    public static String getPlayTime(long second) {
        String pattern = second > 60 * 60 ? "HH:mm:ss" : "mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(second * 1000);
    }

    /**
     * Works like getPlayTime, but the duration is already in milliseconds.
     */
    public static String getVideoTimeString(long time) {
        String pattern = time > 60 * 60 * 1000 ? "HH:mm:ss" : "mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(time);

    }

    /**
     * True from 18:00 through 05:59 local time.
     */
    public static boolean isNight() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        return currentHour < 6 || currentHour >= 18;
    }

    /**
     * Returns month.day without padding, with the zero-based month shifted by one; for example,
     * 3.7.
     */
    public static String getMonthAndDate(Calendar c) {
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        return month +"." +date;
    }

    public static String getMonthAndDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        return month +"." +date;
    }
    /**
     * Returns a zero-padded year-month-day string in the default time zone.
     */
    public static String timeFormatSquareRank(long timestamp){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        String dayOfMonth = "";
        if(day < 10){
            dayOfMonth = "0" + day;
        }else {
            dayOfMonth = day +"";
        }

        String monthOfYear = "";
        if(month+1 < 10){
            monthOfYear = "0" +(month+1);
        }else {
            monthOfYear = (month+1) +"";
        }

        return year + "-" + monthOfYear + "-" + dayOfMonth;
    }

    /**
     * Counts whole years using the same birthday check as getPetAge. A zero timestamp returns 0,
     * and any other result below 1 is raised to 1.
     */
    public static int getUserAge(long timestamp) {
        int y = 0;
        if (timestamp == 0) {
        } else {
            Calendar c1 = Calendar.getInstance();
            int currentYear = c1.get(Calendar.YEAR);
            int currentMonth = c1.get(Calendar.MONTH);
            int currentDayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
            c1.setTimeInMillis(timestamp);
            int year = c1.get(Calendar.YEAR);
            int month = c1.get(Calendar.MONTH);
            int dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);

            y = currentYear - year;
            int d = currentDayOfMonth - dayOfMonth;
            if (currentMonth <= month) {
                if (currentMonth == month) {
                    if (d < 0) {
                        --y;
                    }
                } else {
                    --y;
                }
            }
            if(y <= 0){
                y = 1;
            }
        }
        return y;
    }
    /**
     * Maps a 1-based month and day to an index from 1 to 12 using fixed day boundaries; for
     * example, month 1 day 19 gives 12 and day 20 gives 1. A month outside 1 to 12 returns 0, and
     * the day is not range-checked.
     */
    public static int getHoroscope(int month, int date) {
        int horoscope = 0;
        switch (month) {
            case 1:
                if (date < 20) {
                    horoscope = 12;
                } else {
                    horoscope = 1;
                }
                break;
            case 2:
                if (date < 19) {
                    horoscope = 1;
                } else {
                    horoscope = 2;
                }
                break;
            case 3:
                if (date < 21) {
                    horoscope = 2;
                } else {
                    horoscope = 3;
                }
                break;
            case 4:
                if (date < 20) {
                    horoscope = 3;
                } else {
                    horoscope = 4;
                }
                break;
            case 5:
                if (date < 21) {
                    horoscope = 4;
                } else {
                    horoscope = 5;
                }
                break;
            case 6:
                if (date < 22) {
                    horoscope = 5;
                } else {
                    horoscope = 6;
                }
                break;
            case 7:
                if (date < 23) {
                    horoscope = 6;
                } else {
                    horoscope = 7;
                }
                break;
            case 8:
                if (date < 23) {
                    horoscope = 7;
                } else {
                    horoscope = 8;
                }
                break;
            case 9:
                if (date < 23) {
                    horoscope = 8;
                } else {
                    horoscope = 9;
                }
                break;
            case 10:
                if (date < 24) {
                    horoscope = 9;
                } else {
                    horoscope = 10;
                }
                break;
            case 11:
                if (date < 23) {
                    horoscope = 10;
                } else {
                    horoscope = 11;
                }
                break;
            case 12:
                if (date < 22) {
                    horoscope = 11;
                } else {
                    horoscope = 12;
                }
                break;

            default:
                break;
        }
        return horoscope;
    }
    /**
     * 23点到次日8点（含8点）属于扰民时间
     */
    public static boolean isHarassTime(){
        // Checks hours only, so the whole of hour 8, up to 8:59, counts.
        boolean result = false;
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        if(currentHour <= 8 || currentHour >= 23){
            result = true;
        }else {
            result = false;
        }
        return result;
    }
}
