/*
 * Extends BasePageBean with a list of GiftReceiveBean records for one page.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class GiftReceiveListBean extends BasePageBean {
    public List<GiftReceiveBean> receives;
}
