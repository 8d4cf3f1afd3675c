/*
 * Save event wrapping one MessageModel, built the same way as ReceiveMessageEvent and
 * UpdateMessageEvent.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * 信息保存事件
 *
 */
public class SaveMessageEvent {
    public MessageModel messageModel;

    public SaveMessageEvent(MessageModel messageModel) {
        super();
        this.messageModel = messageModel;
    }
}
