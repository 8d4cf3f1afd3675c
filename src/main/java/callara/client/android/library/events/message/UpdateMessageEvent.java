/*
 * Update event wrapping one MessageModel, stored as a reference so later changes to it stay
 * visible.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.db.dao.MessageModel;

/**
 * 信息更新事件
 *
 */
public class UpdateMessageEvent {
    public MessageModel messageModel;

    public UpdateMessageEvent(MessageModel messageModel) {
        super();
        this.messageModel = messageModel;
    }
}
