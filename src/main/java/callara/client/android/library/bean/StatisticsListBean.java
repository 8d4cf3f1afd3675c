/*
 * Batches statistics events under one code that defaults to 99999.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StatisticsListBean {
    public long code = 99999;
    public List<StatisticsBean> datas;
}
