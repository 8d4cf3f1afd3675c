/*
 * Paged list of ExpertHelpReviewReplyBean replies, with time and count inherited from
 * BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertHelpReviewReplyBean;

import java.util.List;

public class GetExpertHelpReviewReplyListBean extends BasePageBean {
	public List<ExpertHelpReviewReplyBean> replyList;
}
