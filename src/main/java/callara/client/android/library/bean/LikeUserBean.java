/*
 * Pairs a UserBean and a createTime with a list of ShareBean entries.
 */
package callara.client.android.library.bean;

import java.util.List;

public class LikeUserBean {
    public UserBean user;
    public long createTime;
    public List<ShareBean> shares;
}
