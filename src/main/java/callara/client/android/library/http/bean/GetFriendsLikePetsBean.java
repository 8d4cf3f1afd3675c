/*
 * Paged list of FriendLikePetBean entries in friendsLikes, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FriendLikePetBean;

import java.util.List;

public class GetFriendsLikePetsBean extends BasePageBean {
    public List<FriendLikePetBean> friendsLikes;
}
