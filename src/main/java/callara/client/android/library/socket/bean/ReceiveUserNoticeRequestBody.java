/*
 * Socket body wrapping a list of UserNoticeBean entries, null until assigned.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserNoticeBean;

import java.util.List;

public class ReceiveUserNoticeRequestBody extends SocketMessageBody {
    public List<UserNoticeBean> notices;
}
