/*
 * Holds the charm ranking rows together with a count and a myCharmValue figure.
 */
package callara.client.android.library.bean;

import java.util.List;

public class GiftCharmRankListBean {

    public int count;
    public int myCharmValue;

    public List<GiftCharmRankBean> ranks;
}
