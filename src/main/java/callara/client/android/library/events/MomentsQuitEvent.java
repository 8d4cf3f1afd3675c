/*
 * Carries only the id of the moments group that was left.
 */
package callara.client.android.library.events;

public class MomentsQuitEvent {
    public long momentsId;
    public MomentsQuitEvent(long momentsId) {
        this.momentsId = momentsId;
    }
}
