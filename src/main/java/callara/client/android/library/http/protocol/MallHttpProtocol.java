/*
 * Binds methods to POST paths under /shop, each sending and returning a FYPB.FY_CLIENT message
 * with a @Tag string.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface MallHttpProtocol {

    /**
     * The path carries a _3_0 suffix that the method name leaves out.
     */
    @POST("/shop/index_3_0")
    FYPB.FY_CLIENT getMallInfoList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/shop/getShoppingCartNum")
    FYPB.FY_CLIENT getShoppingCartNum(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
