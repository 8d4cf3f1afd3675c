/*
 * Carries a list of share reviews, adding to the fields inherited from BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareReviewBean;

import java.util.List;

public class GetShareReviewsBean extends BasePageBean {
    public List<ShareReviewBean> reviews;
}
