/*
 * Pairs a UserBean with a pride value for one pride ranking row.
 */
package callara.client.android.library.bean;

public class GiftPrideRankBean {
    public UserBean user;
    public int prideValue;
}
