/*
 * Paged party reviews split into a full list and a hot list, sharing one time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewBean;

import java.util.List;

public class GetPartyReviewListBean extends BasePageBean{
    public List<PartyReviewBean> reviewList;
    public List<PartyReviewBean> hotReviews;
}
