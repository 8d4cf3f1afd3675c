/*
 * Serializable record of one joined item. It holds an id, icon, title, content, a join time and a
 * type code whose values 1 to 5 are named by the TYPE_ constants.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class JoinListBean implements Serializable {

//1:周报，2：微分享，3：文字直播间，4：投票，5：辩论
    public static final int TYPE_WEEKLY = 1;
    public static final int TYPE_SHARE = 2;
    public static final int TYPE_TEXT = 3;
    public static final int TYPE_VOTE = 4;
    public static final int TYPE_DEBATE = 5;

    private static final long serialVersionUID = -3196410721617325829L;

    public int id;
    public String icon;
    public String title;
    public int type;
    public String content;
    public long joinTime;
}
