/*
 * Carries two circle lists, the user's own and recommended ones, plus a tag, extending
 * BasePageBean and made serializable.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsRecommendBean;

import java.io.Serializable;
import java.util.List;

public class MomentsMainCirclesBean extends BasePageBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 7573557942649695075L;
    public List<MomentsMineBean> myCircles;
    public List<MomentsRecommendBean> recommendCircles;
    public int tag;//（3 我的-关注情况，4 ）
}
