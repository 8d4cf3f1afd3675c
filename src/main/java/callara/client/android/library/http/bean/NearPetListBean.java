/*
 * Carries a list of nearby pet shares, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NearPetShareBean;

import java.util.List;

public class NearPetListBean extends BasePageBean {
    public List<NearPetShareBean> nearPets;
}
