/*
 * Carries the user that was just followed, in one public field.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class UserAttentionEvent {
    public UserBean user;
    public UserAttentionEvent(UserBean user) {
        this.user = user;
    }
}
