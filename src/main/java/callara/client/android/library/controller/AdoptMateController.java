/*
 * Gives the app one shared entry point for pet adoption and mating listings. It covers filtered
 * lists, detail pages, publishing or updating a listing with photos, posting, listing and deleting
 * comments, and changing or removing a listing. Reads build a ControllerCacheParams from a name
 * plus the request arguments and go through runDataController, and single-shot writes go through
 * runCommandController. Both kinds wrap a ControllerRunnable whose run method takes
 * HttpAdoptMateStore from the account and calls it with the controller's tag. Publish and update
 * drive their own Controller in order: callStart, uploadImages, an HTTP call on an async thread,
 * then callNext plus callComplete or callError.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.store.remote.HttpAdoptMateStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Has no fields of its own; every method takes the Account and gets the store from it, so the one
 * instance serves any account.
 */
public class AdoptMateController extends BaseControllers {
     
    /**
     * The JVM initialises this holder, and so builds INSTANCE, only when getInstance first touches
     * it. Class initialisation is serialized, so concurrent first calls still see a single
     * instance.
     */
    private static class SingletonHolder {
        public static final AdoptMateController INSTANCE = new AdoptMateController();
    }

    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Private, so SingletonHolder.INSTANCE is the only instance that can exist.
     */
    private AdoptMateController() {
        
    }

    //===============================================领养信息================================================
    /**
     * 获取领养宠物列表
     */
    public Controller getAdoptPetsList(final Account account, boolean needCache,final int cityId,final String cityName,final int provinceId,final String provinceName, final long breedId, final long raceId,final int gender, final int sort,final long lat, final long lng,final int pageNo, final int pageSize, final long time, Listener<GetAdoptListBean> listener) {
        // The params hold "AdoptPets" plus cityId, breedId, raceId, gender, sort, lat, lng,
        // pageNo, pageSize and time, the same values the request sends. cityName, provinceId and
        // provinceName are left out, so two calls differing only in those give equal params.
        // needCache fills both boolean slots.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(needCache, needCache, "AdoptPets", cityId, breedId, raceId, gender, sort, lat, lng, pageNo, pageSize, time);
        // Runs on the caller's thread before runDataController is reached, so the filter location
        // is saved on every call, even if the request later fails.
        AdoptMatePreferencesStore.saveAdoptLastFillterLocation(account, lat, lng, cityId, cityName, provinceId, provinceName);

        return runDataController(controllerCacheParams,
                account,
                listener,
                new ControllerRunnable<GetAdoptListBean>(){
            @Override
            public GetAdoptListBean run(Controller controller) {
                // Every filter value goes to the store unchanged, together with the controller's
                // tag.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptList(controller.getTag(), cityId, breedId, raceId, gender, sort, lat, lng, pageNo, pageSize, time);
            }
            
        });
    }

