/*
 * Plain holder for an SMS code check request. The constructor copies its five arguments into
 * public mutable fields without validation or null checks.
 */
package callara.client.android.library.store.remote.core;

public class CheckSmsReq {
    public String countryCode;
    public String verifyCode;
    public String mobile;
    public int type;
    public long accountId;

    public CheckSmsReq(String countryCode, String verifyCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.verifyCode = verifyCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
