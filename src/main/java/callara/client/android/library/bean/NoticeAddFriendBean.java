/*
 * Carries the text of an add-friend notice.
 */
package callara.client.android.library.bean;

public class NoticeAddFriendBean {
    public String content;
}
