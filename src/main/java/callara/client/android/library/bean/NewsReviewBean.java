/*
 * Holds one news review with its replies, author, addressed user and like state.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsReviewBean implements Serializable{
	private static final long serialVersionUID = -5697258170055611739L;
	
	public static final int TAG_LATEST_REVIEW = 10;
	public static final int TAG_HOT_REVIEW = 11;
	public static final int REVIEW_CONTENT = 12;
	
	public List<NewsReviewReplyBean> replyList;
	public long reviewId;
	private int isLiked;
	public int likeNum;
	public UserBean user;
	public long toReviewId;
	public UserBean atUser;
	public long reviewTime;
	public String content;
	public int replyCount;
	public int floor;
	/**
	 * Defaults to REVIEW_CONTENT, 12; the two TAG_ values, 10 and 11, differ from it so a review
	 * row can be told apart from those kinds.
	 */
	public int tag = REVIEW_CONTENT;

	public boolean isLiked() {
		return isLiked == 1;
	}

	public void setLike(boolean isLike){
		// Stores 1 for liked and 2 for not liked; isLiked treats only 1 as true, so an unset 0
		// also reads as not liked.
		isLiked = isLike ? 1 : 2;
	}
}
