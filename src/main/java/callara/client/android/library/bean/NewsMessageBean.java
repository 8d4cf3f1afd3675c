/*
 * Groups a list of news items under one message id, a creation time and a big image.
 */
package callara.client.android.library.bean;

import java.util.List;

public class NewsMessageBean {
    public long messageId;
    public long createTime;
    // big image.
    public String image;
    public List<NewsInfoBean> newsList;
}
