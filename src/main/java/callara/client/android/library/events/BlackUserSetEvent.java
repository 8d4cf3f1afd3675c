/*
 * Wraps the user whose blacklist status was set, in one public field.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

public class BlackUserSetEvent {
    public UserBean user;

    public BlackUserSetEvent(UserBean user) {
        this.user = user;
    }
}
