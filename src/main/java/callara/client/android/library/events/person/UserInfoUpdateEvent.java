/*
 * Holds the UserBean whose information changed, and the constructor stores the reference without
 * checks.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * 用户信息更新通知
 *
 */
public class UserInfoUpdateEvent {
    public UserBean userBean;

    public UserInfoUpdateEvent(UserBean userBean) {
        this.userBean = userBean;
    }
}
