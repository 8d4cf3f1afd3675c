/*
 * Contact entry. Only name and account carry @Expose, so a Gson that skips unexposed fields keeps
 * just those two.
 */
package callara.client.android.library.bean;

import com.google.gson.annotations.Expose;

public class ContactUserBean
{
	/**
	 * 0 不是好友   1 是好友
	 */
	public int isFriend;

	@Expose
    public String name;
	public String icon;
	@Expose
	public String account;
	
	public UserBean user;

	public boolean isFriend() {
		return isFriend == 1;
	}
}
