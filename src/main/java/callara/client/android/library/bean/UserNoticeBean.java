/*
 * Notice about a posted comment (type 1) or like (type 2), with an untyped common payload.
 */
package callara.client.android.library.bean;

public class UserNoticeBean {
    public long id;
    public int type;//1:发评论，2:发赞
    public UserBean user;
    public String content;
    public String address;
    public long createTime;
    public Object common;
}
