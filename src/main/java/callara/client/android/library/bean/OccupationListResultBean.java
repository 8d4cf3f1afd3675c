/*
 * Holds occupation groups plus two initial positions.
 */
package callara.client.android.library.bean;

import java.util.List;

public class OccupationListResultBean {
    public List<OccupationInfoBean> occyoationBeans;
    public int initPosition1;
    public int initPosition2;
}
