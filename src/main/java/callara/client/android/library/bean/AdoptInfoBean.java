/*
 * Pairs an adoption listing with the user's distance to it, in metres.
 */
package callara.client.android.library.bean;

public class AdoptInfoBean {

	/** 捡到宠物信息 */
	public AdoptDetailBean adoptInfo;

	/** 用户和宠物物的距离 单位米 */
	public int distance;

}
