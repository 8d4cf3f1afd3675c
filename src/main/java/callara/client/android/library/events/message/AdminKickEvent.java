/*
 * Kick event holding a single content string set by the constructor.
 */
package callara.client.android.library.events.message;

public class AdminKickEvent {
    public String content;

    public AdminKickEvent(String content) {
        this.content = content;
    }
}
