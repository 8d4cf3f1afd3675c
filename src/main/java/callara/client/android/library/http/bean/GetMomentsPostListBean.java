/*
 * Paged list of MomentsPostBean entries in posts, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostBean;

import java.util.List;

public class GetMomentsPostListBean extends BasePageBean{
    public List<MomentsPostBean> posts;
}
