/*
 * Wraps a single verification code string.
 */
package callara.client.android.library.http.bean;

public class VerifyCodeBean {
	public String verifyCode;
}
