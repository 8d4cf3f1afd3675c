/*
 * Paged reply list whose element type has no import, so it resolves within this package.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetMomentsPostReviewReplyListBean extends BasePageBean {
	public List<MomentsPostReviewReplyBean> replyList;
}
