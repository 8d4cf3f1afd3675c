/*
 * Serializable holder for two news category lists of the same item type, one in defaultList and
 * one in cateList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;

import java.io.Serializable;
import java.util.List;

public class NewsCatesListBean implements Serializable {
    private static final long serialVersionUID = 3950721344559917436L;
    public List<NewsCatesBean> defaultList;
    public List<NewsCatesBean> cateList;
}
