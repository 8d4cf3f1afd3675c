/*
 * Paged list of PartyBean entries in activitys, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyBean;

import java.util.List;

public class FeedPartyListBean extends BasePageBean {
    public List<PartyBean> activitys;
}
