/*
 * Carries the user added to special attention, the counterpart of AttentionUnSpecialEvent.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.UserBean;

/**
 * 特别关注
 */
public class SpecialAttentionEvent {
    public UserBean user;
    public SpecialAttentionEvent(UserBean user) {
        this.user = user;
    }
}
