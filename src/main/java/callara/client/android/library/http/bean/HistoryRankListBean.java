/*
 * Carries a list of HistoryRankBean groups, each a date with its shares.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class HistoryRankListBean extends BasePageBean {
	public List<HistoryRankBean> ranks;
}
