/*
 * Holds a review with its replies, author, addressed user and like state.
 */
package callara.client.android.library.bean;

import java.util.List;

//周日报,评论
public class PartyReviewBean {
    public int supported;
    public int likeCount;
    public int replyCount;
    public boolean isHot;
    public long reviewTime;
    public long id;
    public int type;
    public int cell; //评论次序
    public int isLike;
    public String content;
    public UserBean user;
    public UserBean atUser;
    public List<PartyReviewReplyBean> replyList;

    public boolean isLike() {
        return isLike == 1;
    }

    /**
     * Writes 1 for liked and 2 for not liked; isLike treats only 1 as true, so the default 0 also
     * reads as not liked.
     */
    public void setLike(boolean like) {
        if (like) {
            isLike = 1;
        } else {
            isLike = 2;
        }
    }
}
