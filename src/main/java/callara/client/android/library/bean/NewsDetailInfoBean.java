/*
 * Serializable news article detail with title, summary, icon, author, source, body, web images,
 * HTML url, review count, keywords and publish time. It also holds an isCollect flag that
 * isCollected reads as true only when it is 1.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsDetailInfoBean implements Serializable {
    private static final long serialVersionUID = 2694396436222072949L;
    public String title;
    public String summary;
    public String icon;
    public String author;
    public String source;
    public String body;
    public List<WebImageBean> images;
    public String htmlUrl;
    public int reviewNum;
    public List<String> keywordList;
    public long publishTime;
    public int isCollect; // 0-否，1-是

    public boolean isCollected() {
        return isCollect == 1;
    }
}
