/*
 * Serializable detail of an adoption listing: the pet, the owner, the text, the images and three
 * health status codes. Each getter turns one code into a localized string from PetStringUtil. It
 * returns "" for 0, which means unknown, or for any code outside 1 to 3, so a caller can check for
 * an empty label.
 */
package callara.client.android.library.bean;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.controller.R;

/**
 * 领养具体信息
 */
public class AdoptDetailBean implements Serializable {

	private static final long serialVersionUID = -1064421347939156328L;
	
	/** 信息id  */
	public int id;
	/** 地点 */
	public String address;
	/** 简介 */
	public String introduce;
	/** 状态 1 有效 2 无效  */
	public int status;
	
	/** 宠物信息  */
	public PetBean pet;
	/** 用户信息  */
	public UserBean user;
	/** 宠物DESC */
	public String content;
	/** 创建时间 */
	public long createTime;
	/** 照片 */
	public List<String> imageUrls;
	
	/** 绝育 0 未知 1没做绝育 2 Yes 3 没有及时做绝育 */
	public int sterilization;
	
	/**
	 * For example, sterilization 2 gives pet_text_1399, while 0 or 4 give an empty string.
	 */
	public String getSterilization() {
		if (sterilization == 1) {
			return PetStringUtil.getString(R.string.pet_text_618);
		}
		else if (sterilization == 2) {
			return PetStringUtil.getString(R.string.pet_text_1399);
		}
		else if (sterilization == 3) {
			return PetStringUtil.getString(R.string.pet_text_2210);
		}
		return "";
	}
	
	/** 免疫 0未知1主人没给宠物做疫苗 2主人有给宠物进行注射疫苗 3没按照要求注射疫苗*/
	public int immunity;
	
	/**
	 * Uses the same 1 to 3 mapping for the immunity code, with its own three strings.
	 */
	public String getImmunity() {
		if (immunity == 1) {
			return PetStringUtil.getString(R.string.pet_text_2211);
		}
		else if (immunity == 2) {
			return PetStringUtil.getString(R.string.pet_text_2212);
		}
		else if (immunity == 3) {
			return PetStringUtil.getString(R.string.pet_text_2213);
		}
		return "";
	}
	
	/** 体内驱虫 0未知1否2是3没有及时驱虫 */
	public int inDisinfestation;
	
	/**
	 * Maps the internal deworming code the same way; its strings differ from those in
	 * ExpertHelpBean.
	 */
	public String getInDisinfestation() {
		if (inDisinfestation == 1) {
			return PetStringUtil.getString(R.string.pet_text_2214);
		}
		else if (inDisinfestation == 2) {
			return PetStringUtil.getString(R.string.pet_text_2215);
		}
		else if (inDisinfestation == 3) {
			return PetStringUtil.getString(R.string.pet_text_2216);
		}
		return "";
	}
}
