/*
 * Binds the news endpoints under /news/ to methods that each post one FY_CLIENT envelope and
 * return the server's FY_CLIENT reply. Detail is fetched through four separate paths (info,
 * videoInfo, picsInfo, imageTextInfo), so a caller must pick the method that matches the kind of
 * item it already holds.
 */
package callara.client.android.library.http.protocol;

import callara.client.android.library.http.gpb.FYPB.FY_CLIENT;
import callara.client.android.retrofit.http.Body;
import callara.client.android.retrofit.http.POST;
import callara.client.android.retrofit.http.Tag;

public interface NewsHttpProtocol {

    @POST("/news/cates")
    FY_CLIENT getNewsCates(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/cateNewsList")
    FY_CLIENT getNewsCateNews(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/recommend")
    FY_CLIENT getRecommendNews(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/search")
    FY_CLIENT getSearchNews(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/info")
    FY_CLIENT getNewsInfo(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/messageList")
    FY_CLIENT getNewsMessageList(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/videoInfo")
    FY_CLIENT getNewsVideoInfo(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/picsInfo")
    FY_CLIENT getNewsPicsInfo(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/imageTextInfo")
    FY_CLIENT getNewsImageTextInfo(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/videoPlay")
    FY_CLIENT newsVideoPlay(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/reply")
    FY_CLIENT newsReply(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/review")
    FY_CLIENT reviewNews(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/reviewList")
    FY_CLIENT getNewsReviewList(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/reviewReplyList")
    FY_CLIENT getNewsReviewReplyList(@Tag String tag, @Body FY_CLIENT client);

    /**
     * These post to /news/like and /news/unlike. The party interface has methods with the same
     * names but other paths, so the interface a call goes through decides the endpoint.
     */
    @POST("/news/like")
    FY_CLIENT likeReview(@Tag String tag, @Body FY_CLIENT client);

    @POST("/news/unlike")
    FY_CLIENT unlikeReview(@Tag String tag, @Body FY_CLIENT client);
}
