/*
 * An empty event type that carries no data; receivers can tell it apart only by its class.
 */
package callara.client.android.pay.event;

public class PayCloseEvent {
}
