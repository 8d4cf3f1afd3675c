/*
 * Carries the user removed from special attention as a single public UserBean field.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * 特别关注删除
 */
public class AttentionUnSpecialEvent {
    public UserBean user;
    public AttentionUnSpecialEvent(UserBean user) {
        this.user = user;
    }
}
