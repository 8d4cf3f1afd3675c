/*
 * Same shape as ReceiveMessageResponseBody: an integer type and a long msgid.
 */
package callara.client.android.library.socket.bean;

public class ReceiveNoticeMessageResponseBody extends SocketMessageBody {
    public int type;
    public long msgid;
}
