/*
 * Binds each method to one POST path under /bowl, sending a FYPB.FY_CLIENT request body with a
 * @Tag string and returning the FYPB.FY_CLIENT reply. The names deviceBind, cancelBind and petList
 * also appear in HardwareHttpProtocol with /device paths, so the interface chosen decides which
 * server path is hit.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface BowlHttpProtocol {

    @POST("/bowl/bind")
    FYPB.FY_CLIENT deviceBind(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/cancelBind")
    FYPB.FY_CLIENT cancelBind(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Settings and feeding each have a read path and a separate write path: getSetting and
     * setting, getFeeding and setFeeding.
     */
    @POST("/bowl/getSetting")
    FYPB.FY_CLIENT getSetting(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/setting")
    FYPB.FY_CLIENT setting(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/getFeeding")
    FYPB.FY_CLIENT getFeeding(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/setFeeding")
    FYPB.FY_CLIENT setFeeding(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/upload")
    FYPB.FY_CLIENT upload(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/dailyStatistics")
    FYPB.FY_CLIENT getDailyStatistics(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/dailyInfo")
    FYPB.FY_CLIENT getDailyInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The method name speaks of daily info, but the path is the bare /bowl/delete.
     */
    @POST("/bowl/delete")
    FYPB.FY_CLIENT deleteDailyInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/uploadElectricity")
    FYPB.FY_CLIENT uploadElectricity(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/feedGuide")
    FYPB.FY_CLIENT feedGuide(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/bowl/petList")
    FYPB.FY_CLIENT petList(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
