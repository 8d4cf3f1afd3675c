/*
 * Pairs one MomentsPostBean with one of its MomentsPostReviewBean reviews, without any paging
 * fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;

public class GetMomentsPostReviewInfoBean {
	public MomentsPostBean post;
	public MomentsPostReviewBean review;
}
