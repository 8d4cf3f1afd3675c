/*
 * Holder for registration data: the login fields plus a verify code. The constructor copies its
 * seven arguments into public mutable fields with no checks, so callers own any validation.
 */
package callara.client.android.library.store.remote.core;

public class RegisterReq {
    public int registerType;
    public String userName;
    public String passWord;
    public String token;
    public long expireTime;
    public String verifyCode;
    public String countryCode;

    public RegisterReq(int registerType, String userName, String passWord, String token, long expireTime, String verifyCode, String countryCode) {
        this.registerType = registerType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.verifyCode = verifyCode;
        this.countryCode = countryCode;
    }
}
