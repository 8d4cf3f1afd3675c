/*
 * Pairs a UserBean with a charm value for one fans ranking row.
 */
package callara.client.android.library.bean;

public class GiftFansRankBean {
    public UserBean user;
    public int charmValue;
}
