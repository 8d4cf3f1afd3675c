/*
 * Mate post comment decoded by UserCommentBean from its targetObject JSON.
 */
package callara.client.android.library.bean;

public class UserMateCommentBean {
    public long reviewId;
    public String content;
    public long createTime;
    public int reviewType;
    public long mateId;
    public String url;
}
