/*
 * Paged list of RecommendUserBean entries in recommends, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.RecommendUserBean;

import java.util.List;

public class GetRecommendUserBean extends BasePageBean {
	public List<RecommendUserBean> recommends;
}
