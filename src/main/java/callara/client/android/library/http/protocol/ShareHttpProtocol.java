/*
 * Binds the share feed calls together with recommendation and search calls under /recommend/ and
 * /search/. Each method posts an FY_CLIENT envelope to its @POST path and returns the reply
 * envelope. Requests are told apart only by the path and the fields the caller sets. Lists of
 * shares come from several paths (latest, choice, per pet, per activity, per user, day and history
 * rankings), so a screen that mixes them makes one call per path.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface ShareHttpProtocol {
    @POST("/share/add")
    FY_CLIENT addShare(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/latest")
    FY_CLIENT getLatestShares(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/choice")
    FY_CLIENT choiceShares(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/petShares")
    FY_CLIENT petShares(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/activityShares")
    FY_CLIENT partyShares(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/userShares")
    FY_CLIENT userShares(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/info")
    FY_CLIENT getShareInfo(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * The _1_2 suffix makes this a distinct server path. Renaming it to match its neighbours would
     * reach a different endpoint.
     */
    @POST("/share/reviews_1_2")
    FY_CLIENT getShareReviews(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/del")
    FY_CLIENT deleteShare(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/delReview")
    FY_CLIENT deleteShareReview(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/likes")
    FY_CLIENT getShareLikes(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/review")
    FY_CLIENT reviewShare(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Liking and unliking are separate paths, so the caller chooses the method from the state it
     * wants rather than sending a flag.
     */
    @POST("/share/like")
    FY_CLIENT likeShare(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/unLike")
    FY_CLIENT unlikeShare(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/ignore")
    FY_CLIENT ignoreShare(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/tagList")
    FY_CLIENT getTagList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/list")
    FY_CLIENT getRecommendPetList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/newPets")
    FY_CLIENT getNewComerPetList(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * Same path as getNearPets in the services interface; both methods reach one endpoint.
     */
    @POST("/search/nearPets_2_0")
    FY_CLIENT getNearPetList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/starPets")
    FY_CLIENT getStarPetList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/search/recommendUsers")
    FY_CLIENT getRecommendUserList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/friendsLikes")
    FY_CLIENT getFriendsLikePetList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/boysAndGirls")
    FY_CLIENT getBoysAndGirlsList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/recommend/attentions")
    FY_CLIENT getRecommend(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/dayRankList")
    FY_CLIENT getDayRankList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/historyRankList")
    FY_CLIENT getHistoryRankList(@Tag String tag, @Body FY_CLIENT fy_client);

    @POST("/share/userLikes")
    FY_CLIENT getLikeUsers(@Tag String tag, @Body FY_CLIENT fy_client);

    /**
     * The body parameter is named client here, unlike its neighbours. Parameter names do not reach
     * the request, so the call is built the same way.
     */
    @POST("/share/userLikesMessage")
    FY_CLIENT getUserLikesMessage(@Tag String tag, @Body FY_CLIENT client);
}
