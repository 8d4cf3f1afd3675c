/*
 * Serializable reply under a review: the author, a mentioned user, the text and the reply time.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class ExpertHelpReviewReplyBean implements Serializable {
	private static final long serialVersionUID = -8498971618889012642L;

	public long id;

	public UserBean user;
	public UserBean atUser;
	public String content;
	public long replyTime;
}
