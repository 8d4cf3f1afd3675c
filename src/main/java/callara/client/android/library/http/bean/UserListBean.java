/*
 * Carries a list of users, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

public class UserListBean extends BasePageBean {
    public List<UserBean> users;
}
