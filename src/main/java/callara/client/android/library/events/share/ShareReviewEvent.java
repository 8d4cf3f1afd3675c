/*
 * Event object pairing a ShareBean with a ShareReviewBean, both stored unchanged in public fields
 * in constructor order.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;

public class ShareReviewEvent {
	public ShareBean share;
	public ShareReviewBean review;

	public ShareReviewEvent(ShareBean share, ShareReviewBean review) {
		this.share = share;
		this.review = review;
	}
}
