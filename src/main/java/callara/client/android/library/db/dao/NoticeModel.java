/*
 * Holds one notice row as plain fields, which NoticeModelDao binds to and reads from columns,
 * together with lazily parsed views of its two JSON text fields. Each typed getter parses its text
 * through GsonUtils once and keeps the result. The matching setter clears that result when the
 * text is replaced, so the views always follow the current JSON. toJsonString serialises only the
 * @Expose fields, so the cached beans never appear in its output.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.support.GsonUtils;

/**
 * One stored system notice. user holds the sender's UserBean JSON and common the JSON payload
 * whose shape depends on the notice type; the typed views below are parsed lazily from them and
 * cached.
 */
public class NoticeModel {
    /**
     * _id stays null until the row is inserted. NoticeModelDao then writes SQLite's row id into
     * it.
     */
    @Expose
    private Long _id;
    @Expose
    private long noticeId;
    @Expose
    private int type;
    @Expose
    private String content;
    @Expose
    private long time;
    @Expose
    private int status;
    @Expose
    private String user;
    @Expose
    private String common;

    private UserBean userBean;
    private NoticeAddFriendBean addFriendNoticeBean;
    private NoticeReviewHelpBean reviewHelpNoticeBean;
    private NoticeSystemUserBean systemUserNoticeBean;
    private NoticeMaintainBean maintainNoticeBean;

    public NoticeModel() {
    }

    public NoticeModel(Long _id, long noticeId, int type, String content, long time, int status, String user,
                       String common) {
        this._id = _id;
        this.noticeId = noticeId;
        this.type = type;
        this.content = content;
        this.time = time;
        this.status = status;
        this.user = user;
        this.common = common;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    /**
     * Clearing the cached bean makes getUserBean parse the new text on its next call instead of
     * returning a view of the old sender.
     */
    public void setUser(String user) {
        this.user = user;
        this.userBean = null;
    }

    public String getCommon() {
        return common;
    }

    /**
     * All four typed views are parsed from this one text, so a new payload voids every one of
     * them.
     */
    public void setCommon(String common) {
        this.common = common;
        this.addFriendNoticeBean = null;
        this.reviewHelpNoticeBean = null;
        this.systemUserNoticeBean = null;
        this.maintainNoticeBean = null;
    }

    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    /**
     * Nothing here checks type, so common is read as this shape whatever the notice type is.
     * Choosing the getter that fits type is up to the caller. The same holds for the three getters
     * below.
     */
    public NoticeAddFriendBean getAddFriendNoticeBean() {
        if (addFriendNoticeBean == null) {
            addFriendNoticeBean = GsonUtils.getInstance().parseIfNull(NoticeAddFriendBean.class, common);
        }
        return addFriendNoticeBean;
    }

    public NoticeReviewHelpBean getReviewHelpNoticeBean() {
        if (reviewHelpNoticeBean == null) {
            reviewHelpNoticeBean = GsonUtils.getInstance().parseIfNull(NoticeReviewHelpBean.class, common);
        }
        return reviewHelpNoticeBean;
    }

    public NoticeSystemUserBean getSystemUserNoticeBean() {
        if (systemUserNoticeBean == null) {
            systemUserNoticeBean = GsonUtils.getInstance().parseIfNull(NoticeSystemUserBean.class, common);
        }
        return systemUserNoticeBean;
    }

    public NoticeMaintainBean getMaintainNoticeBean() {
        if (maintainNoticeBean == null) {
            maintainNoticeBean = GsonUtils.getInstance().parseIfNull(NoticeMaintainBean.class, common);
        }
        return maintainNoticeBean;
    }

    /**
     * A new Gson is built on every call. Because of serializeNulls, null fields such as a missing
     * content are written as explicit JSON nulls instead of being dropped.
     */
    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder()
                // 不导出实体中没有用@Expose注解的属性
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
    }
}
