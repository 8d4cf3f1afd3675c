/*
 * Publishes, fetches, likes, reviews and deletes shares for an account, handing results to a
 * Listener through a Controller that the request methods return at once so the caller can cancel
 * it. Most reads go through runDataController with a ControllerCacheParams key made of a name and
 * the request arguments; the choice and party feeds are written by hand so they can serve a cached
 * first page, then the network page, and shorten review text before delivery. Commands go through
 * runCommandController and post share events on the common EventBus, some before the request runs
 * and some only after it succeeds. Publishing chains one or two uploads through UploadController
 * before the HTTP add, then fills in the returned share from the caller's inputs. Work moves from
 * the caller's thread onto the IO, HTTP and DB queues inherited from BaseControllers, and the
 * class holds no fields of its own.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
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
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import callara.client.android.library.exception.HttpExceptionFilter;

/**
 * Stateless apart from the singleton, so every call depends only on its arguments and on the
 * Account passed in, which supplies the HTTP, cache and DB stores.
 */
public class ShareController extends BaseControllers {
    /**
     * The JVM initialises SingletonHolder once, on its first access, so every call returns the
     * same instance without any locking here.
     */
    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Upload runs first, then an optional attachment upload, then the HTTP add. The listener gets
     * exactly one callNext/callComplete pair, or a callError. Only type 3 with a non-empty
     * attachmentPath uploads the attachment. Every other combination posts without one.
     */
    public Controller addShare(final Account account, final ClientLocation choiceClientLocation, final long petId, final String urlPath, final String attachmentPath, final String content, final int type, final boolean isLocalVideo, final long partyId, final String partyTitle, Listener<AddShareBean> listener) {
        // Created before any upload so that one tag and one cancel flag cover the whole chain; the
        // caller gets it back at once, while the uploads and the add finish later.
        final Controller addShareController = new Controller(account, listener);
        callStart(addShareController);
        // The main file is uploaded with the share's own type, and its url becomes the share's
        // url. An upload failure arrives in onError below and ends the chain before anything is
        // posted.
        UploadController.getInstance().uploadFile(account, type, UploadController.SERVICE_TYPE_SHARE, urlPath, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, final UploadFileResultBean urlResult) {
                // The attachment is uploaded as TYPE_IMAGE whatever the share type, and the add
                // only runs once both uploads have returned.
                if (!TextUtils.isEmpty(attachmentPath) && type == ShareBean.TYPE_VIDEO) {
                    UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, UploadController.SERVICE_TYPE_SHARE, attachmentPath, new Listener<UploadFileResultBean>() {
                        @Override
                        public void onNext(Controller controller, final UploadFileResultBean attachmentResult) {
                            // The add is a blocking HTTP call, so it moves off the upload callback
                            // onto the HTTP thread.
                            runToAsyncThreadWithHttp(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A cancel that arrives after the uploads stops the add,
                                        // and the listener then gets no next, complete or error
                                        // call.
                                        if (addShareController.isCancel()) {
                                            return;
                                        }
                                        // An explicit location wins; otherwise the last known
                                        // location is used, and that can still be null, which
                                        // every use below checks for.
                                        ClientLocation nClientLocation = choiceClientLocation;
                                        if (nClientLocation == null) {
                                            nClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                        }
                                        final ClientLocation clientLocation = nClientLocation;

                                        // Degrees become integer microdegrees, truncated toward
                                        // zero: latitude 31.2304567 gives 31230456. With no
                                        // location, lat, lng and addr are 0, 0 and "".
                                        long lat = clientLocation == null ? 0 : (long) (clientLocation.latitude * 1E6);
                                        long lng = clientLocation == null ? 0 : (long) (clientLocation.longitude * 1E6);
                                        String addr = clientLocation == null ? "" : clientLocation.toString();

                                        // isLocalVideo goes to the server as 1 or 0. partyId is
                                        // sent as given, even when it is 0.
                                        AddShareBean result = account.getHttpStoreManager().getStore(HttpShareStore.class).addShare(
                                                addShareController.getTag(), petId, urlResult.url, content, lat, lng, addr, type, attachmentResult.url,partyId,isLocalVideo?1:0);
                                        // Runs only after the server has accepted the share, since
                                        // a failed add throws before reaching it.
                                        account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);

                                        // The server's shareInfo is filled from the inputs so that
                                        // subscribers can show the new share without fetching it
                                        // again. createTime comes from the device clock. A null
                                        // shareInfo throws here and lands in the generic catch
                                        // below.
                                        result.shareInfo.user = account.makeUserBean();
                                        result.shareInfo.pet = account.getPet(petId);
                                        result.shareInfo.type = type;
                                        result.shareInfo.content = content;
                                        result.shareInfo.url = urlResult.url;
                                        result.shareInfo.attachment = attachmentResult.url;
                                        result.shareInfo.createTime = System.currentTimeMillis();
                                        result.shareInfo.lat = lat;
                                        result.shareInfo.lng = lng;
                                        // Only a positive partyId links the share to a party;
                                        // partyTitle is then stored as given.
                                        if(partyId > 0){
                                            result.shareInfo.activity = new PartyBean();
                                            result.shareInfo.activity.id = partyId;
                                            result.shareInfo.activity.title = partyTitle;
                                        }

                                        // Empty lists rather than null, so views can iterate and
                                        // append to them right away.
                                        result.shareInfo.likes = new LinkedList<>();
                                        result.shareInfo.reviews = new LinkedList<>();
                                        // Uses "province city" only when both names are present;
                                        // otherwise falls back to the account's city name.
                                        if (clientLocation != null && !TextUtils.isEmpty(clientLocation.provinceName) && !TextUtils.isEmpty(clientLocation.cityName)) {
                                            result.shareInfo.address = clientLocation.provinceName + " " + clientLocation.cityName;
                                        } else {
                                            result.shareInfo.address = account.getCityName();
                                        }
                                        // The publish event goes out before the listener is
                                        // called, so bus subscribers see the new share first.
                                        EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                                        callNext(addShareController, result);
                                        callComplete(addShareController);
                                    } catch (ClientException e) {
                                        callError(addShareController, e);
                                    } catch (Exception e) {
                                        callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            // The main file has already been uploaded at this point, but no share
                            // is added.
                            callError(addShareController, error);
                        }
                    });
                } else {
                    // No attachment is involved here, so the add runs straight after the main
                    // upload.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Same cancel rule as the attachment branch: once cancelled, the
                                // listener hears nothing.
                                if (addShareController.isCancel()) {
                                    return;
                                }
                                ClientLocation nClientLocation = choiceClientLocation;
                                if (nClientLocation == null) {
                                    nClientLocation = ClientLocationStore.getInstance()
                                            .getLastClientLocation();
                                }
                                final ClientLocation clientLocation = nClientLocation;

                                // Same microdegree truncation as the attachment branch, with 0
                                // when there is no location.
                                long lat = clientLocation == null ? 0 : (long) (clientLocation.latitude * 1E6);
                                long lng = clientLocation == null ? 0 : (long) (clientLocation.longitude * 1E6);
                                String addr = clientLocation == null ? "" : clientLocation.toString();

                                AddShareBean result = account.getHttpStoreManager().getStore(HttpShareStore.class).addShare(
                                        addShareController.getTag(), petId, urlResult.url, content, lat, lng, addr, type, null,partyId,isLocalVideo?1:0);
                                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);

                                result.shareInfo.user = account.makeUserBean();
                                result.shareInfo.pet = account.getPet(petId);
                                result.shareInfo.type = type;
                                result.shareInfo.content = content;
                                result.shareInfo.url = urlResult.url;
                                result.shareInfo.createTime = System.currentTimeMillis();
                                result.shareInfo.lat = lat;
                                result.shareInfo.lng = lng;

                                result.shareInfo.likes = new LinkedList<>();
                                result.shareInfo.reviews = new LinkedList<>();
                                // Same rule as the attachment branch: only a positive partyId
                                // attaches a party.
                                if(partyId > 0){
                                    result.shareInfo.activity = new PartyBean();
                                    result.shareInfo.activity.id = partyId;
                                    result.shareInfo.activity.title = partyTitle;
                                }
                                if (clientLocation != null && !TextUtils.isEmpty(clientLocation.provinceName) && !TextUtils.isEmpty(clientLocation.cityName)) {
                                    result.shareInfo.address = clientLocation.provinceName + " " + clientLocation.cityName;
                                } else {
                                    result.shareInfo.address = account.getCityName();
                                }
                                // Posted before callNext, the same order as the attachment branch.
                                EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(result.shareInfo));
                                callNext(addShareController, result);
                                callComplete(addShareController);
                            } catch (ClientException e) {
                                // Errors are reported the same way as in the attachment branch.
                                callError(addShareController, e);
                            } catch (Exception e) {
                                callError(addShareController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                callError(addShareController, error);
            }
        });
        return addShareController;
    }

    public Controller getChoiceShares(final Account account, final boolean isNeedCache, final int type, final long time, final int pageSize, Listener<ChoiceSharesBean> listener) {
        // Returned at once; the cache result, the network result and any error all arrive later
        // through the listener.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // The cache read is file I/O, so it runs on the IO queue rather than on the caller's
        // thread.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first page (time 0) is ever looked up in the cache, keyed by
                    // "ChoiceShares" plus time, pageSize and type. A hit is shortened and
                    // delivered through callCacheComplete; a miss is signalled with callCacheFail.
                    if (time == 0 && isNeedCache) {
                        CacheResult<ChoiceSharesBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceSharesBean.class, "ChoiceShares", time, pageSize, type);
                        if (cache != null && cache.result != null) {
                            callCacheComplete(controller, handleReviewData(cache.result));
                        } else {
                            callCacheFail(controller);
                        }
                    }

                    // Scheduled whether or not the cache hit, so the listener can get a cached
                    // page first and then the fresh one.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A cancelled controller stops the request before it is sent, and
                                // the listener is not called.
                                if (controller.isCancel()) {
                                    return;
                                }
                                ChoiceSharesBean result = account.getHttpStoreManager().getStore(HttpShareStore.class).choiceShares(controller.getTag(), time, pageSize, type);
                                // A null result or null list becomes empty, so that
                                // handleReviewData and the listener can always iterate.
                                if (result == null) {
                                    result = new ChoiceSharesBean();
                                }
                                if (result.shares == null) {
                                    result.shares = new ArrayList<ShareBean>();
                                } else {
                                    // Each author and their follow relation go into the local DB
                                    // on the DB queue. That work runs apart from the listener
                                    // calls and may finish after callNext.
                                    final List<ShareBean> shareBeans = result.shares;
                                    runToAsyncCommandQueueWithDB(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (ShareBean shareBean : shareBeans) {
                                                if (shareBean != null && shareBean.user != null) {
                                                    account.getDBStoreManager().getUserDBStore().updateUserToDB(shareBean.user);
                                                    account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(shareBean.user.uid, shareBean.getAttention());
                                                }
                                            }
                                        }
                                    });
                                }
                                // handleReviewData changes the result in place, so the object
                                // saved to the cache below already holds the shortened review
                                // text.
                                callNext(controller, handleReviewData(result));
                                callComplete(controller);
                                // Only the first page is saved, which matches the lookup rule
                                // above.
                                if (time == 0) {
                                    account.getHttpCacheStoreManager().saveCache(result, "ChoiceShares", time, pageSize, type);
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                // Any non-client failure becomes a fixed message for the listener,
                                // and its stack trace is printed.
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (ClientException e) {
                    // A ClientException from the cache read becomes an error for the listener.
                    callError(controller, e);
                } catch (Exception e) {
                    // Any other failure while reading the cache is reported as a cache miss.
                    callCacheFail(controller);
                }
            }
        });
        return controller;
    }

    /**
     * Shortens review text throughout a page. A type 2 review needs both user and atUser, and any
     * other review needs user; reviews missing them keep their text untouched. shares must be
     * non-null, which the network path guarantees.
     */
    private ChoiceSharesBean handleReviewData(ChoiceSharesBean choiceSharesBean) {
        for (ShareBean shareBean : choiceSharesBean.shares) {
            if (shareBean.reviews != null) {
                for (ShareReviewBean shareReviewBean : shareBean.reviews) {
                    if (shareReviewBean.type == 2) {
                        if (shareReviewBean.user == null || shareReviewBean.atUser == null) {
                            continue;
                        }
                    } else {
                        if (shareReviewBean.user == null) {
                            continue;
                        }
                    }
                    resetReviews(shareReviewBean);
                }
            }
        }
        return choiceSharesBean;
    }

    // Shortens the review text so that the user prefix plus the text fit in 140 width units;
    // non-ASCII characters count as two units.
    private void resetReviews(ShareReviewBean shareReviewBean){
        // Null or empty content is left as it is.
        if (!TextUtils.isEmpty(shareReviewBean.content)) {
            // Newlines are removed before measuring, so even text that fits comes back on one
            // line.
            String value = shareReviewBean.content.replace("\n","");
            int subindex = 0;
            int valueLength = 0;
            StringBuilder ssb = new StringBuilder();
            // A type 2 prefix is atUser's nickname, a string resource, then user's nickname and "
            // : ". If either user is null, the NullPointerException is caught and logged, and the
            // prefix keeps whatever had been appended before the throw.
            if (shareReviewBean.type == 2) {
                try {
                    ssb.append(shareReviewBean.atUser.nickName).append(PetStringUtil.getString(R.string.pet_text_186));
                    ssb.append(shareReviewBean.user.nickName).append(" : ");
                }catch (NullPointerException e){
                    e.printStackTrace();
                    ExceptionLogUtils.postCatchedException("Common","handleReviewData error --->"+ shareReviewBean.id,e);
                }
            } else {
                if (shareReviewBean.user != null) {
                    ssb.append(shareReviewBean.user.nickName).append(" : ");
                }
            }
            // The prefix uses up part of the budget: for "Tom : " (6 ASCII units) maxlength is
            // 134. A prefix wider than 140 makes maxlength negative.
            int maxlength = 140 - caculateStringLength(ssb.toString());
            // Walks char by char, so subindex ends on the last index whose running width still
            // fits. An emoji is two UTF-16 chars, each non-ASCII, so it costs 4 units.
            for (int i = 0; i < value.length(); i++) {
                String temp = value.substring(i, i + 1);
                valueLength += getCharLength(temp);
                if (valueLength > maxlength) {
                    break;
                }
                subindex = i;
            }

            // With maxlength 134 and 70 CJK characters, 67 of them fit (134 units), so the text
            // becomes 67 characters plus "...". When all of it fits, subindex is the last index
            // and nothing is added. Because subindex starts at 0, the first character is kept even
            // if it alone goes over the budget.
            shareReviewBean.content = value.substring(0, subindex + 1) + ((subindex == value.length() - 1) ? "" : "...");
        }
    }

    /**
     * Sums getCharLength over each char: "Tom : " gives 6, and two CJK characters give 4.
     */
    public int caculateStringLength(String value){
        int valueLength = 0;
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            valueLength += getCharLength(temp);
        }
        return valueLength;
    }

    /**
     * A single ASCII char counts 1. Anything else counts 2: a non-ASCII char, a longer string, or
     * an empty one.
     */
    public int getCharLength(String temp){
        int valueLength = 0;
        if (temp.length() == 1) {
            char c = temp.charAt(0);
            if (isASCII(c)) {
                valueLength = 1;
            } else {
                valueLength = 2;
            }
        } else {
            valueLength = 2;
        }
        return valueLength;
    }

    public static boolean isASCII(char c) {
        // The mask 0xFF80 keeps every bit above the low seven, so only codes 0 to 127 give zero:
        // 'A' (0x41) passes, while 'é' (0xE9) leaves 0x80 and fails.
        return (c & 0xFF80) == 0;
    }

    /**
     * Same cache-then-network pattern as getChoiceShares, but the party cache has two levels and
     * is keyed by "PartyShares" plus partyId, type, time, pageNum and pageSize.
     */
    public Controller getPartyShares(final Account account, final boolean isNeedCache, final long partyId, final int type, final long time, final long pageNum, final int pageSize,
                               Listener<GetPartyShareListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Records a memory-cache hit so the IO task can skip the file cache. It is set before that
        // task is queued, so the task sees the value.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // The memory cache is read on the caller's thread, so a cached first page can reach the
        // listener before this method returns. A memory miss does not call callCacheFail here.
        if (time == 0 && isNeedCache) {
            CacheResult<GetPartyShareListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(GetPartyShareListBean.class, "PartyShares", partyId, type, time, pageNum, pageSize);
            if (cache != null && cache.result != null) {
                callCacheComplete(controller, handleReviewData(cache.result));
                isCallCache.set(true);
            }
        }

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {

                    // The file cache is tried only when the memory cache missed; a file miss then
                    // reports callCacheFail.
                    if (time == 0 && isNeedCache && !isCallCache.get()) {
                        CacheResult<GetPartyShareListBean> cache = account.getHttpCacheStoreManager().getFileCache(GetPartyShareListBean.class, "PartyShares", partyId, type, time, pageNum, pageSize);
                        if (cache != null && cache.result != null) {
                            callCacheComplete(controller, handleReviewData(cache.result));
                        } else {
                            callCacheFail(controller);
                        }
                    }

                    // The network page is always requested, even after a cache hit.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Once cancelled, the request is not sent and the listener gets
                                // nothing.
                                if (controller.isCancel()) {
                                    return;
                                }
                                GetPartyShareListBean result = account.getHttpStoreManager().getStore(HttpShareStore.class).partyShares(controller.getTag(), partyId, type, time, pageNum, pageSize);
                                // Nulls become empty so the review pass and the listener can
                                // iterate.
                                if (result == null) {
                                    result = new GetPartyShareListBean();
                                }
                                if (result.shares == null) {
                                    result.shares = new ArrayList<ShareBean>();
                                }
                                // Unlike the choice feed, authors are not written to the local DB
                                // here.
                                callNext(controller, handleReviewData(result));
                                callComplete(controller);
                                // Only time 0 is saved, although pageNum is part of the key, so
                                // each page number has its own entry.
                                if (time == 0) {
                                    account.getHttpCacheStoreManager().saveCache(result, "PartyShares", partyId, type, time, pageNum, pageSize);
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });
                } catch (ClientException e) {
                    // A ClientException from the cache read goes to the listener as is.
                    callError(controller, e);
                } catch (Exception e) {
                    // Unlike the choice feed, other cache failures here become an error rather
                    // than a cache miss.
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Shortens review text for the party page. It applies no user filter and relies on
     * resetReviews to skip a missing user and to catch a missing atUser. shares must be non-null.
     */
    private GetPartyShareListBean handleReviewData(GetPartyShareListBean choiceSharesBean) {
        for (ShareBean shareBean : choiceSharesBean.shares) {
            if (shareBean.reviews != null) {
                for (ShareReviewBean shareReviewBean : shareBean.reviews) {
                    resetReviews(shareReviewBean);
                }
            }
        }
        return choiceSharesBean;
    }

    /**
     * The cache key is "UserShares" plus uid, time and pageSize, and isNeedCache fills both flags
     * of ControllerCacheParams. runDataController runs the body with the controller, whose tag
     * goes with the HTTP call.
     */
    public Controller getUserShares(final Account account, final boolean isNeedCache, final long uid, final long time, final int pageSize, Listener<GetUserSharesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserShares", uid, time, pageSize), account, listener, new ControllerRunnable<GetUserSharesBean>() {
            @Override
            public GetUserSharesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).userShares(controller.getTag(), uid, time, pageSize);
            }
        });
    }

    /**
     * Same pattern as getUserShares, keyed by pet instead of user.
     */
    public Controller getPetShares(final Account account, final boolean isNeedCache, final long petId, final long time, final int pageSize, Listener<GetPetSharesBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "PetShares", petId, time, pageSize), account, listener, new ControllerRunnable<GetPetSharesBean>() {
            @Override
            public GetPetSharesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).petShares(controller.getTag(), petId, time, pageSize);
            }
        });
    }

    public Controller getShareDetail(final Account account, final boolean isNeedCache, final long shareId, Listener<ShareBean> listener) {
        // The detail is cached per shareId under "ShareDetail".
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareDetail", shareId), account, listener, new ControllerRunnable<ShareBean>() {
            @Override
            public ShareBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getShareInfo(controller.getTag(), shareId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                // The base handling runs first. If the server reports NOT_FIND_SHARE, the cached
                // detail for that id is cleared so that later calls no longer serve a share the
                // server has dropped.
                super.onPreError(controller, exception);
                if (exception.getCode() == HttpExceptionFilter.NOT_FIND_SHARE) {
                    account.getHttpCacheStoreManager().clearCache(ShareBean.class, "ShareDetail", shareId);
                }
            }
        });
    }

    public Controller getShareReviews(final Account account, final boolean isNeedCache, final long shareId, final int pageNo, final int pageSize, Listener<GetShareReviewsBean> listener) {
        // Pages are keyed by pageNo and pageSize, so each page is cached on its own.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareReviews", shareId, pageNo, pageSize), account, listener, new ControllerRunnable<GetShareReviewsBean>() {
            @Override
            public GetShareReviewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getShareReviews(controller.getTag(), shareId, pageNo, pageSize);
            }
        });
    }

    public Controller getShareLikes(final Account account, final boolean isNeedCache, final long shareId, final long time, final int pageSize, Listener<GetShareLikesBean> listener) {
        // Likes are paged by time rather than by page number, and both are part of the key.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "ShareLikes", shareId, time, pageSize), account, listener, new ControllerRunnable<GetShareLikesBean>() {
            @Override
            public GetShareLikesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getShareLikes(controller.getTag(), shareId, time, pageSize);
            }
        });
    }


    public Controller likeShare(final Account account, final ShareBean share, final Listener<Boolean> listener) {
        // Returns the server's Boolean through runCommandController; the string resource is passed
        // along with it.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).likeShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted before the request runs, so the UI shows the like right away, whatever
                // the server then answers.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareLikeEvent(share));
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                // The counter is increased only after the request has returned a result.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(9);
            }
        }, R.string.pet_text_2341);
    }
    public Controller unlikeShare(final Account account, final ShareBean share, final Listener<Boolean> listener) {
        // Posts ShareUnLikeEvent before the request, like likeShare, but increases no counter.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).unlikeShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareUnLikeEvent(share));
            }

        }, R.string.pet_text_2334);
    }
    /**
     * A null atUser is sent as uid 0.
     */
    public Controller reviewShare(final Account account, final ShareBean share, final int type, final UserBean atUser, final String content, final Listener<IdBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
            @Override
            public IdBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).reviewShare(controller.getTag(), share.id, type, atUser == null ? 0 : atUser.uid, content);
            }

            @Override
            public void onPostRun(Controller controller, IdBean result) {
                super.onPostRun(controller, result);
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(7);

                ShareReviewBean bean = new ShareReviewBean();
                bean.id = result.id;
                bean.type = 2;
                bean.user = account.makeUserBean();
                bean.atUser = atUser;
                bean.content = content;
                bean.createTime = System.currentTimeMillis();
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, bean));

            }
        }, R.string.pet_text_2277);
    }
    public Controller deleteShareReview(final Account account, final ShareBean shareBean, final ShareReviewBean review, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).deleteShareReview(controller.getTag(), review.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted before the delete request, so subscribers drop the review at once.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDelReviewEvent(shareBean, review));
            }
        }, R.string.pet_text_2343);
    }

    public Controller deleteShare(final Account account, final ShareBean share, final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).deleteShare(controller.getTag(), share.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted before the delete request, as with review deletion.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShareDeleteEvent(share));
            }
        }, R.string.pet_text_2344);
    }


    public Controller getDayRankList(final Account account, final boolean isNeedCache, final long time, Listener<DayRankListBean> listener) {
        // The cache is keyed by "DayRankList" and the day's time value.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "DayRankList", time), account, listener, new ControllerRunnable<DayRankListBean>() {
            @Override
            public DayRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getDayRankList(controller.getTag(), time);
            }
        });
    }

    /**
     * The parameter order differs from the other readers: time and pageSize come before
     * isNeedCache.
     */
    public Controller getHistoryRankList(final Account account, final long time, final int pageSize, final boolean isNeedCache, Listener<HistoryRankListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "HistoryRankList", time, pageSize), account, listener, new ControllerRunnable<HistoryRankListBean>() {
            @Override
            public HistoryRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getHistoryRankList(controller.getTag(), time, pageSize);
            }
        });
    }

    public Controller getLikeUsers(final Account account, final boolean isNeedCache, final long uid, final long time, final int pageSize, Listener<GetLikeUsersBean> listener) {
        // The cache key is "LikeUsers" plus uid, time and pageSize.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "LikeUsers", uid, time, pageSize), account, listener, new ControllerRunnable<GetLikeUsersBean>() {
            @Override
            public GetLikeUsersBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getLikeUsers(controller.getTag(), uid, time, pageSize);
            }
        });
    }

    public Controller userLikesMessage(final Account account, final boolean isNeedCache, final long time, final int pageSize, Listener<GetLikeUsersBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "UserLikesMessage", time, pageSize), account, listener, new ControllerRunnable<GetLikeUsersBean>() {
            @Override
            public GetLikeUsersBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getUserLikesMessage(controller.getTag(), time, pageSize);
            }

            @Override
            public void onPostRun(Controller controller, GetLikeUsersBean result) {
                super.onPostRun(controller, result);
                MessagingController.getInstance().setReadedLike(account, null);
            }
        });
    }

    public Controller getRecommedPetList(final Account account, final boolean isNeedCache, final long lat, final long lng, Listener<GetRecommendPetList> listener) {
        // Each distinct lat/lng pair gets its own cache entry.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommedPetList", lat, lng), account, listener, new ControllerRunnable<GetRecommendPetList>() {
            @Override
            public GetRecommendPetList run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getRecommendPetList(controller.getTag(), lat, lng);
            }
        });
    }

    public Controller getStarPetsList(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetStarPetBean> listener) {
        // Both the key and the HTTP call take pageSize before pageNum, the reverse of this
        // method's signature.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "StarPetsList", pageSize, pageNum), account, listener, new ControllerRunnable<GetStarPetBean>() {
            @Override
            public GetStarPetBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getStarPetList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    public Controller getBoysAndGirlsList(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetBoysGirlsBean> listener) {
        // Same argument order as getStarPetsList: pageSize, then pageNum.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "BoysAndGirlsList", pageSize, pageNum), account, listener, new ControllerRunnable<GetBoysGirlsBean>() {
            @Override
            public GetBoysGirlsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getBoysAndGirlsList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    public Controller getRecommendUsers(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, final long lat, final long lng,
                              final long cityId, final int gender, final int petGender, final long breedId, final long raceId, Listener<GetRecommendUserBean> listener) {
        // Every filter value is part of the key, in the same order as the request, so each
        // combination is cached on its own.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommendUsers", pageNum, pageSize, lat, lng, cityId, gender, petGender, breedId, raceId), account, listener, new ControllerRunnable<GetRecommendUserBean>() {
            @Override
            public GetRecommendUserBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getRecommendUserList(controller.getTag(), pageNum, pageSize, lat, lng, cityId, gender, petGender, breedId, raceId);
            }
        });
    }

    public Controller getNewComerPets(final Account account,final long time, final boolean isNeedCache, final int pageSize, Listener<GetNewComerPetsBean> listener) {
        // The key and the call put pageSize before time.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewComerPets",pageSize, time), account, listener, new ControllerRunnable<GetNewComerPetsBean>() {
            @Override
            public GetNewComerPetsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getNewComerPetList(controller.getTag(), pageSize, time);
            }
        });
    }

    public Controller getFriendsLikePets(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetFriendsLikePetsBean> listener) {
        // Keyed and called with pageSize before pageNum.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "FriendsLikePets",pageSize, pageNum), account, listener, new ControllerRunnable<GetFriendsLikePetsBean>() {
            @Override
            public GetFriendsLikePetsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getFriendsLikePetList(controller.getTag(), pageSize, pageNum);
            }
        });
    }

    public Controller ignore(final Account account, final long shareId, Listener<Boolean> listener) {
        // Uses the runCommandController overload without a string resource and posts no event.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).ignoreShare(controller.getTag(), shareId);
            }
        });
    }

    public Controller getTagList(final Account account, final boolean isNeedCache, Listener<TagListBean> listener) {
        // Nothing but the name makes up the key, so there is one cache entry per account store.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "TagList"), account, listener, new ControllerRunnable<TagListBean>() {
            @Override
            public TagListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getTagList(controller.getTag());
            }
        });
    }

    public Controller getRecommendAttentions(final Account account, final boolean isNeedCache, final long lat, final long lng, Listener<AttentionsBean> listener) {
        // Recommendations are cached per lat/lng pair.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "RecommendAttentions",lat, lng), account, listener, new ControllerRunnable<AttentionsBean>() {
            @Override
            public AttentionsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getRecommend(controller.getTag(), lat, lng);
            }
        });
    }

    public Controller getLatestShares(final Account account, final boolean isNeedCache, final long time, final int pageSize, Listener<GetLatestSharesBean> listener) {
        // Unlike the choice and party feeds, this list gets no review shortening.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "LatestShares",time, pageSize), account, listener, new ControllerRunnable<GetLatestSharesBean>() {
            @Override
            public GetLatestSharesBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpShareStore.class).getLatestShares(controller.getTag(), time, pageSize);
            }
        });
    }

    /**
     * Holds the single instance; the JVM loads this nested class only on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        public static final ShareController INSTANCE = new ShareController();
    }
}
