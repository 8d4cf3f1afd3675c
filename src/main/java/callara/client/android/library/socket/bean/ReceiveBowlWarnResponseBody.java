/*
 * Socket body with one text field; toJsonString returns whatever GsonUtils parseIfNull yields for
 * this object.
 */
package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * 喂食器预警通知
 */
public class ReceiveBowlWarnResponseBody extends SocketMessageBody {
    public String content;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
