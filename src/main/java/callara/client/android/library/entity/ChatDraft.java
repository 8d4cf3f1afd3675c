/*
 * Holds a conversation's unsaved draft text and its last update time.
 */
package callara.client.android.library.entity;

public class ChatDraft {
    // 会话草稿
    public String content;
    // 更新时间value
    public long time;
}
