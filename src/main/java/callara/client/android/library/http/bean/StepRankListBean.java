/*
 * Carries step ranks plus the current rank, the current step count and a page number, extending
 * BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.StepRankBean;

import java.util.List;

public class StepRankListBean extends BasePageBean {
    public List<StepRankBean> ranks;
    public int currentRank;
    public int currentStep;
    public int pageNum;
}
