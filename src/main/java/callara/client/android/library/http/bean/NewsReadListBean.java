/*
 * Serializable wrapper around a list of news read status entries, with a fixed serialVersionUID.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsReadStatusBean;

import java.io.Serializable;
import java.util.List;

public class NewsReadListBean implements Serializable {
    private static final long serialVersionUID = 3413299993637604590L;
    public List<NewsReadStatusBean> newsReadList;
}
