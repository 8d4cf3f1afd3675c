/*
 * Power event holding a pet id, a content string and an integer electricity value, all stored
 * unchecked.
 */
package callara.client.android.library.events.hardware;

public class DevicePowerEvent {
    public long petId;
    public String content;
    public int electricity;

    public DevicePowerEvent(long petId, String content, int electricity) {
        this.petId = petId;
        this.content = content;
        this.electricity = electricity;
    }
}
