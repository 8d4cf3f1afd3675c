/*
 * Binds the three theme endpoints under /theme/ to methods that each post an FYPB.FY_CLIENT
 * envelope and return the server's reply envelope.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface SettingHttpProtocol {
    @POST("/theme/list")
    FYPB.FY_CLIENT getThemeList(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/theme/myList")
    FYPB.FY_CLIENT getMyList(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);

    @POST("/theme/exchange")
    FYPB.FY_CLIENT exChange(@Tag String tag, @Body FYPB.FY_CLIENT fy_client);
}
