/*
 * Marker class with no fields; only the event type itself carries meaning.
 */
package callara.client.android.petstar.ui.event;

public class FeedInfoDeleteEvent {
    public FeedInfoDeleteEvent() {
    }
}
