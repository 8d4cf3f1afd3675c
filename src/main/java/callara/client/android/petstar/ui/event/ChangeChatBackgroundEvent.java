/*
 * Identifies a chat target by type and id; the no-arg constructor leaves both fields at zero.
 */
package callara.client.android.petstar.ui.event;

public class ChangeChatBackgroundEvent {
    public int targetType;
    public long targetId;

    public ChangeChatBackgroundEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }

    public ChangeChatBackgroundEvent() {
    }
}
