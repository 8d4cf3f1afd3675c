/*
 * Holds a UserBean together with both its pride value and its charm value.
 */
package callara.client.android.library.bean;

public class GiftRankBean {
    public UserBean user;
    public int prideValue;
    public int charmValue;
}
