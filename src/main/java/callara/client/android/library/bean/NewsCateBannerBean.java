/*
 * Serializable news category banner with an icon, title, redirect url and news id, plus codes for
 * open mode and display type.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCateBannerBean implements Serializable {
    private static final long serialVersionUID = -834770789651364968L;
	public String icon;
	public String title;
	public int openType; //资讯打开的方式：0-原生、1-H5
	public String redirectUrl;
	public int showType; //显示类型 5-杂志，6-新闻；
	public long newsId;
}
