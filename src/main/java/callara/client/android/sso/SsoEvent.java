/*
 * Carries a login outcome, which SsoActivity receives on the common event bus.
 */
package callara.client.android.sso;

public class SsoEvent {
    public boolean isSuccess;

    public SsoEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
