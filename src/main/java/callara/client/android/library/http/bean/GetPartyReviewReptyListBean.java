/*
 * Paged list of PartyReviewReplyBean replies in replyList, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyReviewReplyBean;

import java.util.List;

public class GetPartyReviewReptyListBean extends BasePageBean{
    public List<PartyReviewReplyBean> replyList;
}
