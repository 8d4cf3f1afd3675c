/*
 * Pairs a UserBean with a long createTime for one fan entry.
 */
package callara.client.android.library.bean;

public class FansUserBean {
    public long createTime;
    public UserBean user;
}
