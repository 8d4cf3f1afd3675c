/*
 * Socket body pairing an integer type with a long msgid.
 */
package callara.client.android.library.socket.bean;

public class ReceiveMessageResponseBody extends SocketMessageBody {
    public int type;
    public long msgid;
}
