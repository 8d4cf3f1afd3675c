/*
 * Turns decoded socket messages from the messaging server into local state changes, database
 * writes and event-bus posts, and sends acknowledgements back through a MessageSenderImpl.
 * onReceive hands every frame to onPush, which switches on the message ID. Login, heartbeat and
 * simple notification IDs are handled on the calling thread, and the chat, notice and send-result
 * IDs run as runnables on AsyncQueueExecutorWithDB. Two pieces of state tie the methods together:
 * isLogin, which writeable uses to hold back outgoing frames until the server confirms login, and
 * a heartbeat counter that onHeartTime uses to force a reconnect. setMessageSender must run before
 * onConnected, onHeartTime or any acknowledging push, because those paths call the sender field
 * directly.
 */
package callara.client.android.library.message;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.UserNoticeBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.TokenExpireEvent;
import callara.client.android.library.events.hardware.DeviceOnlineStatusEvent;
import callara.client.android.library.events.hardware.DeviceOverFenceEvent;
import callara.client.android.library.events.hardware.DevicePowerEvent;
import callara.client.android.library.events.hardware.SocketLocationUpdateEvent;
import callara.client.android.library.events.hardware.bowl.BowlWarnEvent;
import callara.client.android.library.events.message.AdminKickEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ConnectMessageServiceEvent;
import callara.client.android.library.events.message.LoginMessageServiceEvent;
import callara.client.android.library.events.message.PassiveLogoutEvent;
import callara.client.android.library.events.message.ReceiveAdEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.message.ReceivePartyEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UnReadPartyChangeEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.exception.SocketException;
import callara.client.android.library.http.bean.PetLocationBean;
import callara.client.android.library.socket.bean.AdminkickMessageRequestBody;
import callara.client.android.library.socket.bean.LoginMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveAdMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveBowlWarnResponseBody;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.socket.bean.ReceiveHardwareNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveHardwareOnlineStatusResponseBody;
import callara.client.android.library.socket.bean.ReceiveMessageArrayRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveMessageResponseBody;
import callara.client.android.library.socket.bean.ReceiveNoticeMessageResponseBody;
import callara.client.android.library.socket.bean.ReceivePetNoticeRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.ReceiveUnReadPartyMessageRequestBody;
import callara.client.android.library.socket.bean.ReceiveUserNoticeRequestBody;
import callara.client.android.library.socket.bean.SendMessageResponseBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.store.local.sharepre.PartyPreferencesStore;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import yourpet.client.android.controller.R;

/**
 * 监听消息
 */
public class MessageReceiverImpl {
    public static final String TAG = "MessageReceiverImpl";

    /**
     * Holder-class singleton: the JVM creates INSTANCE only when getInstance first touches
     * SingletonHolder, and class initialisation runs once, so no explicit locking is needed.
     */
    private static class SingletonHolder {
        public final static MessageReceiverImpl INSTANCE = new MessageReceiverImpl();
    }

    /**
     * Counts heartbeats sent since the last reply. onHeartTime increments it, and a reply (82004),
     * onConnected and reset set it back to zero. Reaching 2 makes onHeartTime disconnect instead
     * of sending another heartbeat.
     */
    private final AtomicInteger mHeartTimeOutCounter = new AtomicInteger(0);

    /**
     * Outbound channel for the login request, heartbeats and receive acknowledgements. It stays
     * null until setMessageSender runs, and loginSocket, onHeartTime, responseReceiveMessage and
     * responseReceiveNoticeMessage all dereference it without a check.
     */
    private MessageSenderImpl mMessageSender;
    /**
     * True only after the server's 82001 frame has been handled on the DB queue. It is cleared by
     * the failure, kick and logout IDs, by a missed heartbeat, by onDisConnect and by reset.
     * writeable returns it for every outgoing ID except the two exempt ones.
     */
    private boolean isLogin = false;

    private MessageReceiverImpl() {
    }

    public static MessageReceiverImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Wires in the sender used for every reply this class produces. Call it before the connection
     * is opened, since onConnected immediately tries to send the login request through it.
     */
    public void setMessageSender(MessageSenderImpl messageSender) {
        this.mMessageSender = messageSender;
    }

    /**
     * Clears the login flag and heartbeat counter without posting any event, unlike onDisConnect,
     * which clears the flag and also posts ConnectMessageServiceEvent.
     */
    public void reset() {
        isLogin = false;
        mHeartTimeOutCounter.set(0);
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Shared failure path for an outgoing chat message. It sets STATUS_SEND_FAIL, writes the row,
     * then posts whichever event the caller built: UpdateMessageEvent for sweeps, or
     * SendMessageEvent carrying an exception for direct failures. The database update comes before
     * the post so a listener that rereads the message sees the failed status.
     */
    private void sendMessageFail(Account account, MessageModel m, Object event) {
        m.setStatus(MessageModel.STATUS_SEND_FAIL);
        account.getDBStoreManager().getMessageDBStore().updateMessage(m);
        EventBusUtil.getInstance().getMessageEventBus().post(event);
        // Private-chat rows use chater type 1 keyed by the target id. If no row exists, nothing is
        // inserted and no ChatRecordChangeEvent is posted, so only an existing conversation
        // preview gets the failed message as its last message.
        ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, m.getTargetId());
        if (chatRecord != null) {
            chatRecord.setLastMsg(m.toJsonString());
            account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
        }
    }

