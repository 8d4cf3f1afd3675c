/*
 * Binds each method to one POST path under /device, each taking a @Tag string and a FYPB.FY_CLIENT
 * body and returning a FYPB.FY_CLIENT reply. Real-time location, walk and Bluetooth each come as a
 * separate open call and close call rather than one call with a flag. deviceBind, cancelBind and
 * petList share their names with BowlHttpProtocol but go to /device paths.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface HardwareHttpProtocol {

    @POST("/device/bind")
    FYPB.FY_CLIENT deviceBind(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/cancelBind")
    FYPB.FY_CLIENT cancelBind(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/petList")
    FYPB.FY_CLIENT petList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Location data is split over /device/petLocationList, /device/petLocationStatus and
     * /device/location, each its own call.
     */
    @POST("/device/petLocationList")
    FYPB.FY_CLIENT petLocationList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/setFence")
    FYPB.FY_CLIENT setFence(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * openRealTimeLocation pairs with closeRealTimeLocation below; the same open and close split
     * holds for walk and Bluetooth.
     */
    @POST("/device/openRealTimeLocation")
    FYPB.FY_CLIENT openRealTimeLocation(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/info")
    FYPB.FY_CLIENT deviceInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/petLocationStatus")
    FYPB.FY_CLIENT petLocationStatus(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/closeRealTimeLocation")
    FYPB.FY_CLIENT closeRealTimeLocation(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/openWalk")
    FYPB.FY_CLIENT openWalk(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/closeWalk")
    FYPB.FY_CLIENT closeWalk(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/closeBluetooth")
    FYPB.FY_CLIENT closeBluetooth(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/openBluetooth")
    FYPB.FY_CLIENT openBluetooth(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/uploadUserLocation")
    FYPB.FY_CLIENT uploadUserLocaion(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/restart")
    FYPB.FY_CLIENT restart(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/location")
    FYPB.FY_CLIENT deviceLocation(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Notice settings have a write path, setNotice, and a read path, getNotice.
     */
    @POST("/device/setNotice")
    FYPB.FY_CLIENT setNotice(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/getNotice")
    FYPB.FY_CLIENT getNotice(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Step ranks and sports ranks are separate paths with the same signature.
     */
    @POST("/device/stepRanks")
    FYPB.FY_CLIENT petStepRanks(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/sportsRanks")
    FYPB.FY_CLIENT petSportsRanks(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/healthManage")
    FYPB.FY_CLIENT petHealthManage(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/healthList")
    FYPB.FY_CLIENT petHealthList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/device/petHealthStatus")
    FYPB.FY_CLIENT petHealthStatus(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * deviceOff posts to /device/off, a path separate from /device/restart above.
     */
    @POST("/device/off")
    FYPB.FY_CLIENT deviceOff(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
