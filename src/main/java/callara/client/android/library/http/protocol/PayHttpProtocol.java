/*
 * Declares the payment calls, each taking and returning an FY_CLIENT envelope. The three trade
 * calls differ only in the provider segment of /goods/<provider>/trade. Prepayment posts to a path
 * outside /goods/.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface PayHttpProtocol {
    @POST("/goods/diamondList")
    FY_CLIENT getDiamondList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/goods/wechat/trade")
    FY_CLIENT wechatPayTrade(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/goods/alipay/trade")
    FY_CLIENT aliPayTrade(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/goods/unionpay/trade")
    FY_CLIENT unionPayTrade(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/swiftpass/prepayment")
    FY_CLIENT prepayment(@Tag String tag, @Body FY_CLIENT fy_client);
}
