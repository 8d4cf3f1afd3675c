/*
 * Queues outgoing socket messages on a looper service that another component installs through
 * setMessageLooper, and keeps each chat message's stored status in step with the outcome. Chat
 * sends run on AsyncQueueExecutorWithDB. When the looper is absent, refuses the message or throws,
 * the same send is tried again one second later with one fewer retry. When the retries run out,
 * the stored message is marked -1, and a successful enqueue marks it 0. Either way the database
 * row, the chat's last-message preview and UI listeners on the message event bus are updated
 * together.
 */
package callara.client.android.library.message;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;

public class MessageSenderImpl {
    public static final String TAG = "MessageSenderImpl";

    /**
     * Null until setMessageLooper is called; while null, controller messages are dropped and every
     * chat send attempt counts as a failure.
     */
    private IMessageLooperService mMessageLooperService;

    private MessageSenderImpl() {
    }

    public static MessageSenderImpl getInstance() {
        return MessageSenderImpl.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final MessageSenderImpl INSTANCE = new MessageSenderImpl();
    }

    public void setMessageLooper(IMessageLooperService resetMessageLooper) {
        mMessageLooperService = resetMessageLooper;
    }

    /**
     * Nothing is sent when no looper is set, and any exception from the looper is swallowed, so
     * the caller gets no sign of failure.
     */
    public void sendControllerMessage(final SocketMessage socketMessage) {
        if(mMessageLooperService != null) {
            log("加入发送队列:" + socketMessage.getContentBody());
            try {
                mMessageLooperService.sendControllerSocketMessage(socketMessage);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A default budget of 10 retries gives up to 11 attempts in total, spaced about one second
     * apart.
     */
    public void sendChatMessage(final Account account, final long messageFlag, final SocketMessage socketMessage) {
        sendChatMessage(10, account, messageFlag, socketMessage);
    }

    /**
     * Writes the new status to the stored message and posts its event, then refreshes the
     * last-message preview only if a chat record exists for the target (looked up with type 1),
     * posting a chat-change event after that write.
     */
    private void updateSendMessage(Account account, MessageModel messageModel, int sendStatus) {
        messageModel.setStatus(sendStatus);
        //更新数据库中的消息
        account.getDBStoreManager().getMessageDBStore()
                .updateMessage(messageModel);
        //通知UI
        EventBusUtil.getInstance().getMessageEventBus()
                .post(new UpdateMessageEvent(messageModel));

        //更新某人的最后一条消息
        ChatModel chatRecord = account.getDBStoreManager().getChatDBStore()
                .getChatByChaterId(1, messageModel.getTargetId());
        if (chatRecord != null) {
            chatRecord.setLastMsg(messageModel.toJsonString());
            account.getDBStoreManager().getChatDBStore()
                    .updateOrInsertChat(chatRecord);

            //通知UI
            EventBusUtil.getInstance().getMessageEventBus()
                    .post(new ChatRecordChangeEvent());
        }
    }

    /**
     * A negative retryCount does nothing. Example: with retryCount 1 and a looper that keeps
     * refusing, the attempt at 1 fails; after 1000 ms the attempt at 0 fails; after another 1000
     * ms retryCount is 0, so the message is marked -1.
     */
    public void sendChatMessage(final int retryCount, final Account account, final long messageFlag, final SocketMessage socketMessage) {
        if(retryCount >= 0) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // sendSocketMessage returning false is handled the same way as a missing
                        // looper, by a delayed retry.
                        if (mMessageLooperService != null && mMessageLooperService.sendSocketMessage(messageFlag, socketMessage)) {
                            log("加入发送队列:" + socketMessage.getContentBody());
                            //如果入队成功，查询出来数据，并更新
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore()
                                    .getMessageByFlag(messageFlag);
                            // The message is looked up by its flag, so a row that is not stored
                            // gets no status update.
                            if (messageModel != null) {
                                updateSendMessage(account, messageModel, 0);
                            }
                        } else {
                            AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure status is written inside the delayed task, so a
                                    // message whose retries are exhausted is marked -1 one second
                                    // after its last attempt.
                                    if (retryCount == 0) {
                                        MessageModel messageModel = account.getDBStoreManager().getMessageDBStore()
                                                .getMessageByFlag(messageFlag);
                                        if (messageModel != null) {
                                            updateSendMessage(account, messageModel, -1);
                                        }
                                    } else {
                                        sendChatMessage(retryCount - 1, account, messageFlag, socketMessage);
                                    }
                                }
                            }, 1000L);
                        }
                    } catch (Exception e) {
                        // Any exception in the block above, whether from the looper or from the
                        // database update, takes the same delayed path as a refusal.
                        AsyncQueueExecutorWithDB.getInstance().executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (retryCount == 0) {
                                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore()
                                            .getMessageByFlag(messageFlag);
                                    if (messageModel != null) {
                                        updateSendMessage(account, messageModel, -1);
                                    }
                                } else {
                                    sendChatMessage(retryCount - 1, account, messageFlag, socketMessage);
                                }
                            }
                        }, 1000L);
                    }
                }
            });
        }
    }

    /**
     * Each line goes both to debug output and to the file log.
     */
    private static void log(String msg) {
        LogUtils.d(TAG, msg);
        FileLogUtils.wtf(TAG, msg);
    }
}
