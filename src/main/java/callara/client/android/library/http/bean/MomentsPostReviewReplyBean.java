/*
 * Serializable reply to a moments post review: its id, author, the user replied to, text and reply
 * time.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.UserBean;

import java.io.Serializable;

public class MomentsPostReviewReplyBean implements Serializable {
    private static final long serialVersionUID = -697250978829984522L;

    public long id;
    public UserBean user;
    public UserBean atUser;
    public String content;
    public long replyTime;
}
