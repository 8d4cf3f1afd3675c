/*
 * Holds one party event with its shares, banners and state flags.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

//Party一星期的数据bean
public class PartyBean implements Serializable {

    private static final long serialVersionUID = -3389766927878227319L;
    public int isSubscribe; //是否报名  //1 已报名
    public int levelLimit;
    public int replyType;
    public int type;
    public long id;
    public long createTime;
    private int status; //状态//1 结束啦
    public String banner;
    public String body;
    public String content;
    public String icon;
    public String title;
    public List<ShareBean> shares;
    public List<AdBean> banners;

    /**
     * Only 1 means subscribed; the default 0 reads false.
     */
    public boolean isSubscribe() {
        return isSubscribe == 1;
    }

    /**
     * The private status is read only here; 1 means ended, so any other value, the default 0
     * included, reads as still running.
     */
    public boolean isEnd() {
        return status == 1;
    }
}
