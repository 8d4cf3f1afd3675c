/*
 * Like notice event wrapping a ReceiveUnReadMessageCountRequestBody, the same body type
 * ReceiveCommentEvent carries, so only the event class tells the two apart.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * 接收服务器socket服务器发过来的点赞通知事件
 *
 */
public class ReceiveLikeEvent {
    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveLikeEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
