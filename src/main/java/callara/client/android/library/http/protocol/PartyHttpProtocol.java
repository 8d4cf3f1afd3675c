/*
 * Binds the party calls under /activity/ to methods that each post an FY_CLIENT envelope and
 * return the reply envelope. Lists, details, reviews, replies, subscriptions and weekly pages each
 * have their own path. Because every signature is identical, swapping one method for another still
 * compiles but reaches a different endpoint. Reviews and replies are written and read through
 * separate paths, so showing a freshly posted item takes a further list or info call.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface PartyHttpProtocol {
    @POST("/activity/homePage")
    FY_CLIENT getPartyMainList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/myList")
    FY_CLIENT getFeedPartyList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/list")
    FY_CLIENT getAllPartyList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/detail")
    FY_CLIENT getPartyDetail(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Shares the signature of getPartyDetail and differs only by its path, /activity/detail_3_0.
     * Which of the two a caller uses picks the server endpoint; nothing in the envelope does.
     */
    @POST("/activity/detail_3_0")
    FY_CLIENT getPartyDetail_3_0(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/reviewList")
    FY_CLIENT getReviewList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/reviewInfo")
    FY_CLIENT reviewInfo(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/review")
    FY_CLIENT review(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/likeReview")
    FY_CLIENT likeReview(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/unlikeReview")
    FY_CLIENT unlikeReview(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/reply")
    FY_CLIENT reply(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/reviewReplyList")
    FY_CLIENT getReviewReplyList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/support")
    FY_CLIENT support(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/joinList")
    FY_CLIENT getMyInvolvementList(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Subscribing and cancelling go to two separate paths, so the caller picks the method by the
     * state it wants.
     */
    @POST("/activity/subscribe")
    FY_CLIENT subscribe(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/cancelSubscribe")
    FY_CLIENT cancelSubscribe(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/weeklyList")
    FY_CLIENT getPastWeeklyList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/weeklyDetail")
    FY_CLIENT getWeeklyDetail(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/activity/myActivityDynamic")
    FY_CLIENT myActivityDynamic(@Tag String tag, @Body FY_CLIENT fy_client);
}
