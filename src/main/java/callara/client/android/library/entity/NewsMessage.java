/*
 * News message body: a lead image and a list of news items.
 */
package callara.client.android.library.entity;

import callara.client.android.library.bean.NewsInfoBean;

import java.util.List;

public class NewsMessage {
    //图片
    public String image;
    //新闻列表
    public List<NewsInfoBean> newsList;
}
