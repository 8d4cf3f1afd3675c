/*
 * Party notice marker event with no fields, where only its type matters.
 */
package callara.client.android.library.events.message;

/**
 * 收到聚会通知事件
 *
 */
public class ReceivePartyEvent {

    public ReceivePartyEvent() {
    }
}
