/*
 * News comment with title, reply and show type, decoded by UserCommentBean from targetObject.
 */
package callara.client.android.library.bean;

public class UserNewsCommentBean {
    public long reviewId;
    public String content;
    public long createTime;
    public int reviewType;
    public long newsId;
    public String title;
    public String reply;
    public int showType;
}
