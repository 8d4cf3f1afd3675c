/*
 * Data-only socket body with a single public string field, content.
 */
package callara.client.android.library.socket.bean;

/***
 *
 * 系统强制登出通知
 */
public class AdminkickMessageRequestBody extends SocketMessageBody {
    public String content;

}
