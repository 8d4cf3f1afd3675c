/*
 * Binds each method to one POST path under /maps, though the method names speak of faces, each
 * taking a @Tag string and a FYPB.FY_CLIENT body and returning a FYPB.FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface FaceHttpProtocol {

    @POST("/maps/list")
    FYPB.FY_CLIENT faceCenterList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/maps/buyRecords")
    FYPB.FY_CLIENT getFaceBuyList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/maps/useList")
    FYPB.FY_CLIENT getUseFaceList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/maps/info")
    FYPB.FY_CLIENT getFaceDetail(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/maps/buy")
    FYPB.FY_CLIENT buyFace(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The method sequenceFace is bound to the short path /maps/seq.
     */
    @POST("/maps/seq")
    FYPB.FY_CLIENT sequenceFace(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Deletion has its own path, /maps/del, with the same envelope as the other calls.
     */
    @POST("/maps/del")
    FYPB.FY_CLIENT deleteFace(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
