/*
 * Declares the sharing operations: posting and deleting shares, likes, reviews, rankings, feeds
 * and recommendations. Every method names ShareHttpProtocol through @ProtocolClazz, takes a
 * @ProtocolTag String first, and labels the other arguments with @ProtocolParam names. List calls
 * page either by time with pageSize or by pageNum with pageSize, and a few send both. Five of the
 * recommendation lists declare no throws clause, unlike the rest.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetBoysGirlsBean;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.http.bean.GetPetSharesBean;
import callara.client.android.library.http.bean.GetRecommendPetList;
import callara.client.android.library.http.bean.GetRecommendUserBean;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.http.bean.GetUserSharesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.http.protocol.ShareHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

public interface HttpShareStore {

    /**
     * Posting sends ten labelled fields. petId and activityId are the only parameters here marked
     * autoFilter = true. isLocalVideo is an int, not a boolean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public AddShareBean addShare(@ProtocolTag String tag, @ProtocolParam(autoFilter = true, name = "petId") long petId,
                                 @ProtocolParam(name = "url") String url, @ProtocolParam(name = "content") String content,
                                 @ProtocolParam(name = "lat") long latitude, @ProtocolParam(name = "lng") long longitude, @ProtocolParam(name = "address") String address, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "attachment") String attachment, @ProtocolParam(autoFilter = true, name = "activityId") long activityId, @ProtocolParam(name = "isLocalVideo") int isLocalVideo) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public boolean ignoreShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId) throws ClientException;

    /**
     * The day ranking sends only time; the history ranking below also sends pageSize.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public DayRankListBean getDayRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public HistoryRankListBean getHistoryRankList(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public ShareBean getShareInfo(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId) throws ClientException;

    /**
     * Returns the same GetLikeUsersBean as getLikeUsers, which additionally sends a uid.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetLikeUsersBean getUserLikesMessage(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public ChoiceSharesBean choiceShares(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "tagId") int tagId) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetLatestSharesBean getLatestShares(@ProtocolTag String tag, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public boolean deleteShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public boolean deleteShareReview(@ProtocolTag String tag, @ProtocolParam(name = "reviewId") long reviewId) throws ClientException;

    /**
     * likeShare and unlikeShare take the same shareId and each returns a boolean.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public boolean likeShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public boolean unlikeShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId) throws ClientException;

    /**
     * Returns an IdBean rather than a boolean, and sends atUid and content along with type.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public IdBean reviewShare(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "atUid") long atUid, @ProtocolParam(name = "content") String content) throws ClientException;

    /**
     * Review lists page by pageNum and pageSize, unlike the time-paged share lists around it.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetShareReviewsBean getShareReviews(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId,@ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetUserSharesBean userShares(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid,@ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetPetSharesBean petShares(@ProtocolTag String tag, @ProtocolParam(name = "petId") long petId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * The Java parameter partyId is sent as activityId, the same name addShare uses. This call
     * sends both time and a long pageNum.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetPartyShareListBean partyShares(@ProtocolTag String tag, @ProtocolParam(name = "activityId") long partyId, @ProtocolParam(name = "type") int type, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetLikeUsersBean getLikeUsers(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetShareLikesBean getShareLikes(@ProtocolTag String tag, @ProtocolParam(name = "shareId") long shareId, @ProtocolParam(name = "time") long time, @ProtocolParam(name = "pageSize") int pageSize) throws ClientException;

    /**
     * Sends lat before lng, in that argument order.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public AttentionsBean getRecommend(@ProtocolTag String tag, @ProtocolParam(name = "lat") long latitude, @ProtocolParam(name = "lng") long longitude) throws ClientException;

    /**
     * Declares no throws clause. requestTime is sent under the name time, and pageSize comes
     * before it.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetNewComerPetsBean getNewComerPetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "time") long requestTime);

    /**
     * This method and the next two take pageSize before pageNum and declare no throws clause.
     * Since both are ints, passing them in the wrong order still compiles.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetFriendsLikePetsBean getFriendsLikePetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetStarPetBean getStarPetList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    @ProtocolClazz(ShareHttpProtocol.class)
    public GetBoysGirlsBean getBoysAndGirlsList(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "pageNum") int pageNum);

    /**
     * Sends ten labelled fields with no throws clause. The many adjacent long and int arguments
     * make it easy to mis-order them without a compile error.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetRecommendUserBean getRecommendUserList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "lat") long latitude, @ProtocolParam(name = "lng") long longitude, @ProtocolParam(name = "cityId") long cityId, @ProtocolParam(name = "gender") int gender, @ProtocolParam(name = "petGender") int petGender, @ProtocolParam(name = "breedId") long breedId, @ProtocolParam(name = "raceId") long raceId);

    /**
     * Takes longitude first and latitude second, the reverse of every other coordinate pair here.
     * Both are longs, so swapped arguments compile unnoticed.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public GetRecommendPetList getRecommendPetList(@ProtocolTag String tag, @ProtocolParam(name = "lng") long longitude, @ProtocolParam(name = "lat") long latitude) throws ClientException;

    /**
     * Needs only the tag argument.
     */
    @ProtocolClazz(ShareHttpProtocol.class)
    public TagListBean getTagList(@ProtocolTag String tag) throws ClientException;
}
