/*
 * Holds one reply to a news review: its author, the user it addresses, the time and the text.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsReviewReplyBean implements Serializable{
	private static final long serialVersionUID = -1012591898134472130L;
	public UserBean user;
	public long reviewId;
	public UserBean atUser;
	public long reviewTime;
	public String content;
}
