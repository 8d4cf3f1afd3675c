/*
 * App listing with icon, text, developer, package name and a link. downloadType 1 means an app and
 * 2 a web page.
 */
package callara.client.android.library.bean;

public class AppBean
{
	public long id;
	public String icon;
	public String name;
	public String introduce;
	public String summary;
	public String developer;
	public String packageName;
	public int downloadType; // 1 APP ，2 网页
	public String url;
	public boolean isInstall;
}