    /**
     * 发布领养宠物信息
     */
    public Controller publishAdopt(final Account account, final long petId,final int sterilization,final int immunity,final int inDisinfestation,
                                   final String introduce,final LinkedList<Uri> imageUrls,
                                              final String content,final int cityId,final long lat,final long lng,final String address, Listener<ImageListBean> listener){
        // The Controller is built and driven by hand here, because the publish request may only be
        // sent after the images are uploaded.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        
        // Starts empty and is handed to uploadImages with the local Uris. Whatever it holds when
        // the success Runnable runs is what the request sends and what the result bean echoes
        // back.
        final List<String> mImageUrls = new ArrayList<String>();
        // The first Runnable continues with the publish request. The second reports an upload
        // failure and never sends the request.
        uploadImages(account, imageUrls, mImageUrls, new Runnable(){
            @Override
            public void run(){
                
                // The HTTP call is moved onto an async thread rather than run inside the upload
                // callback.
                runToAsyncThreadWithHttp(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            // The returned IdBean supplies the new listing's id for bean.id.
                            IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).publishAdopt(controller.getTag(), petId,sterilization,immunity,inDisinfestation,introduce,mImageUrls, content, cityId, lat, lng, address);
                            ImageListBean bean = new ImageListBean();
                            bean.id = result.id;
                            // Set to true unconditionally, since reaching this line means
                            // publishAdopt returned without throwing.
                            bean.result = true;
                            bean.mImageUrls = mImageUrls;

                            // callNext comes before callComplete, so the listener gets the bean
                            // before the completion signal. Both sit inside the try, so a
                            // non-ClientException thrown by either ends up in the generic error
                            // below.
                            callNext(controller, bean);
                            callComplete(controller);
                        }catch(ClientException e){
                            // A ClientException keeps its own message for the listener.
                            callError(controller, e);
                        }catch(Exception e){
                            // Any other failure falls back to the generic exception_getdata_fail
                            // text. A null result is one such case, because result.id then throws
                            // NullPointerException.
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        },new Runnable(){

            @Override
            public void run() {
                // Upload failure: no request is made and the listener only sees this error with
                // the pet_text_2242 message.
                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
            
        });
        
        return controller;
    }
    
    /**
     * 更新领养宠物信息
     */
    public Controller updateAdopt(final Account account, final long adoptId,final int sterilization,final int immunity,final int inDisinfestation,
                           final String introduce,final LinkedList<Uri> imageUrls,final String content,final int cityId,
                           final long lat,final long lng,final String address, Listener<ImageListBean> listener){
        // Same upload-then-request order as publishAdopt. The server answers with a Boolean,
        // though, and the id reported is the adoptId passed in.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        
        // Filled by uploadImages and sent as the listing's full image list.
        final List<String> mImageUrls = new ArrayList<String>();
        uploadImages(account, imageUrls, mImageUrls, new Runnable(){
            @Override
            public void run(){
                
                runToAsyncThreadWithHttp(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            boolean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).updateAdopt(controller.getTag(), adoptId,sterilization,immunity,inDisinfestation,introduce,mImageUrls, content, cityId, lat, lng, address);
                            ImageListBean bean = new ImageListBean();
                            // Unlike publishAdopt, result mirrors the server's answer, so a false
                            // reaches the listener through callNext with no error raised.
                            bean.result = result;
                            // The server returns no id on update, so the caller's adoptId is
                            // echoed back.
                            bean.id = adoptId;
                            bean.mImageUrls = mImageUrls;
                            
                            callNext(controller, bean);
                            callComplete(controller);
                        }catch(ClientException e){
                            // A ClientException keeps its own message.
                            callError(controller, e);
                        }catch(Exception e){
                            // Every other exception becomes the generic exception_getdata_fail
                            // error.
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        },new Runnable(){

            @Override
            public void run() {
                // Upload failure ends the controller with an error and skips updateAdopt entirely.
                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
            
        });
        
        return controller;  
    }
    
    /**
     * 獲取領養詳情
     * @param adoptId 领养ID
     */
    public Controller getAdoptDetail(final Account account, boolean isNeedCache, final long adoptId, Listener<GetAdoptDetailBean> listener) {
        // Only "AdoptDetail" and adoptId go into the params, so the params differ from one listing
        // to the next and nothing else.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "AdoptDetail", adoptId);
        
        return runDataController(controllerCacheParams,
                account,
                listener,
                new ControllerRunnable<GetAdoptDetailBean>(){
            
            @Override
            public GetAdoptDetailBean run(Controller controller){
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptDetail(controller.getTag(),  adoptId);
            }
            
        });
    }

    /**
     * 发表领养评论或回复
     * @param account     用户
     * @param type        0:评论 1:回复
     * @param adoptId   领养ID,type为回复的时候不传
     * @param content     评论内容
     * @param atUid       回复评论的时候评论的uid
     * @param toReviewId  回复评论的时候评论的id
     * @param listener    Listener
     */
    public Controller adoptReview(final Account account, final int type,final long adoptId,
                                 final String content,
                                 final long atUid,
                                 final long toReviewId,
                                 Listener<AdoptMateReviewResultBean> listener){
        return runCommandController(account,
                listener,
                new ControllerRunnable<AdoptMateReviewResultBean>(){
            @Override
            public AdoptMateReviewResultBean run(Controller controller){
                
                // type, adoptId, atUid and toReviewId are not checked against each other here; all
                // six values reach the store as given.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptReview(controller.getTag(), type, adoptId, content, atUid, toReviewId);
                
            }
        });
    }
    
    /**
     * 获取领养评论列表
     */
    public Controller getAdoptReviewList(final Account account, boolean needCache, final long adoptId,final long time,
            final int pageSize,
                                         Listener<AdoptMateReviewListBean> listener) {
        // The params include time and pageSize besides adoptId, so each page of comments for one
        // listing gets its own params.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(needCache, needCache, "AdoptReviewList", adoptId, time, pageSize);
        
        return runDataController(controllerCacheParams,
                account,
                listener,
                new ControllerRunnable<AdoptMateReviewListBean>(){
                    
                    @Override
                    public AdoptMateReviewListBean run(Controller controller){
                        return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptReviewList(controller.getTag(), adoptId, time, pageSize);
                    }
                    
                });
    }
    
    /**
     * 领养信息状态更新（下架、隐藏、显示)
     * @param type 1:正常状态，2:隐藏状态,3:删除
     */
    public Controller adoptUpdateStatus(final Account account, final long adoptId, final int type,
            Listener<Boolean> listener) {
        // No cache params on this write; R.string.pet_text_608 is passed alongside the runnable.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // A delete posts AdoptDeleteEvent, and any other type posts AdoptUpdateStatusEvent
                // carrying the requested type. Both events carry only the inputs and not the
                // server's reply, so listeners hear of the change from onPreRun whatever run later
                // returns.
                if(type == AdoptUpdateStatusEvent.TYPE_DELETE){
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDeleteEvent(adoptId));
                }else{
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(adoptId, type));
                }
            }

            @Override
            public Boolean run(Controller controller) {
                // The Boolean from the store is what the listener receives.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptUpdateStatus(controller.getTag(), adoptId, type);
            }
            
            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                // Posts a status event with the type flipped. If type was TYPE_NOT_ADOPT it posts
                // TYPE_ADOPTED, and for every other type, TYPE_DELETE included, it posts
                // TYPE_NOT_ADOPT. So after a failed delete, listeners that already got
                // AdoptDeleteEvent also receive a status event for the same adoptId.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(adoptId, type == AdoptUpdateStatusEvent.TYPE_NOT_ADOPT ? AdoptUpdateStatusEvent.TYPE_ADOPTED : AdoptUpdateStatusEvent.TYPE_NOT_ADOPT));
            }
            
        }, R.string.pet_text_608);
    }
    
    /**
     * 删除领养评论
     */
    public Controller adoptDelReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted with just the reviewId. There is no onPreError override here, so nothing
                // is posted to reverse it if the delete fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptReviewDeleteEvent(reviewId));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptDelReview(controller.getTag(), reviewId);
            }
            
        }, R.string.pet_text_1256);
    }
    
    /**
     * 获取已发布的领养信息列表
     */
    public Controller getAdoptPublishedList(final Account account, Listener<PetListBean> listener) {
        
        // Passes null in place of ControllerCacheParams, so this call has no key and no needCache
        // flag. The store call takes only the tag.
        return runDataController(null,
                account,
                listener,
                new ControllerRunnable<PetListBean>() {

                    @Override
                    public PetListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptPublishedList(controller.getTag());
                    }
                });
    }
    
    //=====================================================配种信息===================================================
    
    
    /**
     * 获取配种宠物列表
     */
    public Controller getMatePetsList(final Account account, boolean needCache,final int cityId,final String cityName,final int provinceId,final String provinceName, final long breedId, final long raceId,final int gender, final int sort,final long lat, final long lng,final int pageNo, final int pageSize, final long time, Listener<GetMateListBean> listener) {
        // Built the same way as getAdoptPetsList but named "MatePetsList", so an adopt list and a
        // mate list with identical filters still get different params.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(needCache, needCache, "MatePetsList", cityId, breedId, raceId, gender, sort, lat, lng, pageNo, pageSize, time);
        // Saved through a mate-specific method, apart from saveAdoptLastFillterLocation, on every
        // call before the request is queued.
        AdoptMatePreferencesStore.saveMateLastFillterLocation(account, lat, lng, cityId, cityName, provinceId, provinceName);

        return runDataController(controllerCacheParams,
                account,
                listener,
                new ControllerRunnable<GetMateListBean>(){
            @Override
            public GetMateListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateList(controller.getTag(), cityId, breedId, raceId, gender, sort, lat, lng, pageNo, pageSize, time);
            }
            
        });
    }
    
    /**
     * 上传配种信息
     */
    public Controller publishMate(final Account account, final long petId, final LinkedList<Uri> imageUrls,
                                              final String content,final int cityId,final long lat,final long lng,final String address, Listener<ImageListBean> listener){
        // Same manual sequence as publishAdopt. Only petId, the images, the text and the location
        // are sent; publishAdopt's sterilization, immunity, inDisinfestation and introduce have no
        // counterpart here.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        
        final List<String> mImageUrls = new ArrayList<String>();
        uploadImages(account, imageUrls, mImageUrls, new Runnable(){
            @Override
            public void run(){
                
                runToAsyncThreadWithHttp(new Runnable(){
                    @Override
                    public void run(){
                        try {
                            // The new mating listing's id comes back in the IdBean and becomes
                            // bean.id.
                            IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).publishMate(controller.getTag(), petId, mImageUrls, content, cityId, lat, lng, address);
                            ImageListBean bean = new ImageListBean();
                            bean.id = result.id;
                            // true because publishMate returned without throwing.
                            bean.result = true;
                            bean.mImageUrls = mImageUrls;

                            // Listener gets the bean first, then completion.
                            callNext(controller, bean);
                            callComplete(controller);
                        }catch(ClientException e){
                            callError(controller, e);
                        }catch(Exception e){
                            // Non-ClientException failures, including a null IdBean, are reported
                            // with the generic text.
                            callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        },new Runnable(){

            @Override
            public void run() {
                // The upload failed, so the mating listing is never sent.
                callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
            
        });
        
        return controller;
    }
    
    /**
     * 获取配种详情
     * @param mateId 配种ID
     */
    public Controller getMateDetail(final Account account, boolean isNeedCache, final long mateId, Listener<GetMateDetailBean> listener) {
        // Params are "MateDetail" plus mateId, separate from the adoption detail params even for
        // an equal id.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(isNeedCache, isNeedCache, "MateDetail", mateId);
        
        return runDataController(controllerCacheParams,
                account,
                listener,
                new ControllerRunnable<GetMateDetailBean>(){
            
            @Override
            public GetMateDetailBean run(Controller controller){
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateDetail(controller.getTag(),  mateId);
            }
            
        });
    }
    
    /**
     * 发表配种评论或回复
     * @param account     用户
     * @param type        0:评论 1:回复
     * @param mateId  配种ID，type为回复的时候不传
     * @param content     评论内容
     * @param atUid       回复评论的时候评论的uid
     * @param toReviewId  回复评论的时候评论的id
     * @param listener    Listener
     */
    public Controller mateReview(final Account account, final int type,final long mateId,
                                  final String content,
                                  final long atUid,
                                  final long toReviewId,
                                  Listener<AdoptMateReviewResultBean> listener){
        return runCommandController(account,
                                    listener,
                                    new ControllerRunnable<AdoptMateReviewResultBean>(){
                                        @Override
                                        public AdoptMateReviewResultBean run(Controller controller){
                                            
                                            // Like adoptReview, every argument reaches the store
                                            // unchecked.
                                            return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateReview(controller.getTag(), type, mateId, content, atUid, toReviewId);
                                            
                                        }
                                    });
    }
    
    /**
     * 获取配种评论列表
     */
    public Controller getMateReviewList(final Account account, boolean needCache, final long mateId, final long time,
                                         final int pageSize,
                                         Listener<AdoptMateReviewListBean> listener) {
        // Params are "MateReviewList" with mateId, time and pageSize, so paging works as in
        // getAdoptReviewList.
        final ControllerCacheParams controllerCacheParams = new ControllerCacheParams(needCache, needCache, "MateReviewList", mateId, time, pageSize);
        
        return runDataController(controllerCacheParams,
                                 account,
                                 listener,
                                 new ControllerRunnable<AdoptMateReviewListBean>(){
                                     
                                     @Override
                                     public AdoptMateReviewListBean run(Controller controller){
                                         return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateReviewList(controller.getTag(), mateId, time, pageSize);
                                     }
                                     
                                 });
    }

    /**
     * 删除配种评论
     */
    public Controller mateDelReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // MateReviewDeleteEvent is posted with only the reviewId. With no onPreError
                // override, a failed delete posts nothing to reverse it.
                EventBusUtil.getInstance().getCommonEventBus().post(new MateReviewDeleteEvent(reviewId));
            }

            @Override
            public Boolean run(Controller controller) {
                // The server's Boolean is handed to the listener as is.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateDelReview(controller.getTag(), reviewId);
            }
            
        }, R.string.pet_text_1256);
    }

    /**
     * 删除配种信息
     */
    public Controller deleteMate(final Account account, final long mateId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // MateDeleteEvent goes out from onPreRun. Unlike adoptUpdateStatus, nothing is
                // posted when the request fails.
                EventBusUtil.getInstance().getCommonEventBus().post(new MateDeleteEvent(mateId));
            }

            @Override
            public Boolean run(Controller controller) {
                // Removes the mating listing itself, not a comment; it shares the pet_text_608
                // resource id with adoptUpdateStatus.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).deleteMate(controller.getTag(), mateId);
            }
            
        }, R.string.pet_text_608);
    }
    
    /**
     * (我的/更多配种信息）配种信息
     */
    public Controller getMatePublishedList(final Account account, Listener<PetListBean> listener) {
        
        // null params, as in getAdoptPublishedList, so there are no cache settings for this call.
        return runDataController(null,
                                 account,
                                 listener,
                                 new ControllerRunnable<PetListBean>() {
                                     
                                     @Override
                                     public PetListBean run(Controller controller) {
                                         // Only the tag is sent.
                                         return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMatePublishedList(controller.getTag());
                                     }
                                 });
    }
    


}
