/*
 * Declares the remote calls for parties, weekly issues, subscriptions, votes and party reviews and
 * replies, as an interface with no method bodies. Every method carries
 * @ProtocolClazz(PartyHttpProtocol.class), and none carries @ProtocolHost. Every method takes a
 * @ProtocolTag String first, with further arguments named by @ProtocolParam. Most review calls
 * pass activityId together with activityType, so both values must describe the same party. Lists
 * page by time plus pageSize, by pageNum plus pageSize, or, in getReviewReplyList, by both.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.GetPartyReviewReptyListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.PartyIndexListBean;
import callara.client.android.library.http.bean.PartyJoinListBean;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.http.protocol.PartyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpPartyStore {

    /**
     * getFeedPartyList and getAllPartyList take the same time/pageSize paging pair and differ only
     * in name and return type.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    FeedPartyListBean getFeedPartyList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    AllPartyListBean getAllPartyList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * pageNum is a long here, while getPastWeeklyList takes an int pageNum.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyIndexListBean getPartyMainList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    PartyPastWeeklyListBean getPastWeeklyList(@ProtocolTag String tag , @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * getMyInvolvementList pages with a long pageNum, the same as getPartyMainList.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyJoinListBean getMyInvolvementList(@ProtocolTag String tag , @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    PartyWeekDetailBean getWeeklyDetail(@ProtocolTag String tag, @ProtocolParam(name = "weeklyId") long weeklyId) throws ClientException;

    /**
     * getPartyDetail and getPartyDetail_3_0 take the same activityId. They return different types,
     * PartyBean and PartyDetailBean, so a caller switching between them must also change how it
     * reads the result.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyBean getPartyDetail(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    PartyDetailBean getPartyDetail_3_0(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId) throws ClientException;

    /**
     * The parameter names here are partyType and partyId, not the activityType and activityId used
     * by the other review calls.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    PartyReviewBean reviewInfo(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "partyType") int partyType, @ProtocolParam(name = "partyId") long partyId) throws ClientException;

    /**
     * Takes no argument besides the tag and returns a CountBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    CountBean myActivityDynamic(@ProtocolTag String tag) throws ClientException;

    /**
     * This is the fuller review overload, which also sends toReviewId and atUid. Java picks
     * between the two review overloads at compile time by argument count: seven arguments here
     * against five below.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "toReviewId") long toReviewId, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * This shorter overload sends no toReviewId or atUid.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    ReviewPartyBean review(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * likeReview and unlikeReview take the same activityId, activityType and reviewId arguments
     * and return a boolean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean unlikeReview(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * Unlike both review overloads, reply returns an IdBean rather than a ReviewPartyBean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    IdBean reply(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "replyId") long replyId, @ProtocolParam(name = "content") String content) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    boolean likeReview(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * support identifies its target by itemId within the activity given by activityId.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean support(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId, @ProtocolParam(name = "itemId") long itemId) throws ClientException;

    /**
     * subscribe and cancelSubscribe both take only activityId and return a boolean.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    boolean subscribe(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId) throws ClientException;

    @ProtocolClazz(PartyHttpProtocol.class)
    boolean cancelSubscribe(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId) throws ClientException;

    /**
     * Pages by time and pageSize for one activityId and activityType pair.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewListBean getReviewList(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long activityId,
                                         @ProtocolParam(name = "activityType") int activityType,
                                         @ProtocolParam(name = "time") long time,
                                         @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * This call takes both pageNum and time. Its Java order is pageNum, pageSize, then time.
     */
    @ProtocolClazz(PartyHttpProtocol.class)
    GetPartyReviewReptyListBean getReviewReplyList(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId, @ProtocolParam(name = "activityType") int activityType, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long time) throws ClientException;
}
