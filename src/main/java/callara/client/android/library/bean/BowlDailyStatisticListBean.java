/*
 * Per-day consumption statistics, along with start and end values.
 */
package callara.client.android.library.bean;

import java.util.List;

public class BowlDailyStatisticListBean {
	public int start;
	public int end;
	public List<BowlDailyStatisticsBean> statistics;
}
