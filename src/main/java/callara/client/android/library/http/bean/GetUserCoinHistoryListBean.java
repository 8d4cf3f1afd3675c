/*
 * Carries a list of a user's coin history entries, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCoinHistoryBean;

import java.util.List;

public class GetUserCoinHistoryListBean extends BasePageBean {
    public List<UserCoinHistoryBean> coinHistoryList;
}
