/*
 * Pairs a ShareBean with a UserBean and holds no logic of its own.
 */
package callara.client.android.library.bean;

public class FriendLikePetBean {
    public ShareBean share;
    public UserBean user;
}
