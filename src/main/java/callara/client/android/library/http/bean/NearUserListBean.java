/*
 * Carries a list of nearby users, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NearUserBean;

import java.util.List;

public class NearUserListBean extends BasePageBean {
    public List<NearUserBean> nearUsers;
}
