/*
 * Carries a list of past weekly party entries, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyPastWeeklyBean;

import java.util.List;

public class PartyPastWeeklyListBean extends BasePageBean {
    public List<PartyPastWeeklyBean> weeklys;
}
