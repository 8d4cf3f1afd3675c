/*
 * Holds an error code, a total count and a list of Sina friend users.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SinaFriendBean;

import java.util.List;

public class GetSinaFriendsBean {
    public int error_code;
    public int total_number;
    public List<SinaFriendBean> users;
}
