/*
 * Carries party entries in activityModels, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PartyListBean;

import java.util.List;

public class PartyIndexListBean extends BasePageBean {
    public List<PartyListBean> activityModels;
}
