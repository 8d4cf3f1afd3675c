/*
 * Event object pairing a share with one of its reviews; the constructor takes the share first and
 * the review second.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

public class ShareDelReviewEvent {
	public ShareReviewBean review;
	public ShareBean share;

	public ShareDelReviewEvent(ShareBean share, ShareReviewBean review) {
		this.review = review;
		this.share=share;
	}
}
