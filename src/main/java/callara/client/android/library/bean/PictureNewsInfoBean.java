/*
 * Holds a picture news item with its pictures, show type and image; isCollect has no accessor
 * here.
 */
package callara.client.android.library.bean;

import java.util.List;

public class PictureNewsInfoBean {
	public long newsId;
	public String title;
	public String summary;
	public List<PictureNewBean> pictureNews;
	public int showType;
	public String image;
	private int isCollect;

}
