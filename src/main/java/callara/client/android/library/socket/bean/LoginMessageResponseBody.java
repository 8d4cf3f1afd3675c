/*
 * Socket body carrying one long value, loginSessionTime, and nothing else.
 */
package callara.client.android.library.socket.bean;

public class LoginMessageResponseBody extends SocketMessageBody{
    public long loginSessionTime;
}
