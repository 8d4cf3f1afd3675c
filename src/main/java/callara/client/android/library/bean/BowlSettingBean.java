/*
 * An integer setting value together with links to an about page and a buy page.
 */
package callara.client.android.library.bean;

public class BowlSettingBean
{
	public int value;
	
	public String aboutUrl;
	
	public String buyUrl;
}
