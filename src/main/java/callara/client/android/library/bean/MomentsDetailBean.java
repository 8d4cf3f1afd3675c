/*
 * Serializable circle detail page with the MomentsBean, banners, member and post counts, top posts
 * and a join flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MomentsDetailBean implements Serializable {
    private static final long serialVersionUID = 3745270447011216025L;
    public MomentsBean circle;
    public List<AdBean> banners;
    public int memberCount;
    public int dayNewPostCount;
    public List<MomentsPostBean> topPosts;
    public int postCount;
    public int isJoin;
    /**
     * Join state is stored as 2 for joined and 1 for not joined. Any other value, including the
     * default 0, reads as not joined.
     */
    public boolean isJoin() {
        return isJoin == 2;
    }
    public void setJoin(boolean join) {
        isJoin = join ? 2 : 1;
    }
}
