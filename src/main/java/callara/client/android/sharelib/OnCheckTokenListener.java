/*
 * Receives a token check's result; a failure carries no cause.
 */
package callara.client.android.sharelib;

public interface OnCheckTokenListener {
    void onComplete(String openId, String accessToken, long expiresTime);
    void onFail();
}
