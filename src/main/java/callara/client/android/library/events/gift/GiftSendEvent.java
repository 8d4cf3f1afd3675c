/*
 * Event object carrying only the user id given to its constructor.
 */
package callara.client.android.library.events.gift;

/**
 * 发送礼物事件
 *
 */
public class GiftSendEvent {
    /**
     * 接收发送
     */
    public long uid;

    public GiftSendEvent(long uid) {
        this.uid = uid;
    }
}
