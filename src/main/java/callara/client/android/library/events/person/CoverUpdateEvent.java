/*
 * Carries a user's new cover string in one public field.
 */
package callara.client.android.library.events.person;

/**
 * 用户更新封面事件
 *
 */
public class CoverUpdateEvent {
    public String cover;

    public CoverUpdateEvent(String cover) {
        this.cover = cover;
    }
}
