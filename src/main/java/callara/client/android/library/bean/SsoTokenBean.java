/*
 * Pairs an app id with its token string.
 */
package callara.client.android.library.bean;

public class SsoTokenBean {
    public String appId;
    public String token;
}
