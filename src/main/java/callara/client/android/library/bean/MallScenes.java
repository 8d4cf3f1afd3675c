/*
 * Serializable single mall scene tile: icon, title, url, coin, prices, stock, buy type and buyer
 * count. It also holds the openType and targetId codes that say what the tile opens.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MallScenes implements Serializable {
    private static final long serialVersionUID = 7995227243551915125L;
    public String icon;
    public int stock;
    public int buyType;
    public int price;
    public int buyUserCount;
    public int oriPrice;
    public int openType;    //0-h5  1-app内部场景
    public int targetId;    //场景ID/商品ID
    public int coin;
    public String title;
    public String url;
}
