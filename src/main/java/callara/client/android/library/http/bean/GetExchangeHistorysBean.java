/*
 * Paged list of ExchangeHistoryBean entries in historyList, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExchangeHistoryBean;

import java.util.List;

public class GetExchangeHistorysBean extends BasePageBean {
	public List<ExchangeHistoryBean> historyList;
}
