/*
 * Store item with goods id, name, coin count and icon.
 */
package callara.client.android.library.bean;

public class StoreBean {
    public long goodsId;
    public String name;
    public int coinCount;
    public String icon;
}
