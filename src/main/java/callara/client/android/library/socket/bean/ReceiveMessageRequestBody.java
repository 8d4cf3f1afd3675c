/*
 * Socket body for one received message; content is declared as Object, so it holds whatever the
 * JSON decoder produces, and user nests a UserBean.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserBean;

public class ReceiveMessageRequestBody extends SocketMessageBody {
    public int type;
    public int msgid;
    public int targetid;
    public Object content;
    public long datetime;
    public int msgtype;
    public String attachment;
    public UserBean user;
}
