/*
 * Receives account profile fields on success, otherwise a cancel or a failure cause.
 */
package callara.client.android.sharelib;

public interface OnGetPlatformAccountInfoListener {
    void onComplete(String openId, String nickname, long birthday, String avatar, int gender, String city, String profileImageUrl);

    void onCancel();

    void onFail(Throwable throwable);
}
