/*
 * Paged list of FaceBean purchase records, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.FaceBean;

import java.util.List;

public class FaceBuyListBean extends BasePageBean {
    public List<FaceBean> buyRecords;
}
