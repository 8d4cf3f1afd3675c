/*
 * Event for a single received message, holding one MessageModel; ReceiveMessagesEvent is the batch
 * form.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * 接收到socket服务器发过来的信息
 *
 */
public class ReceiveMessageEvent {
    public MessageModel messageModel;

    public ReceiveMessageEvent(MessageModel messageModel) {
        // Explicit call to Object's constructor, which the compiler would insert anyway.
        super();
        this.messageModel = messageModel;
    }
}
