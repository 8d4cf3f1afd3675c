/*
 * A plain value object with public mutable fields, set once by the constructor. Nothing here
 * checks title or content for null.
 */
package callara.client.android.library.events.push;

/**
 * A push notification that arrived: its title, text and the custom payload ("p1"), which may be
 * null.
 */
public class ReceivePushMessageEvent {
    public String title;
    public String content;
    public String customContent;

    public ReceivePushMessageEvent(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
