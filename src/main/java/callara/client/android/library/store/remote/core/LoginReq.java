/*
 * Public-field holder for login data. The constructor copies all six arguments as given, so null
 * strings and any loginType or expireTime value are kept unchecked.
 */
package callara.client.android.library.store.remote.core;

public class LoginReq {
    public int loginType;
    public String userName;
    public String passWord;
    public String token;
    public long expireTime;
    public String countryCode;

    public LoginReq(int loginType, String userName, String passWord, String token, long expireTime, String countryCode) {
        this.loginType = loginType;
        this.userName = userName;
        this.passWord = passWord;
        this.token = token;
        this.expireTime = expireTime;
        this.countryCode = countryCode;
    }
}
