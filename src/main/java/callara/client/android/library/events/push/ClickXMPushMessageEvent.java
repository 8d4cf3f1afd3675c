/*
 * A plain value object with public mutable fields, set once by the constructor. Nothing checks any
 * of the three fields for null.
 */
package callara.client.android.library.events.push;

/**
 * A Mi push notification the user tapped: its title, description and the custom payload ("p1"),
 * which may be null.
 */
public class ClickXMPushMessageEvent {
    public String title;
    public String description;
    public String customContent;

    public ClickXMPushMessageEvent(String title, String description, String customContent) {
        this.title = title;
        this.description = description;
        this.customContent = customContent;
    }
}
