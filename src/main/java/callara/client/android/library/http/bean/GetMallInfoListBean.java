/*
 * Paged mall data combining ad entries, scene models and a single MallQuickUrl, all sharing the
 * inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MallQuickUrl;
import callara.client.android.library.bean.MallScenesBean;

import java.util.List;

public class GetMallInfoListBean extends BasePageBean{
    public List<AdBean> ads;
    public List<MallScenesBean> sceneModels;
    public MallQuickUrl quickUrls;
}
