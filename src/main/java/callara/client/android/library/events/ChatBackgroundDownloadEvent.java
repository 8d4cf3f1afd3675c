/*
 * Adds a chat target, given as a type code and an id, and its background bean to the inherited
 * download fields.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * 聊天背景下载完成
 */
public class ChatBackgroundDownloadEvent extends DownloadEvent {
    public int targetType;
    public long targetId;
    public ChatBackgroundBean chatBackgroundBean;

    /**
     * The inherited task, folder and error fields stay null or false until they are set after
     * construction.
     */
    public ChatBackgroundDownloadEvent(int targetType, long targetId, ChatBackgroundBean chatBackgroundBean) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
