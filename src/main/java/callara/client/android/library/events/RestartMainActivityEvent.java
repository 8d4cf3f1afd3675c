/*
 * Carries no data; the type itself is the restart signal.
 */
package callara.client.android.library.events;

public class RestartMainActivityEvent {

    public RestartMainActivityEvent() {
    }

}
