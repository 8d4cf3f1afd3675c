/*
 * Holds the login response: the user, session id, invite code, coin count, server time, host URLs
 * and several int or string flags.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HostsBean;
import callara.client.android.library.bean.UserBean;

public class LoginBean {

    public UserBean user;
    public String sessionId;
    public String inviteCode;
    public String disabled;
    public String jumpPage;
    public int coin;
    public int updateUserInfo;
    public long sysTime;
    public HostsBean urls;
    public int privacy;
}
