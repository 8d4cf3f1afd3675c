/*
 * Holds the hadSendCount, charmValue and giftId numbers for one gift send.
 */
package callara.client.android.library.bean;

public class GiftSendBean {
    public int hadSendCount;
    public int charmValue;
    public int giftId;
}
