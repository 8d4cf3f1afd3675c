/*
 * Exposes party-related server calls as Controller objects for a given Account. Each method wraps
 * one HttpPartyStore call in a ControllerRunnable and passes it to runDataController (reads, with
 * ControllerCacheParams) or runCommandController (actions, sometimes with a trailing string
 * resource id). Every request gets the store through account.getHttpStoreManager() and passes
 * controller.getTag() as its first argument. Subscribe, cancel-subscribe and review like/unlike
 * post a state event on the common event bus early and the opposite event on failure, so observers
 * see the change at once and see it reversed if the call fails.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.events.UnSubscribeEvent;
import callara.client.android.library.events.message.UnReadPartyChangeEvent;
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
import callara.client.android.library.store.local.sharepre.PartyPreferencesStore;
import callara.client.android.library.store.remote.HttpPartyStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import yourpet.client.android.controller.R;

/**
 * Single shared controller for party screens; holds no fields of its own, so all request state
 * lives in the Controller objects it returns.
 */
public class PartyController extends BaseControllers {
	/**
	 * Returns the one shared instance, which is built the first time SingletonHolder is
	 * initialized, and that happens only through this call.
	 */
	public static PartyController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder whose static field builds the instance, so construction waits until getInstance first
	 * reads INSTANCE.
	 */
	private static class SingletonHolder {
		public static final PartyController INSTANCE = new PartyController();
	}
	
	/**
	 * Private so that getInstance stays the only way to obtain a PartyController.
	 */
	private PartyController() {}
	
