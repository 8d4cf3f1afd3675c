/*
 * Comment notice event that wraps a ReceiveUnReadMessageCountRequestBody, the same body type
 * ReceiveLikeEvent carries.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

/**
 * 接收服务器socket服务器发过来的有关评论的通知事件
 *
 */
public class ReceiveCommentEvent {
    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    /**
     * Keeps the passed reference, and receivers read it through the public field.
     */
    public ReceiveCommentEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
