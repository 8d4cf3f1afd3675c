/*
 * Binds each method to one POST path under /gift, each taking a @Tag string and a FYPB.FY_CLIENT
 * body and returning a FYPB.FY_CLIENT reply.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface GiftHttpProtocol {

    @POST("/gift/list")
    FYPB.FY_CLIENT giftList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * getMyGifts uses /gift/userGifts, while userGiftsWithPrice below uses a separate path, so the
     * two calls are not interchangeable.
     */
    @POST("/gift/userGifts")
    FYPB.FY_CLIENT getMyGifts(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/gift/send")
    FYPB.FY_CLIENT send(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The method receives is bound to /gift/receiveInfoList.
     */
    @POST("/gift/receiveInfoList")
    FYPB.FY_CLIENT receives(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/gift/exchangeCoin")
    FYPB.FY_CLIENT exchangeCoin(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/gift/userGiftsWithPrice")
    FYPB.FY_CLIENT userGiftsWithPrice(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The three rank calls share one signature and differ only in path.
     */
    @POST("/gift/charmRank")
    FYPB.FY_CLIENT charmRank(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/gift/fansRank")
    FYPB.FY_CLIENT fansRank(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/gift/prideRank")
    FYPB.FY_CLIENT prideRank(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
