package callara.client.android.library.bean;

/**
 * Details of an order paid for with coins.
 */
public class OrderInfoBean {
    public String tel; // 收货人电话
    public String receiveUserName; // 收货人姓名
    /**
     * Count of coins spent, not a money amount.
     */
    public long coinCount; // 花费的宠币数量
    public int expressStatus; // 快递状态
    public String expressStatusName; // 快递状态名
    public String address; // 收货地址
    public String expressInfo; //发货信息
    public String orderNo; //订单号
    public long orderId; //订单Id
    public long createTime; //创建时间
    public int goodsCount; //商品数量
}
