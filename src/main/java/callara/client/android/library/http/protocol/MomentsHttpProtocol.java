/*
 * Declares the moments calls as annotated interface methods: each @POST path names a server
 * endpoint, the FY_CLIENT marked @Body is the request and the returned FY_CLIENT is the reply.
 * Every method has the same shape, a tag string plus one envelope, so the path alone decides which
 * endpoint is reached. The caller must fill the envelope with the fields that path expects. The
 * return type is the reply itself, not a callback, so the result is in hand when the call returns.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface MomentsHttpProtocol {
    @POST("/circle/homePage")
    FY_CLIENT getMomentsHomePageList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/detail")
    FY_CLIENT getMomentsDetail(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/list")
    FY_CLIENT getMomentsPostList(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Joining and quitting go to two separate paths rather than one toggle, so the caller picks
     * the method by the state it wants.
     */
    @POST("/circle/join")
    FY_CLIENT joinMoments(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/quit")
    FY_CLIENT quitMoments(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/list")
    FY_CLIENT getMomentsList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/recommendPosts")
    FY_CLIENT getMomentsRecommendPostsList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/detail")
    FY_CLIENT getMomentsPostDetail(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/review")
    FY_CLIENT reviewMomentsPost(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/reply")
    FY_CLIENT replyMomentsPost(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/reviewReplyList")
    FY_CLIENT getPostReviewReplyList(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Deletion is split across three paths under /circle/post/ (delete, deleteReply,
     * deleteReview). The method chosen, not a field in the envelope, decides which of them the
     * request goes to.
     */
    @POST("/circle/post/delete")
    FY_CLIENT deleteMomentsPost(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/deleteReply")
    FY_CLIENT deleteMomentsPostReply(@Tag String tag, @Body FY_CLIENT fy_client);
    
    @POST("/circle/post/deleteReview")
    FY_CLIENT deleteMomentsPostReview(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/reviewList")
    FY_CLIENT getMomentsPostReviewList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/reviewInfo")
    FY_CLIENT getMomentsPostReviewInfo(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/circle/post/publish")
    FY_CLIENT publishPost(@Tag String tag, @Body FY_CLIENT fy_client);
}
