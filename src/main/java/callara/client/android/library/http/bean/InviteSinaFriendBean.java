/*
 * Holds an error code and a long id from an invite call.
 */
package callara.client.android.library.http.bean;

public class InviteSinaFriendBean {
    public int error_code;
    public long id;
}
