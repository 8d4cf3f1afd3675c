/*
 * Binds each method to one POST path under /cityserver/business, sending a FYPB.FY_CLIENT body
 * with a @Tag string and returning the FYPB.FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface CityServiceHttpProtocol {

    /**
     * ExpertHelpHttpProtocol has a method of the same name bound to /help/categoryList, so the
     * interface used decides the path.
     */
    @POST("/cityserver/business/categoryList")
    FYPB.FY_CLIENT getCategoryList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/cityserver/business/list")
    FYPB.FY_CLIENT getBusinessList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/cityserver/business/info")
    FYPB.FY_CLIENT getBusinessInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/cityserver/business/maps")
    FYPB.FY_CLIENT getBusinessMapInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/cityserver/business/search")
    FYPB.FY_CLIENT searchBusiness(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
