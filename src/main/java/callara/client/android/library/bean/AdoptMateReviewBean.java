/*
 * Review record holding the author, a mentioned user, the text, the time and the review ids.
 */
package callara.client.android.library.bean;

public class AdoptMateReviewBean
{
	public long reviewId;
	public UserBean user;
	public UserBean atUser;
	public String content;
	public long reviewTime;
	public long toReviewId;
}
