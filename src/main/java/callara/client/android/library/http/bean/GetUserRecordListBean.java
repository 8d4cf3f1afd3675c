/*
 * Carries a list of pet records, extending BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetRecordBean;

import java.util.List;

public class GetUserRecordListBean extends BasePageBean {
    public List<PetRecordBean> records;
}
