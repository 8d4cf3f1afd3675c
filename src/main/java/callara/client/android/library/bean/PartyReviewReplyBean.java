/*
 * Holds one reply to a review: id, text, time, author and addressed user.
 */
package callara.client.android.library.bean;

//周日报评论，回复
public class PartyReviewReplyBean {
    public long id;
    public String content;
    public long replyTime;
    public UserBean user;
    public UserBean atUser;
}
