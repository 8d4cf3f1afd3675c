/*
 * Carries only the id of the deleted mating listing.
 */
package callara.client.android.library.events;

public class MateDeleteEvent {

    public long mateId;

    public MateDeleteEvent(long mateId) {
        this.mateId = mateId;
    }
}
