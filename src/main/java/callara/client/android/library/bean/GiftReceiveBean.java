/*
 * Records one received gift: the GiftBean, the UserBean involved, and the sendTime.
 */
package callara.client.android.library.bean;

public class GiftReceiveBean {
    public long sendTime;
    public UserBean user;
    public GiftBean gift;
}
