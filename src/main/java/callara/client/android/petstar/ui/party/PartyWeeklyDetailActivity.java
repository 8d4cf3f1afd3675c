/*
 * Shows one weekly party: a web-content header item, followed by a paged list of reviews, with hot
 * reviews first and then the newer ones. It also offers a comment/reply input bar, liking of
 * reviews and a third-party share panel. onSafeCheckData calls getWeeklyDetail, and once the
 * detail arrives the header is bound and the review loader's first page is requested. The review
 * listener fills the adapter and records where the "hot" and "new" separators fall, and adapter
 * items and newly posted reviews read those positions. Like changes arrive as EventBus events,
 * which are only received between onSafePostCreate and onSafeRelease.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyWeekDetailOtherBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyWeekDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.party.adapteritem.PartyReviewItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyWeekDetailWebViewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.petstar.ui.webview.WebDetailLoadingListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WebDetailLoadingListener so the header item can call onDataLoadComplete once its web
 * content has finished loading.
 */
public class PartyWeeklyDetailActivity extends PetstarActivity implements WebDetailLoadingListener {

    private TitleBar mTitleBar;
    private ImageView mGotoTopView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    /**
     * Updated on every scroll. It is compared with mLastVisiblePositionOnePage to decide whether
     * the go-to-top icon is shown.
     */
    private int mFirstVisiblePosition;
    /**
     * Last row visible while the list sits at its top; it is re-measured whenever the first
     * visible row is 0. The -10 sentinel gives a threshold of -8, so if a scroll is seen before
     * any measurement at the top, the icon shows.
     */
    private int mLastVisiblePositionOnePage = -10;

    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    private WeeklyDetailAdapter mRecyclerAdapter;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    private long mWeeklyId;

    /**
     * Number of hot reviews at the head of the adapter data. It is subtracted when comparing the
     * loaded review count against the server's count.
     */
    private int mHotReviewCount = 0;
    /**
     * Data index that carries the "new" separator and where freshly posted reviews are inserted.
     * With 3 hot reviews it is 3; with none it is 0.
     */
    private int mShowSeparationNewLinePosition = 0;
    /**
     * Data index that carries the "hot" separator: 0 when hot reviews exist, -1 when there are
     * none so that no item matches.
     */
    private int mShowSeparationHotLinePosition = -1;

    private PartyWeekDetailBean mPartyWeekDetailBean;
    private PartyWeekDetailWebViewItem mContentWebViewItem;

    /**
     * Each request handle is kept so the previous call can be cancelled before a new one starts,
     * and again on release.
     */
    private Controller mLastGetDetailController;
    private Controller mLastReviewListController;
    private Controller mLastLikeController;

