/*
 * Event object wrapping the ShareBean passed to its constructor, exposed in the public share
 * field.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

public class ShareDeleteEvent {
    public ShareBean share;

    public ShareDeleteEvent(ShareBean shareBean) {
        this.share = shareBean;
    }
}
