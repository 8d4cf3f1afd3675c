/*
 * Expert help comment decoded by UserCommentBean from targetObject; isExpert is true only when
 * expert equals 1.
 */
package callara.client.android.library.bean;

public class UserExpertHelpCommentBean {
    public int reviewId;
    public String content;
    public long createTime;
    public int helpId;
    public int reviewType;
    public String title;
    public String reply;
    public int expert;

    public boolean isExpert() {
        return expert == 1;
    }
}
