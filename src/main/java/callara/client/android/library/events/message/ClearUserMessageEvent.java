/*
 * Names the chat to clear by a target type and a target id, both set once.
 */
package callara.client.android.library.events.message;

/**
 * 清空聊天记录
 *
 */
public class ClearUserMessageEvent {
    public int targetType;
    public long targetId;

    public ClearUserMessageEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
