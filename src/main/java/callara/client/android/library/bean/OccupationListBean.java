/*
 * Wraps the full list of occupation groups.
 */
package callara.client.android.library.bean;

import java.util.List;

/*
* 职业列表(一级栏目)
* */
public class OccupationListBean  {
    public List<OccupationInfoBean> occupationList;
}
