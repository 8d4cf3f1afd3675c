/*
 * Chat record change event with an optional new unread count.
 */
package callara.client.android.library.events.message;

/**
 * 聊天事件
 *
 */
public class ChatRecordChangeEvent {
    /**
     *  新的未读消息数
     */
    public int count = -1;

    public ChatRecordChangeEvent(int count) {
        this.count = count;
    }

    /**
     * Leaves count at its default of -1, so receivers can tell that no count was given.
     */
    public ChatRecordChangeEvent() {
    }
}
