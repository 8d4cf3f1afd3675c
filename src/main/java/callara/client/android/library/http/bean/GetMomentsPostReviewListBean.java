/*
 * Paged list of MomentsPostReviewBean entries in reviewList, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostReviewBean;

import java.util.List;

public class GetMomentsPostReviewListBean extends BasePageBean {
	public List<MomentsPostReviewBean> reviewList;
}
