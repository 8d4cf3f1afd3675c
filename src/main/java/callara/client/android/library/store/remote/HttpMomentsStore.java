/*
 * Declares the remote calls for circles, their posts, the reviews on a post and the replies to a
 * review, as an interface with no method bodies. Every method carries
 * @ProtocolClazz(MomentsHttpProtocol.class) and @ProtocolHost(HttpProtocolFactory.Host.Moments).
 * Every method takes a @ProtocolTag String as its first argument and labels each further argument
 * with a @ProtocolParam name. Every method declares ClientException, which is its only declared
 * way to report failure. List calls page in one of two ways: by pageNum plus pageSize, or by a
 * time value plus pageSize.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.http.protocol.MomentsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpMomentsStore {
    /**
     * Pages by pageNum and pageSize, unlike getMomentsPostList below, which pages with a time
     * value.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetRecommendMomentsBean getMomentsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Here time and pageSize are the paging pair, and circleId and type narrow the list. Compared
     * with getMomentsList, the position is carried as a time value rather than as a page index.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostListBean getMomentsPostList(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsDetailBean getMomentsDetail(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsMainCirclesBean getMomentsHomePageList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentRecommondPostListBean getMomentsRecommendPostsList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * joinMoments and quitMoments take the same single circleId argument and both return a
     * boolean. The declaration does not say what false means.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean joinMoments(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    boolean quitMoments(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId) throws ClientException;

    /**
     * showOwner is passed as an int next to the time/pageSize paging pair.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewListBean getMomentsPostReviewList(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "showOwner") int showOwner, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewReplyListBean getPostReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    MomentsPostBean getMomentsPostDetail(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    GetMomentsPostReviewInfoBean getMomentsPostReviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "postId") long postId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    ReviewMomentsPostBean reviewMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrlBeans, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * Returns the same ReviewMomentsPostBean type as reviewMomentsPost. It targets an existing
     * review through reviewId, and it adds type, atUid and replyId.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    ReviewMomentsPostBean replyMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * deleteMomentsPost and the two delete methods after it return void. Success can only be
     * inferred from the absence of a ClientException.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    void deleteMomentsPost(@ProtocolTag String tag, @ProtocolParam(name = "postId") long postId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    void deleteMomentsPostReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    void deleteMomentsPostReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId) throws ClientException;

    /**
     * Returns only an IdBean. The argument order is content then imageUrls, the reverse of
     * reviewMomentsPost.
     */
    @ProtocolClazz(MomentsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.Moments)
    IdBean publishPost(@ProtocolTag String tag, @ProtocolParam(name = "circleId") long circleId, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List<ImageUrlBean> imageUrlBeans) throws ClientException;
}
