package callara.client.android.library.bean;

/**
 * Account binding record. type follows the codes in the comment below.
 */
public class BindAccount
{
	/**
	 *  type : 0手机1Facebook 2Google+ 9常规注册
	 */
	
	public int type;
	public long accountId;
	public String thridName;
	public int isRegAccount;
}
