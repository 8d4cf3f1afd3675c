/*
 * Intake records, plus a separate field for the millilitre total.
 */
package callara.client.android.library.bean;

import java.util.List;

public class DailyFeedListBean
{
	public List<DailyFeedInfoBean> info;
	
	/**
	 * 毫升饮水量
	 */
	public int totalConsumption;
}
