/*
 * Holds a charm value and a coin amount as two plain ints.
 */
package callara.client.android.library.bean;

public class GiftExchangeBean {
    public int charmValue;
    public int coin;
}
