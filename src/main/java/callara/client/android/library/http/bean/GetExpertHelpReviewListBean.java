/*
 * Paged review data split into three lists of the same element type: all, hot and expert reviews,
 * sharing one time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewBean;

import java.util.List;

public class GetExpertHelpReviewListBean extends BasePageBean {
	public List<ExpertHelpReviewBean> reviewList;
	public List<ExpertHelpReviewBean> hotReviews;
	public List<ExpertHelpReviewBean> expertReviews;
}
