/*
 * A chat-list row stored by ChatModelDao, plus display-only fields and lazily parsed views of its
 * JSON columns. The stored columns go through the getters and setters. The parsed objects are
 * built on first access and dropped by the setter of their source column, so a reread row never
 * shows stale objects. A row without a key has a null _id until the DAO inserts it.
 */
package callara.client.android.library.db.dao;

import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.support.GsonUtils;

/**
 * One entry of the chat list. chaterBody holds the chater's UserBean JSON; lastMsg holds the JSON
 * of the last MessageModel, of the top NoticeModel (chater -1001) or of the unread comment/like
 * count (chaters -999 and -1000). isTop is the time the chat was pinned, 0 when not pinned.
 */
public class ChatModel {
    @Expose
    private Long _id;
    @Expose
    private long chaterId;
    @Expose
    private int chaterType;
    @Expose
    private String chaterName;
    @Expose
    private String chaterIcon;
    @Expose
    private String chaterBody;
    @Expose
    private String lastMsg;
    @Expose
    private long time;
    @Expose
    private long isTop;

    /**
     * Filled by the controllers for display only; never stored.
     */
    public ChatDraft draft;
    /**
     * Like draft, this field is in no column, so bindValues and readEntity never touch it.
     */
    public long unReadCount;
    public boolean isSending;
    public boolean isSendFail;

    /**
     * Parsed from chaterBody and lastMsg on first access; the setters clear them.
     */
    private UserBean chaterBean;
    private MessageModel messageModel;
    private NoticeModel noticeModel;
    private ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ChatModel() {
    }

    public ChatModel(Long _id) {
        this._id = _id;
    }

    /**
     * Takes the arguments in column order; ChatModelDao.readEntity builds rows through it.
     */
    public ChatModel(Long _id, long chaterId, int chaterType, String chaterName, String chaterIcon, String chaterBody,
                     String lastMsg, long time, long isTop) {
        this._id = _id;
        this.chaterId = chaterId;
        this.chaterType = chaterType;
        this.chaterName = chaterName;
        this.chaterIcon = chaterIcon;
        this.chaterBody = chaterBody;
        this.lastMsg = lastMsg;
        this.time = time;
        this.isTop = isTop;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getChaterId() {
        return chaterId;
    }

    public void setChaterId(long chaterId) {
        this.chaterId = chaterId;
    }

    public int getChaterType() {
        return chaterType;
    }

    public void setChaterType(int chaterType) {
        this.chaterType = chaterType;
    }

    public String getChaterName() {
        return chaterName;
    }

    public void setChaterName(String chaterName) {
        this.chaterName = chaterName;
    }

    public String getChaterIcon() {
        return chaterIcon;
    }

    public void setChaterIcon(String chaterIcon) {
        this.chaterIcon = chaterIcon;
    }

    public String getChaterBody() {
        return chaterBody;
    }

    public void setChaterBody(String chaterBody) {
        this.chaterBody = chaterBody;
        // This clears the parsed chater so the next getChaterBean parses the new JSON.
        this.chaterBean = null;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
        // lastMsg may hold any of the three kinds, so all three parsed views are dropped.
        this.messageModel = null;
        this.noticeModel = null;
        this.receiveUnReadMessageCountRequestBody = null;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIsTop() {
        return isTop;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    public boolean isTop() {
        // Any value of 0 or below counts as not pinned, including a negative value passed to
        // setIsTop.
        return isTop > 0;
    }

    /**
     * Pinning stores the current time, so chats pinned later sort first among pinned chats.
     */
    public void setTop(boolean top) {
        this.isTop = top ? System.currentTimeMillis() : 0;
    }

    /**
     * Gives -1 when the row has not been inserted yet and so has no key.
     */
    public long getIdValue() {
        if (_id == null) {
            return -1;
        }
        return _id.longValue();
    }

    public UserBean getChaterBean() {
        if (chaterBean == null) {
            // The parsed object is kept. If parsing gives null, the field stays null and the next
            // call parses again.
            chaterBean = GsonUtils.getInstance().parseIfNull(UserBean.class, chaterBody);
        }
        return chaterBean;
    }

    public MessageModel getMessageModel() {
        if (messageModel == null) {
            // The same lastMsg is parsed as whichever class is asked for; the caller must pick the
            // getter that matches the chater.
            messageModel = GsonUtils.getInstance().parseIfNull(MessageModel.class, lastMsg);
        }
        return messageModel;
    }

    public NoticeModel getNoticeModel() {
        if (noticeModel == null) {
            noticeModel = GsonUtils.getInstance().parseIfNull(NoticeModel.class, lastMsg);
        }
        return noticeModel;
    }

    public ReceiveUnReadMessageCountRequestBody getReceiveUnReadMessageCountRequestBody() {
        if (receiveUnReadMessageCountRequestBody == null) {
            receiveUnReadMessageCountRequestBody = GsonUtils.getInstance().parseIfNull(ReceiveUnReadMessageCountRequestBody.class, lastMsg);
        }
        return receiveUnReadMessageCountRequestBody;
    }
}
