/*
 * Paged list of diamond charge options plus a separate int diamond total.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.DiamondChargeBean;

import java.util.List;

public class GetDiamondListBean extends BasePageBean {
	public List<DiamondChargeBean> diamonds;

	public int diamond;
}
