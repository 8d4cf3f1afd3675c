/*
 * Paged list of CollectBean entries in collectList, with inherited paging fields.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.CollectBean;

import java.util.List;

public class GetMyCollectsBean  extends BasePageBean{
	public List<CollectBean> collectList;
}
