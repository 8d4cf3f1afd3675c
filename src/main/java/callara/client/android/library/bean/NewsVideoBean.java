/*
 * Describes a serializable news video. Two NEWS_VIDEO_TYPE_ constants, 1 and 2, number normal and
 * series videos.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsVideoBean implements Serializable{
    private static final long serialVersionUID = 5054250878337905195L;
    
    /**
     * 一般类型的视频
     */
    public static final int NEWS_VIDEO_TYPE_NORMAL = 1;
    /**
     * 系列视频
     */
    public static final int NEWS_VIDEO_TYPE_SERIALS = 2;
    
    public int videoType;
    public int videoPlayTimes;
    public long videoTime;
    public String videoUrl;
    public int videoNumber;
    public String videoThumb;
    public String videoContent;
}
