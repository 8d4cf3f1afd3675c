/*
 * Carries user comments in a field named reviewList, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserCommentBean;

import java.util.List;

public class GetUserCommentsBean extends BasePageBean {
    public List<UserCommentBean> reviewList;
}
