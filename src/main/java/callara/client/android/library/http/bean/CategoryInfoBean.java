/*
 * Wraps one HelpCategoryBean in the public field category.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.HelpCategoryBean;

public class CategoryInfoBean {
	public HelpCategoryBean category;
}
