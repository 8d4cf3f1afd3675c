/*
 * Carries the users who liked a share, on top of BasePageBean's fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.util.List;

public class GetShareLikesBean extends BasePageBean {
    public List<UserBean> likes;
}
