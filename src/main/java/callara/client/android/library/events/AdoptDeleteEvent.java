/*
 * Carries only the id of the deleted adoption, set by the constructor.
 */
package callara.client.android.library.events;

public class AdoptDeleteEvent {

    public long adoptId;

    public AdoptDeleteEvent(long adoptId) {
        this.adoptId = adoptId;
    }

}
