/*
 * Receives the outcome of a platform sign-in: credentials on success, a cancel, or a failure with
 * its cause.
 */
package callara.client.android.sharelib;

public interface OnAuthListener {
    void onComplete(String openId, String accessToken, long expiresTime);
    void onCancel();
    void onFail(Throwable throwable);
}
