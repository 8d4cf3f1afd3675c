/*
 * Holds a user's attention list plus two counts of friends among those attentions, extending
 * BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AttentionUserBean;

import java.util.List;

public class GetUserAttentionsBean extends BasePageBean {

    public List<AttentionUserBean> attentions;
    public int commonAttentionCount;//好友中关注了的好友数量
    public int commonAttentionTotalCount;//关注中好友的总数量
}
