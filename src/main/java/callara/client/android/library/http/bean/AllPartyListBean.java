/*
 * Paged list of PartyBean entries, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyBean;

import java.util.List;

public class AllPartyListBean extends BasePageBean {
    public List<PartyBean> activitys;
}
