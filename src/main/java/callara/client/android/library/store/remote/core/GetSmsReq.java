/*
 * Like the SMS check request but without a verify code. The constructor stores four values in
 * public fields as given, unchecked.
 */
package callara.client.android.library.store.remote.core;

public class GetSmsReq {
    public String countryCode;
    public String mobile;
    public int type;
    public long accountId;

    public GetSmsReq(String countryCode, String mobile, int type, long accountId) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.type = type;
        this.accountId = accountId;
    }
}
