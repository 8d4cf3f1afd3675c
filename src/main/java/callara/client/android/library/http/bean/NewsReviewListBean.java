/*
 * Carries news reviews and a separate hot review list of the same type, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewBean;

import java.util.List;

public class NewsReviewListBean extends BasePageBean {
    public List<NewsReviewBean> reviewList;
    public List<NewsReviewBean> hotReviewList;
}
