/*
 * A diamond count plus a package-private list of charge options.
 */
package callara.client.android.library.bean;

import java.util.List;

public class DiamondChargeListBean {
	public int diamond;
	//DiamondChargeBean 数组
	List<DiamondChargeBean> diamonds;
}
