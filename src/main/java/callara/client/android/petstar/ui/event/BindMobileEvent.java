/*
 * Carries a mobile number and an account id; the no-arg constructor leaves null and 0.
 */
package callara.client.android.petstar.ui.event;

public class BindMobileEvent {
    public String mobile;
    public long accountId;

    public BindMobileEvent(String mobile, long accountId) {
        this.mobile = mobile;
        this.accountId = accountId;
    }

    public BindMobileEvent() {
    }
}
