/*
 * Chat body with flag, type, msgtype, a long targetid, untyped content and an attachment string.
 */
package callara.client.android.library.socket.bean;

public class SendMessageRequestBody extends SocketMessageBody {
    public long flag;
    public int type;
    public int msgtype;
    public long targetid;
    public Object content;
    public String attachment;
}
