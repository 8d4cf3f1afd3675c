/*
 * Paged list of UserBean entries in blackList, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

public class GetBlackUserList extends BasePageBean {
    public List<UserBean> blackList;
}
