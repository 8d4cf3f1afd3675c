/*
 * Declares what a concrete sharing backend provides for Weibo, WeChat, QQ, QZone and SMS. For each
 * of the first four platforms there is a boolean client check, a boolean token check, a sign-in
 * call and a share call. Weibo, WeChat and QQ also have a token-expiry check, an account lookup
 * and auth clearing. The asynchronous calls report their outcome through listener callbacks, not
 * return values.
 */
package callara.client.android.sharelib;

/**
 * Share interface for concrete implementation class to implements
 *
 */
public interface IShareInterface {
    boolean checkWeiboClientValid();

    boolean checkWeiboToken();

    /**
     * Returns openId, token and expiry through onComplete, or calls onFail, which carries no
     * cause.
     */
    void checkWeiboTokenExpired(OnCheckTokenListener listener);

    void weiboAuth(OnAuthListener listener);

    void shareToWeibo(String text, String imageUrl, ShareUtils.PlatformShareListener listener);

    void getWeiboPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void clearWeiboAuth();

    boolean checkWechatClientValid();

    boolean checkWechatToken();

    void checkWechatTokenExpired(OnCheckTokenListener listener);

    void wechatAuth(OnAuthListener listener);

    void shareToWechat(String text, String pictureUrl, String title, String description, int type, ShareUtils.PlatformShareListener listener);

    void shareToWechatMoments(String text, String pictureUrl, String title, String description, int type, ShareUtils.PlatformShareListener listener);

    void getWeChatPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void clearWechatAuth();

    boolean checkQQClientValid();

    boolean checkQQToken();

    void checkQQTokenExpired(OnCheckTokenListener listener);

    void qqAuth(OnAuthListener listener);

    void shareToQQ(String text, String title, String description, String imageUrl, boolean loadImage, ShareUtils.PlatformShareListener listener);

    void getQQPlatformInfo(OnGetPlatformAccountInfoListener listener);

    void clearQQAuth();

    boolean checkQzoneClientValid();

    boolean checkQZoneToken();

    void qZoneAuth(OnAuthListener listener);

    void shareToQZone(String title, String description, String targetUrl, String imageUrl, boolean loadImage, ShareUtils.PlatformShareListener listener);

    /**
     * Takes no listener, so the caller gets no result back.
     */
    void shareToShortMessage(String subject, String msg);

}
