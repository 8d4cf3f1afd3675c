/*
 * Socket body holding a single long count, num.
 */
package callara.client.android.library.socket.bean;

public class ReceiveUnReadPartyMessageRequestBody extends SocketMessageBody {
    public long num;
}
