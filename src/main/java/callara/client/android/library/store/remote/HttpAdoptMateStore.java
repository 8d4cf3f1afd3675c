/*
 * Declares the remote calls for two kinds of posts, mate posts and adopt posts, as annotated
 * interface methods with no bodies. Each method names AdoptMateHttpProtocol through @ProtocolClazz
 * and marks its first String argument with @ProtocolTag. Every other argument is labelled with the
 * name string in @ProtocolParam. The two families run in parallel: publish, list one's own posts,
 * browse a filtered page, fetch one post, and list, add and delete reviews. Adopt posts also have
 * update and status calls that mate posts lack. No state is held here; each call takes all its
 * inputs as arguments.
 */
package callara.client.android.library.store.remote;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.http.protocol.AdoptMateHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

import java.util.List;

/**
 * The labels come from the name strings, which can differ from the Java parameter names; in
 * publishAdopt and updateAdopt, for example, _adoptReason is labelled introduce.
 */
public interface HttpAdoptMateStore {
    /**
     * Sends a petId with image URLs, text, a cityId, a lat/lng pair and an address, and returns an
     * IdBean. lat and lng are declared as long, so a fractional coordinate has to become a whole
     * number before the call.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishMate(@ProtocolTag String tag,
                       @ProtocolParam(name = "petId") long _petId,
                       @ProtocolParam(name = "imageUrls") List<String> _imageUrls,
                       @ProtocolParam(name = "content") String _content,
                       @ProtocolParam(name = "cityId") int _cityId,
                       @ProtocolParam(name = "lat") long _lat,
                       @ProtocolParam(name = "lng") long _lng,
                       @ProtocolParam(name = "address") String _address) throws ClientException;

    /**
     * Takes only the mateId and reports the outcome as a boolean. A failure can also surface as
     * ClientException, so a caller should handle both a false result and the exception.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean deleteMate(@ProtocolTag String tag,
                       @ProtocolParam(name = "mateId") long _mateId) throws ClientException;

    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getMatePublishedList(@ProtocolTag String tag);

    /**
     * Filters by cityId, breedId, raceId, gender and type around lat/lng, pages by pageNum and
     * pageSize, and also sends a time value. getAdoptList declares the same ten labelled
     * parameters in the same order, so a change to one filter set usually needs a matching change
     * in the other.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateListBean getMateList(@ProtocolTag String tag,
                                @ProtocolParam(name = "cityId") int _cityId,
                                @ProtocolParam(name = "breedId") long _breedId,
                                @ProtocolParam(name = "raceId") long _raceId,
                                @ProtocolParam(name = "gender") int _gender,
                                @ProtocolParam(name = "type") int _type,
                                @ProtocolParam(name = "lat") long _lat,
                                @ProtocolParam(name = "lng") long _lng,
                                @ProtocolParam(name = "pageNum") int _pageNum,
                                @ProtocolParam(name = "pageSize") int _pageSize,
                                @ProtocolParam(name = "time") long _time) throws ClientException;

    /**
     * Fetches one mate post by mateId alone.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetMateDetailBean getMateDetail(@ProtocolTag String tag,
                                    @ProtocolParam(name = "mateId") long _mateId) throws ClientException;

    /**
     * Pages reviews by a time value and pageSize only, with no pageNum, unlike getMateList.
     * getAdoptReviewList has the same shape keyed by adoptId, and both return
     * AdoptMateReviewListBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getMateReviewList(@ProtocolTag String tag,
                                              @ProtocolParam(name = "mateId") long _mateId,
                                              @ProtocolParam(name = "time") long _time,
                                              @ProtocolParam(name = "pageSize") int _pageSize) throws ClientException;

    /**
     * Sends the review text together with an int type, an atUid and a toReviewId, all for one
     * mateId. The result type, AdoptMateReviewResultBean, is shared with adoptReview.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean mateReview(@ProtocolTag String tag,
                                         @ProtocolParam(name = "type") int _type,
                                         @ProtocolParam(name = "mateId") long _mateId,
                                         @ProtocolParam(name = "content") String _content,
                                         @ProtocolParam(name = "atUid") long _atUid,
                                         @ProtocolParam(name = "toReviewId") long _toReviewId) throws ClientException;

    /**
     * Deletes by reviewId alone; no mateId is sent with it.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean mateDelReview(@ProtocolTag String tag,
                          @ProtocolParam(name = "reviewId") long _reviewId) throws ClientException;

    /**
     * Adds sterilization, immunity and inDisinfestation to the publishMate arguments, each with
     * autoFilter = true, plus an introduce field fed from _adoptReason. Its other parameters match
     * publishMate name for name: petId, imageUrls, content, cityId, lat, lng and address.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    IdBean publishAdopt(@ProtocolTag String tag,
                        @ProtocolParam(name = "petId") long _petId,
                        @ProtocolParam(name = "sterilization", autoFilter = true) int _sterilization,
                        @ProtocolParam(name = "immunity", autoFilter = true) int _immunity,
                        @ProtocolParam(name = "inDisinfestation", autoFilter = true) int _inDisinfestation,
                        @ProtocolParam(name = "introduce") String _adoptReason,
                        @ProtocolParam(name = "imageUrls") List<String> _imageUrls,
                        @ProtocolParam(name = "content") String _content,
                        @ProtocolParam(name = "cityId") int _cityId,
                        @ProtocolParam(name = "lat") long _lat,
                        @ProtocolParam(name = "lng") long _lng,
                        @ProtocolParam(name = "address") String _address) throws ClientException;

    /**
     * Has the same shape as getMatePublishedList: the tag only, a PetListBean back, and no
     * declared ClientException.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    PetListBean getAdoptPublishedList(@ProtocolTag String tag);

    /**
     * Mirrors getMateList label for label and returns GetAdoptListBean.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptListBean getAdoptList(@ProtocolTag String tag,
                                @ProtocolParam(name = "cityId") int _cityId,
                                @ProtocolParam(name = "breedId") long _breedId,
                                @ProtocolParam(name = "raceId") long _raceId,
                                @ProtocolParam(name = "gender") int _gender,
                                @ProtocolParam(name = "type") int _type,
                                @ProtocolParam(name = "lat") long _lat,
                                @ProtocolParam(name = "lng") long _lng,
                                @ProtocolParam(name = "pageNum") int _pageNum,
                                @ProtocolParam(name = "pageSize") int _pageSize,
                                @ProtocolParam(name = "time") long _time) throws ClientException;

    @ProtocolClazz(AdoptMateHttpProtocol.class)
    GetAdoptDetailBean getAdoptDetail(@ProtocolTag String tag,
                                      @ProtocolParam(name = "adoptId") long _adoptId) throws ClientException;

    /**
     * Takes the same labelled fields as publishAdopt, but is keyed by adoptId instead of petId and
     * returns a boolean rather than an IdBean. The three health fields keep autoFilter = true here
     * as well.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean updateAdopt(@ProtocolTag String tag,
                        @ProtocolParam(name = "adoptId") long _adoptId,
                        @ProtocolParam(name = "sterilization", autoFilter = true) int _sterilization,
                        @ProtocolParam(name = "immunity", autoFilter = true) int _immunity,
                        @ProtocolParam(name = "inDisinfestation", autoFilter = true) int _inDisinfestation,
                        @ProtocolParam(name = "introduce") String _adoptReason,
                        @ProtocolParam(name = "imageUrls") List<String> _imageUrls,
                        @ProtocolParam(name = "content") String _content,
                        @ProtocolParam(name = "cityId") int _cityId,
                        @ProtocolParam(name = "lat") long _lat,
                        @ProtocolParam(name = "lng") long _lng,
                        @ProtocolParam(name = "address") String _address) throws ClientException;

    /**
     * Sends only adoptId and an int type and returns a boolean. Mate posts have no counterpart to
     * this call in this interface.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean adoptUpdateStatus(@ProtocolTag String tag,
                       @ProtocolParam(name = "adoptId") long adoptId,
                       @ProtocolParam(name = "type") int type) throws ClientException;


    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewListBean getAdoptReviewList(@ProtocolTag String tag,
                                              @ProtocolParam(name = "adoptId") long _adoptId,
                                              @ProtocolParam(name = "time") long _time,
                                              @ProtocolParam(name = "pageSize") int _pageSize) throws ClientException;

    /**
     * Has the same arguments as mateReview, with adoptId in place of mateId.
     */
    @ProtocolClazz(AdoptMateHttpProtocol.class)
    AdoptMateReviewResultBean adoptReview(@ProtocolTag String tag,
                                         @ProtocolParam(name = "type") int _type,
                                         @ProtocolParam(name = "adoptId") long _adoptId,
                                         @ProtocolParam(name = "content") String _content,
                                         @ProtocolParam(name = "atUid") long _atUid,
                                         @ProtocolParam(name = "toReviewId") long _toReviewId) throws ClientException;

    @ProtocolClazz(AdoptMateHttpProtocol.class)
    boolean adoptDelReview(@ProtocolTag String tag,
                          @ProtocolParam(name = "reviewId") long _reviewId) throws ClientException;
}
