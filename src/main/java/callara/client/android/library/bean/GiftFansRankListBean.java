/*
 * Adds a sendCharmValue and a list of fans ranking rows to the paging data inherited from
 * BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class GiftFansRankListBean extends BasePageBean {
    public int sendCharmValue;
    public List<GiftFansRankBean> ranks;
}
