/*
 * Socket body with content, a long pet id, a type and a displayType; toJsonString serialises it
 * through GsonUtils parseIfNull.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * 宠物普通通知消息
 */
public class ReceivePetNoticeRequestBody extends SocketMessageBody {
    public String content;
    public long petId;
    public int type;
    public int displayType;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
