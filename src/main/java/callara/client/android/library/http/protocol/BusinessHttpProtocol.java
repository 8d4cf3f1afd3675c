/*
 * Binds each method to one POST path under /openapi/auth, /system, /home, /upload, /resource,
 * /user, /score or /login, each sending and returning a FYPB.FY_CLIENT message. Most calls also
 * take a @Tag string, but getUploadToken and updateResource take only the body, so callers have no
 * tag to pass for those two.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface BusinessHttpProtocol {

    @POST("/openapi/auth/getAuthList")
    FYPB.FY_CLIENT getSsoAuthList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/openapi/auth/getToken")
    FYPB.FY_CLIENT getSsoToken(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/system/getAdvertising")
    FYPB.FY_CLIENT getAdvertising(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/home/weather")
    FYPB.FY_CLIENT getWeather(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/system/report")
    FYPB.FY_CLIENT report(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/upload/getToken")
    FYPB.FY_CLIENT getUploadToken(@Body FYPB.FY_CLIENT body);

    @POST("/resource/update")
    FYPB.FY_CLIENT updateResource(@Body FYPB.FY_CLIENT body);

    @POST("/user/language/update")
    FYPB.FY_CLIENT languageUpdate(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/score/daySign")
    FYPB.FY_CLIENT daySign(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/login/checkVersion")
    FYPB.FY_CLIENT checkVersion(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The SMS code pair is checkVerifyCode for /login/checkSmsCode and getVerifyCode for
     * /login/getSmsCode, so the Java names and the path words differ.
     */
    @POST("/login/checkSmsCode")
    FYPB.FY_CLIENT checkVerifyCode(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/login/getSmsCode")
    FYPB.FY_CLIENT getVerifyCode(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/login/getConfigure")
    FYPB.FY_CLIENT getConfigure(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The two sticker calls share the /system/sticker prefix, one asking for the category list and
     * the other for one category's info.
     */
    @POST("/system/sticker/categoryList")
    FYPB.FY_CLIENT stickerCategoryList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/system/sticker/categoryInfo")
    FYPB.FY_CLIENT stickerCategoryInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
