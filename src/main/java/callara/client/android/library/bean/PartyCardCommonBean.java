/*
 * Holds a party card's content: items, reviews and shares, with a join count and an end state.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class PartyCardCommonBean implements Serializable {

    private static final long serialVersionUID = 4419264617713062958L;

    public String title;
    public String icon;
    public int id;
    public String htmlUrl;
    public int supported;
    public int joinCount; //参与量
    private int status ; //1 结束
    public List<PartyDetailItemBean> items;
    public List<reviewsInfo> reviews;
    public List<ShareBean> shares;

    /**
     * Only a status of 1 counts as ended.
     */
    public boolean isPartyEnd() {
        return status == 1;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing PartyCardCommonBean.
     */
    public class reviewsInfo implements Serializable {
        private static final long serialVersionUID = -2810497716342237355L;

        public UserBean user;
        public String content;
        public long id;
    }
}
