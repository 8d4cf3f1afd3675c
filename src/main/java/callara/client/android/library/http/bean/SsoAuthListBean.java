/*
 * Carries one app's info together with its list of SSO authorizations, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.SsoAppInfoBean;
import callara.client.android.library.bean.SsoAuthBean;

import java.util.List;

public class SsoAuthListBean extends BasePageBean {
    public SsoAppInfoBean appInfo;
    public List<SsoAuthBean> authList;
}
