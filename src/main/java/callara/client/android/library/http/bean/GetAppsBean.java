/*
 * Paged list of AppBean entries in apps, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AppBean;

import java.util.List;

public class GetAppsBean extends BasePageBean {

	public List<AppBean> apps;
}
