/*
 * Serializable page of a news category. It extends BasePageBean with banners, the main news list,
 * a recommended list and the subcategories as NewsCatesBean entries.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.io.Serializable;
import java.util.List;

public class NewsCateNewsBean extends BasePageBean implements Serializable {
    private static final long serialVersionUID = 8722355712918322408L;

    public List<NewsCateBannerBean> banners;
    public List<NewsBean> newsList;
    public List<NewsBean> recommendList;
    public List<NewsCatesBean> subCategory;
}
