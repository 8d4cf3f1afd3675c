/*
 * Paged list of plain suggestion strings, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetExpertHelpSearchSuggestListBean extends BasePageBean {
	public List<String> suggests;
}
