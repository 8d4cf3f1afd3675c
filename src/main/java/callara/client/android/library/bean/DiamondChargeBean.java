package callara.client.android.library.bean;

/**
 * Recharge option. price is in US cents.
 */
public class DiamondChargeBean {
	/** id */
	public String goodsId;
	/** 充值品牌名*/
	public String goodsName;
	/** 总钻石数 */
	public String content;
	/**  金额 花钻石*/
	public int price;//美分
	public String color;
	public String icon;
}
