/*
 * An event object holding one public payKey value, taken from the constructor argument.
 */
package callara.client.android.pay.event;

public class PaySuccessEvent {

    public long payKey;

    public PaySuccessEvent(long payKey) {
        this.payKey = payKey;
    }
}
