/*
 * Binds the pet endpoints: profile, notices, care records, food data and race or breed lookups
 * each sit under their own prefix of /pet/. Each method posts an FYPB.FY_CLIENT envelope, the same
 * type the other interfaces import directly, and returns the reply envelope. Notices have open,
 * reOpen, close, finish and updateFinishTime paths. Moving a notice from one state to another is
 * therefore one call per step, with the caller choosing the step.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface PetHttpProtocol {
    @POST("/pet/update")
    FYPB.FY_CLIENT update(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/info")
    FYPB.FY_CLIENT getPetDetail(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/add")
    FYPB.FY_CLIENT addPet(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/delete")
    FYPB.FY_CLIENT delPet(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/history")
    FYPB.FY_CLIENT petNoticeHistory(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/finish")
    FYPB.FY_CLIENT petNoticeFinish(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/close")
    FYPB.FY_CLIENT petNoticeClose(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/info")
    FYPB.FY_CLIENT petNoticeInfo(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/open")
    FYPB.FY_CLIENT petNoticeOpen(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/notice/reOpen")
    FYPB.FY_CLIENT petNoticeReOpen(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    /**
     * Records are read as a list and written through addEvent or addText, and eventList is a
     * further read path, so adding and listing never share a path.
     */
    @POST("/pet/record/list")
    FYPB.FY_CLIENT petRecordList(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/record/addEvent")
    FYPB.FY_CLIENT petRecordAddEvent(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/record/addText")
    FYPB.FY_CLIENT petRecordAddText(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/record/del")
    FYPB.FY_CLIENT petRecordDel(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/record/eventList")
    FYPB.FY_CLIENT petRecordEventList(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/foodList")
    FYPB.FY_CLIENT getPetFoodList(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/foodInfo")
    FYPB.FY_CLIENT getPetFoodDetail(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    /**
     * Sits under /pet/notice/ even though it is declared next to the food calls; where a method
     * sits in this interface has no bearing on the request.
     */
    @POST("/pet/notice/updateFinishTime")
    FYPB.FY_CLIENT updateFinishTime(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/race")
    FYPB.FY_CLIENT getPetRaces(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/breed")
    FYPB.FY_CLIENT getPetBreeds(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/pet/hotBreed")
    FYPB.FY_CLIENT getHotPetBreeds(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);
}
