/*
 * Serializable news item whose showType picks a layout among the TYPE_ constants. getNewsType
 * turns type 2 into the extra TYPE_MULTI_IMAGE_BIG value when showMode is the big-image mode. The
 * item also holds text, images, counts, URLs, a video and an isRead flag that starts false.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {
    private static final long serialVersionUID = -1650010296241754922L;

    public static final int TYPE_HTML_TEXT = 1;
    public static final int TYPE_MULTI_IMAGE_TEXT = 2;
    public static final int TYPE_VIDEO_BIG = 3;
    public static final int TYPE_VIDEO = 4;

    public static final int TYPE_MAGAZINE = 5;
    public static final int TYPE_MAGAZINE_ARTICAL = 6;

    public static final int TYPE_WEB = 7;

    /**
     * Only getNewsType produces this value, and it lies outside the 1 to 7 range of the other
     * TYPE_ values, so it cannot clash with them.
     */
    public static final int TYPE_MULTI_IMAGE_BIG = 222;

    public static final int PIC_SHOW_MODE_BIG = 1;
    public boolean isRead = false;

    /*
    咨询类型：1-热门推荐文章(展示为大图单列)、2-大图多列文章(展示为大图三列)、3-大视频(展示为大图单列)、4-小视频(小图三列展示)
    5-杂志、6-杂志文章(展示为大图单列)、7-网页链接(展示为大图单列)
     */
    public int showType;
    public long newsId;
    public String categoryName;
    public String title;
    public String summary;
    public List<String> images;
    public String bigImage;
    public int openType; //资讯打开的方式：0-原生、1-H5
    public int viewsNum;
    public int reviewNum;
    public int isTop;
    public long createTime;
    public String htmlUrl;
    public String dataUrl;
    public String redirectUrl;
    public int imagesNum;
    public String showMark;
    public int showMode;//0-小图展示(默认)、1-大图展示
    public NewsVideoBean video;

    /**
     * For example, showType 2 with showMode 1 gives 222, showType 2 with showMode 0 gives 2, and
     * showType 3 gives 3 whatever showMode is.
     */
    public int getNewsType() {
        if (showType == TYPE_MULTI_IMAGE_TEXT) {
            if (showMode == PIC_SHOW_MODE_BIG) {
                return TYPE_MULTI_IMAGE_BIG;
            } else {
                return TYPE_MULTI_IMAGE_TEXT;
            }
        } else {
            return showType;
        }
    }

    /**
     * Only an isTop of 1 counts as top; 0 and any other value do not.
     */
    public boolean isTop() {
        return isTop == 1;
    }

}
