/*
 * Carries only the id of the deleted expert help entry.
 */
package callara.client.android.library.events;

public class ExpertHelpDeleteEvent {
    public long helpId;

    public ExpertHelpDeleteEvent(long helpId) {
        this.helpId = helpId;
    }
}
