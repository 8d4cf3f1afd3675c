/*
 * Declares, with no method bodies, the remote calls for categories, help posts, their reviews and
 * replies, and experts. Every method carries @ProtocolClazz(ExpertHelpHttpProtocol.class), takes a
 * @ProtocolTag String first, names each further argument through @ProtocolParam, returns a bean or
 * a boolean, and declares ClientException. The list calls page in two styles. The help, review and
 * reply lists take a long time with a pageSize, while getHelpSearch and getExpertList take a
 * pageNum with a pageSize.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetExpertHelpSearchSuggestListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.http.protocol.ExpertHelpHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

public interface HttpExpertHelpStore {

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryListBean getCategoryList(@ProtocolTag String tag) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    CategoryInfoBean getCategoryInfo(@ProtocolTag String tag, @ProtocolParam(name = "type") int type) throws ClientException;

    /**
     * Unlike the three lists below it, this call has no type argument, but it pages the same way,
     * by a long time plus pageSize rather than by page number.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRecommendList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * getAllHelpList, getNewHelpList and getEssenceHelpList share one signature and the
     * GetExpertHelpListBean result, so a caller can switch between them without changing its
     * arguments.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getAllHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getNewHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getEssenceHelpList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Takes only a long helpId and no paging arguments, yet returns the same GetExpertHelpListBean
     * as the paged lists above.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getRelativeList(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * Pages by pageNum rather than time, and sends the search text as a String under the name
     * "keyword".
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpListBean getHelpSearch(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "keyword") String keyword, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Here helpId is a String, while every other method in this interface takes helpId as a long,
     * so a caller holding a long id must convert it before calling.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpSearchSuggestListBean getHelpSearchSuggest(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "helpId") String helpId) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewListBean getReviewList_1_2(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The argument order is pageSize then time, the reverse of getReviewList_1_2, so positional
     * values copied from that call land in the wrong slots.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetExpertHelpReviewReplyListBean getHelpReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertHelpBean getHelpDetail(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * Takes reviewId before helpId, while replyHelp takes helpId before reviewId.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    GetHelpReviewInfoBean reviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    /**
     * Seven named values are sent. helpId, reviewId, atUid and replyId are all longs, so the
     * compiler cannot catch two of them swapped, and the order must match this declaration
     * exactly.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean replyHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * Returns the same ReviewHelpBean as replyHelp but sends only helpId and content.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ReviewHelpBean reviewHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * usefulReview and cancelUsefulReview each take one long reviewId and report only a boolean,
     * not any updated review data.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean usefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean cancelUsefulReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * imageUrls goes as one List<String> under a single parameter name, and the long petId follows
     * the text fields. The result is an IdBean rather than a boolean.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    IdBean publishHelp(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "title") String title, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "imageUrls") List<String> imageUrls, @ProtocolParam(name = "petId") long petId) throws ClientException;

    /**
     * The three deletes each take one long id, named helpId, reviewId or replyId, and return only
     * a boolean.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelpReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    boolean deleteHelpReply(@ProtocolTag String tag, @ProtocolParam(name = "replyId") long replyId) throws ClientException;

    /**
     * Pages by pageNum and pageSize, like getHelpSearch, after an int type.
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertListBean getExpertList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Looks up one expert by a long sent under the name "uid".
     */
    @ProtocolClazz(ExpertHelpHttpProtocol.class)
    ExpertBean getExpertDetail(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid) throws ClientException;
}
