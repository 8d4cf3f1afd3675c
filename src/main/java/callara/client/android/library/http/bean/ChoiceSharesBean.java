/*
 * Paged list of ShareBean entries in shares, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

public class ChoiceSharesBean extends BasePageBean {
    public List<ShareBean> shares;
}
