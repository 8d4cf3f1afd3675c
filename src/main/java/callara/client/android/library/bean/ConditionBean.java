/*
 * Authorization condition; status 1 means authorized, and setAuth writes 1 or 0.
 */
package callara.client.android.library.bean;

public class ConditionBean {
	public long id;
	public int status;
	public String condition;
	public String content;
	public String icon;
	
	public boolean isAuth() {
		return status == 1;
	}
	
	public void setAuth(boolean auth) {
		status = auth ? 1 : 0;
	}
}
