/*
 * Serializable review on a help question, with its author, replies and integer flags.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class ExpertHelpReviewBean implements Serializable {
	private static final long serialVersionUID = -4160003981438357889L;
	
	public long id;
	
	/**
	 * Values for separationType: 1 and 2 are expert and hot header rows, 3 a regular placeholder.
	 */
	public static final int VIEW_SEPARATION_EXPERT = 1;
	public static final int VIEW_SEPARATION_HOT = 2;
	public static final int VIEW_SEPARATION_ALL = 3;
	
	public int isPublisher;
	public int isExpert;
	public int  isUseful;
	public int  replyCount;
	
	public UserBean user;
	public String content;
	public int type;
	public long reviewTime;
	public int usefulCount;
	public int separationType; //  1 专家预览标签，用于UI分隔  2 热点的预览标签 用于UI 分隔 3 普通的回复 用于占位item位
	public List<ExpertHelpReviewReplyBean> replyList;
	
	public int cell;
	
	public boolean isUseful() {
		return isUseful == 1;
	}
	
	/**
	 * false writes 2 rather than 0; isUseful reads any value other than 1 as false.
	 */
	public void setUseful(boolean useful) {
		if (useful) {
			isUseful = 1;
		} else {
			isUseful = 2;
		}
	}
}
