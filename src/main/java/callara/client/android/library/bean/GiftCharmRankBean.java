/*
 * Pairs a UserBean with its charm value for one charm ranking row.
 */
package callara.client.android.library.bean;

public class GiftCharmRankBean {
    public int charmValue;
    public UserBean userBean;
}
