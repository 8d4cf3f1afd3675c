/*
 * A day's intake records, with the millilitre total kept as a separate field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class BowlDailyInfoListBean
{
	public List<BowlDailyInfoBean> info;
	
	/**
	 * 毫升饮水量
	 */
	public int totalConsumption;
}
