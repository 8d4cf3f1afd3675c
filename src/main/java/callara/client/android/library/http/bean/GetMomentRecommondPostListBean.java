/*
 * Paged post list that adds its own int pageNum alongside the inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostBean;

import java.util.List;

public class GetMomentRecommondPostListBean extends BasePageBean{
    public int pageNum;
    public List<MomentsPostBean> posts;
}
