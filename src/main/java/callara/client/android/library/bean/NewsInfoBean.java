/*
 * Holds one news item as a serializable record. The TYPE_ constants number seven item kinds from 1
 * to 7, and an item can carry a list of PictureNewBean entries, each with its own image and text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoBean implements Serializable{
	private static final long serialVersionUID = -4998190321785142182L;
	
	/**
	 * 纯text+html
	 */
	public static final int TYPE_HTML_TEXT = 1;
	/**
	 * 多图text
	 */
	public static final int TYPE_MULTI_IMAGE_TEXT = 2;
	/**
	 * 视频banner
	 */
	public static final int TYPE_VIDEO_BANNER = 3;
	/**
	 * video
	 */
	public static final int TYPE_VIDEO = 4;
	
	/**
	 * Magazine
	 * 杂志类型banner
	 */
	public static final int TYPE_MAGAZINE = 5;
	/**
	 * Magazine
	 * 杂志类型的文章
	 */
	public static final int TYPE_MAGAZINE_ARTICAL = 6;
	
	/**type为7时，跳转redirectUrl*/
	public static final int TYPE_WEB = 7;

	
	public long newsId;
	public String title;
	public String icon;
	public String summary;
	public List<PictureNewBean> pictureNews;
	public int showType;
	public int reviewNum;
	public String image;
	public String htmlUrl;
	public int openType;
	public String redirectUrl;
	/**
	 * Kept as a raw int; no helper in this class reads it as a flag.
	 */
	public int isCollect;
}
