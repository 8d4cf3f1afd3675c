/*
 * Serializable ad entry with an image, a redirect link and text. openType picks how the link
 * opens: none, in-app or external browser. placeType picks the screen slot, and the ADS_TYPE
 * constants give those slot codes, 1 to 14.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

	private static final long serialVersionUID = -7352346564268639269L;

	/**
	 * Values for placeType; codes 3 and 6 both describe a mall slot in the field comment.
	 */
	public static final int ADS_TYPE_CHOICE = 1;
	public static final int ADS_TYPE_SERVICES = 2;
	public static final int ADS_TYPE_WEB_MALL = 3;
	public static final int ADS_TYPE_EXPERT_HELP = 4;
	public static final int ADS_TYPE_FACE_CENTER = 5;
	public static final int ADS_TYPE_MALL = 6;
	public static final int ADS_TYPE_SHOW_RECOMMEND = 7;
	public static final int ADS_TYPE_YOURPET_BEIBEI = 8;
	public static final int ADS_TYPE_PREGNANT_TOOLS = 9;
	public static final int ADS_TYPE_YOURPET_BOWL = 10;
	public static final int ADS_TYPE_PARTY = 11;
	public static final int ADS_TYPE_MOMENTS = 12;
	public static final int ADS_TYPE_GAME_CENTER = 13;
	public static final int ADS_TYPE_COIN_ACCOUNT = 14;

	public long id;

	public String imageUrl;
	public String redirectUrl;
	public String content;

	// <!-- 0 无跳转 1 app内部浏览链接 2 外部浏览器链接 -->

	public int openType;

	// <!-- 在哪个位置出现：1 发现我喜欢， 2 服务推荐， 3 商城， 4 专家栏目， 5 表情中心, 6 商城,
	// 7 小编推荐,
	// 8 柚宝贝, 9 孕期工具, 10 柚宝喂喂,
	// 11 Party, 12 朋友圈，13 游戏中心, 14 金币中心-->
	public int placeType;
}
