/*
 * Circle post comment with post and circle ids, decoded by UserCommentBean from targetObject.
 */
package callara.client.android.library.bean;

public class UserMomentsPostCommentBean {
    public long reviewId;
    public String content;
    public long createTime;
    public int reviewType;
    public long postId;
    public long circleId;
    public String title;
    public String reply;
}
