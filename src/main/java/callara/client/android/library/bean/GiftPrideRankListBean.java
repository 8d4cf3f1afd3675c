/*
 * Holds the pride ranking rows together with a count and a myPrideValue figure.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GiftPrideRankListBean {
    public int myPrideValue;
    public int count;
    public List<GiftPrideRankBean> ranks;
}
