/*
 * Reply body with flag, msgid, targetid, type, code and error; here targetid is int, while
 * SendMessageRequestBody declares it long.
 */
package callara.client.android.library.socket.bean;

/**
 * 消息发送回复
 */
public class SendMessageResponseBody extends SocketMessageBody {
    public long flag;
    public int msgid;
    public int targetid;
    public int type;
    public int code;
    public int error;
}
