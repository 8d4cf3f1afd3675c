/*
 * Paged list of ShareBean entries in latest, with inherited time and count.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ShareBean;

import java.util.List;

/**
 * 最新发布的狗粮 bean
 */
public class GetNewSharesBean extends BasePageBean {
    public List<ShareBean> latest;
}
