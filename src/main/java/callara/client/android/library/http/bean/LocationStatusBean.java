package callara.client.android.library.http.bean;

/**
 * description: 蓝牙定位的日历状态
 */
public class LocationStatusBean {

    /**
     * The day field is a day of the month, not a timestamp.
     */
    public long day;//当月的第几日
    public int status;//1 有定位  2无定位
}