    /**
     * Central dispatcher keyed on getMessageID. IDs that only flip flags or post events run
     * inline. IDs that read or write the message, notice or chat tables run inside one runnable on
     * AsyncQueueExecutorWithDB, so their database work is serialised with the other DB-queue jobs
     * in submission order. The outer try only covers the inline branches and the submission. The
     * runnable has its own try because its exceptions surface on the executor thread.
     */
    private void onPush(final SocketMessage pushMessage) {
        // A null frame is dropped without logging or events.
        if (pushMessage == null) {
            return;
        }
        LogUtils.d(TAG, "onPush--->" + pushMessage.toString());
        try {
            // 83001 only clears the flag and posts a failed LoginMessageServiceEvent; no new login
            // attempt is made here.
            if (pushMessage.getMessageID() == 83001) {
                log("收到服务器消息: 登录失败 " + pushMessage.toString());
                isLogin = false;
                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(false));
            } else if (pushMessage.getMessageID() == 82004) {
                log("收到服务器消息: 收到心跳答复 " + pushMessage.toString());
                // A heartbeat reply zeroes the counter, so the next onHeartTime tick sees 1 and
                // sends a heartbeat instead of disconnecting.
                mHeartTimeOutCounter.set(0);
            } else if (pushMessage.getMessageID() == 81006) {
                log("收到服务器消息: 未登录，重新进行socket登录 " + pushMessage.toString());
                // 81006 clears the flag and sends a fresh login request over the same connection;
                // loginSocket still skips it for visitors or when BaseApplication.IS_AUTH_SUCCESS
                // is false.
                isLogin = false;
                loginSocket();
            } else if(pushMessage.getMessageID() == 81008){
                log("收到服务器消息: 无权访问,重新登录，重新进行客户端登录 " + pushMessage.toString());
                isLogin = false;
                Account account = AccountManager.getInstance().getLoginAccount();
                // 81008 goes to the common event bus rather than the message bus, carrying the
                // account that is logged in at the moment the frame arrives.
                EventBusUtil.getInstance().getCommonEventBus().post(new TokenExpireEvent(account));
            }else if (pushMessage.getMessageID() == 81011) {
                log("收到服务器消息: 已在其他地方登录 " + pushMessage.toString());
                isLogin = false;
                // 81011 clears the flag and posts PassiveLogoutEvent on the message bus; the
                // connection itself is left to whoever handles that event.
                EventBusUtil.getInstance().getMessageEventBus().post(new PassiveLogoutEvent());
            } else if (pushMessage.getMessageID() == 81012) {
                LogUtils.d(TAG, "收到服务器消息: 广告推送" + pushMessage.toString());
                final Account account = AccountManager.getInstance().getLoginAccount();
                // The ad body is parsed here, but receiveAdMessage ignores a null account or body
                // and does its grouping and cache writes on the IO queue, so this branch returns
                // at once.
                ReceiveAdMessageRequestBody receiveAdMessageBody = pushMessage.getContentBody(ReceiveAdMessageRequestBody.class);
                receiveAdMessage(account,receiveAdMessageBody);
            }else if (pushMessage.getMessageID() == 81016) {
                LogUtils.d(TAG, "收到服务器消息: 推送积分消息"+pushMessage.toString());
                ReceiveCoinRequestBody receiveCoinRequestBody = pushMessage.getContentBody(ReceiveCoinRequestBody.class);
                // The coin body is forwarded without a null check, so the event may carry null if
                // parsing yields nothing.
                EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCoinEvent(receiveCoinRequestBody));
            }else if(pushMessage.getMessageID() == 81017){
                log("收到服务器消息: 被管理员踢下线 "+pushMessage.toString());
                AdminkickMessageRequestBody adminkickMessageRequestBody = pushMessage.getContentBody(AdminkickMessageRequestBody.class);
                isLogin = false;
                // The login flag is cleared before the kick event is posted, and the event carries
                // the content field of the parsed body.
                EventBusUtil.getInstance().getMessageEventBus().post(new AdminKickEvent(adminkickMessageRequestBody.content));
            } else if (pushMessage.getMessageID() == 81019) {
                LogUtils.d(TAG, "收到服务器消息: 未读活动消息 " + pushMessage.toString());
                final Account account = AccountManager.getInstance().getLoginAccount();
                ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody = pushMessage.getContentBody(ReceiveUnReadPartyMessageRequestBody.class);
                // The account is passed unchecked; receiveUnReadPartyMessage only guards against a
                // null body before queuing the preference write.
                receiveUnReadPartyMessage(account,unReadPartyMessageRequestBody);
            } else if(pushMessage.getMessageID() == 81020){
                LogUtils.d(TAG,"收到服务器消息: 收到智能设备提醒"+pushMessage.toString());
                ReceiveHardwareNoticeRequestBody receiveHardwareNoticeRequestBody = pushMessage.getContentBody(ReceiveHardwareNoticeRequestBody.class);
                if(receiveHardwareNoticeRequestBody != null){
                    // Hardware notice type 1 becomes DeviceOverFenceEvent and type 2 becomes
                    // DevicePowerEvent with the electricity value. Any other type, or a null body,
                    // posts nothing.
                    if(receiveHardwareNoticeRequestBody.type == 1){
                        EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOverFenceEvent(receiveHardwareNoticeRequestBody.petId,receiveHardwareNoticeRequestBody.content));
                    }else if(receiveHardwareNoticeRequestBody.type == 2){
                        EventBusUtil.getInstance().getMessageEventBus().post(new DevicePowerEvent(receiveHardwareNoticeRequestBody.petId,receiveHardwareNoticeRequestBody.content,receiveHardwareNoticeRequestBody.electricity));
                    }
                }
            }else if(pushMessage.getMessageID() == 81021){
                LogUtils.d(TAG,"收到服务器消息: 收到养护提醒"+pushMessage.toString());
                ReceivePetNoticeRequestBody receivePetNoticeRequestBody = pushMessage.getContentBody(ReceivePetNoticeRequestBody.class);
                if(receivePetNoticeRequestBody != null){
                    // The pet notice event is built from displayType, petId, type and content of
                    // the parsed body, and is skipped when the body is null.
                    EventBusUtil.getInstance().getMessageEventBus().post(new PetNoticeEvent(receivePetNoticeRequestBody.displayType,receivePetNoticeRequestBody.petId,receivePetNoticeRequestBody.type,receivePetNoticeRequestBody.content));
                }
            }else if(pushMessage.getMessageID() == 81022){
                LogUtils.d(TAG,"收到服务器消息: 收到智能设备在线状态"+pushMessage.toString());
                ReceiveHardwareOnlineStatusResponseBody receiveHardwareOnlineStatusResponseBody = pushMessage.getContentBody(ReceiveHardwareOnlineStatusResponseBody.class);
                if(receiveHardwareOnlineStatusResponseBody != null){
                    // The whole parsed online-status body is handed to the event rather than
                    // individual fields.
                    EventBusUtil.getInstance().getMessageEventBus().post(new DeviceOnlineStatusEvent(receiveHardwareOnlineStatusResponseBody));
                }
            }else if(pushMessage.getMessageID() == 81023){
                LogUtils.d(TAG,"收到服务器消息: 收到食用量异常提醒"+pushMessage.toString());
                ReceiveBowlWarnResponseBody receiveBowlWarnResponseBody = pushMessage.getContentBody(ReceiveBowlWarnResponseBody.class);
                if(receiveBowlWarnResponseBody != null){
                    // The bowl warning body is forwarded whole, only when non-null.
                    EventBusUtil.getInstance().getMessageEventBus().post(new BowlWarnEvent(receiveBowlWarnResponseBody));
                }
            }else if(pushMessage.getMessageID() == 81024){
                LogUtils.d(TAG,"收到服务器消息: 收到贝贝地理位置更新 "+pushMessage.toString());
                PetLocationBean petLocationBean = pushMessage.getContentBody(PetLocationBean.class);
                if(petLocationBean != null){
                    // A location push reuses PetLocationBean as the content type and becomes
                    // SocketLocationUpdateEvent.
                    EventBusUtil.getInstance().getMessageEventBus().post(new SocketLocationUpdateEvent(petLocationBean));
                }
            }else if(pushMessage.getMessageID() == 81025){
                log("收到服务器消息: 上传日志信息 "+pushMessage.toString());
                // log() also writes to the file log, so this request leaves a file record before
                // UploadFileLogEvent is posted.
                EventBusUtil.getInstance().getMessageEventBus().post(new UploadFileLogEvent());
            } else {
                // Every remaining ID, including unknown ones, is queued here. An ID matching none
                // of the inner branches just finishes the runnable without effect.
                AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (pushMessage.getMessageID() == 82001) {
                                log("收到服务器消息: 登录成功 " + pushMessage.toString());
                                // The flag is set before the success event is posted, so code
                                // reacting to LoginMessageServiceEvent(true) finds isLogin()
                                // already true.
                                isLogin = true;

                                EventBusUtil.getInstance().getMessageEventBus().post(new LoginMessageServiceEvent(true));

                                final Account account = AccountManager.getInstance().getLoginAccount();

                                // After login, every message still in STATUS_SENDED_WAIT_RESPONSE
                                // is either resent or failed. There is no 45-second lower bound
                                // here, unlike the acknowledgement sweeps, so even a message sent
                                // a moment ago is resent.
                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        // Age of the message in milliseconds: local time plus
                                        // BaseApplication.sysTimeDifference, minus the stored
                                        // message time. For example, local time 2,000,000 with
                                        // offset 5,000 and message time 1,500,000 gives an age of
                                        // 505,000 ms.
                                        long intervalTime = (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime());
                                        // The limit is 10 × 60 × 1000 = 600,000 ms. In the example
                                        // above, 505,000 ms is within it and the message is
                                        // resent. An age of 650,000 ms would fall to the else
                                        // branch and be marked failed.
                                        if (intervalTime <= 10 * 60 * 1000) {
                                            SocketMessage socketMessage = m.getResendSocketMessage();
                                            if (socketMessage != null) {
                                                // The resend goes through the MessageSenderImpl
                                                // singleton with the stored flag, so a later 82002
                                                // or 83002 for that flag updates this same row. A
                                                // message whose resend frame cannot be rebuilt is
                                                // failed instead.
                                                MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                            } else {
                                                sendMessageFail(account, m, new UpdateMessageEvent(m));
                                            }
                                        } else {
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                                // The session time from the login body is recorded after the
                                // resend sweep; a body that does not parse leaves
                                // BaseApplication.sLastLoginSessionTime unchanged.
                                LoginMessageResponseBody loginMessageResponseBody = pushMessage.getContentBody(LoginMessageResponseBody.class);
                                if (loginMessageResponseBody != null) {
                                    BaseApplication.sLastLoginSessionTime = loginMessageResponseBody.loginSessionTime;
                                }
                            } else if (pushMessage.getMessageID() == 82002) {
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                // The server echoes the client flag used when sending, which is
                                // how the acknowledgement finds the local row. The server msgid is
                                // then stored on it.
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                messageModel.setMessageId(sendMessageResponseBody.msgid);

                                LogUtils.d(TAG, "收到服务器消息: 发送消息成功 " + pushMessage.toString());
                                log("收到服务器消息: 发送消息成功 " + messageModel.getFlag());
                                // Result code -300 maps to STATUS_SENDED_BLACK and -400 to
                                // STATUS_SENDED_SAY_HELLO_EXCEED. Any other code, including
                                // success, maps to STATUS_SENDED.
                                if (sendMessageResponseBody.code == -300) {
                                    messageModel.setStatus(MessageModel.STATUS_SENDED_BLACK);
                                } else if (sendMessageResponseBody.code == -400) {
                                    messageModel.setStatus(MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED);
                                } else {
                                    messageModel.setStatus(MessageModel.STATUS_SENDED);
                                }

                                // Persist first, then notify, then refresh the private-chat
                                // preview. This keeps the message row, the event and the chat
                                // row's last message consistent for listeners.
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel));
                                ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, messageModel.getTargetId());
                                if (chatRecord != null) {
                                    chatRecord.setLastMsg(messageModel.toJsonString());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }

                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        long intervalTime = (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime());
                                        // A pending message is resent only when it is between 45 s
                                        // and 10 min old by server-adjusted time and its flag is
                                        // lower than the acknowledged one. Anything older than 10
                                        // min is marked failed. For example, if the message
                                        // time is 1,000,000 and now plus the offset is 1,100,000,
                                        // the age is 100,000 ms, which is inside the window.
                                        if (intervalTime <= 10 * 60 * 1000 && intervalTime >= 45 * 1000) {
                                            // Only pending messages with a smaller flag than the
                                            // acknowledged one are resent. Pending messages with a
                                            // larger flag, or younger than 45,000 ms, are left
                                            // waiting for their own acknowledgement.
                                            if (m.getFlag() < messageModel.getFlag()) {
                                                SocketMessage socketMessage = m.getResendSocketMessage();
                                                if (socketMessage != null) {
                                                    MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                                } else {
                                                    sendMessageFail(account, m, new UpdateMessageEvent(m));
                                                }
                                            }
                                        } else if (intervalTime > 10 * 60 * 1000) {
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                            } else if (pushMessage.getMessageID() == 83002) {
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                SendMessageResponseBody sendMessageResponseBody = pushMessage.getContentBody(SendMessageResponseBody.class);
                                // The failed message is found by the echoed flag and failed with a
                                // ClientException built from the server's error text, posted as
                                // SendMessageEvent so senders see the reason.
                                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(sendMessageResponseBody.flag);
                                sendMessageFail(account, messageModel, new SendMessageEvent(messageModel, new ClientException(sendMessageResponseBody.error)));


                                LogUtils.d(TAG, "收到服务器消息: 发送消息失败 " + pushMessage.toString());

                                log("收到服务器消息: 发送消息失败 " + messageModel.getFlag());

                                List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                for (MessageModel m : messageModels) {
                                    if (m != null) {
                                        long intervalTime = (System.currentTimeMillis() + BaseApplication.sysTimeDifference - m.getTime());
                                        // Same 45,000 to 600,000 ms window and flag test as the
                                        // success sweep.
                                        if (intervalTime <= 10 * 60 * 1000 && intervalTime >= 45 * 1000) {
                                            if (m.getFlag() < messageModel.getFlag()) {
                                                SocketMessage socketMessage = m.getResendSocketMessage();
                                                if (socketMessage != null) {
                                                    MessageSenderImpl.getInstance().sendChatMessage(account, m.getFlag(), socketMessage);
                                                } else {
                                                    sendMessageFail(account, m, new UpdateMessageEvent(m));
                                                }
                                            }
                                        } else {
                                            // Unlike the success sweep, this else also catches
                                            // messages younger than 45 seconds. For example, a
                                            // pending message aged 30,000 ms is marked failed
                                            // here, while one aged 600,001 ms fails for being too
                                            // old.
                                            sendMessageFail(account, m, new UpdateMessageEvent(m));
                                        }
                                    }
                                }
                            } else if (pushMessage.getMessageID() == 81003) {
                                LogUtils.d(TAG, "收到服务器消息: 收到推送消息 " + pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveMessageRequestBody receiveMessageBody = pushMessage.getContentBody(ReceiveMessageRequestBody.class);
                                // A single pushed chat message; receiveMessage queues another
                                // DB-queue job, so its save runs after this runnable finishes.
                                receiveMessage(account,receiveMessageBody);
                            } else if (pushMessage.getMessageID() == 81010) {
                                LogUtils.d(TAG, "收到服务器消息: 收到批量推送消息 " + pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveMessageArrayRequestBody receiveMessageBodys = pushMessage.getContentBody(ReceiveMessageArrayRequestBody.class);
                                // Batch pushes carry their messages in the messages list; a null
                                // body skips both storage and acknowledgement.
                                if(receiveMessageBodys != null){
                                    receiveMessages(account,receiveMessageBodys.messages);
                                }
                            } else if (pushMessage.getMessageID() == 81013) {
                                LogUtils.d(TAG, "收到服务器消息: 收到用户通知" + pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody = pushMessage.getContentBody(ReceiveUserNoticeRequestBody.class);
                                // Notices are stored and acknowledged by receiveUserNotice, which
                                // queues its own job on the same DB executor.
                                if (receiveUserNoticeRequestBody != null) {
                                    receiveUserNotice(account,receiveUserNoticeRequestBody);
                                }

                            } else if (pushMessage.getMessageID() == 81014) {
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    // Unread comment counts live in a pseudo chat row with chater
                                    // type 0 and id -999. The row's last message holds the
                                    // serialised count body rather than a chat message.
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -999L);
                                    ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody = null;
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-999L);
                                        // When the row does not exist yet, a count previously kept
                                        // in ChatPreferencesStore is read and then cleared. The
                                        // preference value is therefore folded into the new row
                                        // only once.
                                        oldReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadCommentCountBean(account);
                                        ChatPreferencesStore.clearUnReadCommentCountBean(account);
                                    } else {
                                        oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                    }
                                    if (oldReceiveUnReadMessageCountRequestBody != null) {
                                        // Counts accumulate: a push with num 3 onto a stored count
                                        // of 5 saves and posts a body with num 8. The pushed body
                                        // object itself is modified, so the event carries the sum.
                                        receiveUnReadMessageCountRequestBody.num += oldReceiveUnReadMessageCountRequestBody.num;
                                    }
                                    chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    // The row's time takes the push's createTime, which decides
                                    // where this pseudo chat sorts among conversations.
                                    chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveCommentEvent(receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            } else if (pushMessage.getMessageID() == 81015) {
                                LogUtils.d(TAG, "收到服务器消息: 收到未读消息数量" + pushMessage.toString());
                                final Account account = AccountManager.getInstance().getLoginAccount();
                                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = pushMessage.getContentBody(ReceiveUnReadMessageCountRequestBody.class);
                                if (receiveUnReadMessageCountRequestBody != null) {
                                    // Same accumulation as the comment count, but for likes, using
                                    // pseudo row id -1000 and the like-count preference.
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1000L);
                                    ReceiveUnReadMessageCountRequestBody oldReceiveUnReadMessageCountRequestBody = null;
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-1000L);
                                        oldReceiveUnReadMessageCountRequestBody = ChatPreferencesStore.getUnReadLikeCountBean(account);
                                        ChatPreferencesStore.clearUnReadLikeCountBean(account);
                                    } else {
                                        oldReceiveUnReadMessageCountRequestBody = chat.getReceiveUnReadMessageCountRequestBody();
                                    }
                                    if (oldReceiveUnReadMessageCountRequestBody != null) {
                                        // Example: a stored like count of 2 plus a pushed 4 gives
                                        // a saved and posted num of 6.
                                        receiveUnReadMessageCountRequestBody.num += oldReceiveUnReadMessageCountRequestBody.num;
                                    }
                                    chat.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                                    chat.setTime(receiveUnReadMessageCountRequestBody.createTime);
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveLikeEvent(receiveUnReadMessageCountRequestBody));
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the login request with the account's session key only for a non-visitor account when
     * BaseApplication.IS_AUTH_SUCCESS is set. Otherwise nothing is sent and isLogin stays false,
     * so writeable keeps rejecting non-exempt frames.
     */
    private void loginSocket() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor()&&BaseApplication.IS_AUTH_SUCCESS) {
            mMessageSender.sendControllerMessage(SocketMessage.getLoginRequestMessage(account.getAccountSessionKey()));
        }
    }

    /**
     * Stores each new user notice and updates the notice pseudo chat row. It then acknowledges the
     * last notice seen and posts one ReceiveNoticeEvent with only the newly stored notices, which
     * can be an empty list.
     */
    private void receiveUserNotice(final Account account, final ReceiveUserNoticeRequestBody receiveUserNoticeRequestBody){
        if (account != null && receiveUserNoticeRequestBody != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long lastMsgId = -1;
                    int lastMsgType = -1;
                    List<NoticeModel> noticeModels = new ArrayList<NoticeModel>();
                    for(UserNoticeBean userNoticeBean : receiveUserNoticeRequestBody.notices){
                        if(userNoticeBean != null){
                            // The id and type are taken before the duplicate check, so a batch
                            // made only of already-stored notices is still acknowledged with its
                            // last entry.
                            lastMsgId = userNoticeBean.id;
                            lastMsgType = userNoticeBean.type;
                            // Duplicates are detected by notice id together with createTime; a
                            // repeat is neither stored nor included in the event.
                            if (!account.getDBStoreManager().getMessageDBStore().hasNotice(userNoticeBean.id, userNoticeBean.createTime)) {
                                NoticeModel noticeModel = new NoticeModel();
                                noticeModel.setNoticeId(userNoticeBean.id);
                                noticeModel.setContent(userNoticeBean.content);
                                noticeModel.setTime(userNoticeBean.createTime);
                                noticeModel.setType(userNoticeBean.type);
                                noticeModel.setCommon(GsonUtils.getInstance().parseIfNull(userNoticeBean.common));
                                if (userNoticeBean.user != null) {
                                    noticeModel.setUser(userNoticeBean.user.toJsonString());
                                }
                                // A result above zero is taken as a stored row. Only then is the
                                // pseudo row with chater type 0 and id -1001 updated, so after the
                                // loop it reflects the last successfully saved notice.
                                if (account.getDBStoreManager().getMessageDBStore().saveNotice(noticeModel) > 0) {
                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(0, -1001L);
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(0);
                                        chat.setChaterId(-1001L);
                                    }
                                    chat.setLastMsg(noticeModel.toJsonString());
                                    chat.setTime(noticeModel.getTime());

                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                    noticeModels.add(noticeModel);
                                }
                            }
                        }
                    }

                    // lastMsgId stays -1 when the list held only null entries, and then no
                    // acknowledgement is sent. The events are still posted.
                    if(lastMsgId > 0){
                        responseReceiveNoticeMessage(lastMsgId,lastMsgType);
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveNoticeEvent(noticeModels));
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            });

        }
    }

    /**
     * Unread party counts go to PartyPreferencesStore rather than the database, so this uses the
     * plain AsyncQueueExecutor. Both party events are posted after the save.
     */
    private void receiveUnReadPartyMessage(final Account account,final ReceiveUnReadPartyMessageRequestBody unReadPartyMessageRequestBody){
        if(unReadPartyMessageRequestBody != null){
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PartyPreferencesStore.saveUnReadPartyCount(account, unReadPartyMessageRequestBody);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePartyEvent());
                    EventBusUtil.getInstance().getMessageEventBus().post(new UnReadPartyChangeEvent());
                }
            });
        }

    }
    /**
     * Splits pushed ads by placeType into four known placements; ads of any other placeType are
     * dropped. Each non-empty group is saved to the account's HTTP cache under "Adverts" with its
     * place type as the key part, and one ReceiveAdEvent is posted per saved group.
     */
    private void receiveAdMessage(final Account account,final ReceiveAdMessageRequestBody receiveMessageBody){
        if (account != null && receiveMessageBody != null) {
            AsyncQueueExecutorWithIO.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    List<AdBean> choiceAds = new ArrayList<AdBean>();
                    List<AdBean> findAds = new ArrayList<AdBean>();
                    List<AdBean> expertHelpAds = new ArrayList<AdBean>();
                    List<AdBean> momentsAds = new ArrayList<AdBean>();

                    for (AdBean ad : receiveMessageBody.ads) {
                        if (ad.placeType == AdBean.ADS_TYPE_CHOICE) {
                            choiceAds.add(ad);
                        } else if (ad.placeType == AdBean.ADS_TYPE_SERVICES) {
                            findAds.add(ad);
                        } else if (ad.placeType == AdBean.ADS_TYPE_EXPERT_HELP) {
                            expertHelpAds.add(ad);
                        }else if (ad.placeType == AdBean.ADS_TYPE_SHOW_RECOMMEND) {
                            momentsAds.add(ad);
                        }
                    }

                    // A placement absent from this push gets no saveCache call and no event, so
                    // whatever that placement had cached before is not touched here.
                    if (!choiceAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = choiceAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", AdBean.ADS_TYPE_CHOICE);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(AdBean.ADS_TYPE_CHOICE));
                    }
                    if (!findAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = findAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", AdBean.ADS_TYPE_SERVICES);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(AdBean.ADS_TYPE_SERVICES));
                    }
                    if (!expertHelpAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = expertHelpAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", AdBean.ADS_TYPE_EXPERT_HELP);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(AdBean.ADS_TYPE_EXPERT_HELP));
                    }
                    if (!momentsAds.isEmpty()) {
                        AdListBean adListBean = new AdListBean();
                        adListBean.ads = momentsAds;
                        account.getHttpCacheStoreManager().saveCache(adListBean, "Adverts", AdBean.ADS_TYPE_SHOW_RECOMMEND);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveAdEvent(AdBean.ADS_TYPE_SHOW_RECOMMEND));
                    }
                }
            });
        }
    }

    /**
     * Stores one pushed chat message unless a row with the same msgid and datetime already exists.
     * In both cases the server receives a type 1 acknowledgement for the msgid.
     */
    private void receiveMessage(final Account account,final ReceiveMessageRequestBody receiveMessageBody){
        if (account != null && receiveMessageBody != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid, receiveMessageBody.datetime)) {
                        responseReceiveMessage(receiveMessageBody.msgid, 1);
                    } else {
                        log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);
                        final MessageModel messageModel = new MessageModel();
                        // The local flag is taken from System.nanoTime, giving received messages a
                        // flag value like the one getMessageByFlag uses for sent ones.
                        messageModel.setFlag(System.nanoTime());
                        messageModel.setMessageId(receiveMessageBody.msgid);
                        messageModel.setAttachment(receiveMessageBody.attachment);

                        messageModel.setTargetType(receiveMessageBody.msgtype);
                        messageModel.setTime(receiveMessageBody.datetime);
                        messageModel.setType(receiveMessageBody.type);
                        if (receiveMessageBody.user != null) {
                            // Only private messages take the sender's uid as target id; every
                            // message with a user keeps the user JSON.
                            if (messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
                                messageModel.setTargetId(receiveMessageBody.user.uid);
                            }
                            messageModel.setUser(receiveMessageBody.user.toJsonString());
                        }

                        // Text, image and voice content is stored as its plain string form, with
                        // null becoming an empty string. Other types are serialised through
                        // GsonUtils.parseIfNull.
                        if (messageModel.getType() == MessageModel.TYPE_TEXT || messageModel.getType() == MessageModel.TYPE_IMAGE || messageModel.getType() == MessageModel.TYPE_VOICE) {
                            messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                        } else {
                            messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                        }

                        // For voice messages with a voiceUri, the save runs from the download
                        // listener's onStart when the network is up. That happens when the
                        // download starts, not when it completes. Without a network, the message
                        // is saved at once.
                        if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                            VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                            if (voiceMessage != null && voiceMessage.voiceUri != null) {
                                if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
                                    MessagingController.getInstance().downloadVoiceMessage(account, messageModel, new Listener<File>() {
                                        @Override
                                        public void onStart(Controller controller) {
                                            saveReceiveMessage(account,messageModel,receiveMessageBody);
                                        }
                                    });
                                } else {
                                    saveReceiveMessage(account,messageModel,receiveMessageBody);
                                }
                            }
                        } else {
                            saveReceiveMessage(account,messageModel,receiveMessageBody);
                        }
                    }
                }
            });
        }
    }
    /**
     * Shared tail of receiveMessage: save the message, acknowledge it with type 1, post
     * ReceiveMessageEvent, then create or refresh the sender's chat row.
     */
    private void saveReceiveMessage(final Account account,final MessageModel messageModel,final ReceiveMessageRequestBody receiveMessageBody){
        account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
        responseReceiveMessage(receiveMessageBody.msgid, 1);
        EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessageEvent(messageModel));
        // The chat row is keyed by the sender's uid, so it is updated only when a user is set.
        if (receiveMessageBody.user == null) {
            return;
        }
        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, receiveMessageBody.user.uid);
        if (chat == null) {
            chat = new ChatModel();
            chat.setChaterType(1);
            chat.setChaterId(receiveMessageBody.user.uid);
        }
        // Name, icon and user JSON are refreshed on every message, so the chat row shows the
        // sender's latest profile.
        chat.setChaterName(receiveMessageBody.user.nickName);
        chat.setChaterIcon(receiveMessageBody.user.getIcon());
        chat.setChaterBody(messageModel.getUser());
        // The chater type is overwritten with the message's target type, so a row created with
        // type 1 ends up with whatever msgtype the push carried.
        chat.setChaterType(messageModel.getTargetType());
        chat.setLastMsg(messageModel.toJsonString());
        chat.setTime(messageModel.getTime());


        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
    }

    /**
     * Batch version of receiveMessage. Each new message is saved and its chat row updated inside
     * the loop. Then one type 2 acknowledgement for the last non-null msgid and one
     * ReceiveMessagesEvent plus one ChatRecordChangeEvent are sent. Unlike the single path, voice
     * messages are not downloaded here.
     */
    private void receiveMessages(final Account account,final List<ReceiveMessageRequestBody> receiveMessageBodys){
        if (account != null && receiveMessageBodys != null) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long lastMsgId = -1;
                    List<MessageModel> messageModels = new ArrayList<MessageModel>();
                    for(ReceiveMessageRequestBody receiveMessageBody : receiveMessageBodys) {
                        if (receiveMessageBody != null) {
                            // The per-item try keeps one bad entry from stopping the loop, so the
                            // remaining messages are still stored and the batch is still
                            // acknowledged.
                            try {
                                // Set before the duplicate check, so repeated entries still move
                                // the acknowledgement to the last msgid in the list.
                                lastMsgId = receiveMessageBody.msgid;
                                if (!account.getDBStoreManager().getMessageDBStore().hasMessageWithMessageIdAndTime(receiveMessageBody.msgid, receiveMessageBody.datetime)) {
                                    log("收到服务器消息: 收到推送消息 " + receiveMessageBody.msgid);
                                    final MessageModel messageModel = new MessageModel();
                                    messageModel.setFlag(System.nanoTime());
                                    messageModel.setMessageId(receiveMessageBody.msgid);
                                    messageModel.setAttachment(receiveMessageBody.attachment);

                                    messageModel.setTargetType(receiveMessageBody.msgtype);
                                    messageModel.setTime(receiveMessageBody.datetime);
                                    messageModel.setType(receiveMessageBody.type);
                                    if (receiveMessageBody.user != null) {
                                        if (messageModel.getTargetType() == MessageModel.TARGET_TYPE_PRIVATE_MESSAGE) {
                                            messageModel.setTargetId(receiveMessageBody.user.uid);
                                        }
                                        messageModel.setUser(receiveMessageBody.user.toJsonString());
                                    }

                                    if (messageModel.getType() == MessageModel.TYPE_TEXT || messageModel.getType() == MessageModel.TYPE_IMAGE || messageModel.getType() == MessageModel.TYPE_VOICE) {
                                        messageModel.setMsg(receiveMessageBody.content == null ? "" : String.valueOf(receiveMessageBody.content));
                                    } else {
                                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(receiveMessageBody.content));
                                    }
                                    // The message is saved and added to the event list before the
                                    // user check, so a message without a user is still stored and
                                    // reported, with only the chat row update skipped.
                                    account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel);
                                    messageModels.add(messageModel);
                                    // The chat row is keyed by the sender's uid, so it is
                                    // updated only when a user is set.
                                    if (receiveMessageBody.user == null) {
                                        continue;
                                    }

                                    ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, receiveMessageBody.user.uid);
                                    if (chat == null) {
                                        chat = new ChatModel();
                                        chat.setChaterType(1);
                                        chat.setChaterId(receiveMessageBody.user.uid);
                                    }
                                    chat.setChaterName(receiveMessageBody.user.nickName);
                                    chat.setChaterIcon(receiveMessageBody.user.getIcon());
                                    chat.setChaterBody(messageModel.getUser());
                                    chat.setChaterType(messageModel.getTargetType());
                                    chat.setLastMsg(messageModel.toJsonString());
                                    chat.setTime(messageModel.getTime());

                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat);
                                }
                            }catch(Exception e){

                            }
                        }
                    }

                    // One acknowledgement covers the batch; a list of only null entries leaves
                    // lastMsgId at -1 and sends none.
                    if(lastMsgId > 0){
                        responseReceiveMessage(lastMsgId, 2);
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceiveMessagesEvent(messageModels));
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            });
        }
    }

    /**
     * Builds and sends the receive acknowledgement on AsyncExecutor, outside the DB queue. Callers
     * pass type 1 for a single message and type 2 for a batch. A ClientException from building the
     * frame is swallowed, so no acknowledgement goes out in that case.
     */
    private void responseReceiveMessage(final long msgId,final int type) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiveMessageResponseBody body = new ReceiveMessageResponseBody();
                    body.msgid = msgId;
                    body.type = type;
                    SocketMessage socketMessage = SocketMessage.getReceiveMessageResponseMessage(body);
                    mMessageSender.sendControllerMessage(socketMessage);
                } catch (ClientException e) {

                }
            }
        });

    }

    /**
     * Unlike responseReceiveMessage, this builds and sends the notice acknowledgement on the
     * calling thread, which in receiveUserNotice is the DB queue job.
     */
    private void responseReceiveNoticeMessage(long msgId,int type){
        ReceiveNoticeMessageResponseBody body = new ReceiveNoticeMessageResponseBody();
        body.msgid = msgId;
        body.type = type;
        SocketMessage socketMessage = SocketMessage.getReceiveNoticeMessageResponseMessage(body);
        mMessageSender.sendControllerMessage(socketMessage);
    }

    /**
     * Public entry point for every decoded frame; all routing happens in onPush.
     */
    public final void onReceive(SocketMessage data) {
        this.onPush(data);
    }

    /**
     * Called when an outgoing frame could not be written. The client flag is read from its JSON
     * body; optLong gives 0 for a missing key, which the flag > 0 test skips. A matching message
     * is failed with a SocketException whose text comes from a string resource.
     */
    public void onSendMessageFail(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // JSON parsing and the database work run on the DB queue, so an empty body
                        // is filtered out before queuing and a parse error is printed inside the
                        // job.
                        JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                        long flag = jsonObject.optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            if (messageModel != null) {
                                sendMessageFail(account, messageModel, new SendMessageEvent(messageModel, new SocketException(BaseApplication.app.getResources().getString(R.string.pet_text_2492))));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Called when an outgoing frame was written. It moves the matching message from STATUS_SENDING
     * to STATUS_SENDED_WAIT_RESPONSE, which the login and acknowledgement sweeps later pick up.
     */
    public void onSendMessageSuccess(final SocketMessage socketMessage) {
        if (!TextUtils.isEmpty(socketMessage.getContentBody())) {
            AsyncQueueExecutorWithDB.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(socketMessage.getContentBody());
                        long flag = jsonObject.optLong("flag");
                        if (flag > 0) {
                            Account account = AccountManager.getInstance().getLoginAccount();
                            MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByFlag(flag);
                            // Only STATUS_SENDING advances. A message already set to sent,
                            // blacklisted or failed by an earlier job on the queue keeps its
                            // status instead of being put back to waiting.
                            if (messageModel != null && messageModel.getStatus() == MessageModel.STATUS_SENDING) {
                                messageModel.setStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                                ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(1, messageModel.getTargetId());
                                if (chatRecord != null) {
                                    chatRecord.setLastMsg(messageModel.toJsonString());
                                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Gate used before sending: IDs 81001 and 81004 always pass, and everything else, including a
     * null frame, passes only while isLogin is true.
     */
    public boolean writeable(SocketMessage socketMessage) {
        if (socketMessage != null && (socketMessage.getMessageID() == 81001 || socketMessage.getMessageID() == 81004)) {
            return true;
        }
        return isLogin;
    }

    /**
     * Runs on each heartbeat tick. It increments first, so with no reply between ticks the first
     * tick gives 1 and sends a heartbeat, and the second gives 2, clears the flag and disconnects
     * through the application. Any 82004 in between resets the count to 0.
     */
    public final void onHeartTime() {
        if (mHeartTimeOutCounter.incrementAndGet() >= 2) {
            isLogin = false;
            ((MessagingApplication) BaseApplication.app).disConnect("心跳超过2次没有答复,断开连接重连");
        } else {
            mMessageSender.sendControllerMessage(SocketMessage.getHeartRequestMessage());
        }
    }

    /**
     * Clears the login flag and posts ConnectMessageServiceEvent, the same event type onConnected
     * posts, so listeners must check connection state rather than rely on the event type.
     */
    public void onDisConnect() {
        isLogin = false;
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    public final void onConnected() {
        // Zeroing the counter before logging in keeps a count left over from the previous
        // connection from triggering a disconnect on the first tick of the new one.
        mHeartTimeOutCounter.set(0);
        loginSocket();
        EventBusUtil.getInstance().getMessageEventBus().post(new ConnectMessageServiceEvent());
    }

    /**
     * Writes to logcat and to the file log; used for login, heartbeat, kick and chat-message
     * entries, while other branches log only to logcat through LogUtils.d.
     */
    private static void log(String message) {
        LogUtils.d(TAG,message);
        FileLogUtils.wtf(TAG, message);
    }

}
