/*
 * One intake record: an id, a time in milliseconds and millilitres.
 */
package callara.client.android.library.bean;

public class DailyFeedInfoBean
{
	public long  id;
	/**
	 * 一天的毫秒
	 */
	public long time;
	
	/**
	 * 毫升饮水量
	 */
	public int consumption;
}
