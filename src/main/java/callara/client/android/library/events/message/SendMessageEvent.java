/*
 * Send result event holding a MessageModel and, when given, a ClientException.
 */
package callara.client.android.library.events.message;

import callara.client.android.exception.ClientException;
import callara.client.android.library.db.dao.MessageModel;

/**
 * 信息发送事件
 *
 */
public class SendMessageEvent {
    public MessageModel messageModel;
    public ClientException exception;


    /**
     * This form leaves exception null, unlike the two-argument form.
     */
    public SendMessageEvent(MessageModel messageModel) {
        super();
        this.messageModel = messageModel;
    }

    /**
     * Sets both fields, and passing a null exception gives the same state as the one-argument
     * form.
     */
    public SendMessageEvent(MessageModel messageModel, ClientException exception) {
        this.messageModel = messageModel;
        this.exception = exception;
    }
}
