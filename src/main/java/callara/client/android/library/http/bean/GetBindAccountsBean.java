/*
 * Holds a list of BindAccount entries in the field accounts.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.BindAccount;

import java.util.List;

public class GetBindAccountsBean {

	public List<BindAccount> accounts;
}
