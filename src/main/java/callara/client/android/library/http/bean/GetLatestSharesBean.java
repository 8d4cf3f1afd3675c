/*
 * Paged list of ShareBean entries in latest, with time and count inherited.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

/**
 * 最新发布的狗粮 bean
 */
public class GetLatestSharesBean extends BasePageBean {
    public List<ShareBean> latest;
}
