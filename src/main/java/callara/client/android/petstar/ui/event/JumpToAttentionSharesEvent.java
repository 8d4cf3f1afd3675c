/*
 * Empty marker class; only its type distinguishes it from other events.
 */
package callara.client.android.petstar.ui.event;

public class JumpToAttentionSharesEvent {
}
