/*
 * Pairs a news item's id, text and links with its video.
 */
package callara.client.android.library.bean;

public class NewsVideoInfoBean {
    public long newsId;
    public NewsVideoBean video;
    public String title;
    public String icon;
    public String summary;
    public String htmlUrl;
    public int reviewNum;
    private int isCollect;

    /**
     * Only 1 counts as collected; any other value reads false.
     */
    public boolean isCollected() {
        return isCollect == 1;
    }
}
