/*
 * Event object wrapping the ShareBean passed to its constructor, exposed in the public share
 * field.
 */
package callara.client.android.library.events.share;

import callara.client.android.library.bean.ShareBean;

public class SharePublishEvent {

    public ShareBean share;

    public SharePublishEvent(ShareBean shareBean) {
        this.share = shareBean;
    }
}
