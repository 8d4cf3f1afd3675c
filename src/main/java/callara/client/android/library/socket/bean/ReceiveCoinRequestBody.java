/*
 * Plain socket body with a score, a message string and an integer type.
 */
package callara.client.android.library.socket.bean;

/**
 * 金币消息
 */
public class ReceiveCoinRequestBody extends SocketMessageBody {
    public int score;
    public String message;
    public int type;
}
