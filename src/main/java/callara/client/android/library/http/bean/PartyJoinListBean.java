/*
 * Carries a list of join entries, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.JoinListBean;

import java.util.List;

public class PartyJoinListBean extends BasePageBean {
    public List<JoinListBean> joins;
}
