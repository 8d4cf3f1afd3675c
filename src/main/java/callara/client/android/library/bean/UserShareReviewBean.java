/*
 * Share review with share id, share type and media strings, decoded by UserCommentBean from
 * targetObject.
 */
package callara.client.android.library.bean;

public class UserShareReviewBean {
    public long reviewId;
    public long shareId;
    public String content;
    public long createTime;
    public int reviewType;
    public String attachment;
    public int shareType;
    public String url;
}
