/*
 * Marker event with no fields, signalling a change in unread party notices.
 */
package callara.client.android.library.events.message;

/**
 * 未读聚会通知变化事件
 *
 */
public class UnReadPartyChangeEvent {

    public UnReadPartyChangeEvent() {
    }
}
