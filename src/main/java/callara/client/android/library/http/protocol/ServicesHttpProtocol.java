/*
 * Gathers endpoints from several server prefixes (/search/, /game/, /feedtreasury/ and /app/)
 * behind one interface. Each method posts an FY_CLIENT envelope and returns the reply envelope.
 * Grouping here follows the client rather than the server prefix, so the path in each annotation
 * is the only guide to which service a call reaches.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ServicesHttpProtocol {
    /**
     * Posts to the same path as getNearPetList in the share interface, so both methods reach one
     * endpoint and a change to that path touches both.
     */
    @POST("/search/nearPets_2_0")
    FY_CLIENT getNearPets(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/search/nearUsers")
    FY_CLIENT getNearUsers(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/game/recommendGame")
    FY_CLIENT getRecommendGame(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/weightTest_2_0_1")
    FY_CLIENT weightTest(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/ageConvert")
    FY_CLIENT ageConvert(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/knowledgeList")
    FY_CLIENT getKnowledgeList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/getDiseaseList")
    FY_CLIENT getDiseaseList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/medicine/list")
    FY_CLIENT getMedicineList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/medicine/calculate")
    FY_CLIENT getMedicineCalculate(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/feedtreasury/getPetIntroduce")
    FY_CLIENT getPetIntroduce(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/game/gameList")
    FY_CLIENT getGameList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/game/fineGameList")
    FY_CLIENT getFineGameList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/game/gameDetail")
    FY_CLIENT getGameDetail(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/app/appList")
    FY_CLIENT getAppList(@Tag String tag, @Body FY_CLIENT fy_client);
}
