/*
 * One page of businesses; the paging fields come from BasePageBean.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

public class BusinessListBean extends BasePageBean
{
	public List<BusinessBean> businessList;
}
