/*
 * Paged list of ShareBean entries in shares, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

/**
 * 关注的人的狗粮 bean
 */
public class AttentionSharesBean extends BasePageBean {
    public List<ShareBean> shares;
}
