/*
 * Paged list of ShareBean entries in shares, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

public class DayRankListBean extends BasePageBean {
    public List<ShareBean> shares;
}
