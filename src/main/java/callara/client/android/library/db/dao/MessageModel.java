/*
 * Represents one stored chat message and derives typed views from its raw columns. The persisted
 * fields hold plain values and a few strings: msg carries plain text or JSON, user holds JSON
 * parsed into a UserBean, and attachment with attachmentBackUp carry media locations. The
 * get...Bean methods parse those strings on first use and cache the result in non-exposed fields,
 * so later calls return the same object until a reload method replaces it. getResendSocketMessage
 * rebuilds an outgoing request from the stored fields, and toJsonString exports only the exposed
 * columns.
 */
package callara.client.android.library.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageModel {
    /**
     * The value of type decides which bean getter applies to a message and which content shape
     * getResendSocketMessage sends. Text, news, picture-text, share and gift have no branch in
     * that method, so msg is sent unchanged for them.
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_LOCATION = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_PET_CARD = 7;
    public static final int TYPE_PICTURE_TEXT = 8;
    public static final int TYPE_STICKER_FACE = 9;
    public static final int TYPE_SHARE = 10;
    public static final int TYPE_GIFT = 11;

    /**
     * Compared against the targetType column; getResendSocketMessage sends targetType as msgtype.
     */
    public static final int TARGET_TYPE_PRIVATE_MESSAGE = 1;
    public static final String USER_IS_MYSELF = "ME";

    //消息状态--未读
    public static final int STATUS_UNREAD = 0;

    //消息状态--已读
    public static final int STATUS_READED = 1;

    //消息状态--已送达
    public static final int STATUS_SENDED = 1;

    //消息状态--已读
    public static final int STATUS_SENDED_READED = 2;

    //消息状态--等待回应
    public static final int STATUS_SENDED_WAIT_RESPONSE = 3;

    //消息状态--发送中
    public static final int STATUS_SENDING = 0;

    //消息状态--发送失败
    public static final int STATUS_SEND_FAIL = -1;

    //消息状态--发送过程中
    public static final int STATUS_SEND_PROGRESS = 4;

    //消息状态--被拉黑，发送失败
    public static final int STATUS_SENDED_BLACK = 5;

    //消息状态--打招呼次数超限，发送失败
    public static final int STATUS_SENDED_SAY_HELLO_EXCEED = 6;

    //是否收到
    public static final int IS_RECEIVE = 0;

    //是否发送
    public static final int IS_SEND = 1;

    /**
     * _id is the database row key. It stays null until the DAO inserts the row and writes the row
     * id back, and equals compares messages by it alone.
     */
    @Expose
    private Long _id;
    @Expose
    private long messageId;
    @Expose
    private long flag;
    @Expose
    private int isSend;
    @Expose
    private int type;
    /**
     * msg holds the message body: plain text for text messages, or a JSON string that the bean
     * getters parse. For voice messages it is also where MessageUtils reads the duration.
     */
    @Expose
    private String msg;
    @Expose
    private long time;
    @Expose
    private int status;
    @Expose
    private long targetId;
    @Expose
    private int targetType;
    @Expose
    private String user;
    /**
     * attachment holds the primary media location. For images it holds either one URI or two
     * comma-separated URIs, source first and thumbnail second.
     */
    @Expose
    private String attachment;
    /**
     * attachmentBackUp holds the fallback location. A resend requires it to start with http for
     * image, voice and video messages, and image loading switches to it when a local file fails
     * FileUtils.checkFile.
     */
    @Expose
    private String attachmentBackUp;
    /**
     * tag1 is read as the voice-played flag: a value of 1 makes isVoiceReaded true.
     */
    @Expose
    private int tag1;
    private UserBean userBean;
    private NewsMessage newsMessage;
    private ImageMessage imageMessage;
    private LocationMessage locationMessage;
    private VoiceMessage voiceMessage;
    private VideoMessage videoMessage;
    private PetCardMessage petCardMessage;
    private PictureTextMessage pictureTextMessage;
    private MapFaceMessage mapFaceMessage;
    private GiftMessage giftMessage;
    private ShareBean shareBean;

    public MessageModel() {
    }

    public MessageModel(Long _id) {
        this._id = _id;
    }

    /**
     * Full constructor used by the DAO when it builds an entity from a cursor row; the arguments
     * follow the table's column order.
     */
    public MessageModel(Long _id, long messageId, long flag, int isSend, int type, String msg, long time, int status, long targetId,
                        int targetType, String user, String attachment, String attachmentBackUp, int tag1) {
        this._id = _id;
        this.messageId = messageId;
        this.flag = flag;
        this.isSend = isSend;
        this.type = type;
        this.msg = msg;
        this.time = time;
        this.status = status;
        this.targetId = targetId;
        this.targetType = targetType;
        this.user = user;
        this.attachment = attachment;
        this.attachmentBackUp = attachmentBackUp;
        this.tag1 = tag1;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getFlag() {
        return this.flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public int getIsSend() {
        return this.isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * An outgoing message is still in flight when its status is 0, 4 or 3. The isSend check
     * matters because on received messages 0 means unread and 1 means read, so the same numbers
     * mean different things depending on direction.
     */
    public boolean isMessageSending() {
        return isSend == IS_SEND && (status == STATUS_SENDING || status == STATUS_SEND_PROGRESS || status == STATUS_SENDED_WAIT_RESPONSE);
    }

    /**
     * An outgoing message has failed when its status is -1, 5 (blocked) or 6 (greeting limit
     * exceeded). A received message is never reported as failed.
     */
    public boolean isMessageSendFail() {
        return isSend == IS_SEND && (status == STATUS_SEND_FAIL || status == STATUS_SENDED_BLACK || status == STATUS_SENDED_SAY_HELLO_EXCEED);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTargetId() {
        return this.targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return this.targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAttachment() {
        return this.attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentBackUp() {
        return attachmentBackUp;
    }

    public void setAttachmentBackUp(String attachmentBackUp) {
        this.attachmentBackUp = attachmentBackUp;
    }

    public int getTag1() {
        return this.tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    /**
     * Returns -1 for a message not yet inserted, so callers get a primitive without a null check.
     */
    public long getIdValue() {
        if (_id == null) {
            return -1;
        }
        return _id.longValue();
    }

    public boolean isSend() {
        return isSend == IS_SEND;
    }

    public boolean isVoiceReaded() {
        return this.tag1 == 1;
    }

    /**
     * Parses user on the first call and caches the result; a later setUser does not refresh it.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    public NewsMessage getNewsMessageBean() {
        if (newsMessage == null) {
            newsMessage = GsonUtils.getInstance().parseIfNull(NewsMessage.class, msg);
        }
        return newsMessage;
    }

    /**
     * Builds the voice view once. Call reloadVoiceMessageBean after changing msg or the attachment
     * strings.
     */
    public VoiceMessage getVoiceMessageBean() {
        if (voiceMessage == null) {
            reloadVoiceMessageBean();
        }
        return voiceMessage;
    }

    /**
     * Discards any cached object. Both URIs come from the attachment columns, and MessageUtils
     * reads the duration out of msg.
     */
    public void reloadVoiceMessageBean() {
        voiceMessage = new VoiceMessage();
        voiceMessage.voiceUri = UriUtils.parseUri(attachment);
        voiceMessage.voiceUriBackup = UriUtils.parseUri(attachmentBackUp);
        voiceMessage.time = MessageUtils.getVoiceMessageTime(msg);
    }

    public ImageMessage getImageMessageBean(Context context) {
        if (imageMessage == null) {
            reloadImageMessageBean(context);
        }
        return imageMessage;
    }

    public void reloadImageMessageBean(Context context) {
        imageMessage = new ImageMessage();
        // wh receives the thumbnail width and height in slots 0 and 1 and the source width and
        // height in slots 2 and 3. Any slot left at 0 becomes 100; for example {0, 240, 640, 0}
        // gives width 100, height 240, sourceWidth 640 and sourceHeight 100.
        int[] wh = new int[4];
        MessageUtils.getImageMessageThumbWidthAndHeight(context, wh, msg);
        imageMessage.width = wh[0] == 0 ? 100 : wh[0];
        imageMessage.height = wh[1] == 0 ? 100 : wh[1];
        imageMessage.sourceWidth = wh[2] == 0 ? 100 : wh[2];
        imageMessage.sourceHeight = wh[3] == 0 ? 100 : wh[3];

        // An empty attachment leaves every URI null.
        if (!TextUtils.isEmpty(attachment)) {
            String[] attachments = attachment.split(",");
            if (attachments.length == 1) {
                // A single entry starting with http is a remote image: the source is the URL
                // itself and the thumbnail is derived by ImageDisplayer.getSS300PicUrl. No backups
                // are set in this branch, and an entry starting with neither http nor file sets
                // nothing.
                if (attachments[0].startsWith("http")) {
                    imageMessage.srcImageUri = UriUtils.parseUri(attachments[0]);
                    imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachments[0]));
                } else if (attachments[0].startsWith("file")) {
                    // A single local file entry serves as both source and thumbnail, and the
                    // backup URIs come from attachmentBackUp.
                    imageMessage.srcImageUri = UriUtils.parseUri(attachments[0]);
                    imageMessage.thumbImageUri = UriUtils.parseUri(attachments[0]);

                    imageMessage.srcImageUriBackup = UriUtils.parseUri(attachmentBackUp);
                    imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));

                    // If the local file fails FileUtils.checkFile, the URI is replaced with its
                    // attachmentBackUp form, so the view points at the remote copy instead.
                    if (imageMessage.srcImageUri != null && !FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))) {
                        imageMessage.srcImageUri = UriUtils.parseUri(attachmentBackUp);
                    }
                    if (imageMessage.thumbImageUri != null && !FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))) {
                        imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                    }
                }
            } else if (attachments.length == 2) {
                imageMessage.srcImageUri = UriUtils.parseUri(attachments[0]);
                imageMessage.thumbImageUri = UriUtils.parseUri(attachments[1]);

                imageMessage.srcImageUriBackup = UriUtils.parseUri(attachmentBackUp);
                imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));

                if (imageMessage.srcImageUri != null && !FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))) {
                    imageMessage.srcImageUri = UriUtils.parseUri(attachmentBackUp);
                }
                if (imageMessage.thumbImageUri != null && !FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))) {
                    imageMessage.thumbImageUri = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(attachmentBackUp));
                }
            }
        }
    }

    public VideoMessage getVideoMessageBean() {
        if (videoMessage == null) {
            reloadVideoMessageBean();
        }
        return videoMessage;
    }

    public void reloadVideoMessageBean() {
        // If parsing msg yields null, an empty VideoMessage is used instead. thumb and thumbBackup
        // are then always overwritten from the attachment columns, so the thumbnails come from the
        // columns and not from msg.
        videoMessage = GsonUtils.getInstance().parseIfNull(VideoMessage.class, msg);
        if (videoMessage == null) {
            videoMessage = new VideoMessage();
        }
        videoMessage.thumb = attachment;
        videoMessage.thumbBackup = attachmentBackUp;
    }

    /**
     * This view and the ones below have no reload method, so once cached they keep their first
     * parse.
     */
    public LocationMessage getLocationMessageBean() {
        if (locationMessage == null) {
            locationMessage = GsonUtils.getInstance().parseIfNull(LocationMessage.class, msg);
        }
        return locationMessage;
    }

    public PetCardMessage getPetCardMessageBean() {
        if (petCardMessage == null) {
            petCardMessage = GsonUtils.getInstance().parseIfNull(PetCardMessage.class, msg);
        }
        return petCardMessage;
    }

    public MapFaceMessage getMapFaceMessageBean() {
        if (mapFaceMessage == null) {
            mapFaceMessage = GsonUtils.getInstance().parseIfNull(MapFaceMessage.class, msg);
        }
        return mapFaceMessage;
    }

    public GiftMessage getGiftMessageBean() {
        if (giftMessage == null) {
            giftMessage = GsonUtils.getInstance().parseIfNull(GiftMessage.class, msg);
        }
        return giftMessage;
    }

    public PictureTextMessage getPictureTextMessageBean() {
        if (pictureTextMessage == null) {
            pictureTextMessage = GsonUtils.getInstance().parseIfNull(PictureTextMessage.class, msg);
        }
        return pictureTextMessage;
    }

    public ShareBean getShareBean() {
        if (shareBean == null) {
            shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, msg);
        }
        return shareBean;
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on _id: two unsaved messages (both with null _id) compare equal, and
        // message contents are ignored.
        boolean result = false;
        if (o != null && o instanceof MessageModel) {
            MessageModel message = (MessageModel) o;
            result = this._id == null ? message._id == null : this._id.equals(message._id);
        }
        return result;
    }

    /**
     * Returns null whenever building fails. Every ClientException below is caught here, as is any
     * other exception, such as a null backup attachment or a parsed bean that is null, so callers
     * must treat null as not resendable.
     */
    public SocketMessage getResendSocketMessage() {
        SocketMessage result = null;
        try {
            SendMessageRequestBody body = new SendMessageRequestBody();
            body.flag = getFlag();
            body.msgtype = getTargetType();
            body.targetid = getTargetId();
            body.type = getType();
            body.content = getMsg();
            // Image and voice resends point at the uploaded copy, so attachmentBackUp must be an
            // http URL and msg must be present. A message held only locally is rejected.
            if (type == TYPE_IMAGE) {
                body.attachment = getAttachmentBackUp();
                if (!body.attachment.startsWith("http")) {
                    throw new ClientException();
                }
                if (body.content == null) {
                    throw new ClientException();
                }
            } else if (type == TYPE_VOICE) {
                body.attachment = getAttachmentBackUp();
                if (!body.attachment.startsWith("http")) {
                    throw new ClientException();
                }
                if (body.content == null) {
                    throw new ClientException();
                }
            } else if (type == TYPE_VIDEO) {
                // For video, content is replaced by a map holding only the backup video URL, so
                // other fields in msg are not resent. The backup thumbnail must also be an http
                // URL.
                String url = getVideoMessageBean().urlBackup;
                if (!url.startsWith("http")) {
                    throw new ClientException();
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("url", url);
                body.content = map;

                body.attachment = getAttachmentBackUp();
                if (!body.attachment.startsWith("http")) {
                    throw new ClientException();
                }
            } else if (type == TYPE_LOCATION) {
                // Location, pet card and sticker messages are resent as small maps rebuilt from
                // their parsed views rather than from the stored msg string. Each repeated getter
                // call returns the same cached object.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("lat", getLocationMessageBean().lat);
                map.put("lng", getLocationMessageBean().lng);
                map.put("address", getLocationMessageBean().address);
                body.content = map;
            } else if (type == TYPE_PET_CARD) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("petId", getPetCardMessageBean().id);
                body.content = map;
            } else if (type == TYPE_STICKER_FACE) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("mapsId", getMapFaceMessageBean().mapsId);
                map.put("picId", getMapFaceMessageBean().picId);
                map.put("name", getMapFaceMessageBean().name);
                body.content = map;
            }

            // Any type without a branch above keeps msg as content and sends no attachment.
            result = SocketMessage.getSendRequestMessage(body);

        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Produces pretty-printed JSON of the fourteen exposed columns, with null fields written as
     * null. A new Gson is built on every call.
     */
    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder()
                // 不导出实体中没有用@Expose注解的属性
                .excludeFieldsWithoutExposeAnnotation()
                // 输出Null值的属性
                .serializeNulls()
                // 格式化输出
                .setPrettyPrinting()
                .create();
    }

}
