/*
 * Socket body with a count num, text content and a long createTime; toJsonString serialises it
 * through GsonUtils parseIfNull.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * 未读消息数量
 */
public class ReceiveUnReadMessageCountRequestBody extends SocketMessageBody {
    public int num;
    public String content;
    public long createTime;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
