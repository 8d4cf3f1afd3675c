/*
 * Upload progress event keyed by target type, target id and message flag, with a float progress
 * value.
 */
package callara.client.android.library.events.message;

public class ChatAttachmentUploadEvent {
    public int targetType;
    public long targetId;
    public long messageFlag;
    /**
     * Stored exactly as passed, because nothing here enforces a range.
     */
    public float progress;

    public ChatAttachmentUploadEvent(int targetType, long targetId, long messageFlag, float progress) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.messageFlag = messageFlag;
        this.progress = progress;
    }
}
