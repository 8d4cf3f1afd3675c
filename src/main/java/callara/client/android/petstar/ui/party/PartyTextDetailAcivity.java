/*
 * Shows one party's detail as the header of a review list, pages its reviews in, and lets the user
 * post reviews and replies, like reviews and share the party. onSafeCreate reads the party id and
 * builds the views, and onSafeCheckData calls loadDetailData when the list is empty. A successful
 * detail response updates the header, shows the input bar and starts the first review page through
 * mReviewsPageDataLoader, whose results pass through getPartReviewListListener into
 * ReviewsListAdapter. The hot-review count and two separator positions are shared by that
 * listener, the adapter's items and the code that inserts a newly posted review. Like changes
 * arrive as PartyReviewLikeChangeEvent over the common EventBus and patch the matching review and
 * its visible row in place.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyTextDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PartyTextDetailAcivity extends PetstarActivity implements WebDetailLoadingListener {
	/**
	 * Starts as the optional "party" intent extra and is replaced by each detail response; while
	 * null, sharing does nothing and failures go to the header's fail view.
	 */
	private PartyDetailBean mPartyBean;
	private long mPartyId;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Number of hot reviews at the front of the adapter data, set only from a first page or a
	 * cache result.
	 */
	private int mHotReviewCount = 0;
	/**
	 * Data index of the first ordinary review, equal to mHotReviewCount, and the index where a
	 * newly posted review is inserted; with 3 hot reviews it is 3.
	 */
	private int mShowSeparationNewLinePosition = 0;
	/**
	 * 0 when hot reviews exist, otherwise -1, which no data index matches, so the hot separator is
	 * then never drawn.
	 */
	private int mShowSeparationHotLinePosition = -1;
	private RecyclerView mReviewsListView;
	private PartyTextDetailItem mPartyTextDetailItem;
	private CommentInputBar mCommentInputBar;
	private View mInputMaskView;
	private ReviewsListAdapter mReviewsListAdapter;
	private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
	private ThirdSharePannel mThirdSharePannel;
	private ThirdSharePannel.Builder mThirdShareBuilder;

	/**
	 * Each request's controller is kept so a newer request of the same kind can cancel it and
	 * onSafeRelease can cancel all pending ones.
	 */
	private Controller mLastDetailController;
	private Controller mGetReviewController;
	private Controller mLastLikeController;

	/**
	 * Passes only the id, so the screen fills itself from the network; a null activity makes this
	 * a no-op.
	 */
	public static void launch(Activity activity, long partyId) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, PartyTextDetailAcivity.class)
					.putExtra("partyId", partyId));
			activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
		}
	}

	/**
	 * Also passes the party bean, which onSafeCreate reads back into mPartyBean.
	 */
	public static void launch(Activity activity, long partyId, PartyBean party) {
		if (activity != null) {
			activity.startActivity(new Intent(activity, PartyTextDetailAcivity.class)
					.putExtra("partyId", partyId)
					.putExtra("party", party));
			activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
		}
	}

	public long getPartyId() {
		return mPartyId;
	}

	@Override
	public void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		mPartyBean = (PartyDetailBean) getIntent().getSerializableExtra("party");
		// A missing id defaults to -1, so it falls into the check below.
		mPartyId = getIntent().getLongExtra("partyId", -1);
		// A non-positive id closes the screen before the share module, layout or views are set up.
		if (mPartyId <= 0) {
			finish();
			return;
		}
		registerModule(ThirdShareModule.class);
		setContentView(R.layout.party_text_detail_activity);
		initTitleBar();
		initInputViews();
		initView();
	}

	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		// Loads, with cache allowed, only when no reviews are shown and the loader is idle, so a
		// screen that already has data is not reloaded.
		if (mReviewsListAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
			loadDetailData(true);
		}
	}

	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		// Needed for onEventMainThread to receive like changes; onSafeRelease unregisters it.
		EventBusUtil.getInstance().getCommonEventBus().register(this);
	}

	@Override
	public void finish() {
		super.finish();
		// Mirrors the slide-in transition set by launch.
		getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
	}

	@Override
	public void onSafeRelease() {
		super.onSafeRelease();
		EventBusUtil.getInstance().getCommonEventBus().unregister(this);
		// Cancelling pending requests keeps their callbacks from touching the views being
		// released.
		cancelController(mLastDetailController);
		cancelController(mGetReviewController);
		cancelController(mLastLikeController);
		if (mThirdSharePannel != null) {
			mThirdSharePannel.release();
		}
		if (mPartyTextDetailItem != null && mPartyTextDetailItem.getWebView() != null) {
			mPartyTextDetailItem.getWebView().onDestroy();
		}
	}

	@Override
	protected void onSafeDestroy() {
		super.onSafeDestroy();
		releaseCommonAdapter(mReviewsListAdapter);
	}

	@Override
	public void onBackPressed() {
		// The input bar gets the back key first; if it reports it handled the key, the screen
		// stays open.
		if (mCommentInputBar.onBackKeyDown()) {
			return;
		}
		super.onBackPressed();
	}
	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.setLeftViewIsBack();
		titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1045));
		titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));

		titleBar.setTitleViewOnClickListener(new OnClickListener() {

			@Override
			public void onSafeClick(View v) {
				// Tapping the title scrolls the review list back to the top.
				gotoListTop();
			}
		});
		titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				finish();
			}
		});

		titleBar.setRightViewOnClickListener(new OnNotFastCommonClickListener() {
			@Override
			public void onClickNotFast(View v) {
				// Share stays inert until detail data exists, either from the intent or from
				// loadDetailData.
				if (mPartyBean != null) {
					share(mPartyBean);
				}
			}
		});
	}

	private void initView() {
		mReviewsListView = (RecyclerView) findViewById(R.id.choice_shares_list_view);
		mReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
		mReviewsListView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc) {
			@Override
			public boolean isNeedDivider(int position) {
				// 当没有数据时，隐藏分割线
				if (position == 0 && mReviewsListAdapter.isDataEmpty()) {
					return false;
				}
				return super.isNeedDivider(position);
			}
		});
		// With no item animator, in-place changes such as updateItem and the like updates redraw
		// without change animations.
		mReviewsListView.setItemAnimator(null);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull refresh skips the cache, and the detail response then reloads the first
				// review page with the same flag.
				loadDetailData(false);
			}
		});

		// The header item reads mPartyBean live through getPartyDetailBean, so onUpdateViews
		// always shows the latest detail; its retry view reloads with cache.
		mPartyTextDetailItem = new PartyTextDetailItem(getContext(), mReviewsListView) {
			@Override
			public Activity getCurrentActivity() {
				return getActivity();
			}

			@Override
			public void onClickLoadFailView() {
				loadDetailData(true);
			}

			@Override
			public int getLoadingViewHeight() {
				return 300;
			}

			@Override
			public PartyDetailBean getPartyDetailBean() {
				return mPartyBean;
			}

		};

		// The last argument is 5 on Wi-Fi and 2 otherwise.
		mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mReviewsListView,
				false, 10, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

			@Override
			protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener,
					boolean needCache, long pageNextNo, int pageNum, int pageSize) {
				// Cancelling first keeps a single review request in flight and tracked for
				// release.
				cancelController(mGetReviewController);
				mGetReviewController = PartyController
						.getInstance()
						.getReviewList(getLoginAccount(), needCache,
								mPartyId,3, pageNextNo, pageSize, listener);
			}

			@Override
			protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener,
					long pageNextNo, int pageNum, int pageSize) {
				cancelController(mGetReviewController);
				// Later pages never use the cache.
				mGetReviewController = PartyController
						.getInstance()
						.getReviewList(getLoginAccount(), false,
								mPartyId,3,  pageNextNo, pageSize, listener);
			}

		};

		// The loader drives the header's loading state and the pull-to-refresh view, and forwards
		// results to the delegate listener.
		mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mPartyTextDetailItem);
		mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

		mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
		// Starts with no data; reviews arrive only through the delegate listener.
		mReviewsListAdapter = new ReviewsListAdapter(null);
		mReviewsListView.setAdapter(mReviewsListAdapter);
	}

	private void initInputViews() {
		// 初始化输入框
		mInputMaskView = findViewById(R.id.input_mask);
		// Touching the dimmed mask closes the input bar and consumes the touch so the list beneath
		// does not react.
		mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				mCommentInputBar.hideAll();
				return true;
			}
		});

		mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
		mCommentInputBar.listenKeyBoard();
		// Same 500-character limit that onInputMessage checks again.
		mCommentInputBar.setMaxLength(500);
		mCommentInputBar.requestInputFocus();

		// The default target, no review and position -1, means the next message is a top-level
		// review of the party.
		mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
				PetStringUtil.getString(R.string.pet_text_805));
		// The bar stays hidden until a detail result calls showCommentInputBar.
		hideCommentInputBar();
	}

	private void showCommentInputBar() {
		if (mCommentInputBar != null) {
			mCommentInputBar.setVisibility(View.VISIBLE);
			mCommentInputBar.requestInputFocus();
		}
	}

	private void hideCommentInputBar() {
		if (mCommentInputBar != null) {
			mCommentInputBar.hideAll();
			mCommentInputBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Turns each review page into adapter data: hot reviews, flagged isHot, come first and
	 * ordinary reviews follow.
	 */
	private Listener<GetPartyReviewListBean> getPartReviewListListener() {
		return new Listener<GetPartyReviewListBean>() {

			@Override
			public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
				// A cached result always replaces the whole list and recomputes the hot count and
				// separator positions.
				if (result != null) {
					List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
					if (result.hotReviews == null || result.hotReviews.isEmpty()) {
						mHotReviewCount = 0;
						mShowSeparationHotLinePosition = -1;
						mShowSeparationNewLinePosition = mHotReviewCount;
					} else {
						mHotReviewCount = result.hotReviews.size();
						mShowSeparationHotLinePosition = 0;
						mShowSeparationNewLinePosition = mHotReviewCount;
						for (PartyReviewBean partyReview : result.hotReviews) {
							partyReview.isHot = true;
							partyReviewBeanList.add(partyReview);
						}
					}
					if (result.reviewList != null && !result.reviewList.isEmpty()) {
						partyReviewBeanList.addAll(result.reviewList);
					}
					mReviewsListAdapter.replaceDatas(partyReviewBeanList);
				}
			}

			@Override
			public void onNext(Controller controller, GetPartyReviewListBean result) {
				if (result != null) {
					List<PartyReviewBean> partyReviewBeanList = new ArrayList<>();
					// Only the first page carries hot reviews into the list; later pages append
					// ordinary reviews, so the hot count from the first page stays valid.
					if (mReviewsPageDataLoader.isLoadFirstData()) {
						if (result.hotReviews == null || result.hotReviews.isEmpty()) {
							mHotReviewCount = 0;
							mShowSeparationHotLinePosition = -1;
							mShowSeparationNewLinePosition = mHotReviewCount;
						} else {
							mHotReviewCount = result.hotReviews.size();
							mShowSeparationHotLinePosition = 0;
							mShowSeparationNewLinePosition = mHotReviewCount;
							for (PartyReviewBean partyReview : result.hotReviews) {
								partyReview.isHot = true;
								partyReviewBeanList.add(partyReview);
							}
						}
					}
					if (result.reviewList != null && !result.reviewList.isEmpty()) {
						partyReviewBeanList.addAll(result.reviewList);
					}

					if (mReviewsPageDataLoader.isLoadFirstData()) {
						mReviewsListAdapter.replaceDatas(partyReviewBeanList);
					} else {
						mReviewsListAdapter.addDatas(partyReviewBeanList);
					}
					// Ordinary reviews held are the data count minus the hot count; with 3 hot and
					// 10 ordinary (13 items) and count 25, 10 is below 25, so more pages remain.
					if (result.reviewList != null
							&& !result.reviewList.isEmpty()
							&& mReviewsListAdapter.getDataCount() - mHotReviewCount < result.count) {
						// The footer is refreshed only when the flag actually changes, so
						// hasFootView and the visible footer agree.
						if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
							mReviewsPageDataLoader.setLoadMoreEnabled(true);
							mReviewsListAdapter.updateFooter();
						}
						// A short first page triggers the next page at once; with a page size of
						// 10, 3 hot and 4 ordinary reviews give 4 below 10, so another page loads.
						if (mReviewsPageDataLoader.isLoadFirstData()
								&& mReviewsListAdapter.getDataCount() - mHotReviewCount < mReviewsPageDataLoader
										.getPageSize()) {
							mReviewsPageDataLoader.loadNextPageData();
						}
					} else {

						// An empty page, or one that reaches the count, turns load-more off.
						if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
							mReviewsPageDataLoader.setLoadMoreEnabled(false);
							mReviewsListAdapter.updateFooter();
						}
					}
				}
			}

			@Override
			public void onComplete(Controller controller) {
				// Shows the no-data tip only if the list is still empty once loading finishes.
				if (mReviewsListAdapter.isDataEmpty()) {
					mReviewsPageDataLoader
							.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
				}
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				// With nothing shown the loader's fail view appears; otherwise a toast reports the
				// error and the existing list stays.
				if (mReviewsListAdapter.isDataEmpty()) {
					mReviewsPageDataLoader.setUILoadFail(error.getDetail());
				} else {
					ToastUtils.show(getContext(), error.getDetail());
				}
			}
		};
	}

	/**
	 * Jumps instantly when the first visible row is beyond position 3; from rows 0 to 3 it scrolls
	 * smoothly.
	 */
	public void gotoListTop() {
		if (mReviewsListView != null) {
			if (((LinearLayoutManager) mReviewsListView.getLayoutManager())
					.findFirstVisibleItemPosition() > 3) {
				mReviewsListView.scrollToPosition(0);
			} else {
				mReviewsListView.smoothScrollToPosition(0);
			}
		}
	}

	private void loadDetailData(final boolean isNeedCache) {
		// Only the newest detail request stays active.
		cancelController(mLastDetailController);
		mLastDetailController =  PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(),
				isNeedCache, mPartyId, new Listener<PartyDetailBean>() {

					@Override
					public void onCacheFail(Controller controller) {
						// The loading view appears only when there is no detail to show yet.
						if (mPartyBean == null) {
							mReviewsPageDataLoader.setUILoading();
						}
					}

					@Override
					public void onCacheComplete(Controller controller, PartyDetailBean result) {

						// A cached detail updates the header and input bar but does not load
						// reviews; that waits for onNext.
						mPartyBean = result;
						mPartyTextDetailItem.onUpdateViews();
						showCommentInputBar();
					}

					@Override
					public void onNext(Controller controller, PartyDetailBean result) {
						mPartyBean = result;
						mPartyTextDetailItem.onUpdateViews();
						showCommentInputBar();
						// Reviews load only after a network detail response, using the same cache
						// flag as the detail request.
						mReviewsPageDataLoader.loadFirstPageData(isNeedCache);
					}

					@Override
					public void onError(Controller controller, ClientException error) {
						// Ends any pull refresh; with no detail the header shows the failure with
						// retry, otherwise a toast appears and reviews still load with cache
						// allowed.
						mPullToRefreshView.setRefreshFail();
						if (mPartyBean == null) {
							mPartyTextDetailItem.setLoadedFailed(error.getDetail());
						} else {
							ToastUtils.show(getContext(), error.getDetail());
							mReviewsPageDataLoader.loadFirstPageData(true);
						}
					}
				});
	}

	public void onDataLoadComplete() {
		// Redraws the header from the current mPartyBean.
		mPartyTextDetailItem.onUpdateViews();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PartyReviewLikeChangeEvent event) {
		// Events that arrive after the activity is destroyed are ignored.
		if (isDestroyedActivity()) {
			return;
		}

		if (mReviewsListAdapter != null) {
			// Scans every review, since the same id can appear more than once, and applies the
			// change to each match.
			for (int i = 0; i < mReviewsListAdapter.getData().size(); i++) {
				PartyReviewBean bean = mReviewsListAdapter.getData().get(i);
				if (bean.id == event.reviewId) {
					bean.setLike(event.isLike);
					// The count moves by one in the event's direction and is clamped at 0, so an
					// unlike on a count of 0 stays 0.
					bean.likeCount = event.isLike ? bean.likeCount + 1 : bean.likeCount - 1;
					bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;
					// Adds 1 for the header row; data index 2 is adapter position 3.
					updateLikeView(bean, mReviewsListAdapter.hasHeadView() ? i + 1 : i);
				}
			}
		}

	}

	private void updateLikeView(PartyReviewBean bean, int notifyItem) {
		// Only an on-screen row is patched; an off-screen row gets null here, and its bean already
		// holds the new state for its next bind.
		View view = mReviewsListView.getLayoutManager().findViewByPosition(notifyItem);
		if (view != null) {
			TextView likeView = (TextView) view.findViewById(R.id.like);
			if (likeView != null) {
				likeView.setSelected(bean.isLike());
				likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074),
						bean.likeCount));
			}
		}
	}

	/**
	 * The builder is created once and reused, while a new panel is built and shown on every call.
	 */
	private  void share (PartyDetailBean partyBean){
		String icon = partyBean.icon;
		String title = partyBean.title;//分享标题
		// Falls back to a fixed string when the party has no content.
		String shareContent = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
		if (!TextUtils.isEmpty(partyBean.content)) {
			shareContent = partyBean.content;
		}

		if (mThirdShareBuilder == null) {
			mThirdShareBuilder = new ThirdSharePannel.Builder(this);
		}

		// Each target gets the party URL from WebUrlConfig with its own share-from constant.
		mThirdShareBuilder.setWeiboParams
				(title, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);

		mThirdShareBuilder.setQQParams
				(title, shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));

		// Qzone gets a single-space title.
		mThirdShareBuilder.setQzoneParams
				(" ", shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));

		mThirdShareBuilder.setWechatParams
				(title, shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);



		// WeChat Moments gets the share content in the first slot and a single space in the
		// second.
		mThirdShareBuilder.setWechatMomentsParams
				(shareContent, " ", icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
		mThirdSharePannel = mThirdShareBuilder.build();
		mThirdSharePannel.show();
	}
	/**
	 * Holds one reply target for the input bar: the review id, its author as at-user, its hot flag
	 * and the adapter position to scroll to.
	 */
	private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
		int mSelectPosition;
		UserBean atUser;
		long reviewId;
		long atUserId;
		boolean isHot;

		public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, int position) {
			mSelectPosition = position;
			// Without a review, reviewId and atUserId stay 0 and onInputMessage takes the
			// top-level review path.
			if (reviewBean != null) {
				reviewId = reviewBean.id;
				atUser = reviewBean.user;
				// A review with no user gives atUserId 0.
				atUserId = atUser != null ? atUser.uid : 0;
				isHot = reviewBean.isHot;
			}
		}

		@Override
		public void onInputShowStatusChange(boolean isShow) {
			if (isShow) {
				// Replies pass data index plus 1, the adapter row below the header, so the replied
				// review is scrolled into view; the default -1 skips this.
				if (mSelectPosition > 0) {
					mReviewsListView.getLayoutManager().scrollToPosition(mSelectPosition);
				}
				// The mask becomes visible as the fade from 0.15 to 1 starts.
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha",
						new float[] { 0.15f, 1 });
				objectAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
						mInputMaskView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objectAnimator.start();
				StatisticsController.getInstance().onStatisticsEvent(
						CommonStatistics.newCommonStatistics(CommonStatistics.PARTY_TEXTDATAIL_SHOW_KEYBOARD));
			} else {
				// Hiding the input resets it to the default target; the mask fades to 0 and is set
				// GONE only when the fade ends.
				mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
						PetStringUtil.getString(R.string.pet_text_805));
				ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha",
						new float[] { 1, 0 });
				objectAnimator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						mInputMaskView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				objectAnimator.start();
			}
		}

		@Override
		public String getSaveKey() {
			// Gives each target its own key; a top-level review on party 42 gives "42_0_0".
			return mPartyId + "_" + reviewId + "_" + atUserId;
		}

		@Override
		public void onInputMessage(final CharSequence msg) {

			// Blank or all-space input returns early and keeps the current target.
			if (TextUtils.isEmpty(msg.toString().trim()))
				return;
			// Over 500 characters only a toast is shown; the target is still reset below.
			if (msg.length() > 500) {
				ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
			
			} else {

					// A positive review id means this is a reply.
					if (reviewId > 0) {
						StatisticsController.getInstance().onStatisticsEvent(
								CommonStatistics.newCommonStatistics(isHot ? CommonStatistics.TEXT_PARTY_REPLTY_HOT_REVIEW : CommonStatistics.TEXT_PARTY_REPLTY_OTHER_REVIEW));
						PartyController
								.getInstance()
								.review(getLoginAccount(), mPartyId, 3,
										reviewId, atUserId, msg.toString(),
										new Listener<ReviewPartyBean>() {
					
											@Override
											public void onNext(Controller controller, ReviewPartyBean result) {
					
												// Builds the local row from the returned id and
												// cell, the logged-in user, the at-user and the
												// local time.
												PartyReviewBean bean = new PartyReviewBean();
												bean.id = result.id;
												bean.user = getLoginAccount().makeUserBean();
												bean.atUser = atUser;
												bean.content = msg.toString();
												bean.reviewTime = System.currentTimeMillis();
												bean.type = 2;
												bean.cell = result.cell;
												bean.replyList = new ArrayList<>();
												// Inserted at the top of the ordinary reviews, below
												// any hot ones; with 3 hot reviews it lands at data
												// index 3, adapter row 4 after the header.
												mReviewsListAdapter.insertData(
														mShowSeparationNewLinePosition, bean);
												mReviewsListAdapter
														.updateItem(mShowSeparationNewLinePosition + 1);
												mReviewsPageDataLoader.setUILoading(false);
					
												// Scrolls to the new row after a 500 delay.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														mReviewsListView
																.scrollToPosition(mShowSeparationNewLinePosition + 1);
													}
												}, 500);
											}
					
											@Override
											public void onError(Controller controller,
													ClientException error) {
												ToastUtils.show(getContext(), error.getDetail());
											}
										});
					} else {
						PartyController
								.getInstance()
								.review(getLoginAccount(), mPartyId, 3,
										StringUtils.filterSpace(msg.toString()),
										new Listener<ReviewPartyBean>() {
					
											@Override
											public void onNext(Controller controller, ReviewPartyBean result) {
												PartyReviewBean bean = new PartyReviewBean();
												bean.id = result.id;
												bean.user = getLoginAccount().makeUserBean();
												bean.content = msg.toString();
												bean.reviewTime = System.currentTimeMillis();
												// A top-level review has no at-user.
												bean.type = 1;
												bean.cell = result.cell;
												bean.replyList = new ArrayList<>();
												mReviewsListAdapter.insertData(
														mShowSeparationNewLinePosition, bean);
												mReviewsListAdapter
														.updateItem(mShowSeparationNewLinePosition + 1);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														mReviewsListView
																.scrollToPosition(mShowSeparationNewLinePosition + 1);
													}
												}, 500);
											}
					
											@Override
											public void onError(Controller controller,
													ClientException error) {
												ToastUtils.show(getContext(), error.getDetail());
											}
										});
					}

			
			// The target resets right after sending, before the response arrives.
			mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
					PetStringUtil.getString(R.string.pet_text_805));
		}
	}
}

	/**
	 * Shows the detail item as its head row above the reviews; the items' position values are data
	 * indices, as the separator checks show.
	 */
	private class ReviewsListAdapter extends CommonRcvAdapter<PartyReviewBean> {

		protected ReviewsListAdapter(List<PartyReviewBean> data) {
			super(data);
		}

		@Override
		public boolean hasHeadView() {
			return true;
		}

		@Override
		public AdapterHeadItem onCreateHeadItem() {
			return mPartyTextDetailItem;
		}

		@Override
		public AdapterItem<PartyReviewBean> onCreateItem(int type) {
			return new PartyReviewItem() {
				@Override
				public boolean isShowSeparationHotLine() {
					// True only for data index 0 when hot reviews exist.
					return position == mShowSeparationHotLinePosition;
				}

				@Override
				public boolean isShowSeparationNewLine() {
					return position == mShowSeparationNewLinePosition;
				}

				@Override
				public void onClickContent(PartyReviewBean model) {
					if (model.user != null) {
						// Targets this review, with position plus 1 for the header, and opens the
						// keyboard with a hint built from the author's nickname.
						mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
								String.format(PetStringUtil.getString(R.string.receive_format),
										model.user.nickName));
						mCommentInputBar.showInputKeyBoard();
						mCommentInputBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onLongClickContent(final PartyReviewBean model) {
					new YourPetDialogBuilder(getActivity())
					.items(PetStringUtil.getString(R.string.pet_text_475))
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View itemView,
								int which, CharSequence text) {
							// The dialog's single item copies the review text to the clipboard.
							if (which == 0) {
								Helper.setPrimaryClip(BaseApplication.app, model.content);
							}
						}
					})
					.show();
				}

				@Override
				public void onClickReply(PartyReviewBean model) {
					// Does nothing when InterceptUtils.interceptAvatar() returns true.
					if (!InterceptUtils.interceptAvatar()) {
						if (model.user != null) {
							mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1),
									String.format(PetStringUtil.getString(R.string.receive_format),
											model.user.nickName));
							mCommentInputBar.showInputKeyBoard();
							mCommentInputBar.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onClickIcon(PartyReviewBean model) {
					UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
				}

				@Override
				public void onClickLike(final PartyReviewBean model) {
					if (!InterceptUtils.interceptAvatar()) {
						// Only one like request runs at a time; the current like state picks
						// unlike or like, and this method changes no row and reports errors only.
						cancelController(mLastLikeController);
						if (model.isLike()) {
							Map<String, Object> params = new HashMap<String, Object>();
							// "2" marks an unlike in the statistics event and "1" a like.
							params.put("type", "2");
							StatisticsController.getInstance().onStatisticsEvent(
									CommonStatistics.newCommonStatistics(CommonStatistics.TEXT_PARTY_REVIEW_LIKE, params));
							mLastLikeController = PartyController.getInstance().unlikeReview(
									getLoginAccount(), mPartyId, 3, model.id,
									new Listener<Boolean>() {
										@Override
										public void onError(Controller controller, ClientException error) {
											ToastUtils.show(getContext(), error.getDetail());
										}

									});
						} else {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("type", "1");
							StatisticsController.getInstance().onStatisticsEvent(
									CommonStatistics.newCommonStatistics(CommonStatistics.TEXT_PARTY_REVIEW_LIKE, params));
							mLastLikeController = PartyController.getInstance().likeReview(
									getLoginAccount(), mPartyId, 3, model.id,
									new Listener<Boolean>() {
										@Override
										public void onError(Controller controller, ClientException error) {
											ToastUtils.show(getContext(), error.getDetail());
										}

									});
						}
					}
				}

				@Override
				public void onClickUser(PartyReviewBean model, UserBean user) {
					if (!InterceptUtils.interceptAvatar()) {
						UserSpaceActivity.launch(getActivity(), user.uid, user);
					}
				}
			};
		}

		@Override
		public boolean hasFootView() {
			// The footer shows only while load-more is on, reviews exist and a page is loading.
			return mReviewsPageDataLoader != null
					&& mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
					&& mReviewsPageDataLoader.isLoadingData();
		}

		@Override
		public AdapterFootItem onCreateFootItem() {
			return new LoadMoreFootItem(getActivity(), mReviewsListView);
		}
	}
}
