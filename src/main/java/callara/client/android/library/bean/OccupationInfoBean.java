/*
 * Groups occupations under one group id, with the group name in three language variants and an
 * icon.
 */
package callara.client.android.library.bean;

import java.util.List;

/*
* 职业（三级栏目）
* */
public class OccupationInfoBean {
    public long groupId;
    public String groupName;
    public String groupNameUS;
    public String groupNameTW;
    public String icon;
    public List<OccupationBean> occupations;
}
