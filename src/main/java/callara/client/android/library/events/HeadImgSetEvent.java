/*
 * Carries no data; its type alone signals that the avatar was set.
 */
package callara.client.android.library.events;

public class HeadImgSetEvent {
    public HeadImgSetEvent() {
    }
}
