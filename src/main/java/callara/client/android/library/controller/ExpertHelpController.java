/*
 * Gives the expert-help feature one shared entry point for listing, searching and reading help
 * posts, experts, categories, reviews and replies, and for publishing, replying, deleting and
 * liking. Most methods wrap a single HttpExpertHelpStore call, taken from the account's HTTP store
 * manager, in a ControllerRunnable. Reads go to runDataController and writes go to
 * runCommandController, and each returns the Controller that reports to the listener. Most reads
 * pass ControllerCacheParams, made of a key name plus request arguments, while the two searches
 * pass null. publicHelp and getExpertHelpKeywords build their Controller themselves and drive it
 * with callStart, callNext, callComplete, callError and the cache callbacks; deleting, publishing
 * and replying also post events on the common event bus.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetExpertHelpSearchSuggestListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpExpertHelpStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton built on the holder idiom; the run*Controller, call* and async helpers it uses come
 * from BaseControllers.
 */
public class ExpertHelpController extends BaseControllers {

    /**
     * The first call loads SingletonHolder, and the JVM runs its static initializer once, so every
     * caller gets the same instance.
     */
    public static ExpertHelpController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private ExpertHelpController() {
    }

    /**
     * 求助列表
     */
    public Controller getAllHelpList(final Account account, boolean needCache, final int type, final long time, final int pageSize,
                                     Listener<GetExpertHelpListBean> listener) {
        // needCache is given for both cache flags; the key name and the type, time and pageSize
        // values go together into the cache params.
        return runDataController(new ControllerCacheParams(needCache, needCache, "AllHelpList", type, time, pageSize),
                account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        // The controller's tag goes with every store call, linking the HTTP
                        // request to the Controller that owns it.
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getAllHelpList(controller.getTag(), type, time, pageSize);
                    }
                });
    }

    /**
     * 求助列表
     */
    public Controller getEssenceHelpList(final Account account, boolean needCache, final int type, final long time, final int pageSize,
                                         Listener<GetExpertHelpListBean> listener) {
        // Same pattern as getAllHelpList, but with its own key name and store method, so the two
        // lists do not share cache params.
        return runDataController(new ControllerCacheParams(needCache, needCache, "EssenceHelpList", type, time, pageSize),
                account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getEssenceHelpList(controller.getTag(), type, time, pageSize);
                    }
                });
    }

    /**
     * 求助列表
     */
    public Controller getNewHelpList(final Account account, boolean needCache, final int type, final long time, final int pageSize,
                                     Listener<GetExpertHelpListBean> listener) {
        // Same pattern again with the "NewHelpList" key name; type, time and pageSize go both to
        // the cache params and to the request.
        return runDataController(new ControllerCacheParams(needCache, needCache, "NewHelpList", type, time, pageSize),
                account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

                    @Override
                    public GetExpertHelpListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getNewHelpList(controller.getTag(), type, time, pageSize);
                    }
                });
    }


    /**
     * 专家求助详情
     */
    public Controller getHelpDetail(final Account account, final long helpId, boolean isNeedCache,
                                    Listener<ExpertHelpBean> listener) {
        // Cache params hold only helpId, so each help post is looked up by its id alone.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "HelpDetail", helpId),
                account, listener, new ControllerRunnable<ExpertHelpBean>() {

                    @Override
                    public ExpertHelpBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getHelpDetail(controller.getTag(), helpId);
                    }
                });
    }

    /**
     * 专家求助回复列表
     */
    public Controller getReviewList_1_2(final Account account, boolean needCache, final long helpId, final long time, final int pageSize,
                                        Listener<GetExpertHelpReviewListBean> listener) {
        // helpId, time and pageSize all go into the cache params, next to the key name.
        return runDataController(new ControllerCacheParams(needCache, needCache, "ReviewList_1_2", helpId, time, pageSize),
                account, listener, new ControllerRunnable<GetExpertHelpReviewListBean>() {

                    @Override
                    public GetExpertHelpReviewListBean run(Controller controller) {
                        // The response holds three separate review lists; each is tagged below
                        // before the result goes back.
                        GetExpertHelpReviewListBean result = account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getReviewList_1_2(controller.getTag(), helpId, time, pageSize);

                        // Each review carries a separationType equal to the list it came from:
                        // expert reviews get 1, hot reviews 2 and ordinary reviews 3. A review in
                        // hotReviews therefore leaves with separationType 2.
                        for (ExpertHelpReviewBean expertHelpReviewBean : result.expertReviews) {
                            expertHelpReviewBean.separationType = 1;
                        }

                        for (ExpertHelpReviewBean expertHelpReviewBean : result.hotReviews) {
                            expertHelpReviewBean.separationType = 2;
                        }

                        for (ExpertHelpReviewBean expertHelpReviewBean : result.reviewList) {
                            expertHelpReviewBean.separationType = 3;
                        }

                        return result;
                    }
                });
    }

    /**
     * 回复评论列表
     */
    public Controller getHelpReviewReptyList(final Account account, boolean needCache, final long reviewId, final long time, final int pageSize,
                                             Listener<GetExpertHelpReviewReplyListBean> listener) {
        // The arguments go in the order reviewId, pageSize, time, unlike the signature; the store
        // call below uses the same order.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HelpReviewReptyList", reviewId, pageSize, time),
                account, listener, new ControllerRunnable<GetExpertHelpReviewReplyListBean>() {

                    @Override
                    public GetExpertHelpReviewReplyListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getHelpReviewReplyList(controller.getTag(), reviewId, pageSize, time);
                    }
                });
    }

    /**
     * 求助搜索
     */
    public Controller getHelpSearch(final Account account, final int type, final String keyword, final int pageNum, final int pageSize,
                                    Listener<GetExpertHelpListBean> listener) {
        // Null cache params: search results are fetched with no cache settings.
        return runDataController(null, account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .getHelpSearch(controller.getTag(), type, keyword, pageNum, pageSize);
            }
        });
    }

    /**
     * 求助筛选结果条目
     */
    public Controller getHelpSearchSuggest(final Account account, final int type, final String keyword,
                                           Listener<GetExpertHelpSearchSuggestListBean> listener) {
        // Suggestions for the typed keyword, also with null cache params.
        return runDataController(null, account, listener, new ControllerRunnable<GetExpertHelpSearchSuggestListBean>() {

            @Override
            public GetExpertHelpSearchSuggestListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .getHelpSearchSuggest(controller.getTag(), type, keyword);
            }
        });
    }

    /**
     * 删除某条专家求助
     */
    public Controller deleteHelp(final Account account, final long helpId, Listener<Boolean> listener) {
        // A command controller, given a string resource as its last argument after the runnable.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // The Boolean from the store is the result the listener receives.
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .deleteHelp(controller.getTag(), helpId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted in onPreRun, that is before run() sends the delete, so subscribers hear
                // of the removal before the server answers.
                EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpDeleteEvent(helpId));
            }

        }, R.string.pet_text_1256);
    }


    /**
     * 删除某条专家回复
     */
    public Controller deleteHelpReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // Same shape as deleteHelp, with the same string resource, but it posts no event.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).deleteHelpReview(controller.getTag(), reviewId);
            }

        }, R.string.pet_text_1256);
    }

    /**
     * 删除某条专家回复的回复
     */
    public Controller deleteHelpReply(final Account account, final long replyId, Listener<Boolean> listener) {
        // Deletes a reply under a review; like deleteHelpReview it posts no event.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).deleteHelpReply(controller.getTag(), replyId);
            }

        }, R.string.pet_text_1256);
    }

    /**
     * 专家求助提问
     */
    public Controller publicHelp(final Account account, final int type, final String title, final String content, final LinkedList<Uri> imageUris,
                                 final long petId, Listener<IdBean> listener) {
        // Built by hand because the work runs in two stages, image upload and then the publish
        // request, which the single-runnable helpers do not model.
        final Controller publicHelpcontroller = new Controller(account, listener);
        callStart(publicHelpcontroller);
        // Starts empty and is read only after uploadImages runs its first callback, so its URLs
        // come from that upload step.
        final List<String> imageUrls = new ArrayList<String>();
        // The first Runnable continues with the publish request; the second reports an error on
        // the controller.
        uploadImages(account, imageUris, imageUrls, new Runnable() {

            @Override
            public void run() {
                // The publish request runs on the HTTP async thread, not on the thread that ran
                // the upload callback.
                runToAsyncThreadWithHttp(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            IdBean result = account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                    .publishHelp(publicHelpcontroller.getTag(), type, title, content, imageUrls, petId);
                            // A null response becomes a ClientException, so the first catch below
                            // reports it.
                            if (result == null) {
                                throw new ClientException();
                            }

                            // A local bean for the new post, filled from the request's own values
                            // and the id returned by the server, so subscribers can show it
                            // without fetching it again.
                            ExpertHelpBean bean = new ExpertHelpBean();
                            bean.id = result.id;
                            bean.title = title;
                            bean.content = content;
                            // The poster comes from the current account.
                            UserBean user = account.makeUserBean();
                            PetBean pet = null;
                            // The first pet whose id equals petId is chosen.
                            for (PetBean petBean : user.pets) {
                                if (petBean.id == petId) {
                                    pet = petBean;
                                    break;
                                }
                            }

                            // With a match, the user's pets are cut down to that one pet; with no
                            // match, all of the account's pets stay on the bean.
                            if (pet != null) {
                                List<PetBean> pets = new ArrayList<>();
                                pets.add(pet);
                                user.pets = pets;
                            }

                            bean.user = user;
                            bean.type = type;
                            // createTime and newReplyTime come from two separate currentTimeMillis
                            // calls, so they can differ by a millisecond.
                            bean.createTime = System.currentTimeMillis();
                            bean.newReplyTime = System.currentTimeMillis();
                            bean.isNew = 1;

                            // hasImage is 2 when nothing was uploaded and 1 otherwise; with two
                            // uploaded images it is 1 and imageUrls holds a new list of both URLs.
                            if (imageUrls.isEmpty()) {
                                bean.hasImage = 2;
                            } else {
                                bean.hasImage = 1;
                                // A new ArrayList, so later changes to imageUrls do not reach the
                                // bean.
                                bean.imageUrls = new ArrayList<>(imageUrls);
                            }
                            // The publish event is posted before the listener gets callNext and
                            // callComplete.
                            EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(bean));
                            callNext(publicHelpcontroller, result);
                            callComplete(publicHelpcontroller);
                        } catch (ClientException ce) {
                            // ClientExceptions, including the one thrown for a null response, keep
                            // their own message.
                            callError(publicHelpcontroller, ce);
                        } catch (Exception e) {
                            // Any other failure is reported as a ClientException with a fixed
                            // string resource.
                            callError(publicHelpcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2273)));
                        }
                    }
                });
            }
        }, new Runnable() {

            @Override
            public void run() {
                // Reports an error with its own string resource, and the publish request is not
                // sent.
                callError(publicHelpcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        // Returned at once while upload and publish carry on asynchronously; results reach the
        // listener through this controller.
        return publicHelpcontroller;
    }

    /**
     * 专家求助回复
     */
    public Controller reviewHelp(final Account account, final long helpId, final String content, Listener<ReviewHelpBean> listener) {
        // Posts a top-level review on a help post; the last argument is another string resource.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {

            @Override
            public ReviewHelpBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .reviewHelp(controller.getTag(), helpId, content);
            }

            @Override
            public void onPostRun(Controller controller, ReviewHelpBean result) {
                super.onPostRun(controller, result);
                // onPostRun receives the result from run(); it raises the task finish count in the
                // account's task DB store by calling incremenTaskFinishCount with 8.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
                // The notification event gets the same string resource for all three text
                // arguments.
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));

            }
        }, R.string.pet_text_2276);
    }

    /**
     * 专家求助回复回复子回复
     */
    public Controller replyHelp(final Account account, final long helpId, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<ReviewHelpBean> listener) {
        // Sends a reply under a review; type, atUid and replyId pass to the store unchanged.
        return runCommandController(account, listener, new ControllerRunnable<ReviewHelpBean>() {

            @Override
            public ReviewHelpBean run(Controller controller) {

                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .replyHelp(controller.getTag(), helpId, reviewId, type, atUid, replyId, content);
            }

            @Override
            public void onPostRun(Controller controller, ReviewHelpBean result) {
                super.onPostRun(controller, result);
                // The same post-run steps as reviewHelp: the task DB store call with 8 and the
                // same notification event.
                account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }

    /**
     * 专家列表
     */
    public Controller getExpertList(final Account account, final int type, final int pageNum, final int pageSize, boolean needCache, Listener<ExpertListBean> listener) {
        // Only type goes into the cache params; pageNum and pageSize reach the request alone.
        return runDataController(new ControllerCacheParams(needCache, needCache, "ExpertList", type), account, listener, new ControllerRunnable<ExpertListBean>() {
            @Override
            public ExpertListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getExpertList(controller.getTag(), type, pageNum, pageSize);
            }
        });
    }

    /**
     * 专家档案
     */
    public Controller getExpertDetail(final Account account, final long uid, Listener<ExpertBean> listener) {
        // Both cache flags are fixed to true, with the expert's uid as the only other value in the
        // params.
        return runDataController(new ControllerCacheParams(true, true, "ExpertDetail", uid), account, listener, new ControllerRunnable<ExpertBean>() {
            @Override
            public ExpertBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).getExpertDetail(controller.getTag(), uid);
            }
        });
    }

    /**
     * 求助回复二级页面(包括单条回复以及回复下面的评论信息)
     */
    public Controller getHelpReviewInfo(final Account account, boolean needCache, final long reviewId, final long helpId, Listener<GetHelpReviewInfoBean> listener) {
        // The first flag follows needCache while the second is fixed to true, unlike most lists
        // here, which pass needCache for both.
        return runDataController(new ControllerCacheParams(needCache, true, "HelpReviewInfo", reviewId, helpId), account, listener, new ControllerRunnable<GetHelpReviewInfoBean>() {

            @Override
            public GetHelpReviewInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).reviewInfo(controller.getTag(), reviewId, helpId);
            }

        });
    }

    /**
     * Stores the keyword bean on the async IO command queue, so the caller does not wait for the
     * write.
     */
    public void saveExpertHelpKeywords(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                // Written under "ExpertHelpSearchKeywords", the same key getExpertHelpKeywords
                // reads from.
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "ExpertHelpSearchKeywords");
            }
        });
    }

    /**
     * Loads saved keywords in two steps: the memory cache on the caller's thread first, then the
     * file cache on the IO queue. The listener can therefore get callCacheComplete twice, or a
     * memory hit followed by callCacheFail.
     */
    public Controller getExpertHelpKeywords(final Account account, Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // A memory hit with a non-null result is delivered right away, before the file read is
        // queued.
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "ExpertHelpSearchKeywords");
        if (cache != null && cache.result != null) {
            callCacheComplete(controller, cache.result);
            isCallCache.set(true);
        }
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // Stops without any further callback if the controller was cancelled before
                    // the queued task ran.
                    if (controller.isCancel()) {
                        return;
                    }
                    CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class, "ExpertHelpSearchKeywords");

                    // A null cache or a null result is reported as callCacheFail.
                    if (cache == null || cache.result == null) {
                        callCacheFail(controller);
                    } else {
                        callCacheComplete(controller, cache.result);
                    }
                } catch (ClientException ce) {
                    // ClientExceptions keep their message; any other exception becomes a
                    // ClientException with the get-data-failed string.
                    callError(controller, ce);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * 分类列表
     */
    public Controller getCategoryList(final Account account, boolean needCache, Listener<CategoryListBean> listener) {
        // The key name is the only value in the params because the request takes no arguments
        // besides the tag; the second flag is fixed to true.
        return runDataController(new ControllerCacheParams(needCache, true, "ExpertCategoryList"),
                account, listener, new ControllerRunnable<CategoryListBean>() {

                    @Override
                    public CategoryListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getCategoryList(controller.getTag());
                    }
                });
    }

    /**
     * 分类信息
     */
    public Controller getCategoryInfo(final Account account, boolean needCache, final int type, Listener<CategoryInfoBean> listener) {
        // Category info is looked up by type, with needCache used for both flags.
        return runDataController(new ControllerCacheParams(needCache, needCache, "CategoryInfo", type),
                account, listener, new ControllerRunnable<CategoryInfoBean>() {

                    @Override
                    public CategoryInfoBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                                .getCategoryInfo(controller.getTag(), type);
                    }
                });
    }

    /**
     * 精彩推荐
     */
    public Controller getRecommendList(final Account account, final long time, final int pageSize, boolean needCache, Listener<GetExpertHelpListBean> listener) {
        // The cache params hold only the key name, while time and pageSize go only to the request.
        return runDataController(new ControllerCacheParams(needCache, needCache, "RecommendList"), account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .getRecommendList(controller.getTag(), time, pageSize);
            }
        });
    }


    /**
     * 点赞回复
     */
    public Controller usefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // A like on a review, sent with no string resource and no post-run steps.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).usefulReview(controller.getTag(), reviewId);
            }

        });
    }

    /**
     * 取消点赞回复
     */
    public Controller cancelUsefulReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // The reverse of usefulReview, built the same way.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class).cancelUsefulReview(controller.getTag(), reviewId);
            }

        });
    }

    /**
     * 相关推荐列表
     */
    public Controller getRelativeList(final Account account, final long helpId, Listener<GetExpertHelpListBean> listener) {
        // Both flags are fixed to true, so the related list uses cache settings no matter what the
        // caller wants.
        return runDataController(new ControllerCacheParams(true, true, "RelativeList", helpId), account, listener, new ControllerRunnable<GetExpertHelpListBean>() {

            @Override
            public GetExpertHelpListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
                        .getRelativeList(controller.getTag(), helpId);
            }
        });
    }

    /**
     * Loaded only when getInstance first reads INSTANCE, which makes creation lazy and run once.
     */
    private static class SingletonHolder {
        public static final ExpertHelpController INSTANCE = new ExpertHelpController();
    }
}