	/**
	 * Loads one page of all parties using a reference time and a page size; needCache is passed
	 * for both cache flags of ControllerCacheParams.
	 */
	public Controller getAllPartyList(final Account account, boolean needCache, final long time, final int pageSize, Listener<AllPartyListBean> listener) {
		// Clears the stored unread-party count and announces it synchronously on the caller's
		// thread before the request is started, so the unread state resets whenever this list is
		// requested, whether the load later succeeds or not.
		PartyPreferencesStore.clearUnReadPartyCount(account);
		EventBusUtil.getInstance().getCommonEventBus().post(new UnReadPartyChangeEvent());
		
		// The key "AllPartyList" plus time and pageSize form the cache parameters, so requests for
		// different pages differ in them; the runnable forwards the same two values to the store.
		return runDataController(new ControllerCacheParams(needCache, needCache, "AllPartyList", time, pageSize), account, listener, new ControllerRunnable<AllPartyListBean>() {
			@Override
			public AllPartyListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getAllPartyList(controller.getTag(), time, pageSize);
			}
		});
	}
	
	/**
	 * Same time-based paging as getAllPartyList, but for the feed list, and it leaves the unread
	 * count untouched.
	 */
	public Controller getFeedPartyList(final Account account, boolean needCache, final long time, final int pageSize, Listener<FeedPartyListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "FeedPartyList", time, pageSize), account, listener, new ControllerRunnable<FeedPartyListBean>() {
			@Override
			public FeedPartyListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getFeedPartyList(controller.getTag(), time, pageSize);
			}
		});
	}
	
	/**
	 * Fetches one party by id as PartyBean; getPartyDetail_3_0 below calls a separate store method
	 * returning PartyDetailBean under its own key, so the two result types never share cache
	 * parameters.
	 */
	public Controller getPartyDetail(final Account account, boolean needCache, final long partyId, Listener<PartyBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "PartyDetail", partyId), account, listener, new ControllerRunnable<PartyBean>() {
			@Override
			public PartyBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyDetail(controller.getTag(), partyId);
			}
		});
	}
	
	public Controller getPartyDetail_3_0(final Account account, boolean needCache, final long partyId, Listener<PartyDetailBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "PartyDetail_3_0", partyId), account, listener, new ControllerRunnable<PartyDetailBean>() {
			@Override
			public PartyDetailBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyDetail_3_0(controller.getTag(), partyId);
			}
		});
	}
	
	/**
	 * Fetches one weekly issue by weeklyId, with isNeedCache used for both cache flags like
	 * needCache elsewhere.
	 */
	public Controller getWeeklyDetail(final Account account, boolean isNeedCache, final long weeklyId, Listener<PartyWeekDetailBean> listener) {
		return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "WeeklyDetail", weeklyId), account, listener, new ControllerRunnable<PartyWeekDetailBean>() {
			@Override
			public PartyWeekDetailBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getWeeklyDetail(controller.getTag(), weeklyId);
			}
		});
	}

	/**
	 * Subscribes to partyBean; the listener receives true once the store call returns without
	 * throwing, since the call's return value is ignored.
	 */
	public Controller subscribe(final Account account, final PartyBean partyBean, Listener<Boolean> listener) {
		// R.string.pet_text_2328 is passed as the last argument of runCommandController, the
		// overload used by commands that supply a string resource.
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				account.getHttpStoreManager().getStore(HttpPartyStore.class).subscribe(controller.getTag(), partyBean.id);
				return true;
			}

			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new SubscribeEvent(partyBean));
			}

			@Override
			public void onPostRun(Controller controller, Boolean result) {
				super.onPostRun(controller, result);
				EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2327), PetStringUtil.getString(R.string.pet_text_2327), PetStringUtil.getString(R.string.pet_text_2327)));
			}

			@Override
			public void onPreError(Controller controller, ClientException exception) {
				super.onPreError(controller, exception);
				EventBusUtil.getInstance().getCommonEventBus().post(new UnSubscribeEvent(partyBean));
			}
		}, R.string.pet_text_2328);
	}
	
	/**
	 * Built by hand instead of through runCommandController: creates the Controller, signals
	 * start, then runs the work on the HTTP background thread, following subscribe in reverse.
	 */
	public Controller cancelSubscribe(final Account account, final PartyBean partyBean, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					// UnSubscribeEvent goes out before the HTTP call so the UI changes at once;
					// both catch blocks post SubscribeEvent to restore it.
					EventBusUtil.getInstance().getCommonEventBus().post(new UnSubscribeEvent(partyBean));
					account.getHttpStoreManager().getStore(HttpPartyStore.class).cancelSubscribe(controller.getTag(), partyBean.id);
					// callNext delivers true, then callComplete ends the controller; the success
					// notification is posted only after both, so it never appears if the store
					// call threw.
					callNext(controller, true);
					callComplete(controller);
					EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2330), PetStringUtil.getString(R.string.pet_text_2330), PetStringUtil.getString(R.string.pet_text_2330)));
				} catch (ClientException e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new SubscribeEvent(partyBean));
					callError(controller, e);
				} catch (Exception e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new SubscribeEvent(partyBean));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2331)));
				}
			}
		});
		// Returned at once, while the request may still be running on the background thread.
		return controller;
	}
	
	/**
	 * Unwraps the returned CountBean to its count field, so the listener gets a bare Long rather
	 * than the bean.
	 */
	public Controller myActivityDynamic(final Account account, Listener<Long> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Long>() {
			@Override
			public Long run(Controller controller) {
				CountBean result = account.getHttpStoreManager().getStore(HttpPartyStore.class).myActivityDynamic(controller.getTag());
				return result.count;
			}
		});
	}
	
	/**
	 * Uses page-number paging (pageNum, pageSize) rather than the reference-time paging of
	 * getAllPartyList.
	 */
	public Controller getPartyMainList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<PartyIndexListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "PartyMainList", pageNum, pageSize), account, listener, new ControllerRunnable<PartyIndexListBean>() {
			@Override
			public PartyIndexListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPartyMainList(controller.getTag(), pageNum, pageSize);
			}
		});
	}
	
	/**
	 * The joined-party list is served by the store's getMyInvolvementList, with pageNum and
	 * pageSize passed straight through.
	 */
	public Controller getJoinPartyList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<PartyJoinListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "JoinPartyList", pageNum, pageSize), account, listener, new ControllerRunnable<PartyJoinListBean>() {
			@Override
			public PartyJoinListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getMyInvolvementList(controller.getTag(), pageNum, pageSize);
			}
		});
	}
	
	/**
	 * Records a support for item itemId within activity activityId; true means the store call
	 * returned without throwing.
	 */
	public Controller support(
			final Account account,
			final long activityId, /*活动ID*/
            final long itemId, /*作品ID*/ Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				account.getHttpStoreManager().getStore(HttpPartyStore.class).support(controller.getTag(), activityId, itemId);
				return true;
			}
		}, R.string.pet_text_2332);
	}
	
	/**
	 * Reply-to-review variant: passes the literal 2 as the fourth store argument together with
	 * toReviewId and atUid, while the shorter overload below passes 1 with only the content. The
	 * store's ReviewPartyBean is returned as built.
	 */
	public Controller review(
			final Account account,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
		    final long toReviewId, /*被评论的评论id*/
            final long atUid, /*@用户的userId*/
            final String content,/*评论内容*/
            Listener<ReviewPartyBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
			@Override
			public ReviewPartyBean run(Controller controller) {
				ReviewPartyBean result = account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(), activityId, activityType, 2, toReviewId, atUid, content);
				return result;
			}
		}, R.string.pet_text_2276);
	}
	
	/**
	 * Top-level review on an activity; no target review or mentioned user is sent, only the
	 * literal 1 and the content.
	 */
	public Controller review(
			final Account account,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
            final String content,
            Listener<ReviewPartyBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<ReviewPartyBean>() {
			@Override
			public ReviewPartyBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).review(controller.getTag(), activityId, activityType, 1, content);
			}
		}, R.string.pet_text_2276);
	}
	
	/**
	 * Sends a reply under review reviewId, forwarding every argument to the store in declaration
	 * order and handing the resulting IdBean to the listener.
	 */
	public Controller reply(
			final Account account,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
		    final long reviewId, /*评论的id*/
            final int type,
            final long atUid, /*@的userId*/
            final long replyId, /*回复的回复id*/
            final String content/*回复的回复内容*/,
            Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
			@Override
			public IdBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).reply(controller.getTag(), activityId, activityType, reviewId, type, atUid, replyId, content);
			}
		}, R.string.pet_text_2276);
	}
	
	/**
	 * Likes a review; the listener gets true once the store call returns without throwing.
	 */
	public Controller likeReview(final Account account,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
            final long reviewId,
            Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				account.getHttpStoreManager().getStore(HttpPartyStore.class).likeReview(controller.getTag(), activityId, activityType, reviewId);
				return true;
			}

			// Marks the review as liked on the event bus ahead of the result, keyed by reviewId;
			// onPreError then posts false to undo it.
			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
			}

			@Override
			public void onPreError(Controller controller, ClientException exception) {
				super.onPreError(controller, exception);
				EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
			}
		}, R.string.pet_text_2333);
	}
	
	/**
	 * Mirror of likeReview: the early event reports false, and the failure event restores true.
	 */
	public Controller unlikeReview(final Account account,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
            final long reviewId,
            Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				account.getHttpStoreManager().getStore(HttpPartyStore.class).unlikeReview(controller.getTag(), activityId, activityType, reviewId);
				return true;
			}

			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, false));
			}
			
			@Override
			public void onPreError(Controller controller, ClientException exception) {
				super.onPreError(controller, exception);
				EventBusUtil.getInstance().getCommonEventBus().post(new PartyReviewLikeChangeEvent(reviewId, true));
			}
		}, R.string.pet_text_2334);
	}
	
	/**
	 * Time-based paging of reviews for one activity; activityId and activityType are part of the
	 * cache parameters, so reviews of different activities never share them.
	 */
	public Controller getReviewList(final Account account, boolean needCache,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
            final long time, /*参考时间*/
            final int pageSize /*分页大小*/,
            Listener<GetPartyReviewListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "ReviewList", activityId, activityType, time, pageSize), account, listener, new ControllerRunnable<GetPartyReviewListBean>() {
			@Override
			public GetPartyReviewListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewList(controller.getTag(),
						activityId/*活动ID*/, activityType/*活动类型*/, time, pageSize);
			}
		});
	}
	
	public Controller getPartyReviewReptyList(final Account account, boolean needCache,
			final long activityId, /*活动ID*/
            final int activityType, /*活动类型*/
            final long time,/*参考值时间*/
            final int pageNum,/*分页数*/
            final int pageSize,/*分页size*/
            Listener<GetPartyReviewReptyListBean> listener) {
		// The cache parameters list pageNum and pageSize before time, matching the argument order
		// of getReviewReplyList rather than this method's own parameter order.
		return runDataController(new ControllerCacheParams(needCache, needCache, "PartyReviewReptyList", activityId, activityType, pageNum, pageSize, time), account, listener, new ControllerRunnable<GetPartyReviewReptyListBean>() {
			@Override
			public GetPartyReviewReptyListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getReviewReplyList(controller.getTag(), activityId, activityType, pageNum, pageSize, time);
			}
		});
	}
	
	/**
	 * Takes no needCache argument: both cache flags are always true, and reviewId, partyType and
	 * partyId together form the cache parameters.
	 */
	public Controller getPartyReviewInfo(final Account account, final long reviewId/*评论ID*/, final int partyType/*活动类型*/, final long partyId/*活动ID*/, Listener<PartyReviewBean> listener) {
		return runDataController(new ControllerCacheParams(true, true, "PartyReviewInfo", reviewId, partyType, partyId), account, listener, new ControllerRunnable<PartyReviewBean>() {
			@Override
			public PartyReviewBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).reviewInfo(controller.getTag(), reviewId, partyType, partyId);
			}
		});
	}
	
	/**
	 * Loads past weekly issues by page number and page size, with needCache again controlling both
	 * cache flags.
	 */
	public Controller getPastWeeklyList(final Account account, boolean needCache, final int pageNum, final int pageSize, Listener<PartyPastWeeklyListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "PastWeeklyList", pageNum, pageSize), account, listener, new ControllerRunnable<PartyPastWeeklyListBean>() {
			@Override
			public PartyPastWeeklyListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpPartyStore.class).getPastWeeklyList(controller.getTag(), pageNum, pageSize);
			}
		});
	}
}
