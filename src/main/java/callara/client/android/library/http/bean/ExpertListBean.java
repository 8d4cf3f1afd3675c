/*
 * Paged list of ExpertBean entries in expertList, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ExpertBean;

import java.util.List;

public class ExpertListBean extends BasePageBean {
	public List<ExpertBean> expertList;
}
