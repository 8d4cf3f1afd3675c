/*
 * Paged result built on BasePageBean carrying a list of tally entries.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class TallyListBean extends BasePageBean {
    public List<TallyBean> tallybooks;
}
