/*
 * Note event carrying one UserBean in the field user, stored unchecked.
 */
package callara.client.android.library.events.person;

import callara.client.android.library.bean.UserBean;

/**
 * 备注
 *
 */
public class UserNoteEvent {
    public UserBean user;

    public UserNoteEvent(UserBean user) {
        this.user = user;
    }
}
