/*
 * Paged list of MomentsRecommendBean entries in circles, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsRecommendBean;

import java.util.List;

public class GetRecommendMomentsBean extends BasePageBean {
    public List<MomentsRecommendBean> circles;
}