    /**
     * The id travels as the "weeklyId" extra read in onSafeCreate. The slide-in animation pairs
     * with the slide-out applied in finish().
     */
    public static void launch(Activity srcActivity, long weeklyId) {
        if (srcActivity != null) {
            Intent intent = new Intent(srcActivity, PartyWeeklyDetailActivity.class);
            intent.putExtra("weeklyId", weeklyId);
            srcActivity.startActivity(intent);
            srcActivity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1. Any id of zero or below closes the screen before any view is
        // set up.
        mWeeklyId = getIntent().getLongExtra("weeklyId", -1);
        if (mWeeklyId <= 0) {
            finish();
            return;
        }
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_party_week_detail);
        initTitleBar();
        initInputViews();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Subscribes to PartyReviewLikeChangeEvent; the matching unregister happens in
        // onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(PartyWeeklyDetailActivity.this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when there are no reviews yet and no review page is loading, so a screen
        // that already holds data is not reloaded. This first fetch may be served from cache.
        if (mRecyclerAdapter.isDataEmpty()&&!mReviewsPageDataLoader.isLoadingData()) {
            getWeeklyDetail(true);
        }
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar)findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightView(getString(R.string.pet_text_981));
        // Sharing does nothing until a detail has arrived, because share() reads its fields.
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (mPartyWeekDetailBean != null) {
                    share(mPartyWeekDetailBean);
                }
            }
        });
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private void initView() {
        mGotoTopView = (ImageView)findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mRecyclerView.scrollToPosition(0);
            }
        });

        mPullToRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh skips the cache and asks for fresh data.
                getWeeklyDetail(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY) {
            @Override
            public boolean isNeedDivider(int position) {
                // Row 0 is the header. When no reviews are loaded, the divider under it is dropped
                // so the header stands alone.
                if (position == 0 && mRecyclerAdapter.isDataEmpty()) {
                    return false;
                } else {
                    return super.isNeedDivider(position);
                }
            }
        });
        // With no item animator, the insert and update calls made after posting a review apply
        // immediately.
        mRecyclerView.setItemAnimator(null);
        mContentWebViewItem = new PartyWeekDetailWebViewItem(getContext(), mRecyclerView) {

            @Override
            public void onClickWeekUser(UserBean model) {
                if (model != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_CLICK_OWNER_USER));
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            }

            @Override
            public void onClickRelativeParty(PartyWeekDetailOtherBean relativeActivity) {
                if (relativeActivity != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_CLICK_CONTACT));
                    // openType 1 opens an in-app web page, 2 runs the URL as an app command, and 3
                    // hands it to an external app, or shows a toast when no app can take the
                    // intent. Any other value does nothing.
                    if (relativeActivity.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), relativeActivity.redirectUrl, relativeActivity.title);
                    } else if (relativeActivity.openType == 2) {
                        YourPetCommandHandlers commandHandlers = new YourPetCommandHandlers(getActivity());
                        commandHandlers.executeCommand(relativeActivity.redirectUrl);
                    } else if (relativeActivity.openType == 3) {
                        Intent intent = IntentUtils.openLink(relativeActivity.redirectUrl);
                        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                            PartyWeeklyDetailActivity.this.startActivity(intent);
                        } else {
                            ToastUtils.show(PartyWeeklyDetailActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            }

            @Override
            public Activity getActivity() {
                return PartyWeeklyDetailActivity.this;
            }

            @Override
            protected void onClickImage(String imgId, String url) {
                super.onClickImage(imgId, url);
                ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(url));
            }

            @Override
            public void onClickPastWeekly() {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_OLD));
                // If a past-weekly screen is already on the stack, the app returns to it instead
                // of stacking a new one. It falls back to launching a new one when the lookup
                // returns null.
                if (ActivitiesHelper.getInstance().hasActivity(PartyPastWeeklyActivity.class)) {
                    Activity activity = ActivitiesHelper.getInstance().getTopTargetActivity(PartyPastWeeklyActivity.class);
                    if (activity != null) {
                        ActivitiesHelper.getInstance().closeToTarget(activity);
                    } else {
                        PartyPastWeeklyActivity.launch(getActivity());
                    }
                } else {
                    PartyPastWeeklyActivity.launch(getActivity());
                }

            }

            @Override
            public void onClickLoadFailView() {
                // The header's failure view retries with the cache allowed, the same as the
                // initial load.
                getWeeklyDetail(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

        };
        mContentWebViewItem.setLoadListener(this);

        // The scroll listener shows the go-to-top icon once the first visible row is at least two
        // past the last row seen on the top page. For example, a top page showing rows 0..5 gives
        // a threshold of 7.
        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mRecyclerView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mFirstVisiblePosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (mFirstVisiblePosition == 0) {
                    mLastVisiblePositionOnePage = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                }
                if (mFirstVisiblePosition >= (mLastVisiblePositionOnePage + 2)) {
                    mGotoTopView.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopView.setVisibility(View.GONE);
                }
            }

        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancels the previous review request so that only one is tracked at a time, and a
                // superseded page is not delivered.
                PartyWeeklyDetailActivity.this.cancelController(PartyWeeklyDetailActivity.this.mLastReviewListController);
                // Only the first page may use the cache; onLoadNextPageData always passes false.
                PartyWeeklyDetailActivity.this.mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache, mWeeklyId, 1, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                PartyWeeklyDetailActivity.this.cancelController(PartyWeeklyDetailActivity.this.mLastReviewListController);
                PartyWeeklyDetailActivity.this.mLastReviewListController = PartyController.getInstance().getReviewList(getLoginAccount(), false, mWeeklyId, 1, pageNextNo, pageSize, listener);
            }
        };
        // The header item displays the loader's loading, failure and no-data states, and results
        // are routed to the listener built in getPartReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mContentWebViewItem);
        mReviewsPageDataLoader.setDelegateLoadListener(getPartReviewListListener());
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // Starts with no data, which keeps isDataEmpty true until the first review page or cache
        // result arrives.
        mRecyclerAdapter = new WeeklyDetailAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the dim mask closes the input. Returning true consumes the touch so the
                // list underneath does not receive it.
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener has no review and position -1, which means a top-level review on
        // the weekly. The bar stays hidden until a detail is bound and showCommentInputBar runs.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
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

    private void getWeeklyDetail(boolean isNeedCache) {
        // Cancels any earlier detail request so that a pull-to-refresh and a retry do not both
        // bind results.
        cancelController(mLastGetDetailController);
        mLastGetDetailController = PartyController.getInstance().getWeeklyDetail(getLoginAccount(), isNeedCache, mWeeklyId, new Listener<PartyWeekDetailBean>() {

            @Override
            public void onCacheFail(Controller controller) {
                // Shows the loading state only when nothing has been displayed yet.
                if (mPartyWeekDetailBean == null) {
                    mReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, PartyWeekDetailBean result) {
                mPartyWeekDetailBean = result;
                mTitleBar.setTitleView(mPartyWeekDetailBean.title);
                mContentWebViewItem.bindData(mPartyWeekDetailBean);
                showCommentInputBar();
                // The review list is always reloaded from page one after a fresh detail, with the
                // cache allowed.
                mReviewsPageDataLoader.loadFirstPageData(true);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no detail shown, the header switches to its failure view, which retries
                // through onClickLoadFailView. With a cached detail already on screen, the error
                // is only toasted and reviews still load.
                mPullToRefreshView.setRefreshFail();
                if (mPartyWeekDetailBean == null) {
                    mContentWebViewItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private Listener<GetPartyReviewListBean> getPartReviewListListener() {
        return new Listener<GetPartyReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                    mHotReviewCount = result.hotReviews.size();
                    mShowSeparationHotLinePosition = 0;
                    mShowSeparationNewLinePosition = mHotReviewCount;
                    for (PartyReviewBean partyReview : result.hotReviews) {
                        partyReviewBeanList.add(partyReview);
                    }
                } else {
                    mHotReviewCount = 0;
                    mShowSeparationHotLinePosition = -1;
                    mShowSeparationNewLinePosition = 0;
                }
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                }
                mRecyclerAdapter.replaceDatas(partyReviewBeanList);
            }

            @Override
            public void onNext(Controller controller, GetPartyReviewListBean result) {
                List<PartyReviewBean> partyReviewBeanList = new ArrayList<PartyReviewBean>();
                // Only the first page carries the hot-review section. Later pages append their
                // reviewList and leave the separator indices unchanged.
                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    if (result.hotReviews != null && !result.hotReviews.isEmpty()) {
                        mHotReviewCount = result.hotReviews.size();
                        mShowSeparationHotLinePosition = 0;
                        mShowSeparationNewLinePosition = mHotReviewCount;
                        for (PartyReviewBean partyReview : result.hotReviews) {
                            partyReviewBeanList.add(partyReview);
                        }
                    } else {
                        mHotReviewCount = 0;
                        mShowSeparationHotLinePosition = -1;
                        mShowSeparationNewLinePosition = 0;
                    }
                }

                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    partyReviewBeanList.addAll(result.reviewList);
                }

                if (mReviewsPageDataLoader.isLoadFirstData()) {
                    mRecyclerAdapter.replaceDatas(partyReviewBeanList);
                } else {
                    mRecyclerAdapter.addDatas(partyReviewBeanList);
                }

                // Load-more stays on while the page just received was non-empty and the non-hot
                // reviews loaded are fewer than result.count. For example, count 45 with 3 hot and
                // 23 items loaded gives 20 < 45, so load-more stays on.
                if (result.reviewList != null && !result.reviewList.isEmpty() && ((mRecyclerAdapter.getDataCount() - mHotReviewCount) < result.count)) {
                    if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(true);
                        // hasFootView reads isLoadMoreEnabled, so the footer must be refreshed
                        // whenever the flag flips.
                        mRecyclerAdapter.updateFooter();
                    }
                    // If the first page filled less than a page but more reviews remain, the next
                    // page is fetched right away. For example, with a page size of 20, 15 reviews
                    // and a count of 30, the second page is requested immediately.
                    if (mReviewsPageDataLoader.isLoadFirstData() && ((mRecyclerAdapter.getDataCount() - mHotReviewCount) < mReviewsPageDataLoader.getPageSize())) {
                        mReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // When loading ends with no reviews, the header shows the no-reviews tip instead
                // of a blank area.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.party_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // A failure with an empty list replaces the area with an error state; otherwise
                // the loaded reviews stay and a toast reports the error.
                if (mRecyclerAdapter.isDataEmpty()) {
                    mReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(PartyWeeklyDetailActivity.this);
        cancelController(mLastGetDetailController);
        cancelController(mLastReviewListController);
        if (mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
    }

    @Override
    public void onDataLoadComplete() {
        if (mContentWebViewItem != null) {
            mContentWebViewItem.onUpdateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        if (!isDestroyedActivity()) {
            for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
                PartyReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.id == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeCount = event.isLike ? bean.likeCount + 1 : bean.likeCount - 1;
                    bean.likeCount = bean.likeCount < 0 ? 0 : bean.likeCount;
                    updateLikeView(bean, mRecyclerAdapter.hasHeadView() ? i + 1 : i);
                }
            }
        }
    }

    private void updateLikeView(PartyReviewBean bean, int notifyItem) {
        // findViewByPosition returns null for rows that are not laid out; in that case only the
        // bean changes and no view is touched.
        View view = mRecyclerView.getLayoutManager().findViewByPosition(notifyItem);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out animation that mirrors the slide-in used by launch().
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first; the screen only closes when the bar reports that
        // it did not handle it.
        if(!mCommentInputBar.onBackKeyDown()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeDestroy() {
        // The header item is released before the base teardown, and the adapter is released after
        // it.
        if (mContentWebViewItem != null) {
            mContentWebViewItem.release();
        }
        super.onSafeDestroy();
        releaseCommonAdapter(mRecyclerAdapter);
    }

    private void share(PartyWeekDetailBean partyBean) {
        // The share builder is created once and reused. Every call refreshes each platform's
        // parameters from the current detail and builds a new panel.
        final String title = partyBean.title;
        final String content = partyBean.content;
        final String imageUrl = partyBean.icon;
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each platform gets the detail's htmlUrl tagged with its own share-source constant
        // through WebUrlConfig.getShareFromUrl.
        mThirdShareBuilder.setWeiboParams(title , WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getShareFromUrl(partyBean.htmlUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // Both success and failure report the same statistic, keyed only by the panel position.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void addShareStatisticsEvent(int position) {
        // Maps the share panel position to a statistics type: 0→3, 1→1, 2→2, 3→4, 4→5. Any other
        // position keeps type 0 and is not reported.
        int type = 0;
        if (position == 0) {
            type = 3;
        } else if (position == 1) {
            type = 1;
        } else if (position == 2) {
            type = 2;
        } else if (position == 3) {
            type = 4;
        } else if (position == 4) {
            type = 5;
        }
        if (type > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", type);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_SHARE_THIRD, statisticsParamsMap));
        }
    }

    /**
     * Carries the reply target for the input bar. A null review leaves reviewId and atUserId at 0,
     * which means a top-level review. mSelectPosition is an adapter row, already offset by the
     * header.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long reviewId;
        UserBean atUser;
        long atUserId;
        int mSelectPosition;

        public CustomCommentInputBarChangeListener(PartyReviewBean reviewBean, int position) {
            mSelectPosition = position;
            if (reviewBean != null) {
                reviewId = reviewBean.id;
                atUser = reviewBean.user;
                // A review without a user still becomes a reply target, but with atUserId 0.
                atUserId = (atUser != null ? atUser.uid : 0L);
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShowInputKeyBoard) {
            if (isShowInputKeyBoard) {
                // Only replies carry a row of 1 or more; the default -1 means no scroll happens.
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                // The mask fades in from 0.15 to full opacity and becomes visible as the animation
                // starts.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{0.15f, 1.0f});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            } else {
                // When the keyboard closes, the bar is reset to a top-level review, so the next
                // opening is not still a reply. The mask fades out and is hidden once the fade
                // ends.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", new float[]{1.0f, 0.0f});
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // The key names a draft per target. A top-level review on weekly 7 gives "7_0_0_",
            // while a reply to review 12 by user 5 gives "7_12_5_".
            return mWeeklyId + "_" + reviewId + "_" + atUserId + "_";
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Messages that are blank after trimming are ignored. Messages over 500 characters,
            // the limit also set on the bar, only raise a toast.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // A positive reviewId means a reply. The statistic type is "2" when the
                    // replied review had a user and "1" otherwise.
                    if (reviewId > 0) {
                        if (atUser != null) {
                            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
                            statisticsParamsMap.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_REVIEW, statisticsParamsMap));
                        } else {
                            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
                            statisticsParamsMap.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_REVIEW, statisticsParamsMap));
                        }

                        // The reply path sends the text as typed, while the top-level path passes
                        // it through StringUtils.filterSpace first.
                        PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, reviewId, atUserId, msg.toString(), new Listener<ReviewPartyBean>() {

                            @Override
                            public void onNext(Controller controller, ReviewPartyBean result) {
                                // The new review is built locally from the response id and the
                                // logged-in user instead of being re-fetched. Type 2 marks a
                                // reply.
                                PartyReviewBean bean = new PartyReviewBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                bean.atUser = atUser;
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                bean.type = 2;
                                bean.cell = result.cell;
                                bean.replyList = new ArrayList<>();
                                // The review is inserted at the start of the new-review section,
                                // right after any hot reviews, and since separators match by
                                // index, the "new" separator now lands on it. With 3 hot reviews
                                // it becomes data index 3, which is adapter row 4.
                                mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                mReviewsPageDataLoader.setUILoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The scroll is posted with a delay so it runs after the
                                        // insert has been laid out.
                                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    } else {
                        PartyController.getInstance().review(getLoginAccount(), mWeeklyId, 1, StringUtils.filterSpace(msg.toString()), new Listener<ReviewPartyBean>() {

                            @Override
                            public void onNext(Controller controller, ReviewPartyBean result) {
                                PartyReviewBean bean = new PartyReviewBean();
                                bean.id = result.id;
                                bean.user = getLoginAccount().makeUserBean();
                                bean.content = msg.toString();
                                bean.reviewTime = System.currentTimeMillis();
                                // Type 1 marks a top-level review; otherwise this block matches
                                // the reply case, including the insert position and the delayed
                                // scroll.
                                bean.type = 1;
                                bean.cell = result.cell;
                                bean.replyList = new ArrayList<>();
                                mRecyclerAdapter.insertData(mShowSeparationNewLinePosition, bean);
                                mRecyclerAdapter.updateItem(mShowSeparationNewLinePosition + 1);
                                mReviewsPageDataLoader.setUILoading(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.scrollToPosition(mShowSeparationNewLinePosition + 1);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                    // The bar is reset to a top-level review as soon as the request is sent,
                    // before any response arrives.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
                }

            }
        }
    }

    /**
     * Every adapter row is offset by one from the data list, because the header, the web-content
     * item, is always present.
     */
    private class WeeklyDetailAdapter extends CommonRcvAdapter<PartyReviewBean> {

        protected WeeklyDetailAdapter(List<PartyReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mContentWebViewItem;
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while more pages are enabled, some reviews exist
            // and a page is actually loading.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(PartyWeeklyDetailActivity.this.getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int type) {
            return new PartyReviewItem() {
                @Override
                public boolean isShowSeparationHotLine() {
                    // The item's position is compared with the shared separator indices, so at
                    // most one item shows each separator.
                    return (position == mShowSeparationHotLinePosition);
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    return (position == mShowSeparationNewLinePosition);
                }

                @Override
                public void onClickContent(PartyReviewBean model) {
                    if (model.user != null) {
                        // Tapping a review makes it the reply target. position + 1 converts the
                        // data index to the adapter row that will be scrolled to when the keyboard
                        // opens.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLongClickContent(final PartyReviewBean model) {
                    // A long press offers a single option; choosing it copies the review text to
                    // the clipboard.
                    new YourPetDialogBuilder(PartyWeeklyDetailActivity.this.getActivity())
                            .items(new String[] { PetStringUtil.getString(R.string.pet_text_475) })
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void onClickReply(PartyReviewBean model) {
                    if (!InterceptUtils.interceptAvatar()) {
                        if (model.user != null) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onClickIcon(PartyReviewBean model) {
                    UserSpaceActivity.launch(PartyWeeklyDetailActivity.this.getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickLike(PartyReviewBean model) {
                    if (!InterceptUtils.interceptAvatar()) {
                        // Only one like request is tracked; the previous one is cancelled. The
                        // current like flag decides between unlike (statistic type "2") and like
                        // (type "1"). The UI is not changed here, and only errors are reported, as
                        // a toast.
                        PartyWeeklyDetailActivity.this.cancelController(mLastLikeController);
                        if (model.isLike()) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_REVIEW_LIKE, params));
                            mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(PartyWeeklyDetailActivity.this.getContext(), error.getDetail());
                                }
                            });
                        } else {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.WEEYLY_PARTY_REVIEW_LIKE, params));
                            mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mWeeklyId, 3, model.id, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(PartyWeeklyDetailActivity.this.getContext(), error.getDetail());
                                }
                            });
                        }
                    }
                }

                @Override
                public void onClickUser(PartyReviewBean model, UserBean atUser) {
                    if (!InterceptUtils.interceptAvatar()) {
                        WeeklyDetailAdapter.this.onClickToSpace(atUser);
                    }
                }
            };
        }

        /**
         * Special users open SpecialSpaceActivity and everyone else opens the normal user space; a
         * null user is ignored.
         */
        private void onClickToSpace(UserBean clickUser) {
            if (clickUser != null) {
                if (UserController.getInstance().isSpecialUser(clickUser.uid)) {
                    SpecialSpaceActivity.launch(PartyWeeklyDetailActivity.this.getActivity(), clickUser.uid, clickUser);
                } else {
                    UserSpaceActivity.launch(PartyWeeklyDetailActivity.this.getActivity(), clickUser.uid, clickUser);
                }
            }
        }
    }
}
