/*
 * Pairs an order's info with the info of its goods in one response.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.GoodsInfoBean;
import callara.client.android.library.bean.OrderInfoBean;

public class OrderDetailBean {
    public OrderInfoBean orderInfo;
    public GoodsInfoBean goodsInfo;
}
