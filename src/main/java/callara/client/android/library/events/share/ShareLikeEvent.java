/*
 * Event object wrapping one ShareBean, stored unchanged in the public share field.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

public class ShareLikeEvent {
	public ShareBean share;

	public ShareLikeEvent(ShareBean share) {
		this.share = share;
	}
}
