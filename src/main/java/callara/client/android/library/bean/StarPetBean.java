/*
 * Groups a user with a list of shares and a special-attention display flag.
 */
package callara.client.android.library.bean;

import java.util.List;

public class StarPetBean {
    public UserBean user;
    public List<ShareBean> shares;
    //是否显示关注所有明星列表的特别关注
    public boolean isNeedShowSpecialAttention = false;
}
