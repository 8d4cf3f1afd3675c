/*
 * Holds a notice about a help review.
 */
package callara.client.android.library.bean;

public class NoticeReviewHelpBean{
    public String content; //参加了达人的问题
    public int type;
    public int expert; //是否是达人
    public String title; // 达人回答的回答
    public int reviewId; //评论的id
    public int helpId; //帮助的id
    public String reply;

    /**
     * Only an expert value of 1 counts; 0 or any other number reads false.
     */
    public boolean isExpert() {
        return expert == 1;
    }

}
