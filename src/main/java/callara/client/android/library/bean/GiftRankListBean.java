/*
 * Extends BasePageBean with GiftRankBean rows plus the myPrideValue, myCharmValue, myRank,
 * myRankName and sendCharmValue fields for one page.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class GiftRankListBean extends BasePageBean {
    public int myPrideValue;
    public int myCharmValue;
    public String myRankName;
    public int myRank;

    public int sendCharmValue;

    public List<GiftRankBean> ranks;
}
