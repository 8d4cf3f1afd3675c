/*
 * Serializable help question with text, images, flags, a review count and an author. Flag fields
 * are ints in which 1 means true, and the boolean getters test for that value. The health fields
 * are private codes that turn into localized strings, or "" for 0 or an unknown code. Collection
 * state uses 1 for collected and 2 for not collected.
 */
package callara.client.android.library.bean;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;
import java.util.List;

import yourpet.client.android.controller.R;

public class ExpertHelpBean implements Serializable {
	private static final long serialVersionUID = 6369855943116893927L;
	
	public static int TYPE_All = 0;
	
	public long id;
	
	public String title;
	public String content;
	public List<String> imageUrls;
	public int type;
	
	public long newReplyTime;
	
	private int isCollect; // 是否收藏 1-收藏 2-取消收藏
	
	private int immunity;
	private int sterilization;
	private int inDisinfestation;
	private int outDisinfestation;
	
	public int isHot;
	public int isTop;
	public int isEssence;
	public int isNew;
	public int hasImage;
	public int reviewCount;
	
	public long createTime;
	
	/**
	 * Only codes 1 and 2 have text here, so 3 gives "", unlike in AdoptDetailBean.
	 */
	public String getSterilization() {
		if (sterilization == 1) {
			return PetStringUtil.getString(R.string.pet_text_618);
		}
		else if (sterilization == 2) {
			return PetStringUtil.getString(R.string.pet_text_1399);
		}
		return "";
	}
	
	public String getImmunity() {
		if (immunity == 1) {
			return PetStringUtil.getString(R.string.pet_text_2211);
		}
		else if (immunity == 2) {
			return PetStringUtil.getString(R.string.pet_text_2212);
		}
		return "";
	}
	
	/**
	 * Inner and outer deworming share the same two strings, pet_text_2217 and pet_text_2218.
	 */
	public String getInDisinfestation() {
		if (inDisinfestation == 1) {
			return PetStringUtil.getString(R.string.pet_text_2217);
		}
		else if (inDisinfestation == 2) {
			return PetStringUtil.getString(R.string.pet_text_2218);
		}
		return "";
	}
	
	public String getOutDisinfestation() {
		if (outDisinfestation == 1) {
			return PetStringUtil.getString(R.string.pet_text_2217);
		}
		else if (outDisinfestation == 2) {
			return PetStringUtil.getString(R.string.pet_text_2218);
		}
		return "";
	}
	
	public boolean isCollected() {
		return isCollect == 1;
	}
	
	/**
	 * false writes 2, not 0; a fresh object holds 0, and isCollected reads both as false.
	 */
	public void setCollected(boolean collected) {
		isCollect =  collected ? 1 : 2;
	}
	
	public boolean isHot() {
		return  isHot == 1;
	}
	
	public boolean isTop() {
		return  isTop == 1;
	}
	
	public boolean isEssence() {
		return  isEssence == 1;
	}
	
	public boolean isNew() {
		return  isNew == 1;
	}
	
	/**
	 * True when the flag is 1 or the list holds a URL; for example, flag 0 with one URL still
	 * gives true.
	 */
	public boolean hasImage() {
		return  hasImage == 1 || (imageUrls != null && !imageUrls.isEmpty());
	}
	
	public UserBean user;
}
