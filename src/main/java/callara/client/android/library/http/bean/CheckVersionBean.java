/*
 * Groups the latest version's details: version, flag, content, url, openType and title.
 */
package callara.client.android.library.http.bean;

public class CheckVersionBean {
	public String version;// 最新的版本号
	public int flag;
	public String content;// 版本更新信息
	public String url;
	public int openType;
	public String title;// 标题字段
}
