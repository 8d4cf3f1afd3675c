/*
 * Serializable review of a circle post with author, content, images, type and review time. It also
 * holds a replyList of MomentsPostReviewReplyBean items and a separate replyCount.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;

import java.io.Serializable;
import java.util.List;

public class MomentsPostReviewBean implements Serializable {
    private static final long serialVersionUID = 5756765718419030900L;

    public long id;
    public int cell;
    public UserBean user;
    public String content;
    public List<ImageUrlBean> imageUrls;
    public int type;
    public long reviewTime;
    public int replyCount;
    public List<MomentsPostReviewReplyBean> replyList;
    /**
     * Null-safe: a null image list and an empty one both give false.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }
}
