/*
 * Serializable mall goods item with a title, coin, prices, stock, buyer count, item type and id.
 * It also holds an isActivity code alongside an activityIcon.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MallScenesItem implements Serializable {
    private static final long serialVersionUID = 2893726755493950269L;
    public String icon;
    public int coin;
    public int stock;
    public int buyType; //1金币购买 2勋章兑换
    public int oriPrice;
    public int itemType;
    public int buyUserCount;
    public int isActivity;
    public int price;
    public int itemId;
    public String title;
    public String activityIcon;
}
