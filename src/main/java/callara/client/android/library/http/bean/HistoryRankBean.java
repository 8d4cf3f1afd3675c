/*
 * Groups a list of ranked shares under a single long date value.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

public class HistoryRankBean {
	public long date;
	public List<ShareBean> shares;
}
