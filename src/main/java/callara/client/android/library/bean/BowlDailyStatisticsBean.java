/*
 * Millilitres of water consumed on one day.
 */
package callara.client.android.library.bean;

public class BowlDailyStatisticsBean
{
	public long day;
	/**
	 * 毫升饮水量
	 */
	public int consumption;
}
