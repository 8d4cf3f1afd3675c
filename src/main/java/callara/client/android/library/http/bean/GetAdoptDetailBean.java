/*
 * Wraps adoption details with a private collect state that is read and written through two
 * methods.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdoptDetailBean;

public class GetAdoptDetailBean {

	public AdoptDetailBean adoptInfo;
	private int isCollect;

	public boolean isCollect() {
		return isCollect == 1;
	}
	
	public void setCollect(boolean isCollect) {
		if (isCollect) {
			this.isCollect = 1;
		} else {
			// An uncollected state is stored as 2, not 0, yet isCollect reads both as false.
			this.isCollect = 2;
		}
	}
}
