/*
 * Holds a review id and a cell flag for an upvote action.
 */
package callara.client.android.library.http.bean;

public class ReviewHelpBean {

    public long id;//评论的id
    public int cell;//1为顶，0为取消顶
}
