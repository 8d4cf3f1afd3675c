/*
 * Ad event carrying only an integer ads type chosen by the sender.
 */
package callara.client.android.library.events.message;

/**
 * 广告事件
 *
 *
 */
public class ReceiveAdEvent {
    public int adsType;

    public ReceiveAdEvent(int adsType) {
        this.adsType = adsType;
    }
}
