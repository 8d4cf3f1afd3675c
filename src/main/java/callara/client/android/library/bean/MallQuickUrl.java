/*
 * Serializable set of mall shortcut strings for search, category, user center and shopping cart,
 * plus a cart count and a search keyword.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class MallQuickUrl implements Serializable {
    private static final long serialVersionUID = -8613486145214777649L;
    public int shoppingCartNum;
    public String searchKeyword;
    public String category;
    public String userCenter;
    public String search;
    public String shoppingCart;
}
