/*
 * Binds each method to one POST path, /place for place listing and search and /system for the
 * background list and background use, each taking a @Tag string and a FYPB.FY_CLIENT body and
 * returning a FYPB.FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ChatHttpProtocol {

    @POST("/place/list")
    FYPB.FY_CLIENT listPOI(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/place/search")
    FYPB.FY_CLIENT searchPOI(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/system/backgroundList")
    FYPB.FY_CLIENT getBackgroundList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/system/useBackground")
    FYPB.FY_CLIENT useBackground(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
