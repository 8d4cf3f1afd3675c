/*
 * Wraps a list of resource update results in its single field, latest.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UpdateResourceResultBean;

import java.util.List;

public class GetUpdateResourceResultsBean {
    public List<UpdateResourceResultBean> latest;
}
