/*
 * Binds four endpoints under /score/ to methods that each post an FY_CLIENT envelope and return
 * the reply envelope, with the path as the only difference between calls.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ShopHttpProtocol {
    @POST("/score/taskInfo")
    FY_CLIENT getTaskInfo(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/score/userCoinHistoryList")
    FY_CLIENT getUserCoinHistoryList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/score/userTaskList")
    FY_CLIENT getUserTaskStatusList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/score/useInviteCode")
    FY_CLIENT useInviteCode(@Tag String tag, @Body FY_CLIENT fy_client);
}
