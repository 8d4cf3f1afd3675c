/*
 * Binds each method to one POST path: /expert calls for expert lists and details, and /help calls
 * for listing, searching, publishing, replying to and deleting entries and for handling their
 * reviews. Every method takes a @Tag string and a FYPB.FY_CLIENT body and returns a FYPB.FY_CLIENT
 * reply, so the signatures do not show which fields each path reads.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ExpertHelpHttpProtocol {

    // Expert

    @POST("/expert/expertList")
    FYPB.FY_CLIENT getExpertList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/expert/expertDetail")
    FYPB.FY_CLIENT getExpertDetail(@Tag String tag, @Body FYPB.FY_CLIENT body);

    // Help

    @POST("/help/categoryList")
    FYPB.FY_CLIENT getCategoryList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/categoryInfo")
    FYPB.FY_CLIENT getCategoryInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/relativeList")
    FYPB.FY_CLIENT getRelativeList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Search suggestions and the search itself are distinct calls on /help/searchSuggest and
     * /help/search.
     */
    @POST("/help/searchSuggest")
    FYPB.FY_CLIENT getHelpSearchSuggest(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/recommendList")
    FYPB.FY_CLIENT getRecommendList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/search")
    FYPB.FY_CLIENT getHelpSearch(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * The new, all and essence lists are three separate paths with the same signature.
     */
    @POST("/help/newList")
    FYPB.FY_CLIENT getNewHelpList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/allList")
    FYPB.FY_CLIENT getAllHelpList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/essenceList")
    FYPB.FY_CLIENT getEssenceHelpList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/publish")
    FYPB.FY_CLIENT publishHelp(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/reply")
    FYPB.FY_CLIENT replyHelp(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/delete")
    FYPB.FY_CLIENT deleteHelp(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Both the path and the method name carry the _1_2 suffix, unlike every other /help path here.
     */
    @POST("/help/reviewList_1_2")
    FYPB.FY_CLIENT getReviewList_1_2(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/detail")
    FYPB.FY_CLIENT getHelpDetail(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Replies and reviews have their own delete paths, /help/deleteReply here and
     * /help/deleteReview below, apart from /help/delete.
     */
    @POST("/help/deleteReply")
    FYPB.FY_CLIENT deleteHelpReply(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/reviewInfo")
    FYPB.FY_CLIENT reviewInfo(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/reviewReplyList")
    FYPB.FY_CLIENT getHelpReviewReplyList(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/review")
    FYPB.FY_CLIENT reviewHelp(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/deleteReview")
    FYPB.FY_CLIENT deleteHelpReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    /**
     * Marking a review useful and undoing it are two separate paths, /help/usefulReview and
     * /help/cancelUsefulReview.
     */
    @POST("/help/usefulReview")
    FYPB.FY_CLIENT usefulReview(@Tag String tag, @Body FYPB.FY_CLIENT body);

    @POST("/help/cancelUsefulReview")
    FYPB.FY_CLIENT cancelUsefulReview(@Tag String tag, @Body FYPB.FY_CLIENT body);
}
