/*
 * Adoption comment that UserCommentBean decodes from targetObject via Gson.
 */
package callara.client.android.library.bean;

public class UserAdoptCommentBean {
    public long reviewId;
    public String content;
    public long createTime;
    public int reviewType;
    public long adoptId;
    public String url;
}
