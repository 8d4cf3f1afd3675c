/*
 * Socket body with content, a pet id, an electricity value and a type; toJsonString delegates
 * serialisation to GsonUtils parseIfNull.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * 硬件普通通知消息
 */
public class ReceiveHardwareNoticeRequestBody extends SocketMessageBody {
    public String content;
    public long petId;
    public int electricity;
    public int type;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
