/*
 * Carries a list of themes plus whatever BasePageBean contributes.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ThemeBean;

import java.util.List;

public class GetThemeList extends BasePageBean {
	public List<ThemeBean> themes;
}
