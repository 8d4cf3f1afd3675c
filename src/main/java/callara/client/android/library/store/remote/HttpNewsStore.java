/*
 * Declares the remote calls for news items and their categories, videos, reviews and review
 * replies, as an interface with no method bodies. Every method carries
 * @ProtocolClazz(NewsHttpProtocol.class) and @ProtocolHost(HttpProtocolFactory.Host.News). Every
 * method takes a @ProtocolTag String first and names each other argument with @ProtocolParam.
 * Lists page either by time plus pageSize or by pageNum plus pageSize, and getHotReviewList takes
 * both.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.http.protocol.NewsHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolHost;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpNewsStore {
    /**
     * Takes only newsId and returns a CountBean rather than a boolean.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    CountBean newsVideoPlay(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * categoryId is an int, while most other ids in this interface are long. Paging uses the time
     * value plus pageSize.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getNewsCateNews(@ProtocolTag String tag, @ProtocolParam(name = "categoryId") int categoryId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCatesListBean getNewsCates(@ProtocolTag String tag) throws ClientException;

    /**
     * Returns the same NewsCateNewsBean type as getNewsCateNews and getSearchNews, but pages by
     * pageNum instead of time.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getRecommendNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsVideoInfoBean getNewsVideoInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * Pages replies of one review by time and pageSize. The Java order here is time then pageSize.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewReplyListBean getNewsReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The int type argument is sent with newsId. The declaration does not list which values it
     * accepts.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsDetailInfoBean getNewsImageTextInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "type") int type) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsInfoBean getNewsPicsInfo(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId) throws ClientException;

    /**
     * Both newsReply and reviewNews return ReviewNewsBean. newsReply targets reviewId and also
     * takes replyId, whereas reviewNews uses toReviewId and takes no replyId.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    ReviewNewsBean newsReply(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * likeReview and unlikeReview take only reviewId and return a boolean whose meaning is not
     * defined here.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    ReviewNewsBean reviewNews(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "toReviewId") long toReviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * pageNum is a long here, while the other pageNum arguments in this interface are int.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsCateNewsBean getSearchNews(@ProtocolTag String tag, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * getNewestReviewList and getNewsReviewList have identical argument lists and return types, so
     * only the method name tells them apart.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewListBean getNewestReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Takes both pageNum and time, and time is an int here rather than the long used by the other
     * review lists.
     */
    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewListBean getHotReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") int time) throws ClientException;

    @ProtocolClazz(NewsHttpProtocol.class)
    @ProtocolHost(HttpProtocolFactory.Host.News)
    NewsReviewListBean getNewsReviewList(@ProtocolTag String tag, @ProtocolParam(name = "newsId") long newsId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;
}
