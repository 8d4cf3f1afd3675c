/*
 * Issues moments requests for an account: circle and post lists, details, joining and quitting,
 * reviews and replies, deletes, and publishing a post. Reads go through runDataController with
 * ControllerCacheParams built from a name and the request arguments. Writes go through
 * runCommandController and often post an EventBus event from onPreRun. For join and quit,
 * onPreError posts the opposite event. Each runnable calls HttpMomentsStore through the account's
 * store manager, passing the controller tag. reviewMomentsPost and publicPost drive their own
 * Controller by hand: callStart, an optional upload, the store call through
 * runToAsyncThreadWithHttp, then callNext and callComplete, or callError.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BitmapUtils;
import yourpet.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MomentsController extends BaseControllers {

    private MomentsController() {
    }

    /**
     * Returns the single instance in SingletonHolder. JVM class initialization creates it exactly
     * once, on the first call.
     */
    public static MomentsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Controller getMomentsHomePageList(final Account account, final boolean isNeedCache, Listener<MomentsMainCirclesBean> listener) {
        // The home page request takes no arguments, so only the name "MomentsHomePageList" and the
        // two isNeedCache flags reach ControllerCacheParams.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsHomePageList"), account, listener, new ControllerRunnable<MomentsMainCirclesBean>() {

            @Override
            public MomentsMainCirclesBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsHomePageList(helpController.getTag());
            }
        });
    }

    public Controller getMomentsRecommendPostsList(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetMomentRecommondPostListBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsRecommendPostsList", pageNum, pageSize), account, listener, new ControllerRunnable<GetMomentRecommondPostListBean>() {

            @Override
            public GetMomentRecommondPostListBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsRecommendPostsList(helpController.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller getMomentsList(final Account account, final boolean isNeedCache, final int pageNum, final int pageSize, Listener<GetRecommendMomentsBean> listener) {
        // pageNum and pageSize are part of the cache key, so pages are cached apart, as in the
        // recommend-posts list above.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsList", pageNum, pageSize), account, listener, new ControllerRunnable<GetRecommendMomentsBean>() {

            @Override
            public GetRecommendMomentsBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsList(helpController.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller getMomentsDetail(final Account account, final boolean isNeedCache, final long momentsId, Listener<MomentsDetailBean> listener) {
        // momentsId is passed to ControllerCacheParams after the name, so each circle's detail
        // gets its own parameters.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsDetail", momentsId), account, listener, new ControllerRunnable<MomentsDetailBean>() {

            @Override
            public MomentsDetailBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsDetail(helpController.getTag(), momentsId);
            }
        });
    }

    /**
     * onPreRun posts MomentsJoinEvent with the moments and postCount. onPreError posts
     * MomentsQuitEvent for the same id, so listeners that applied the join can undo it when the
     * request fails. Only moments.id is sent to the store; postCount appears only in the event.
     * The final argument is a string resource id handed to runCommandController.
     */
    public Controller joinMoments(final Account account, final MomentsBean moments, final int postCount, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinMoments(helpController.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller helpController) {
                super.onPreRun(helpController);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }

            @Override
            public void onPreError(Controller helpController, ClientException exception) {
                super.onPreError(helpController, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }
        }, R.string.pet_text_2283);
    }

    /**
     * Mirrors joinMoments. onPreRun posts MomentsQuitEvent. onPreError posts MomentsJoinEvent with
     * the original moments and postCount, so listeners can return to the joined state.
     */
    public Controller quitMoments(final Account account, final MomentsBean moments, final int postCount, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitMoments(helpController.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller helpController) {
                super.onPreRun(helpController);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

            @Override
            public void onPreError(Controller helpController, ClientException exception) {
                super.onPreError(helpController, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }
        }, R.string.pet_text_2284);
    }

    public Controller getMomentsPostList(final Account account, final boolean isNeedCache, final long momentsId, final int type, final long time, final int pageSize, Listener<GetMomentsPostListBean> listener) {
        // All four request values go into ControllerCacheParams in the same order as the store
        // call. Changing the type or the time cursor therefore yields different cache parameters.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsPostList", momentsId, type, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostListBean>() {

            @Override
            public GetMomentsPostListBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostList(helpController.getTag(), momentsId, type, time, pageSize);
            }
        });
    }

    public Controller getMomentsPostDetail(final Account account, final boolean isNeedCache, final long momentsPostId, Listener<MomentsPostBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsPostDetail", momentsPostId), account, listener, new ControllerRunnable<MomentsPostBean>() {

            @Override
            public MomentsPostBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostDetail(helpController.getTag(), momentsPostId);
            }
        });
    }

    public Controller getMomentsPostReviewList(final Account account, final boolean isNeedCache, final long postId, final int showOwner, final long time, final int pageSize, Listener<GetMomentsPostReviewListBean> listener) {
        // showOwner is included with postId, time and pageSize, so the owner-only and full review
        // lists get different parameters.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "MomentsPostReviewList", postId, showOwner, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostReviewListBean>() {

            @Override
            public GetMomentsPostReviewListBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewList(helpController.getTag(), postId, showOwner, time, pageSize);
            }
        });
    }

    /**
     * Builds its own Controller instead of using runCommandController, because an image may have
     * to be uploaded before the review is sent. The controller is returned at once and the outcome
     * arrives later. A null or empty urlPath (TextUtils.isEmpty) skips the upload and sends text
     * only.
     */
    public Controller reviewMomentsPost(final Account account, final long momentsPostId, String urlPath, final String content, final Listener<ReviewMomentsPostBean> listener) {
        final Controller reviewController = new Controller(account, listener);

        callStart(reviewController);

        if(!TextUtils.isEmpty(urlPath)) {
            UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, UploadController.SERVICE_TYPE_COMMON, urlPath, new Listener<UploadFileResultBean>() {
                @Override
                public void onNext(final Controller contoller, UploadFileResultBean result) {
                    // The upload result is handled inside runToAsyncThreadWithHttp, so the file
                    // read and the store call run through that helper, not directly in the upload
                    // callback.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If reviewController was cancelled while the upload ran, no
                                // review is sent and none of callNext, callComplete or callError
                                // is made.
                                if(!reviewController.isCancel()) {
                                    ImageUrlBean imageUrlBean = new ImageUrlBean();
                                    imageUrlBean.image = result.url;
                                    // size[0] and size[1] are joined with a comma. For example, a
                                    // result of {640, 480} gives "640,480".
                                    int[] size = BitmapUtils.getBitmapSize(new File(urlPath));
                                    imageUrlBean.size = size[0] + "," + size[1];

                                    List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                    imageUrls.add(imageUrlBean);

                                    // The image list holds exactly the one uploaded image. That
                                    // same ImageUrlBean is then set on the result's imageUrl field
                                    // before the result is delivered.
                                    ReviewMomentsPostBean reviewResult = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, imageUrls, content);

                                    // A null response becomes a bare ClientException, which the
                                    // first catch hands to callError unchanged.
                                    if (reviewResult == null) {
                                        throw new ClientException();
                                    }

                                    reviewResult.imageUrl = imageUrlBean;
                                    // The notification is posted only after a non-null result,
                                    // before callNext. The same string resource fills all three
                                    // event arguments.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                                    callNext(reviewController, reviewResult);
                                    callComplete(reviewController);
                                }
                            }catch (ClientException e){
                                callError(reviewController, e);
                            }catch (Exception e){
                                callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                            }
                        }
                    });
                }

                // An upload failure goes straight to the review controller's error path, and no
                // review request is made.
                @Override
                public void onError(Controller controller, ClientException error) {
                    callError(reviewController, error);
                }
            });
        }else{
            // Text-only branch: the review is sent with a null image list, and imageUrl is not set
            // on the result.
            runToAsyncThreadWithHttp(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReviewMomentsPostBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, null, content);
                        if (result == null) {
                            throw new ClientException();
                        }

                        EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                        callNext(reviewController, result);
                        callComplete(reviewController);

                    }catch (ClientException e){
                        callError(reviewController, e);
                    }catch (Exception e){
                        callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                    }
                }
            });
        }
        // Returned before either asynchronous path finishes. The listener receives the outcome
        // later through the call* methods.
        return reviewController;
    }

    /**
     * onPostRun posts the same notification event as reviewMomentsPost once a result exists.
     */
    public Controller replyMomentsPost(final Account account, final long momentsPostId, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<ReviewMomentsPostBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewMomentsPostBean>() {
            @Override
            public ReviewMomentsPostBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).replyMomentsPost(helpController.getTag(), momentsPostId, reviewId, type, atUid, replyId, content);
            }

            @Override
            public void onPostRun(Controller helpController, ReviewMomentsPostBean result) {
                super.onPostRun(helpController, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
            }
        }, R.string.pet_text_2277);
    }

    /**
     * run ignores any value the store returns and yields true, so true means only that
     * deleteMomentsPost did not throw. MomentsPostDeleteEvent carries both momentsId and
     * momentsPostId so listeners can find the post within its circle.
     */
    public Controller deleteMomentsPost(final Account account, final long momentsId, final long momentsPostId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {


            @Override
            public Boolean run(Controller helpController) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPost(helpController.getTag(), momentsPostId);
                return true;
            }

            @Override
            public void onPreRun(Controller helpController) {
                super.onPreRun(helpController);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostDeleteEvent(momentsId, momentsPostId));
            }
        }, R.string.pet_text_1256);
    }

    public Controller deleteMomentsPostReview(final Account account, final long momentsId, final long momentsPostId, final long momentsPostReviewId, Listener<Boolean> listener) {
        final Controller deleteMomentsPostReviewController = new Controller(account, listener);
        // Returns true whenever the store call does not throw. The delete event posted in onPreRun
        // carries the circle, post and review ids, so listeners can locate the review.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller helpController) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReview(helpController.getTag(), momentsPostReviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller helpController) {
                super.onPreRun(helpController);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewDeleteEvent(momentsId, momentsPostId, momentsPostReviewId));
            }
        }, R.string.pet_text_1256);
    }

    public Controller deleteMomentsPostReply(final Account account, final long momentsId, final long momentsPostId, final long momentsPostReviewId, final long momentsPostReviewReplyId, Listener<Boolean> listener) {
        final Controller deleteMomentsPostReviewReply = new Controller(account, listener);
        // Like the review delete, but the event also carries the review id together with the reply
        // id. Only the reply id is sent to the store.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller helpController) {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReply(helpController.getTag(), momentsPostReviewReplyId);
                return true;
            }

            @Override
            public void onPreRun(Controller helpController) {
                super.onPreRun(helpController);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyDeleteEvent(momentsId, momentsPostId, momentsPostReviewId, momentsPostReviewReplyId));
            }
        }, R.string.pet_text_1256);
    }

    public Controller getMomentsPostReviewInfo(final Account account, final long reviewId, final long postId, Listener<GetMomentsPostReviewInfoBean> listener) {
        // Both cache flags are fixed to true here, unlike the other reads, which take them from a
        // parameter.
        return runDataController(new ControllerCacheParams(true, true, "MomentsPostReviewInfo", reviewId, postId), account, listener, new ControllerRunnable<GetMomentsPostReviewInfoBean>() {

            @Override
            public GetMomentsPostReviewInfoBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewInfo(helpController.getTag(), reviewId, postId);
            }
        });
    }

    public Controller getPostReviewReptyList(final Account account, final boolean needFastCache, final long reviewId, final long time, final int pageSize, Listener<GetMomentsPostReviewReplyListBean> listener) {
        // needFastCache sets both cache flags. The cache parameters list pageSize before time, the
        // same order the store call uses.
        return runDataController(new ControllerCacheParams(needFastCache, needFastCache, "PostReviewReptyList", reviewId, pageSize, time), account, listener, new ControllerRunnable<GetMomentsPostReviewReplyListBean>() {

            @Override
            public GetMomentsPostReviewReplyListBean run(Controller helpController) {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getPostReviewReplyList(helpController.getTag(), reviewId, pageSize, time);
            }
        });
    }

    /**
     * Publishes a post in a circle with optional images. Like reviewMomentsPost, it starts a
     * hand-built controller, returns it at once and reports the outcome asynchronously.
     */
    public Controller publicPost(final Account account, final long momentsId, final String content, final LinkedList<Uri> imageUris, Listener<IdBean> listener) {
        final Controller publicHelpcontroller = new Controller(account, listener);

        callStart(publicHelpcontroller);

        // Passed to uploadImagesWithSize and read later by the publish runnable, so both must use
        // this one list instance.
        final List<ImageUrlBean> imageUrls = new ArrayList<>();
        // The first Runnable publishes the post. The second reports an error with a fixed
        // localized message.
        uploadImagesWithSize(account, imageUris, imageUrls, new Runnable() {
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null IdBean is turned into a bare ClientException and reported
                            // through callError.
                            IdBean result = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishPost(publicHelpcontroller.getTag(), momentsId, content, imageUrls);
                            if (result == null) {
                                throw new ClientException();
                            }

                            // Builds a local copy of the new post for
                            // MomentsPostPublishCompleteEvent. It uses the returned id and the
                            // given content, sets createTime and replyTime both to the current
                            // time, and takes the author from account.makeUserBean().
                            MomentsPostBean bean = new MomentsPostBean();
                            bean.id = result.id;
                            bean.content = content;
                            bean.createTime = System.currentTimeMillis();
                            bean.replyTime = System.currentTimeMillis();
                            UserBean user = account.makeUserBean();
                            bean.user = user;

                            // imageUrls is attached only when it is non-empty, so a text-only post
                            // leaves bean.imageUrls at its default.
                            if(!imageUrls.isEmpty()){
                                bean.imageUrls = imageUrls;
                            }

                            // The event is posted before callNext, with momentsId telling
                            // listeners which circle the post belongs to.
                            EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentsId, bean));

                            // Listeners receive the IdBean from the store, not the MomentsPostBean
                            // built above.
                            callNext(publicHelpcontroller, result);
                            callComplete(publicHelpcontroller);
                        }catch (ClientException e){
                            callError(publicHelpcontroller, e);
                        }catch (Exception e){
                            // Non-ClientException failures are wrapped in a ClientException with a
                            // fixed message, as in reviewMomentsPost.
                            callError(publicHelpcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                callError(publicHelpcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return publicHelpcontroller;
    }

    private static class SingletonHolder {
        /**
         * Initialized only when getInstance first touches SingletonHolder, so the instance is
         * created lazily.
         */
        public static final MomentsController INSTANCE = new MomentsController();
    }
}
