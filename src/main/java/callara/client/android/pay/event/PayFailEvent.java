/*
 * An event object holding one public payKey value, set at construction.
 */
package callara.client.android.pay.event;

public class PayFailEvent {

    public long payKey;

    public PayFailEvent(long payKey) {
        this.payKey = payKey;
    }
}
