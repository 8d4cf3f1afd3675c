/*
 * Paged list of adoption and mate reviews, inheriting time and count from BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptMateReviewBean;

import java.util.List;

public class AdoptMateReviewListBean extends BasePageBean{
    public List<AdoptMateReviewBean> reviews;
}
