/*
 * Marker event with no fields, so its type alone carries the meaning.
 */
package callara.client.android.library.events.message;

public class PassiveLogoutEvent {
	public PassiveLogoutEvent() {
	}
}
