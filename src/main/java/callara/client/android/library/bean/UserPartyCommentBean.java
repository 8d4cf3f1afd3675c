/*
 * Activity comment with activity id and type, title and reply, decoded by UserCommentBean from
 * targetObject.
 */
package callara.client.android.library.bean;

public class UserPartyCommentBean {
    public long reviewId;
    public String content;
    public long createTime;
    public int reviewType;
    public long activityId;
    public int activityType;
    public String title;
    public String reply;
}
