/*
 * Carries a background bean with no chat target, unlike ChatBackgroundDownloadEvent; the inherited
 * download fields stay at their defaults until assigned.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * 聊天背景下载完成
 */
public class CommonChatBackgroundDownloadEvent extends DownloadEvent {
    public ChatBackgroundBean chatBackgroundBean;

    public CommonChatBackgroundDownloadEvent(ChatBackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
