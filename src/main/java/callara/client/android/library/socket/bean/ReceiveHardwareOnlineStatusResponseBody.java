/*
 * Socket body pairing a long pet id with an integer onlineStatus; toJsonString serialises it
 * through GsonUtils parseIfNull.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * 硬件在线状态消息
 */
public class ReceiveHardwareOnlineStatusResponseBody extends SocketMessageBody {
    public long petId;
    public int onlineStatus;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
