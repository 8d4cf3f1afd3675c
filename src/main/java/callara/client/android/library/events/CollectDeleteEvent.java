/*
 * Identifies the removed favourite by an int type code and a target id.
 */
package callara.client.android.library.events;

/**
 * 取消收藏
 */
public class CollectDeleteEvent {
    public int type;
    public long targetId;

    public CollectDeleteEvent(int type, long targetId) {
        this.type = type;
        this.targetId = targetId;
    }
}
