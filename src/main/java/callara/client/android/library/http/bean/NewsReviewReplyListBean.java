/*
 * Carries the replies to a news review, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReviewReplyBean;

import java.util.List;

public class NewsReviewReplyListBean extends BasePageBean {
    public List<NewsReviewReplyBean> replyList;
}
