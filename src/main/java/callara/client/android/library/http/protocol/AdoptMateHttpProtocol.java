/*
 * Binds each method to one POST path under /adopt or /mate: the FYPB.FY_CLIENT argument is the
 * request body, the returned FYPB.FY_CLIENT is the reply, and the String marked @Tag is passed
 * beside the body. Because one message type serves every request and reply, these signatures do
 * not show which fields an endpoint reads or fills.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface AdoptMateHttpProtocol {
    /**
     * Status changes and other updates go to two distinct paths, /adopt/updateStatus and
     * /adopt/update, and the shared body type does not tell them apart.
     */
    @POST("/adopt/updateStatus")
    FYPB.FY_CLIENT adoptUpdateStatus(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/update")
    FYPB.FY_CLIENT updateAdopt(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/publish")
    FYPB.FY_CLIENT publishAdopt(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/list")
    FYPB.FY_CLIENT getAdoptList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/detail")
    FYPB.FY_CLIENT getAdoptDetail(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/list")
    FYPB.FY_CLIENT getMateList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/detail")
    FYPB.FY_CLIENT getMateDetail(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Only mate entries have a delete path in this interface.
     */
    @POST("/mate/delete")
    FYPB.FY_CLIENT deleteMate(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/published")
    FYPB.FY_CLIENT getMatePublishedList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/published")
    FYPB.FY_CLIENT getAdoptPublishedList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/review")
    FYPB.FY_CLIENT mateReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/delReview")
    FYPB.FY_CLIENT mateDelReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/review")
    FYPB.FY_CLIENT adoptReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/delReview")
    FYPB.FY_CLIENT adoptDelReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/adopt/reviewList")
    FYPB.FY_CLIENT getAdoptReviewList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/mate/reviewList")
    FYPB.FY_CLIENT getMateReviewList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Publishing is split by kind, so this path is /mate/publish, not /adopt/publish.
     */
    @POST("/mate/publish")
    FYPB.FY_CLIENT publishMate(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
