/*
 * Holds one user row as plain fields for UserModelDao, together with lazily parsed views of its
 * user and userinfo JSON text. getUserBean and getUserInfoBean parse through GsonUtils once and
 * reuse the result. setUser and setUserinfo clear the matching cache, so the next read parses the
 * new text.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.support.GsonUtils;

/**
 * One cached user, keyed by uid. nickName, note and relation are plain columns for searching and
 * filtering; user and userinfo hold the UserBean and UserInfoBean JSON, parsed lazily and cached.
 */
public class UserModel {
    /**
     * _id stays null until insert, when UserModelDao writes SQLite's row id back into it.
     */
    private Long _id;
    private long uid;
    private String nickName;
    private String note;
    private int relation;
    private String user;
    private String userinfo;

    /**
     * A null value means not parsed yet. A parse that yields null is therefore tried again on
     * every call.
     */
    private UserBean userBean;
    private UserInfoBean userInfoBean;

    public UserModel() {
    }

    public UserModel(Long _id, long uid, String nickName, String note, int relation, String user, String userinfo) {
        this._id = _id;
        this.uid = uid;
        this.nickName = nickName;
        this.note = note;
        this.relation = relation;
        this.user = user;
        this.userinfo = userinfo;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
        this.userBean = null;
    }

    public String getUserinfo() {
        return userinfo;
    }

    /**
     * The cache is cleared here, as it is in setUser, so getUserInfoBean never returns a view of
     * text that has since been replaced.
     */
    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
        this.userInfoBean = null;
    }

    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    /**
     * The userinfo text is read as a UserInfoBean and the user text as a UserBean. The two are
     * parsed and cached independently of each other.
     */
    public UserInfoBean getUserInfoBean() {
        if (userInfoBean == null) {
            userInfoBean = GsonUtils.getInstance().parseIfNull(UserInfoBean.class, userinfo);
        }
        return userInfoBean;
    }
}
