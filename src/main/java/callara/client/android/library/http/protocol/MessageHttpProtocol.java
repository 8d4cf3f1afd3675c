/*
 * Binds setReadedAll to POST /message/read; it takes only the FYPB.FY_CLIENT body, with no @Tag
 * string, and returns the FYPB.FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;

public interface MessageHttpProtocol {

    @POST("/message/read")
    FYPB.FY_CLIENT setReadedAll(@Body FYPB.FY_CLIENT body);
}
