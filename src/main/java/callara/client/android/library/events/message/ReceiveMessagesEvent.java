/*
 * Batch form of ReceiveMessageEvent, holding a list of MessageModel; the list reference is kept,
 * not copied.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

import java.util.List;

/**
 * 接收到多条消息
 *
 */
public class ReceiveMessagesEvent {
    public List<MessageModel> messageModels;

    public ReceiveMessagesEvent(List<MessageModel> messageModels) {
        this.messageModels = messageModels;
    }
}
