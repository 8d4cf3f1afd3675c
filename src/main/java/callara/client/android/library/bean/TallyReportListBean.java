/*
 * Wraps the list of tally report slices.
 */
package callara.client.android.library.bean;

import java.util.List;

public class TallyReportListBean {
    public List<TallyReportBean> reports;
}
