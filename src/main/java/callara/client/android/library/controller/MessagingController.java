package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.message.MessageSenderImpl;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.camera.FFMpegUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 
 * 消息控制器
 */
public class MessagingController extends BaseControllers {

    /**
     * Private so that the single shared instance held by SingletonHolder is the only one.
     */
    private MessagingController() {
    }

    /**
     * Returns the shared controller. The holder class is loaded on first call, so the instance is
     * created lazily without explicit locking.
     */
    public static MessagingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Resends a message this account sent earlier. The old row is deleted and a brand new message
     * is built through the matching send method, so the resent copy gets a fresh flag, time and
     * row. Returns true only when the work was queued, not when the send succeeded. Returns false
     * and does nothing when account or messageModel is null. targetUser is not checked here; the
     * send methods it calls do their own null checks.
     */
    public boolean resendMessage(Account account, UserBean targetUser, MessageModel messageModel) {
        boolean result = false;
        if (account != null && messageModel != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    // Only outgoing messages (isSend == 1) can be resent. Anything else is marked
                    // failed through sendFail and left in place.
                    if (messageModel.getIsSend() == MessageModel.IS_SEND) {
                        try {
                            // The delete runs before the new send is queued. If rebuilding the
                            // message fails, the original row is already gone, and sendFail then
                            // updates a model whose row no longer exists.
                            account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(messageModel.getIdValue());
                            // The branches go by the type codes the send methods below write: 1
                            // text, 2 image, 3 voice, 4 video, 7 pet card, 5 location, 9 sticker.
                            // Any other type, including gift (11), falls into the final else and
                            // is reported as unsupported.
                            if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                            } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                                if (imageMessage != null) {
                                    // For a resend the backup image URI wins when it is present.
                                    // sendImageMessageToUser then routes by scheme: "file" goes to
                                    // upload again, "http" is sent as a link with no upload.
                                    Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                                    // The stored source width and height are passed on. They only
                                    // matter on the http path, which writes them into the "size"
                                    // JSON; the file path measures the file itself.
                                    sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight);
                                } else {
                                    sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                                VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                                if (voiceMessage != null) {
                                    // Here the primary voice URI is preferred and the backup is
                                    // used only when the primary is null. That is the reverse of
                                    // the image branch.
                                    Uri uri = voiceMessage.voiceUri == null ? voiceMessage.voiceUriBackup : voiceMessage.voiceUri;
                                    // The stored duration is in seconds, and the send methods
                                    // expect milliseconds and divide by 1000. For example, time 12
                                    // becomes 12000 ms and is stored again as "12". Sub-second
                                    // parts are lost in that round trip.
                                    sendVoiceMessageToUser(account, targetUser, uri, voiceMessage.time * 1000);
                                } else {
                                    sendFail(account, messageModel, new ClientException("VoiceMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                VideoMessage videoMessage = messageModel.getVideoMessageBean();
                                if (videoMessage != null) {
                                    String url = null;
                                    // TextUtils.isEmpty treats both null and "" as missing. So an
                                    // empty primary url falls back to urlBackup, and the same rule
                                    // applies to thumb below.
                                    if (TextUtils.isEmpty(videoMessage.url)) {
                                        url = videoMessage.urlBackup;
                                    } else {
                                        url = videoMessage.url;
                                    }
                                    String thumb = null;
                                    if (TextUtils.isEmpty(videoMessage.thumb)) {
                                        thumb = videoMessage.thumbBackup;
                                    } else {
                                        thumb = videoMessage.thumb;
                                    }
                                    // UriUtils.parseUri turns the chosen strings back into Uris.
                                    // sendVideoMessageToUser routes by "file" or "http" and by the
                                    // ".ts" or ".mp4" suffix, and does nothing when no case
                                    // matches.
                                    sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb));
                                } else {
                                    sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                                PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                                if (petCardMessage != null) {
                                    // A new PetCard wrapper is built around the stored pet data.
                                    // sendPetCardMessageToUser later overwrites pet.uid with the
                                    // sender's uid.
                                    PetCard petCard = new PetCard();
                                    petCard.pet = petCardMessage;
                                    sendPetCardMessageToUser(account, targetUser, petCard);
                                } else {
                                    sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                LocationMessage locationMessage = messageModel.getLocationMessageBean();
                                if (locationMessage != null) {
                                    // Only address, lat and lng are copied. Those are the only
                                    // keys sendLocationMessageToUser writes into the message JSON.
                                    Location location = new Location();
                                    location.address = locationMessage.address;
                                    location.lat = locationMessage.lat;
                                    location.lng = locationMessage.lng;
                                    sendLocationMessageToUser(account, targetUser, location);
                                } else {
                                    sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_STICKER_FACE) {
                                MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                                if (mapFaceMessage != null) {
                                    MapFace mapFace = new MapFace();
                                    mapFace.mapsId = mapFaceMessage.mapsId;
                                    mapFace.picId = mapFaceMessage.picId;
                                    // The sticker's attachment comes from the message row, not
                                    // from the parsed MapFaceMessage bean.
                                    mapFace.attachmentUri = messageModel.getAttachment();
                                    mapFace.name = mapFaceMessage.name;
                                    sendStickerFaceMessageToUser(account, targetUser, mapFace);
                                } else {
                                    sendFail(account, messageModel, new ClientException("MapFaceMessage is not find"));
                                }
                            } else {
                                sendFail(account, messageModel, new ClientException("not support message type"));
                            }
                        } catch (Exception e) {
                            // Any exception while rebuilding is wrapped and reported through
                            // sendFail, so the caller only learns of failures through events.
                            sendFail(account, messageModel, new ClientException(e));
                        }
                    } else {
                        sendFail(account, messageModel, new ClientException("message is not send"));
                    }
                }
            });
            // true only means the runnable was queued.
            result = true;
        }
        return result;
    }

    /**
     * Forwards an existing message, looked up by its row id, to targetUser as a brand new outgoing
     * message. The source row is left untouched. Only text, image, video, pet card and location
     * can be forwarded. Voice (3), sticker (9) and other types are reported as unsupported through
     * sendFail, and that marks the source message's status as -1.
     */
    public boolean forwardMessage(Account account, UserBean targetUser, long messageModelId) {
        boolean result = false;
        if (account != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    // The lookup runs on the DB queue, so a row deleted after the call was made
                    // reaches the "message not exist" branch.
                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModelId);
                    if (messageModel != null) {
                        try {
                            if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                                sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                            } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                                ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                                if (imageMessage != null) {
                                    // Prefers the backup image URI, as resend does. When it is an
                                    // http URL, the forwarded image is sent as a link without
                                    // uploading again.
                                    Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                                    sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight);
                                } else {
                                    sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                                VideoMessage videoMessage = messageModel.getVideoMessageBean();
                                if (videoMessage != null) {
                                    String url = null;
                                    // Unlike resend, forwarding prefers urlBackup and thumbBackup
                                    // over the local values. When the backups are http URLs the
                                    // video is sent as links rather than uploaded again.
                                    if (TextUtils.isEmpty(videoMessage.urlBackup)) {
                                        url = videoMessage.url;
                                    } else {
                                        url = videoMessage.urlBackup;
                                    }
                                    String thumb = null;
                                    if (TextUtils.isEmpty(videoMessage.thumbBackup)) {
                                        thumb = videoMessage.thumb;
                                    } else {
                                        thumb = videoMessage.thumbBackup;
                                    }
                                    sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb));
                                } else {
                                    sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                                PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                                if (petCardMessage != null) {
                                    PetCard petCard = new PetCard();
                                    petCard.pet = petCardMessage;
                                    sendPetCardMessageToUser(account, targetUser, petCard);
                                } else {
                                    sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                                }
                            } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                                LocationMessage locationMessage = messageModel.getLocationMessageBean();
                                if (locationMessage != null) {
                                    Location location = new Location();
                                    location.address = locationMessage.address;
                                    location.lat = locationMessage.lat;
                                    location.lng = locationMessage.lng;
                                    sendLocationMessageToUser(account, targetUser, location);
                                } else {
                                    sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                                }
                            } else {
                                sendFail(account, messageModel, new ClientException("not support message type"));
                            }
                        } catch (Exception e) {
                            sendFail(account, messageModel, new ClientException(e));
                        }
                    } else {
                        // messageModel is null here, and sendFail ignores a null model. In this
                        // branch no status is written and no event is posted.
                        sendFail(account, messageModel, new ClientException("message not exist"));
                    }
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Marks a message as failed and tells listeners. Work is always posted to the DB queue, even
     * when the caller is already on it, so the failure is applied after the caller's current step
     * finishes. Null account or model makes this a no-op.
     */
    private void sendFail(Account account, MessageModel messageModel, ClientException error) {
        if (account != null && messageModel != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    // -1 is the failed status. resetSendingMessageStatus uses the same value for
                    // sends that were left in progress.
                    messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                    // The event carries the error so the UI can show why the send failed.
                    EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, error));

                    // Only a single (type 1) chat is looked up. Its last-message preview is
                    // refreshed so the list shows the failed state. If no chat exists yet, none is
                    // created here.
                    ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                            1, messageModel.getTargetId());
                    if (chatRecord != null) {
                        // Rewrites the preview from the failed model even when this message is not
                        // the newest in the chat.
                        chatRecord.setLastMsg(messageModel.toJsonString());
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord);

                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    }
                }
            });
        }
    }

    /**
     * Sends a text message to user. The steps run in a fixed order: save the message row, post
     * SaveMessageEvent, create or update the chat row, post ChatRecordChangeEvent, then push the
     * request over the socket. A failure at any step goes to sendFail, and later steps are
     * skipped. Returns false when account or user is null. message itself is not checked.
     */
    public boolean sendTextMessageToUser(Account account, UserBean user, String message) {
        boolean result = false;
        if (account != null && user != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    final MessageModel messageRecord = new MessageModel();
                    // The nanoTime flag identifies this message across the save, the socket send
                    // and the upload progress events. It is local, monotonic and not a wall-clock
                    // value.
                    messageRecord.setFlag(System.nanoTime());
                    messageRecord.setMsg(message);
                    messageRecord.setIsSend(MessageModel.IS_SEND);
                    messageRecord.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    // Status 4 is the in-progress value. resetSendingMessageStatus turns any row
                    // still at 4 into -1.
                    messageRecord.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageRecord.setUser("ME");
                    // sysTimeDifference shifts the local clock toward server time, so ordering by
                    // time matches messages from the server.
                    messageRecord.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageRecord.setType(MessageModel.TYPE_TEXT);
                    messageRecord.setTargetId(user.uid);

                    try {
                        // A negative result from saveMessage means the row was not stored. The
                        // message is still passed to sendFail, which then updates a row that may
                        // not exist.
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageRecord) < 0) {
                            sendFail(account, messageRecord, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageRecord));

                            ChatModel chatRecord = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            // First message to this user: a single chat (type 1) keyed by the
                            // user's uid is created.
                            if (chatRecord == null) {
                                chatRecord = new ChatModel();
                                chatRecord.setChaterType(1);
                                chatRecord.setChaterId(user.uid);
                            }
                            // Name, icon and profile JSON are refreshed on every send, so the chat
                            // list reflects the latest copy of the user.
                            chatRecord.setChaterName(user.getDisplayName());
                            chatRecord.setChaterIcon(user.getIcon());
                            chatRecord.setChaterBody(user.toJsonString());
                            chatRecord.setChaterType(messageRecord.getTargetType());
                            // The preview is the serialized message, so later status changes must
                            // rewrite it to stay in step (as sendFail does).
                            chatRecord.setLastMsg(messageRecord.toJsonString());
                            chatRecord.setTime(messageRecord.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecord)) {
                                sendFail(account, messageRecord, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageRecord.getFlag();
                                body.msgtype = messageRecord.getTargetType();
                                body.targetid = messageRecord.getTargetId();
                                body.type = messageRecord.getType();
                                body.content = messageRecord.getMsg();
                                // The socket body repeats the flag. MessageSenderImpl is given the
                                // same flag so it can match the reply to this row.
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, messageRecord.getFlag(), socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        // ClientException is passed through with its own message. Any other
                        // exception is reduced to "send error" and the cause is lost.
                        sendFail(account, messageRecord, e);
                    } catch (Exception e) {
                        sendFail(account, messageRecord, new ClientException("send error"));
                    }
                }
            });
            result = true;
        }
        return result;
    }

    /**
     * Sends several images one by one. Each send is scheduled with a delay of 200 ms times its
     * position: three URIs start at 0, 200 and 400 ms. That keeps their order and gives each a
     * distinct nanoTime flag. Width and height are passed as 0, which is harmless on the file
     * path, where the file is measured. Returns true whenever the array is non-null, even if it is
     * empty or has null entries; null entries are dropped by sendImageMessageToUser.
     */
    public boolean sendImagesMessageToUser(final Account account, final UserBean user, final Uri... uris) {
        boolean result = false;
        if (uris != null) {
            for (int i = 0; i < uris.length; i++) {
                final int position = i;
                AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendImageMessageToUser(account, user, uris[position], 0, 0);
                    }
                }, i * 200);
            }
            result = true;
        }
        return result;
    }

    public boolean sendImageMessageToUser(Account account, UserBean user, Uri uri, int width, int height) {
        boolean result = false;
        if (account != null && user != null && uri != null) {
            // A local file is used only when it passes FileUtils.checkFile. A file URI that fails
            // the check, or a scheme other than file or http, sends nothing and returns false.
            if (uri.toString().startsWith("file") && FileUtils.checkFile(new File(uri.getPath()))) {
                //本地
                result = sendFileImageMessageToUser(account, user, uri);
            } else if (uri.toString().startsWith("http")) {
                // A remote image is not uploaded. Its URL is sent as is, with the caller's
                // dimensions.
                result = sendHttpImageMessageToUser(account, user, uri, width, height);
            }
        }
        return result;
    }

    /**
     * Sends a local image in two stages. The DB queue saves the row with the source size. The IO
     * queue then makes a downsampled upload copy and a thumbnail, stores both as the local
     * attachment, uploads the copy, and finally sends the socket message with the uploaded URL.
     * Always returns true, because the caller has already checked its arguments.
     */
    private boolean sendFileImageMessageToUser(Account account, UserBean user, Uri uri) {
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                File imageFile = new File(uri.getPath());
                final MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                messageModel.setType(MessageModel.TYPE_IMAGE);
                messageModel.setTargetId(user.uid);

                try {
                    // The first "size" is the original file's size, so the bubble can be laid out
                    // before processing. It is replaced below with the size of the copy that is
                    // actually uploaded.
                    final int[] sourceWH = BitmapUtils.getBitmapSize(imageFile);
                    JSONObject json = new JSONObject();
                    json.put("size", sourceWH[0] + "," + sourceWH[1]);

                    messageModel.setMsg(json.toString());

                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                    } else {
                        EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                        ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                1, user.uid);
                        if (chat == null) {
                            chat = new ChatModel();
                            chat.setChaterType(1);
                            chat.setChaterId(user.uid);
                        }
                        chat.setChaterName(user.getDisplayName());
                        chat.setChaterIcon(user.getIcon());
                        chat.setChaterBody(user.toJsonString());
                        chat.setChaterType(messageModel.getTargetType());
                        chat.setLastMsg(messageModel.toJsonString());
                        chat.setTime(messageModel.getTime());
                        if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                            sendFail(account, messageModel, new ClientException("saveChat error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                            // Decoding and resampling run on the IO queue so the DB queue is not
                            // held up. This inner runnable reads messageModel, which the outer one
                            // has already saved.
                            runToAsyncCommandQueueWithIO(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int[] thumbWH = new int[2];
                                        // The thumbnail size is derived from the source size by
                                        // MessageUtils and written into thumbWH.
                                        MessageUtils.getImageMessageThumbWidthAndHeight(BaseApplication.app, thumbWH, sourceWH[0], sourceWH[1]);
                                        File thumbFile = getSampleImageFile(account, uri.getPath(), thumbWH[0], thumbWH[1]);
                                        // The upload copy is capped at 1080x1080 by
                                        // getSampleImageFile. An image within that bound is used
                                        // as it is, not copied.
                                        File uploadFile = getSampleImageFile(account, uri.getPath());
                                        if (FileUtils.checkFile(uploadFile) && FileUtils.checkFile(thumbFile)) {
                                            // Re-measured so the "size" sent to the peer matches
                                            // the file that is uploaded. For example, a 4000x3000
                                            // source sampled to fit 1080 reports the sampled size,
                                            // not 4000,3000.
                                            int[] wh = BitmapUtils.getBitmapSize(uploadFile);
                                            JSONObject json = new JSONObject();
                                            json.put("size", wh[0] + "," + wh[1]);

                                            messageModel.setMsg(json.toString());
                                            // The attachment holds two file URIs joined by a
                                            // comma: first the upload copy, then the thumbnail.
                                            // Code that reads it splits on that comma.
                                            messageModel.setAttachment(Uri.fromFile(uploadFile).toString() + "," + Uri.fromFile(thumbFile).toString());

                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                            // The cached image bean is rebuilt from the new
                                            // attachment before UpdateMessageEvent, so listeners
                                            // see the new paths.
                                            messageModel.reloadImageMessageBean(BaseApplication.app);
                                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                            // The message flag is passed with the upload, tying
                                            // upload progress to this message.
                                            UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE,
                                                    UploadController.SERVICE_TYPE_MESSAGE, uploadFile.getAbsolutePath(), messageModel.getFlag(),
                                                    new Listener<UploadFileResultBean>() {
                                                        @Override
                                                        public void onNext(Controller controller, final UploadFileResultBean result) {
                                                            // The upload callback goes back onto the DB queue,
                                                            // so the write and the send are serialized with
                                                            // other DB work.
                                                            runToAsyncCommandQueueWithDB(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // The remote URL goes into attachmentBackUp while
                                                                        // the local paths stay in attachment. Resend and
                                                                        // forward later choose between the two.
                                                                        messageModel.setAttachmentBackUp(result.url);
                                                                        account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                        // Progress is forced to 1f on success in case the
                                                                        // last progress callback fell short of it.
                                                                        EventBusUtil.getInstance().getMessageEventBus().post(
                                                                                new ChatAttachmentUploadEvent(1,
                                                                                        user.uid, messageModel.getFlag(), 1f));

                                                                        SendMessageRequestBody body = new SendMessageRequestBody();
                                                                        body.flag = messageModel.getFlag();
                                                                        body.msgtype = messageModel.getTargetType();
                                                                        body.targetid = messageModel.getTargetId();
                                                                        body.type = messageModel.getType();
                                                                        body.content = messageModel.getMsg();
                                                                        // The peer receives only the remote URL, with the
                                                                        // content holding the "size" JSON.
                                                                        body.attachment = result.url;
                                                                        SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                        MessageSenderImpl.getInstance().sendChatMessage(
                                                                                account, messageModel.getFlag(), socketMessage);
                                                                    } catch (ClientException e) {
                                                                        sendFail(account, messageModel, e);
                                                                    } catch (Exception e) {
                                                                        sendFail(account, messageModel, new ClientException(e));
                                                                    }
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onError(Controller controller, ClientException error) {
                                                            sendFail(account, messageModel, error);
                                                        }
                                                    }, new ProgressListener() {
                                                        @Override
                                                        public void onProgress(Controller controller, float progress) {
                                                            EventBusUtil.getInstance().getMessageEventBus().post(
                                                                    new ChatAttachmentUploadEvent(1,
                                                                            user.uid, messageModel.getFlag(), progress));
                                                        }
                                                    });
                                        } else {
                                            // Reached when either sampled file is missing.
                                            sendFail(account, messageModel, new ClientException("resendMessage fail, attachment is null"));
                                        }
                                    } catch (ClientException e) {
                                        sendFail(account, messageModel, e);
                                    } catch (Exception e) {
                                        sendFail(account, messageModel, new ClientException(e));
                                    }
                                }
                            });
                        }
                    }
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Sends an image that already has a remote URL. Nothing is uploaded, and the URL is both the
     * attachment and its backup. imageWidth and imageHeight go into "size" as given, so 0,0 when
     * sent from sendImagesMessageToUser.
     */
    private boolean sendHttpImageMessageToUser(Account account, UserBean user, Uri uri, int imageWidth, int imageHeight) {
        boolean result = false;
        if (account != null && user != null && uri != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    String imageUrl = uri.toString();

                    final MessageModel messageRecordModel = new MessageModel();
                    messageRecordModel.setFlag(System.nanoTime());
                    messageRecordModel.setUser("ME");
                    messageRecordModel.setIsSend(MessageModel.IS_SEND);
                    messageRecordModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageRecordModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageRecordModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageRecordModel.setType(MessageModel.TYPE_IMAGE);
                    messageRecordModel.setTargetId(user.uid);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("size", imageWidth + "," + imageHeight);
                        messageRecordModel.setMsg(json.toString());

                        messageRecordModel.setAttachment(imageUrl);
                        messageRecordModel.setAttachmentBackUp(imageUrl);

                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageRecordModel) < 0) {
                            sendFail(account, messageRecordModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageRecordModel));

                            ChatModel chatRecordModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chatRecordModel == null) {
                                chatRecordModel = new ChatModel();
                                chatRecordModel.setChaterType(1);
                                chatRecordModel.setChaterId(user.uid);
                            }
                            chatRecordModel.setChaterName(user.getDisplayName());
                            chatRecordModel.setChaterIcon(user.getIcon());
                            chatRecordModel.setChaterBody(user.toJsonString());
                            chatRecordModel.setChaterType(messageRecordModel.getTargetType());
                            chatRecordModel.setLastMsg(messageRecordModel.toJsonString());
                            chatRecordModel.setTime(messageRecordModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatRecordModel)) {
                                sendFail(account, messageRecordModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                // Upload progress is posted as 1f right away, since there is no
                                // upload, so the UI does not wait for progress.
                                EventBusUtil.getInstance().getMessageEventBus().post(
                                        new ChatAttachmentUploadEvent(1, user.uid, messageRecordModel.getFlag(), 1f));

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageRecordModel.getFlag();
                                body.msgtype = messageRecordModel.getTargetType();
                                body.targetid = messageRecordModel.getTargetId();
                                body.type = messageRecordModel.getType();
                                body.content = messageRecordModel.getMsg();
                                body.attachment = messageRecordModel.getAttachment();
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, messageRecordModel.getFlag(), socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageRecordModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageRecordModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Routes a voice file by suffix. ".tmp" is raw recording that still needs converting to MP3;
     * ".mp3" is uploaded as it is. The file must exist, and any other scheme or suffix returns
     * false without sending. recordTime is in milliseconds.
     */
    public boolean sendVoiceMessageToUser(Account account, UserBean user, Uri uri, long recordTime) {
        boolean result = false;
        if (account != null && user != null && uri != null) {
            if (uri.toString().startsWith("file")) {
                if (uri.toString().endsWith(".tmp") && FileUtils.checkFile(new File(uri.getPath()))) {
                    result = sendPCMVoiceMessageToUser(account, user, uri, recordTime);
                } else if (uri.toString().endsWith(".mp3") && FileUtils.checkFile(new File(uri.getPath()))) {
                    result = sendMP3VoiceMessageToUser(account, user, uri, recordTime);
                }
            }
        }
        return result;
    }

    /**
     * Sends a recording that is still raw. The row is saved first with the raw file as attachment,
     * so the bubble shows at once. Conversion to MP3, update and upload follow on the IO queue.
     */
    public boolean sendPCMVoiceMessageToUser(Account account, UserBean user, Uri uri, long recordTime) {
        boolean result = false;
        if (account != null && user != null && uri != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    File voiceFile = new File(uri.getPath());

                    final MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setUser("ME");
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_VOICE);
                    messageModel.setAttachment(uri.toString());
                    messageModel.setTargetId(user.uid);

                    try {
                        JSONObject json = new JSONObject();
                        // Duration is stored in whole seconds as a string. For example, 12500 ms
                        // becomes "12".
                        json.put("time", String.valueOf(recordTime / 1000));
                        messageModel.setMsg(json.toString());

                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                runToAsyncCommandQueueWithIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The MP3 is written next to the source with the same
                                            // base name. For example, ".../abc.tmp" becomes
                                            // ".../abc.mp3".
                                            File uploadFile = new File(voiceFile.getParentFile(), Helper.getFileNameNoExtension(voiceFile.getName()) + ".mp3");
                                            // An MP3 left over from an earlier attempt is removed
                                            // first so converToMp3 starts from an empty target.
                                            uploadFile.delete();
                                            AudioRecorder.converToMp3(voiceFile, uploadFile);
                                            // The raw file is deleted right after conversion. From
                                            // here the row must point at the MP3, which the next
                                            // line does.
                                            voiceFile.delete();
                                            messageModel.setAttachment(Uri.fromFile(uploadFile).toString());
                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                            messageModel.reloadVoiceMessageBean();
                                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                            // The upload starts only if conversion produced a
                                            // file. Otherwise the message fails with "attachment
                                            // error", and the raw file is already deleted by then.
                                            if (FileUtils.checkFile(uploadFile)) {
                                                // This upload call takes no flag and no progress
                                                // listener, so voice sends post no
                                                // ChatAttachmentUploadEvent.
                                                UploadController.getInstance().uploadFile(account, UploadController.TYPE_VIOCE,
                                                        UploadController.SERVICE_TYPE_MESSAGE, uploadFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                                                            @Override
                                                            public void onNext(Controller controller, final UploadFileResultBean result) {
                                                                runToAsyncCommandQueueWithDB(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            messageModel.setAttachmentBackUp(result.url);
                                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                            SendMessageRequestBody body = new SendMessageRequestBody();
                                                                            body.flag = messageModel.getFlag();
                                                                            body.msgtype = messageModel.getTargetType();
                                                                            body.targetid = messageModel.getTargetId();
                                                                            body.type = messageModel.getType();
                                                                            body.content = messageModel.getMsg();
                                                                            body.attachment = result.url;
                                                                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                            // Only ClientException is caught in this callback.
                                                                            // Other exceptions are not turned into sendFail
                                                                            // here.
                                                                            MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                                        } catch (ClientException e) {
                                                                            sendFail(account, messageModel, e);
                                                                        }
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onError(Controller controller, ClientException error) {
                                                                sendFail(account, messageModel, error);
                                                            }
                                                        });
                                            } else {
                                                sendFail(account, messageModel, new ClientException("attachment error"));
                                            }
                                        } catch (ClientException e) {
                                            sendFail(account, messageModel, e);
                                        } catch (Exception e) {
                                            sendFail(account, messageModel, new ClientException(e));
                                        }
                                    }
                                });
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Sends an existing MP3 without converting it. The attachment stays the local file URI, and
     * the uploaded URL goes into attachmentBackUp once the upload finishes.
     */
    public boolean sendMP3VoiceMessageToUser(Account account, UserBean user, Uri attachmentUri, long recordTime) {
        boolean result = false;
        if (account != null && user != null && attachmentUri != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    final MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setUser("ME");
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_VOICE);
                    messageModel.setAttachment(attachmentUri.toString());
                    messageModel.setTargetId(user.uid);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("time", String.valueOf(recordTime / 1000));
                        messageModel.setMsg(json.toString());

                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                // The upload starts from the DB-queue runnable itself, not from
                                // the IO queue as in the PCM path.
                                File uploadFile = new File(attachmentUri.getPath());

                                UploadController.getInstance().uploadFile(account, UploadController.TYPE_VIOCE,
                                        UploadController.SERVICE_TYPE_MESSAGE, uploadFile.getAbsolutePath(), new Listener<UploadFileResultBean>() {
                                            @Override
                                            public void onNext(Controller controller, final UploadFileResultBean result) {
                                                runToAsyncCommandQueueWithDB(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            messageModel.setAttachmentBackUp(result.url);
                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                            SendMessageRequestBody body = new SendMessageRequestBody();
                                                            body.flag = messageModel.getFlag();
                                                            body.msgtype = messageModel.getTargetType();
                                                            body.targetid = messageModel.getTargetId();
                                                            body.type = messageModel.getType();
                                                            body.content = messageModel.getMsg();
                                                            body.attachment = result.url;
                                                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                            MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                                                        } catch (ClientException e) {
                                                            sendFail(account, messageModel, e);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                sendFail(account, messageModel, error);
                                            }
                                        });
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Routes a video by scheme and suffix. A local ".ts" path goes to concatenation, a local
     * ".mp4" is used directly, and "http" is sent as links. thumbUri is only used on the http
     * path. A local file with another suffix returns false.
     */
    public boolean sendVideoMessageToUser(Account account, UserBean user, Uri videoUri, Uri thumbUri) {
        boolean result = false;
        if (account != null && user != null && videoUri != null) {
            if (videoUri.toString().startsWith("file") && FileUtils.checkFile(new File(videoUri.getPath()))) {
                if (videoUri.toString().endsWith(".ts")) {
                    result = sendTSVideoMessageToUser(account, user, videoUri.toString());
                } else if (videoUri.toString().endsWith(".mp4")) {
                    result = sendMP4VideoMessageToUser(account, user, videoUri);
                }
            } else if (videoUri.toString().startsWith("http")) {
                result = sendHttpVideoMessageToUser(account, user, videoUri, thumbUri);
            }
        }
        return result;
    }

    /**
     * Sends a recording given as TS parts. The parts are joined into one MP4, a 320x240 thumbnail
     * is made, and the video is uploaded and then the thumbnail. Only then is the socket message
     * sent. videoParts is passed straight to FFMpegUtils.concatVideoParts, and its format is
     * whatever that call expects.
     */
    private boolean sendTSVideoMessageToUser(Account account, UserBean user, String videoParts) {
        boolean result = false;
        if (account != null && user != null && !TextUtils.isEmpty(videoParts)) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    final MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setUser("ME");
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_VIDEO);
                    messageModel.setTargetId(user.uid);

                    try {
                        // The row is saved before any encoding, with no msg and no attachment, so
                        // the bubble appears while encoding runs.
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                // The output name uses nanoTime, so repeated sends do not collide
                                // in the record cache directory.
                                final File videoFile = new File(account.getFileStoreManager().
                                        getVideoRecordCacheDir().getAbsolutePath(), System.nanoTime() + ".mp4");

                                //将得到的ts文件转换为mp4
                                if (!FFMpegUtils.concatVideoParts(BaseApplication.app, videoParts, videoFile.getAbsolutePath())) {
                                    // A partial output from a failed join is deleted so the check
                                    // below cannot pass on it.
                                    videoFile.delete();
                                }
                                //合成失败则放弃发送
                                if (!FileUtils.checkFile(videoFile)) {
                                    // Thrown inside the try, so it is caught below and becomes
                                    // sendFail.
                                    throw (new ClientException("resendMessage fail, video encode error"));
                                }

                                final File thumbTmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                                // FFmpeg is tried first. If it fails, the platform thumbnail
                                // decoder is the fallback. If both fail, no thumbnail file exists,
                                // and that is handled when the video upload finishes.
                                if (!FFMpegUtils.captureThumbnail(videoFile.getAbsolutePath(), thumbTmpFile.getAbsolutePath(), "320x240")) {
                                    Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoFile.getAbsolutePath(), 320, 240);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        BitmapUtils.saveBitmap(thumbTmpFile, bitmap);
                                        // The bitmap is recycled once it is saved, since it is not
                                        // used after that.
                                        bitmap.recycle();
                                    }
                                }

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("url", Uri.fromFile(videoFile).toString());
                                // The local video URI is stored in "url" so the sender can play it
                                // before upload.
                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));
                                messageModel.setAttachment(Uri.fromFile(thumbTmpFile).toString());
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                messageModel.reloadVideoMessageBean();
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                // Upload type 3 is used for the video and type 1 for the
                                // thumbnail, matching the image upload. Both carry the message
                                // flag.
                                UploadController.getInstance().uploadFile(account, UploadController.TYPE_VIDEO,
                                        UploadController.SERVICE_TYPE_MESSAGE, videoFile.getAbsolutePath(), messageModel.getFlag(),
                                        new Listener<UploadFileResultBean>() {
                                            @Override
                                            public void onNext(Controller controller, final UploadFileResultBean videoUrl) {
                                                // The thumbnail is checked when the video upload
                                                // finishes, not before, so a missing thumbnail does
                                                // not block the video.
                                                if (FileUtils.checkFile(thumbTmpFile)) {
                                                    UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE,
                                                            UploadController.SERVICE_TYPE_MESSAGE, thumbTmpFile.getAbsolutePath(), messageModel.getFlag(),
                                                            new Listener<UploadFileResultBean>() {
                                                                @Override
                                                                public void onNext(Controller controller, final UploadFileResultBean thumbUrl) {
                                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                Map<String, Object> params = new HashMap<String, Object>();
                                                                                params.put("url", Uri.fromFile(videoFile).toString());
                                                                                // The local "url" is kept and the remote "urlBackup"
                                                                                // is added. Resend prefers url and forward prefers
                                                                                // urlBackup.
                                                                                params.put("urlBackup", videoUrl.url);
                                                                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));
                                                                                messageModel.setAttachmentBackUp(thumbUrl.url);
                                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                                                        new ChatAttachmentUploadEvent(1,
                                                                                                user.uid, messageModel.getFlag(), 1f));

                                                                                Map<String, Object> contentParams = new HashMap<String, Object>();
                                                                                // The peer gets only the remote video URL in
                                                                                // content, never the local path.
                                                                                contentParams.put("url", videoUrl.url);

                                                                                SendMessageRequestBody body = new SendMessageRequestBody();
                                                                                body.flag = messageModel.getFlag();
                                                                                body.msgtype = messageModel.getTargetType();
                                                                                body.targetid = messageModel.getTargetId();
                                                                                body.type = messageModel.getType();
                                                                                body.content = contentParams;
                                                                                body.attachment = thumbUrl.url;
                                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                                MessageSenderImpl.getInstance().sendChatMessage(
                                                                                        account, messageModel.getFlag(), socketMessage);
                                                                            } catch (ClientException e) {
                                                                                sendFail(account, messageModel, e);
                                                                            } catch (Exception e) {
                                                                                sendFail(account, messageModel, new ClientException(e));
                                                                            }
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onError(Controller controller, ClientException error) {
                                                                    sendFail(account, messageModel, error);
                                                                }
                                                            },
                                                            new ProgressListener() {
                                                                @Override
                                                                public void onProgress(Controller controller, float progress) {
                                                                    EventBusUtil.getInstance().getMessageEventBus().post(
                                                                            new ChatAttachmentUploadEvent(1,
                                                                                    user.uid, messageModel.getFlag(), 0.5f + progress / 2));
                                                                }
                                                            });
                                                } else {
                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Map<String, Object> params = new HashMap<String, Object>();
                                                                // Without a thumbnail, the local "url" and the
                                                                // thumbnail backup are written as empty strings, and
                                                                // the message is sent with an empty attachment.
                                                                params.put("url", "");
                                                                params.put("urlBackup", videoUrl.url);
                                                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));
                                                                messageModel.setAttachmentBackUp("");
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                                        new ChatAttachmentUploadEvent(1,
                                                                                user.uid, messageModel.getFlag(), 1f));

                                                                Map<String, Object> contentParams = new HashMap<String, Object>();
                                                                contentParams.put("url", videoUrl.url);

                                                                SendMessageRequestBody body = new SendMessageRequestBody();
                                                                body.flag = messageModel.getFlag();
                                                                body.msgtype = messageModel.getTargetType();
                                                                body.targetid = messageModel.getTargetId();
                                                                body.type = messageModel.getType();
                                                                body.content = contentParams;
                                                                body.attachment = "";
                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(),
                                                                        socketMessage);
                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            } catch (Exception e) {
                                                                sendFail(account, messageModel, new ClientException(e));
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                sendFail(account, messageModel, error);
                                            }
                                        },
                                        new ProgressListener() {
                                            @Override
                                            public void onProgress(Controller controller, float progress) {
                                                // The video upload fills the first half of the bar.
                                                // For example, progress 0.4 shows 0.2. In the
                                                // no-thumbnail case the bar jumps from 0.5 to 1f.
                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                        new ChatAttachmentUploadEvent(1,
                                                                user.uid, messageModel.getFlag(), progress / 2));
                                            }
                                        });
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Same flow as the TS path but starts from an existing MP4, so there is no join step. The row
     * is saved with the given URI in "url" first. It is then rewritten with Uri.fromFile of the
     * same path once the thumbnail exists.
     */
    private boolean sendMP4VideoMessageToUser(Account account, UserBean user, Uri uri) {
        boolean result = false;
        if (account != null && user != null && uri != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    final MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(System.nanoTime());
                    messageModel.setUser("ME");
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_VIDEO);
                    messageModel.setTargetId(user.uid);

                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("url", uri.toString());
                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));

                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                // The file is read in place and not copied, so it must stay at
                                // this path until the upload completes.
                                final File videoFile = new File(uri.getPath());
                                final File thumbTmpFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
                                if (!FFMpegUtils.captureThumbnail(videoFile.getAbsolutePath(), thumbTmpFile.getAbsolutePath(), "320x240")) {
                                    Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoFile.getAbsolutePath(), 320, 240);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        BitmapUtils.saveBitmap(thumbTmpFile, bitmap);
                                        bitmap.recycle();
                                    }
                                }

                                Map<String, Object> params2 = new HashMap<String, Object>();
                                params2.put("url", Uri.fromFile(videoFile).toString());
                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params2));
                                messageModel.setAttachment(Uri.fromFile(thumbTmpFile).toString());
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                messageModel.reloadVideoMessageBean();
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                UploadController.getInstance().uploadFile(account, UploadController.TYPE_VIDEO,
                                        UploadController.SERVICE_TYPE_MESSAGE, videoFile.getAbsolutePath(), messageModel.getFlag(),
                                        new Listener<UploadFileResultBean>() {
                                            @Override
                                            public void onNext(Controller controller, final UploadFileResultBean videoUrl) {
                                                if (FileUtils.checkFile(thumbTmpFile)) {
                                                    UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE,
                                                            UploadController.SERVICE_TYPE_MESSAGE, thumbTmpFile.getAbsolutePath(), messageModel.getFlag(),
                                                            new Listener<UploadFileResultBean>() {
                                                                @Override
                                                                public void onNext(Controller controller, final UploadFileResultBean thumbUrl) {
                                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            try {
                                                                                Map<String, Object> params = new HashMap<String, Object>();
                                                                                params.put("url", Uri.fromFile(videoFile).toString());
                                                                                params.put("urlBackup", videoUrl.url);
                                                                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));
                                                                                messageModel.setAttachmentBackUp(thumbUrl.url);
                                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                                                        new ChatAttachmentUploadEvent(1,
                                                                                                user.uid, messageModel.getFlag(), 1f));

                                                                                Map<String, Object> contentParams = new HashMap<String, Object>();
                                                                                contentParams.put("url", videoUrl.url);

                                                                                SendMessageRequestBody body = new SendMessageRequestBody();
                                                                                body.flag = messageModel.getFlag();
                                                                                body.msgtype = messageModel.getTargetType();
                                                                                body.targetid = messageModel.getTargetId();
                                                                                body.type = messageModel.getType();
                                                                                body.content = contentParams;
                                                                                body.attachment = thumbUrl.url;
                                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                                MessageSenderImpl.getInstance().sendChatMessage(
                                                                                        account, messageModel.getFlag(), socketMessage);
                                                                            } catch (ClientException e) {
                                                                                sendFail(account, messageModel, e);
                                                                            } catch (Exception e) {
                                                                                sendFail(account, messageModel, new ClientException(e));
                                                                            }
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onError(Controller controller, ClientException error) {
                                                                    sendFail(account, messageModel, error);
                                                                }
                                                            },
                                                            new ProgressListener() {
                                                                @Override
                                                                public void onProgress(Controller controller, float progress) {
                                                                    EventBusUtil.getInstance().getMessageEventBus().post(
                                                                            new ChatAttachmentUploadEvent(1,
                                                                                    user.uid, messageModel.getFlag(), 0.5f + progress / 2));
                                                                }
                                                            });
                                                } else {
                                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                Map<String, Object> params = new HashMap<String, Object>();
                                                                params.put("url", "");
                                                                params.put("urlBackup", videoUrl.url);
                                                                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));
                                                                messageModel.setAttachmentBackUp("");
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                                        new ChatAttachmentUploadEvent(1,
                                                                                user.uid, messageModel.getFlag(), 1f));

                                                                Map<String, Object> contentParams = new HashMap<String, Object>();
                                                                contentParams.put("url", videoUrl.url);

                                                                SendMessageRequestBody body = new SendMessageRequestBody();
                                                                body.flag = messageModel.getFlag();
                                                                body.msgtype = messageModel.getTargetType();
                                                                body.targetid = messageModel.getTargetId();
                                                                body.type = messageModel.getType();
                                                                body.content = contentParams;
                                                                body.attachment = "";
                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(),
                                                                        socketMessage);
                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            } catch (Exception e) {
                                                                sendFail(account, messageModel, new ClientException(e));
                                                            }
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                sendFail(account, messageModel, error);
                                            }
                                        },
                                        new ProgressListener() {
                                            @Override
                                            public void onProgress(Controller controller, float progress) {
                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                        new ChatAttachmentUploadEvent(1,
                                                                user.uid, messageModel.getFlag(), progress / 2));
                                            }
                                        });
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Sends a video whose URL is already remote. Nothing is uploaded. The URL is both "url" and
     * "urlBackup", and the thumbnail is kept only when it is also an http URL.
     */
    private boolean sendHttpVideoMessageToUser(final Account account, final UserBean user, final Uri videoUri, final Uri thumbUri) {
        boolean result = false;
        if (account != null && user != null && videoUri != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    long flag = System.nanoTime();

                    final MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(flag);
                    messageModel.setUser("ME");
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_VIDEO);
                    messageModel.setTargetId(user.uid);
                    // A thumbnail that is not http, or null, leaves attachment unset, and the
                    // socket body then carries a null attachment.
                    if (thumbUri != null && thumbUri.toString().startsWith("http")) {
                        messageModel.setAttachment(thumbUri.toString());
                        messageModel.setAttachmentBackUp(thumbUri.toString());
                    }

                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("url", videoUri.toString());
                        params.put("urlBackup", videoUri.toString());
                        messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));

                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                // Progress is posted as complete right away because nothing is
                                // uploaded. The local flag is used, which equals the model's flag.
                                EventBusUtil.getInstance().getMessageEventBus().post(
                                        new ChatAttachmentUploadEvent(1, user.uid, flag, 1f));

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageModel.getFlag();
                                body.msgtype = messageModel.getTargetType();
                                body.targetid = messageModel.getTargetId();
                                body.type = messageModel.getType();
                                // The same map, including the duplicate urlBackup key, is sent as
                                // content. The upload paths send only "url".
                                body.content = params;
                                body.attachment = messageModel.getAttachment();
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Sends a pet card. The full pet JSON is stored locally, but only the pet id goes over the
     * socket. pet.uid is overwritten with the sender's uid on the caller's PetCard object itself,
     * so the caller sees the change. A null petCard.pet throws inside run before the try, and
     * sendFail is not reached.
     */
    public boolean sendPetCardMessageToUser(Account account, UserBean user, PetCard petCard) {
        boolean result = false;
        if (account != null && user != null && petCard != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    long flag = System.nanoTime();

                    MessageModel messageModel = new MessageModel();

                    // Stamped before serializing, so the stored JSON records the sender as the
                    // owner.
                    petCard.pet.uid = account.getUid();

                    messageModel.setFlag(flag);
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setUser("ME");
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_PET_CARD);
                    messageModel.setMsg(petCard.pet.toJsonString());
                    messageModel.setTargetId(user.uid);

                    try {
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                Map<String, Object> params = new HashMap<String, Object>();
                                // The peer receives only petId. updatePetCardMessagePetInfo later
                                // refreshes the stored JSON by this id.
                                params.put("petId", petCard.pet.id);

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageModel.getFlag();
                                body.msgtype = messageModel.getTargetType();
                                body.targetid = messageModel.getTargetId();
                                body.type = messageModel.getType();
                                body.content = params;
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Sends a location. The same lat, lng and address map is both the stored msg JSON and the
     * socket content, so the two always agree.
     */
    public boolean sendLocationMessageToUser(final Account account, final UserBean user, final Location location) {
        boolean result = false;
        if (account != null && user != null && location != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    long flag = System.nanoTime();

                    MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(flag);
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setUser("ME");
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_LOCATION);
                    messageModel.setTargetId(user.uid);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("lat", location.lat);
                    params.put("lng", location.lng);
                    params.put("address", location.address);
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(params));

                    try {
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageModel.getFlag();
                                body.msgtype = messageModel.getTargetType();
                                body.targetid = messageModel.getTargetId();
                                body.type = messageModel.getType();
                                body.content = params;
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Sends a sticker. The whole MapFace JSON is stored, and mapsId, picId and name plus the
     * attachment go to the peer. This is the only send that sets body.attachment before targetid;
     * the order does not matter.
     */
    public boolean sendStickerFaceMessageToUser(Account account, UserBean user, MapFace mapFace) {
        boolean result = false;
        if (account != null && user != null && mapFace != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    long flag = System.nanoTime();

                    MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(flag);
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                    messageModel.setUser("ME");
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_STICKER_FACE);
                    messageModel.setMsg(mapFace.toJsonString());
                    messageModel.setAttachment(mapFace.attachmentUri);
                    messageModel.setTargetId(user.uid);

                    try {
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                                Map<String, Object> params = new HashMap<String, Object>();
                                params.put("mapsId", mapFace.mapsId);
                                params.put("picId", mapFace.picId);
                                params.put("name", mapFace.name);

                                SendMessageRequestBody body = new SendMessageRequestBody();
                                body.flag = messageModel.getFlag();
                                body.msgtype = messageModel.getTargetType();
                                body.attachment = messageModel.getAttachment();
                                body.targetid = messageModel.getTargetId();
                                body.type = messageModel.getType();
                                body.content = params;
                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(body);
                                MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Records a sent gift locally only. Nothing is pushed over the socket here. Status 1 is
     * written directly instead of the in-progress 4, so resetSendingMessageStatus never marks it
     * failed. sendCount is stored as giftCount as given, with no range check.
     */
    public boolean insertGiftMessageToDB(Account account, UserBean user, GiftBean giftBean, int sendCount) {
        boolean result = false;
        if (account != null && user != null && giftBean != null) {
            runToAsyncCommandQueueWithDB(new Runnable() {
                @Override
                public void run() {
                    long flag = System.nanoTime();

                    MessageModel messageModel = new MessageModel();
                    messageModel.setFlag(flag);
                    messageModel.setIsSend(MessageModel.IS_SEND);
                    messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                    messageModel.setStatus(MessageModel.STATUS_SENDED);
                    messageModel.setUser("ME");
                    messageModel.setTime(System.currentTimeMillis() + BaseApplication.sysTimeDifference);
                    messageModel.setType(MessageModel.TYPE_GIFT);
                    GiftMessage giftMessage = new GiftMessage();
                    giftMessage.giftId = giftBean.giftId;
                    giftMessage.giftName = giftBean.giftName;
                    giftMessage.giftCount = sendCount;
                    giftMessage.charmValue = giftBean.charmValue;
                    giftMessage.icon = giftBean.icon;
                    messageModel.setMsg(giftMessage.toJsonString());
                    messageModel.setTargetId(user.uid);

                    try {
                        if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                            sendFail(account, messageModel, new ClientException("saveMessage error"));
                        } else {
                            EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                            ChatModel chat = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                                    1, user.uid);
                            if (chat == null) {
                                chat = new ChatModel();
                                chat.setChaterType(1);
                                chat.setChaterId(user.uid);
                            }
                            chat.setChaterName(user.getDisplayName());
                            chat.setChaterIcon(user.getIcon());
                            chat.setChaterBody(user.toJsonString());
                            chat.setChaterType(messageModel.getTargetType());
                            chat.setLastMsg(messageModel.toJsonString());
                            chat.setTime(messageModel.getTime());
                            if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chat)) {
                                sendFail(account, messageModel, new ClientException("saveChat error"));
                            } else {
                                EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                            }
                        }
                    } catch (ClientException e) {
                        sendFail(account, messageModel, e);
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                }
            });

            result = true;
        }
        return result;
    }

    /**
     * Downloads a voice attachment into the video cache proxy's cache file. It writes to a ".tmp"
     * sibling and renames on completion, so a half-written file is never at the final path. Both
     * files are deleted before starting, so every call downloads again. messageModel must not be
     * null. Its voiceUri is dereferenced without a check, so the caller must make sure it is
     * present.
     */
    public Controller downloadVoiceMessage(final Account account, final MessageModel messageModel, Listener<File> listener) {
        Controller controller = new Controller(account, listener);

        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
        if (voiceMessage == null) {
            // callStart is called before callError so listeners always see start first, even on
            // this early failure.
            callStart(controller);
            callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2281)));
        } else {
            // The url is the cache key as well as the source, so the same string must be used when
            // the file is read back.
            String url = voiceMessage.voiceUri.toString();

            final File videoCacheFile = BaseApplication.app.getVideoCacheProxy().getCacheFile(url);
            final File videoCacheTmpFile = new File(videoCacheFile.getParentFile(), videoCacheFile.getName() + ".tmp");
            videoCacheFile.delete();
            videoCacheTmpFile.delete();

            DownloadController.getInstance().download(url, videoCacheTmpFile, new DownloadController.DownloadListener() {
                @Override
                public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // Start is signalled from the download's pending callback, not when the call
                    // is made.
                    callStart(controller);
                }

                @Override
                public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                }

                @Override
                public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                public void blockComplete(BaseDownloadTask task) {

                }

                @Override
                public void completed(BaseDownloadTask task) {
                    // The final path is cleared first because renameTo may fail when the target
                    // exists.
                    videoCacheFile.delete();
                    if (videoCacheTmpFile.renameTo(videoCacheFile)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        callNext(controller, videoCacheFile);
                        callComplete(controller);
                    } else {
                        videoCacheFile.delete();
                        videoCacheTmpFile.delete();
                        // UpdateMessageEvent is posted on failure too, so a bubble showing
                        // download state can redraw.
                        EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2281)));
                    }
                }

                @Override
                public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    // A pause is treated as a failure and both files are removed; there is no
                    // resume.
                    videoCacheFile.delete();
                    videoCacheTmpFile.delete();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2281)));
                }

                @Override
                public void error(BaseDownloadTask task, Throwable e) {
                    videoCacheFile.delete();
                    videoCacheTmpFile.delete();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2281)));
                }

                @Override
                public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes,
                                  final int soFarBytes) {

                }

                // Treated as a failure: listeners are told and the download result is not used.
                // Unlike error and paused, no files are deleted here.
                @Override
                public void warn(BaseDownloadTask task) {
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(yourpet.client.android.controller.R.string.pet_text_2281)));
                }
            });
        }
        return controller;
    }

    /**
     * Loads a page of single-chat (type 1) messages with targetUser. offset and limit are passed
     * through unchanged. A null list becomes an error with an empty message. An empty list is a
     * normal result.
     */
    public Controller getMessagesForUser(Account account, UserBean targetUser, int offset, int limit, Listener<List<MessageModel>> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageModel> messages = account.getDBStoreManager().getMessageDBStore().getMessages(
                            1, targetUser.uid, offset, limit);

                    if (messages != null) {
                        callNext(controller, messages);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Looks up a received voice message (type 3) in a single chat using id and 0 as the remaining
     * arguments. A missing row is reported as an error.
     */
    public Controller getUnReadVoiceMessageForUser(Account account, UserBean targetUser, long id, Listener<MessageModel> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getReceiveMessageWithSomeArgs(
                            1, targetUser.uid, 3, id, 0);

                    if (messageModel != null) {
                        callNext(controller, messageModel);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Sets tag1 to 1 on the given row. Listeners get true only when a listener was given. A
     * failure still reaches callError.
     */
    public Controller setReadedVoiceMessageForUser(Account account, UserBean targetUser, long targetMessageId, Listener<MessageModel> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().setMessageForUserWithTag1(targetMessageId, 1);

                    if (listener != null) {
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Run at startup style points: every outgoing message still at status 4 (in progress) or 0 is
     * marked failed (-1), because no send from an earlier session can still complete. One
     * UpdateMessageEvent is posted per row, then one chat change at the end. The chat previews are
     * not rewritten.
     */
    public Controller resetSendingMessageStatus(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SEND_PROGRESS);
                    for (MessageModel messageModel : messageModels) {
                        if (messageModel != null) {
                            messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }

                    List<MessageModel> messageModelsNotSend = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDING);
                    for (MessageModel messageModel : messageModelsNotSend) {
                        if (messageModel != null) {
                            messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Rewrites the stored JSON of every pet card message for pet.id with the current pet data, in
     * one batch update. The result is true when at least one row changed and false when none
     * matched. The second case is not an error.
     */
    public Controller updatePetCardMessagePetInfo(final Account account, final PetBean pet, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getPetCardMessageByPet(pet.id);
                    if (messageModels != null && !messageModels.isEmpty()) {
                        for (MessageModel messageModel : messageModels) {
                            messageModel.setMsg(pet.toJsonString());
                        }
                        account.getDBStoreManager().getMessageDBStore().updateMessages(messageModels);
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callNext(controller, false);
                        callComplete(controller);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });

        return controller;
    }

    /**
     * Deletes one message row. If it was the chat's preview, the preview falls back to the newest
     * remaining message. With none left, the preview becomes "" and the time becomes the current
     * local time. That time does not include sysTimeDifference.
     */
    public Controller deleteMessageById(final Account account, final int targetType, final long targetId, final long id, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(id);
                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    // The preview is matched by row id, so deleting an older message leaves the
                    // preview as it is.
                    if (chatModel != null && chatModel.getMessageModel() != null && chatModel.getMessageModel().getIdValue() == id) {
                        MessageModel lastMessageModel = account.getDBStoreManager().getMessageDBStore().getLastMessage(targetType, targetId);
                        if (lastMessageModel != null) {
                            chatModel.setLastMsg(lastMessageModel.toJsonString());
                            chatModel.setTime(lastMessageModel.getTime());
                        } else {
                            chatModel.setLastMsg("");
                            chatModel.setTime(System.currentTimeMillis());
                        }
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }
                    // The listener is told before ChatRecordChangeEvent is posted.
                    callNext(controller, true);
                    callComplete(controller);

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Clears all messages for one target and blanks the chat preview. The chat row itself is kept,
     * so the conversation stays in the list with an empty preview.
     */
    public Controller deleteMessagesByTarget(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessagesByTarget(targetType, targetId);
                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    if (chatModel != null && chatModel.getMessageModel() != null) {
                        chatModel.setLastMsg("");
                        chatModel.setTime(System.currentTimeMillis());
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ClearUserMessageEvent(targetType, targetId));

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Total unread count, made of four parts: all unread messages, the comment counter, the like
     * counter, and unread notices. For example, 3 messages, comment num 2, like num 0 and 1 notice
     * give 6.
     */
    public Controller getUnReadedCount(Account account, Listener<Long> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = account.getDBStoreManager().getMessageDBStore().getAllUnReadedCount();

                    // The comment counter lives in a type 0 chat with chater id -999. When that
                    // row or its body is missing, the value cached in preferences is used, so the
                    // counter is never added twice.
                    ChatModel commentChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                            0, -999L);
                    if (commentChatModel != null && commentChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        count += commentChatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody comment = ChatPreferencesStore.getUnReadCommentCountBean(account);
                        if (comment != null) {
                            count += comment.num;
                        }
                    }

                    // Same rule for the like counter, kept under chater id -1000.
                    ChatModel likeChatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                            0, -1000L);
                    if (likeChatModel != null && likeChatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        count += likeChatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody like = ChatPreferencesStore.getUnReadLikeCountBean(account);
                        if (like != null) {
                            count += like.num;
                        }
                    }

                    long noticeUnReadCount = account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();
                    count += noticeUnReadCount;

                    callNext(controller, count);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Unread count for one conversation. Note the argument order: targetId first, then targetType.
     */
    public Controller getUnReadedCount(Account account, final long targetId, final int targetType, Listener<Long> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    long count = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(targetId, targetType);
                    callNext(controller, count);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Marks one message read. A false result from the store is reported as an error.
     * ChatRecordChangeEvent is posted only on success.
     */
    public Controller setReadedWithId(Account account, long id, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithModelId(id)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Marks everything read in order: messages, notices, likes, comments. The first store step
     * that returns false stops the sequence and reports an error. type is accepted but not used in
     * the body.
     */
    public Controller setReadedAll(Account account, final int type, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedForAll()) {
                        if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                            // The Sync variants run inline on this DB-queue thread and ignore
                            // their own results, so a like or comment failure does not fail this
                            // call.
                            setReadedLikeSync(account);
                            setReadedCommentSync(account);
                            // The event carries 0, unlike the other calls that use the no-argument
                            // form.
                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent(0));
                            callNext(controller, true);
                            callComplete(controller);
                        } else {
                            callError(controller, new ClientException(""));
                        }
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Marks all messages of one conversation read. A false result from the store is an error.
     */
    public Controller setReadedAllMessage(Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithTarget(targetType, targetId)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Marks each listed single chat (type 1) read by its chater id. Return values from the store
     * are ignored, and null entries are skipped. A null list throws inside run.
     */
    public Controller setReadedUnAttention(Account account, final List<ChatModel> unAttentionChats, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    for (ChatModel chatModel : unAttentionChats) {
                        if (chatModel != null) {
                            account.getDBStoreManager().getMessageDBStore()
                                    .setReadedWithTarget(1, chatModel.getChaterId());
                        }
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    public Controller setReadedLike(final Account account, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                if (setReadedLikeSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Zeroes the like counter. With a stored chat row, num is set to 0 and written back as the
     * preview, keeping the body's createTime as the chat time. Without a row, the preference copy
     * is cleared instead, matching the fallback order in getUnReadedCount. Returns false only when
     * a ClientException is thrown. Must run on the DB queue.
     */
    private boolean setReadedLikeSync(Account account) {
        boolean result = false;

        try {
            ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                    0, -1000L);
            if (chatModel != null) {
                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
                if (receiveUnReadMessageCountRequestBody != null) {
                    receiveUnReadMessageCountRequestBody.num = 0;
                    chatModel.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                    chatModel.setTime(receiveUnReadMessageCountRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                }
            } else {
                ChatPreferencesStore.clearUnReadLikeCountBean(account);
            }
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            result = true;
        } catch (ClientException e) {
        }

        return result;
    }

    public Controller setReadedComment(Account account, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                if (setReadedCommentSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Same as setReadedLikeSync, for the comment counter under chater id -999.
     */
    private boolean setReadedCommentSync(Account account) {
        boolean result = false;

        try {
            ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(
                    0, -999L);
            if (chatModel != null) {
                ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
                if (receiveUnReadMessageCountRequestBody != null) {
                    receiveUnReadMessageCountRequestBody.num = 0;
                    chatModel.setLastMsg(receiveUnReadMessageCountRequestBody.toJsonString());
                    chatModel.setTime(receiveUnReadMessageCountRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                }
            } else {
                ChatPreferencesStore.clearUnReadCommentCountBean(account);
            }
            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
            result = true;
        } catch (ClientException e) {
        }

        return result;
    }

    /**
     * Loads all notices. A null list is an error. An empty list is returned as a normal result.
     */
    public Controller getNotices(Account account, Listener<List<NoticeModel>> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                List<NoticeModel> result = account.getDBStoreManager().getMessageDBStore().getNotices();
                if (result != null) {
                    callNext(controller, result);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("获取失败"));
                }
            }
        });

        return controller;
    }

    /**
     * Marks all notices read. On success it posts a chat change so badges refresh.
     */
    public Controller setNoticeAllReaded(Account account, Listener<Boolean> listener) {
        Controller controller = new Controller(account, listener);

        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });

        return controller;
    }

    /**
     * Caps the image at 1080x1080 for upload.
     */
    private File getSampleImageFile(Account account, String imageFilePath) {
        return getSampleImageFile(account, imageFilePath, 1080, 1080);
    }

    /**
     * Returns a downsampled copy when either side exceeds the bound, and the original file
     * otherwise. For example, 4000x3000 against 1080x1080 is decoded sampled and saved at quality
     * 100 to the temp dir, while 800x600 returns the input file. The sampled size is whatever
     * decodeSampledBitmapFromFile produces, so it may not equal the bound exactly. If decoding or
     * saving yields nothing, the original file is returned.
     */
    private File getSampleImageFile(Account account, String imageFilePath, int requestWidth, int requestHeight) {
        File file = new File(imageFilePath);
        int[] wh = BitmapUtils.getBitmapSize(file);
        if (wh[0] > requestWidth || wh[1] > requestHeight) {
            Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(file, requestWidth, requestHeight);
            try {
                if (bmp != null && !bmp.isRecycled()) {
                    File newFile = PictureController.getInstance().savePicToTmpDirSync(account, bmp, 100);
                    if (newFile != null) {
                        file = newFile;
                    }
                }
            } finally {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
        return file;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {

        public static final MessagingController INSTANCE = new MessagingController();
    }
}
