/*
 * Same shape as CommonChatBackgroundDownloadEvent but for the user info background; the inherited
 * download fields keep their defaults until assigned.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.ChatBackgroundBean;

/**
 * 用户信息背景下载完成
 */
public class UserInfoBackgroundDownloadEvent extends DownloadEvent {
    public ChatBackgroundBean chatBackgroundBean;

    public UserInfoBackgroundDownloadEvent(ChatBackgroundBean chatBackgroundBean) {
        this.chatBackgroundBean = chatBackgroundBean;
    }
}
