/*
 * Serializable circle post with author, content, images, counts and timestamps. Int flags store
 * the collected and essence states, and the helpers turn them into booleans.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MomentsPostBean implements Serializable {
    private static final long serialVersionUID = -356221179392993490L;
    public long id;
    public int pageViews;
    public long createTime;
    public int isCollected;
    public UserBean user;
    public String content;
    public List<ImageUrlBean> imageUrls;
    public int reviewCount;
    public int isEssence;
    public MomentsBean circle;
    public long replyTime;

    /**
     * True only for an image list that is both non-null and non-empty.
     */
    public boolean hasImage() {
        return imageUrls != null && !imageUrls.isEmpty();
    }

    public boolean isEssence(){
        return isEssence == 1;
    }

    public boolean isCollected() {
        return isCollected == 1;
    }

    /**
     * Writes 1 or 0, the same value isCollected() tests, so setting and then reading keeps the
     * state.
     */
    public void setCollected(boolean collected) {
        isCollected = collected ? 1 : 0;
    }
}
