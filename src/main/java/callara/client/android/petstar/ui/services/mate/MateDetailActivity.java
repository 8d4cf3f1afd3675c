/*
 * Shows one mate listing as a single scrolling list: a header item drawn from the mate detail,
 * then paged reviews, with a contact bar and a comment input bar at the bottom. onSafeCheckData
 * calls initData, and the detail listener in initData starts the first review page through
 * PageDataLoader; the review listener in getListener then fills the adapter, sets the review count
 * the header reads and decides whether paging goes on. mGetMateDetailBean, mReviewNum and the
 * adapter rows are shared by the header, menus, share, input listener and event-bus handlers,
 * which patch them in place. The bus subscription made in onSafePostCreate is removed in
 * onSafeRelease, along with cancelling pending requests.
 */
package callara.client.android.petstar.ui.services.mate;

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
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateDetailHeadItem;
import callara.client.android.petstar.ui.services.mate.adapteritem.MateReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MateDetailActivity extends PetstarActivity {
    /**
     * Intent extra key for the mate id; onSafeCreate finishes at once when this extra is missing
     * or not positive.
     */
    private static final String MATE_ID = "mate_id";

    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mRecyclerView;
    private MateCommentsListAdapter mRecyclerAdapter;
    private MateDetailHeadItem mMateDetailHeadItem;

    private LinearLayout mBottomLayout;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * Mate id read from the intent; every detail, review, collect and share request uses it, and
     * it is part of the draft key in getSaveKey.
     */
    private long mMateId;
    /**
     * Latest detail response, from cache or network; it stays null until the first result, so
     * every reader checks it or runs only after it is set.
     */
    private GetMateDetailBean mGetMateDetailBean;

    private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Each of these holds the most recent request of its kind, so a repeat call cancels the
     * previous one before starting another.
     */
    private Controller mLastGetMateDetailController;
    private Controller mLastGetReviewListController;
    private Controller mLastReviewController;
    private Controller mLastCollectContreller;

    private Controller mLastDeleteController;

    /**
     * Review total shown by the header through getReviewCount: set from the server count, raised
     * by one per posted review, lowered by one per delete event but never below zero.
     */
    private int mReviewNum;
    /**
     * Pixel height of 48dp, used as bottom padding on the list when the contact bar is visible so
     * the last review is not hidden under it.
     */
    private int mDp_48;
    /**
     * Id of the review to reply to when opened through launchToCommentUser; -1 when the extra is
     * absent, which keeps the reply path off.
     */
    private long mJumpReviewId;

    /**
     * Opens the detail screen for mateId with a slide-in transition; a null activity does nothing.
     */
    public static void launch(Activity activity, long mateId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).
                    putExtra(MATE_ID, mateId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim
                    .none_activity);
        }
    }

    /**
     * Author of the review to reply to. It is cleared after the reply bar has been opened once, so
     * later first-page reloads don't reopen it.
     */
    private UserBean mCommentUserBean;

    /**
     * Same as launch, but also passes the review author and review id, so that after the first
     * review page loads the screen opens a reply aimed at that review.
     */
    public static void launchToCommentUser(Activity activity, long mateId, UserBean commentUser,
            long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MateDetailActivity.class).
                    putExtra(MATE_ID, mateId).
                    putExtra("commentUser", commentUser).
                    putExtra("reviewId", reviewId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim
                    .none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A default of 0 makes a missing extra fail the check below.
        mMateId = getIntent().getLongExtra(MATE_ID, 0);
        if (mMateId <= 0) {
            finish();
        } else {
            mJumpReviewId = getIntent().getLongExtra("reviewId",-1L);
            mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");
            registerModule(ThirdShareModule.class);
            setContentView(R.layout.activity_mate_detail);
            // Order matters: initView creates the list, header item and pull-to-refresh view that
            // initPageLoader hands to the loader and adapter.
            initTitleBar();
            initView();
            initPageLoader();
            // Both extras are needed for the reply jump. This step only brings up the input bar,
            // which is still set up for a plain comment. onComplete in getListener later sets it
            // up for the targeted review.
            if (mCommentUserBean != null && mJumpReviewId > 0){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When interceptAvatar returns true, the input bar is not opened.
                        if (!InterceptUtils.interceptAvatar()){
                            if (mCommentInputBar != null) {
                                mCommentInputBar.showInputKeyBoard();
                                hideBottonLayout();
                            }
                        }
                    }
                }, 300);
            }
        }
    }

    private void initPageLoader() {
        // The scroll listener slides the bottom bar 300 px down on each onScrolling call and back
        // to 0 on onScrollEnd. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<AdoptMateReviewListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(
                        new ScrollerUtils.ScrollListener() {
                            @Override
                            public void onScrolling() {
                                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0, 300)
                                        .start();
                            }

                            @Override
                            public void onScrollEnd() {
                                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300, 0)
                                        .start();
                            }
                        }, null), false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            // Cancels any pending review-list request before starting the first page; needCache
            // comes from loadFirstPageData, which initData calls with its own flag.
            protected void onLoadFirstPageData(
                    Listener<AdoptMateReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int
                    pageSize) {
                cancelController(mLastGetReviewListController);
                mLastGetReviewListController = AdoptMateController.getInstance().getMateReviewList(
                        getLoginAccount(), needCache, mMateId, pageNextNo, pageSize, listener);
            }

            // Following pages always skip the cache and pass the loader's pageNextNo cursor,
            // cancelling any earlier list request first.
            protected void onLoadNextPageData(
                    Listener<AdoptMateReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {

                cancelController(mLastGetReviewListController);
                mLastGetReviewListController = AdoptMateController.getInstance().getMateReviewList(
                        getLoginAccount(), false, mMateId, pageNextNo, pageSize, listener);
            }
        };

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        // Results of both page requests reach the listener built in getListener.
        mPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts with no rows; replaceDatas and addDatas fill it from the listener.
        mRecyclerAdapter = new MateCommentsListAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Builds the review-list listener. It fills the adapter, keeps mReviewNum and the header in
     * step with the server count, switches paging on or off and opens the reply jump once the
     * first page is in.
     */
    private Listener<AdoptMateReviewListBean> getListener() {
        return new Listener<AdoptMateReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller,
                    AdoptMateReviewListBean result) {
                super.onCacheComplete(controller, result);
                // An empty cached page leaves the current rows as they are instead of clearing
                // them, but the count is still taken from it.
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    mRecyclerAdapter.replaceDatas(result.reviews);
                }
                mReviewNum = result.count;
                mMateDetailHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, AdoptMateReviewListBean result) {
                super.onNext(controller, result);

                if (result.reviews != null && !result.reviews.isEmpty()) {
                    // A first-page result replaces all rows, which covers pull-to-refresh; any
                    // later page is appended.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.replaceDatas(result.reviews);
                    } else {
                        mRecyclerAdapter.addDatas(result.reviews);
                    }
                }

                mReviewNum = result.count;
                mMateDetailHeadItem.onUpdateViews();
                // The bottom bar can only be set up once the detail is known; this call repeats it
                // after each page.
                setButtonLayoutVisible();

                // Paging stays on while the page had rows and fewer rows are held than the server
                // count. Example: count 30, page size 20, first page returns 10 rows: 10 < 30
                // enables load more, and 10 < 20 asks for the next page at once. An empty page or
                // a full count turns load more off.
                if (result.reviews != null
                        && !result.reviews.isEmpty()
                        && mRecyclerAdapter.getDataCount() < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        // The footer depends on isLoadMoreEnabled in hasFootView, so it is
                        // refreshed whenever that flag flips.
                        mRecyclerAdapter.updateFooter();
                    }

                    if (mPageDataLoader.isLoadFirstData() && mRecyclerAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRecyclerAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // A null context means the activity is gone, so no views are touched.
                if (getContext() == null){
                    return;
                }
                // Runs only on first-page loads, only with a passed review author, and never when
                // that author is the logged-in user. If the target review is not among the loaded
                // rows, nothing happens and mCommentUserBean stays set, so a later refresh tries
                // again.
                if (mPageDataLoader.isLoadFirstData() && mCommentUserBean !=  null &&
                        mCommentUserBean.uid != getLoginAccount().getUid()){
                    if (!InterceptUtils.interceptAvatar()){
                        int position = -1;
                        AdoptMateReviewBean commentReviewBean = null;
                        for (int i = 0; i < mRecyclerAdapter.getData().size(); i ++){
                            AdoptMateReviewBean detailBean =mRecyclerAdapter.getData().get(i);
                            if (detailBean.reviewId == mJumpReviewId){
                                position = i;
                                commentReviewBean = detailBean;
                                break;
                            }
                        }
                        if (commentReviewBean != null){
                            // position + 1 skips the header row at adapter position 0, so the bar
                            // scrolls to the right row. The reply hint is filled with the author's
                            // nickname.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(commentReviewBean
                                    , position >=0? position + 1:position), String.format(PetStringUtil.getString(R.string.receive_format),
                                    mCommentUserBean.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            // Cleared so the jump fires once; later first-page loads skip this
                            // block.
                            mCommentUserBean = null;
                            hideBottonLayout();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                if (getContext() != null) {
                    // Review-list errors only show the server detail; rows already shown are kept.
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }

        };
    }

    /**
     * Finds the views and builds the header item as an anonymous subclass that reads mReviewNum
     * and mGetMateDetailBean and sends its taps to methods of this activity.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the row inserts, removals and full redraws done elsewhere happen
        // without animation.
        mRecyclerView.setItemAnimator(null);

        mDp_48 = ScreenUtils.dp2px(getContext(), 48);

        mMateDetailHeadItem = new MateDetailHeadItem(getContext(), mRecyclerView) {

            @Override
            public int getReviewCount() {
                return mReviewNum;
            }

            @Override
            public void onCollect() {
                setCollected();
            }

            @Override
            public void onComment() {
                // A plain comment uses a listener with no target review and position -1, so no
                // scroll happens when the bar opens.
                if (!InterceptUtils.interceptAvatar()) {
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                            PetStringUtil.getString(R.string.pet_text_805));
                    mCommentInputBar.showInputKeyBoard();
                    hideBottonLayout();
                }
            }

            @Override
            public void onShare() {
                share();
            }

            @Override
            public void onClickPet() {
                // Taps before the detail has loaded are ignored.
                if (mGetMateDetailBean != null) {
                    MateDetailBean detailBean = mGetMateDetailBean.mateInfo;
                    PetSpaceActivity.launch(getActivity(), detailBean.pet.id,
                            detailBean.user.uid, detailBean.user);
                }

            }

            @Override
            public void onClickPublishUser() {
                if (mGetMateDetailBean != null) {
                    MateDetailBean detailBean = mGetMateDetailBean.mateInfo;
                    UserSpaceActivity.launch(getActivity(), detailBean.user.uid, detailBean.user);
                }

            }

            @Override
            public GetMateDetailBean getMateDetailBean() {
                return mGetMateDetailBean;
            }

            @Override
            public Activity getActivity() {
                return MateDetailActivity.this;
            }
        };

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The input bar stays hidden until a comment or reply starts; hideBottonLayout shows it
        // and onInputShowStatusChange hides it again.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        // The starting target is a plain comment on the mate; reply paths call init again with a
        // review.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                PetStringUtil.getString(R.string.pet_text_805));
        // Asks the bar's parent not to intercept touch events sent to the bar.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);

        // The mask returns true for every touch, so the list below can't be touched while it
        // shows; any touch closes the input bar.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        // Contacting is counted in statistics, then opens a chat with the publisher. Before the
        // detail has loaded, a toast is shown instead.
        mBottomLayout.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.MATE_DETAIL_CONTACT_USER);
                if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null) {
                    UserMessageActivity.launch(getActivity(), mGetMateDetailBean.mateInfo.user);

                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                }
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Refresh calls initData(false). With needCecle false, the detail network result always
        // reloads the first review page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });
    }

    /**
     * The contact bar shows only for viewers other than the publisher, with 48dp list padding; the
     * publisher gets no bar and no padding. Nothing changes until the detail is known.
     */
    private void setButtonLayoutVisible() {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }

        if (mGetMateDetailBean.mateInfo.user.uid != getLoginAccount().getUid()) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setPadding(0, 0, 0, mDp_48);
        } else {
            mBottomLayout.setVisibility(View.GONE);
            mRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Swaps the contact bar for the input bar. Padding is cleared because the bar no longer covers
     * the list.
     */
    private void hideBottonLayout(){
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration for the @Subscribe handlers below; onSafeRelease undoes it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Fetches the detail with the cache allowed and lets its listener start the first review page.
     * needCecle is passed through as the page loader's needCache flag. Example: initData(true)
     * with a cache hit loads page one from onCacheComplete, and onNext skips the reload.
     */
    private void initData(final boolean needCecle) {
        cancelController(mLastGetMateDetailController);
        mLastGetMateDetailController = AdoptMateController.getInstance().getMateDetail(getLoginAccount(),
                true, mMateId, new Listener<GetMateDetailBean>() {
                    // Per-request flag, so each initData call starts the review list at most once
                    // from the cache path.
                    boolean mIsGetMateReviewList;

                    @Override
                    public void onStart(Controller controller) {
                        super.onStart(controller);
                    }

                    @Override
                    public void onCacheComplete(Controller controller, GetMateDetailBean result) {
                        super.onCacheComplete(controller, result);
                        mGetMateDetailBean = result;
                        setButtonLayoutVisible();
                        mMateDetailHeadItem.onUpdateViews();
                        // The first cached detail starts the review list; the flag stops a second
                        // cache callback from starting it again.
                        if (!mIsGetMateReviewList) {
                            mPageDataLoader.loadFirstPageData(needCecle);
                            mIsGetMateReviewList = true;
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        // A cache miss shows the loading state until the network result arrives.
                        mPageDataLoader.setUILoading();
                    }

                    @Override
                    public void onNext(Controller controller, GetMateDetailBean result) {
                        super.onNext(controller, result);
                        mGetMateDetailBean = result;
                        mMateDetailHeadItem.onUpdateViews();
                        // The network result reloads page one when the cache path did not start
                        // it, or always when needCecle is false, as with pull-to-refresh.
                        if (!mIsGetMateReviewList || !needCecle) {
                            mPageDataLoader.loadFirstPageData(needCecle);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);

                        // Error code 6440 shows its message and closes the screen. With no detail
                        // at all, a full-page fail view retries initData with the same flag.
                        // Otherwise a toast is shown and the loaded content stays.
                        mPullToRefreshView.setRefreshFail();
                        if (error.getCode() == 6440) {
                            ToastUtils.show(getContext(), error.getDetail());
                            finish();
                        } else if (mGetMateDetailBean == null) {
                            mPageDataLoader.setUILoadFail(error.getDetail(),
                                    new LoadingView.OnLoadingViewClickFailListener() {
                                        @Override
                                        public void onClickFailView() {
                                            initData(needCecle);
                                        }
                                    });
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    /**
     * Toggles the collect state optimistically: the flag and header change first, the request
     * follows, and the error path sets the flag back. It needs mGetMateDetailBean, so it is only
     * reached from the header once the detail exists.
     */
    private void setCollected() {
        // Any pending collect or uncollect request is cancelled before the new one starts.
        cancelController(mLastCollectContreller);

        if (mGetMateDetailBean.isCollect()) {
            mGetMateDetailBean.setCollect(false);
            mMateDetailHeadItem.onUpdateViews();

            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(),
                    3, mMateId, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_86));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_798));
                            mGetMateDetailBean.setCollect(true);
                            mMateDetailHeadItem.onUpdateViews();
                        }
                    });
        } else {
            mGetMateDetailBean.setCollect(true);
            mMateDetailHeadItem.onUpdateViews();

            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 3,
                    mMateId,
                    new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            super.onNext(controller, result);
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1422));
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(BaseApplication.app,
                                    PetStringUtil.getString(R.string.pet_text_1317));
                            mGetMateDetailBean.setCollect(false);
                            mMateDetailHeadItem.onUpdateViews();
                        }
                    });
        }
    }

    /**
     * Back closes the screen; the right icon opens the action menu.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_245));
        mTitleBar.setRightView(R.drawable.selector_ic_more);
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showActionMenu();
            }
        });
    }

    /**
     * Shows a delete sheet to the publisher and a report sheet to others. Index 0 is the only
     * extra button in either sheet. Does nothing before the detail has loaded.
     */
    private void showActionMenu() {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        final MateDetailBean mateDetailBean = mGetMateDetailBean.mateInfo;
        if (getLoginAccount().getUid() == mGetMateDetailBean.mateInfo.user.uid) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 0) {
                                deleteMate(mateDetailBean);
                            }
                        }
                    }).show();
        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (index == 0) {
                                // Opens the report screen with the mate id and type value 6.
                                ReportActivity.launch(getActivity(),
                                        mGetMateDetailBean.mateInfo.id, 6);
                            }
                        }

                    }).show();
        }

    }

    /**
     * Deletes the mate. On success it shows a toast and closes the screen; on error it shows the
     * server message and stays.
     */
    private void deleteMate(MateDetailBean detailBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = AdoptMateController.getInstance().deleteMate(getLoginAccount(),
                detailBean.id, new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(),
                                PetStringUtil.getString(R.string.pet_text_1156));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Builds share content from the detail. The title combines the pet's age with "name(breed)".
     * The description is the quoted content, or a default string when empty. The image is the
     * first image URL, or "" when none. Each platform gets its own web URL variant.
     */
    private void share() {
        if (mGetMateDetailBean == null || mGetMateDetailBean.mateInfo == null) {
            return;
        }
        String petNameStr = mGetMateDetailBean.mateInfo.pet.name + "("
                + mGetMateDetailBean.mateInfo.pet.breed.name + ")";
        String title = String.format(PetStringUtil.getString(R.string.third_share_mate_content),
                PetTimeUtils.getPetAge(mGetMateDetailBean.mateInfo.pet.birthday), petNameStr);

        String description;
        if (TextUtils.isEmpty(mGetMateDetailBean.mateInfo.content)) {
            description = PetStringUtil.getString(R.string.pet_text_1183);
        } else {
            description = "“" + mGetMateDetailBean.mateInfo.content + "”";
        }
        String imageUrl = "";
        if (mGetMateDetailBean.mateInfo != null && mGetMateDetailBean.mateInfo.imageUrls != null
                && !mGetMateDetailBean.mateInfo.imageUrls.isEmpty()) {
            imageUrl = mGetMateDetailBean.mateInfo.imageUrls.get(0);
        }

        // The builder is made once and reused. A new panel is built on each share, and
        // onSafeRelease releases the last one.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid,
                        mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(title,
                description,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid,
                        mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ",
                title,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid,
                        mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title,
                description,
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid,
                        mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT)
                , 4);
        mThirdShareBuilder.setWechatMomentsParams(title,
                " ",
                imageUrl,
                WebUrlConfig.getMateWebUrl(mGetMateDetailBean.mateInfo.user.uid,
                        mGetMateDetailBean.mateInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * The header's pager auto-scroll runs only while the screen is resumed; onSafePause stops it.
     */
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        if (mMateDetailHeadItem != null) {
            mMateDetailHeadItem.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if (mMateDetailHeadItem != null) {
            mMateDetailHeadItem.stopViewpagerScroll();
        }
    }

    /**
     * Loads only when no detail is held yet, allowing the cache.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mGetMateDetailBean == null) {
            initData(true);
        }
    }

    /**
     * Every finish, including those after delete or error code 6440, plays the slide-out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim
                .slide_activityout);
    }

    /**
     * Cancels the detail, review-list, collect and delete requests, drops the event-bus
     * registration and releases the share panel.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastGetMateDetailController);
        cancelController(mLastGetReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    /**
     * Removes the first row whose review id matches, then lowers the count and refreshes the
     * header. The long-press delete in the adapter shows only a toast, so rows leave the list
     * through this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateReviewDeleteEvent event) {
        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
            AdoptMateReviewBean bean = mRecyclerAdapter.getData().get(i);
            if (bean.reviewId == event.reviewId) {
                mRecyclerAdapter.removeData(i);

                if (mReviewNum > 0) {
                    mReviewNum--;
                }

                mMateDetailHeadItem.onUpdateViews();
                break;
            }
        }
    }

    /**
     * Marks the publisher as followed when the event's user matches; the header is not redrawn
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null
                && event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
            mGetMateDetailBean.mateInfo.user.setAttention(true);
        }
    }

    /**
     * Clears the publisher's followed flag when the event's user matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null
                && event.user.uid == mGetMateDetailBean.mateInfo.user.uid) {
            mGetMateDetailBean.mateInfo.user.setAttention(false);
        }
    }

    /**
     * Copies the changed note and nickname onto the publisher and onto every review author and
     * @-user with the same uid, then redraws the whole list. Nothing happens before the detail is
     * known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mGetMateDetailBean != null && mGetMateDetailBean.mateInfo != null &&
                mGetMateDetailBean.mateInfo.user != null) {
            if (mGetMateDetailBean.mateInfo.user.uid == event.user.uid) {
                mGetMateDetailBean.mateInfo.user.note = event.user.note;
                mGetMateDetailBean.mateInfo.user.nickName = event.user.nickName;
            }

            if (mRecyclerAdapter.getData().size() > 0) {
                for (AdoptMateReviewBean reviewBean : mRecyclerAdapter.getData()) {
                    if (reviewBean.user != null && reviewBean.user.uid == event.user.uid) {
                        reviewBean.user.note = event.user.note;
                        reviewBean.user.nickName = event.user.nickName;
                    }
                    if (reviewBean.atUser != null && reviewBean.atUser.uid == event.user.uid) {
                        reviewBean.atUser.note = event.user.note;
                        reviewBean.atUser.nickName = event.user.nickName;
                    }
                }
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Row source for the list: the shared header item at position 0, then one MateReviewItem per
     * review, and a load-more footer only while a next page is loading.
     */
    private class MateCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {

        protected MateCommentsListAdapter(List<AdoptMateReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMateDetailHeadItem;
        }

        @Override
        public AdapterItem<AdoptMateReviewBean> onCreateItem(int itemViewType) {
            return new MateReviewItem() {
                @Override
                public void onUpdateViews(AdoptMateReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Hides the separator line under the last review only.
                    if (position == getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(AdoptMateReviewBean model, int position,
                        UserBean userBean) {
                    // Both the @-user and the author taps open that user's space.
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickReview(AdoptMateReviewBean model, int position,
                        UserBean userBean) {
                    // A review by the viewer cannot be replied to. A reply to another author
                    // scrolls to position + 1 to skip the header.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (model.user != null && model.user.uid != getLoginAccount().getUid()) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,
                                    position + 1), String.format(
                                    PetStringUtil.getString(R.string.receive_format),
                                    model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }

                @Override
                public void onClickItem(AdoptMateReviewBean shareReviewBean, int position) {
                    // A tap on the whole row follows the same reply flow as a tap on the review
                    // text.
                    if (!InterceptUtils.interceptAvatar()) {
                        if (model.user != null && model.user.uid != getLoginAccount().getUid()) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model,
                                    position + 1), String.format(
                                    PetStringUtil.getString(R.string.receive_format),
                                    model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }

                @Override
                public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
                    // Others see only a copy option. The review's author, or the mate's publisher,
                    // also gets delete. Needs reviewBean.user and mGetMateDetailBean to be
                    // non-null.
                    if (reviewBean.user.uid != getLoginAccount().getUid() &&
                            (mGetMateDetailBean.mateInfo == null || mGetMateDetailBean.mateInfo.user
                                    == null || mGetMateDetailBean.mateInfo.user.uid !=
                                    getLoginAccount().getUid())) {
                        new YourPetDialogBuilder(getActivity()).items(
                                new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view,
                                            int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(),
                                                    reviewBean.content);
                                        }
                                    }
                                }).show();
                    } else {

                        new YourPetDialogBuilder(getActivity()).items(
                                new String[]{PetStringUtil.getString(R.string.pet_text_475),
                                        PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view,
                                            int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(),
                                                    reviewBean.content);
                                        } else if (which == 1) {
                                            // This delete request is not kept in a controller
                                            // field, so it is not cancelled on release.
                                            AdoptMateController.getInstance().mateDelReview(
                                                    getLoginAccount(),
                                                    reviewBean.reviewId,
                                                    new Listener<Boolean>() {
                                                        @Override
                                                        public void onNext(
                                                                Controller controller,
                                                                Boolean result) {
                                                            super.onNext(controller, result);
                                                            ToastUtils.show(getContext(),
                                                                    PetStringUtil.getString(
                                                                            R.string.pet_text_1156));
                                                        }

                                                        @Override
                                                        public void onError(Controller controller,
                                                                ClientException error) {
                                                            super.onError(controller, error);
                                                            ToastUtils.show(getContext(),
                                                                    PetStringUtil.getString(
                                                                            R.string.pet_text_1256));
                                                        }
                                                    });
                                        }
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // Needs all three: paging on, at least one row, and a load in progress.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**
     * One instance per input target. Type 1 is a plain comment on the mate; type 2 is a reply that
     * carries the replied review's author and id.
     */
    private class CustomCommentInputBarChangeListener
            implements CommentInputBar.CommentInputBarChangeListener {

        private int mReviewType = 1;
        UserBean mAtUser;
        long mAtUserId = 0;
        long mToReviewId = 0;
        /**
         * Adapter position to scroll to when input opens, already offset by the header; -1 or 0
         * means no scroll.
         */
        private int mSelectPosition;

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int position) {
            mSelectPosition = position;
            if (adoptMateReviewBean != null) {
                mReviewType = 2;
                mAtUser = adoptMateReviewBean.user;
                mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                mToReviewId = adoptMateReviewBean.reviewId;
            }
        }

        /**
         * Opening scrolls to the target row and fades the mask in from 0.15 to 1, making it
         * visible at the start. Closing hides the input bar, restores the contact bar and fades
         * the mask out, hiding it at the end.
         */
        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                if (mSelectPosition > 0){
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha",
                        0.15F, 1F);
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
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1F
                        , 0F);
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
            // Draft key per target. Example: a reply on mate 12 to user 34's review 56 gives
            // "2_12_34_56"; a plain comment on mate 12 gives "1_12_0_0", so each target keeps a
            // separate draft.
            return mReviewType + "_" + mMateId + "_" + mAtUserId + "_" + mToReviewId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Blank text is ignored. More than 500 characters shows a toast and sends nothing.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(),
                            PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    final String content = StringUtils.filterSpace(msg.toString());
                    // The bar is reset to a plain comment before sending, so the next input is not
                    // a reply. This instance's fields still supply the request and the callback.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1),
                            PetStringUtil.getString(R.string.pet_text_805));
                    cancelController(mLastReviewController);
                    mLastReviewController = AdoptMateController.getInstance().mateReview(
                            getLoginAccount(),
                            mReviewType,
                            mMateId,
                            content,
                            mAtUserId,
                            mToReviewId,
                            new Listener<AdoptMateReviewResultBean>() {
                                @Override
                                public void onNext(Controller controller,
                                        AdoptMateReviewResultBean result) {
                                    super.onNext(controller, result);
                                    // The count and header update even when the new review is not
                                    // added to the list.
                                    mReviewNum++;
                                    mMateDetailHeadItem.onUpdateViews();

                                    // A local row is added only when load more is off, meaning
                                    // every review is already loaded and the new one belongs at
                                    // the end. Otherwise only a toast is shown, and the review
                                    // arrives with later pages.
                                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                                        AdoptMateReviewBean bean = new AdoptMateReviewBean();
                                        bean.reviewId = result.reviewId;
                                        bean.toReviewId = result.toReviewId;
                                        bean.user = getLoginAccount().makeUserBean();
                                        bean.atUser = mAtUser;
                                        bean.content = content;
                                        bean.reviewTime = System.currentTimeMillis();
                                        mRecyclerAdapter.addData(bean);
                                        mRecyclerAdapter.notifyItemChanged(
                                                mRecyclerAdapter.getDataCount() - 1);
                                        runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // getDataCount() equals the adapter position of the
                                                        // last row because of the header. Example: with 5
                                                        // rows at positions 1 to 5, this scrolls to 5.
                                                        mRecyclerView.scrollToPosition(
                                                                mRecyclerAdapter.getDataCount());
                                                    }
                                                }, 100);
                                    } else {
                                        ToastUtils.show(getContext(),
                                                PetStringUtil.getString(R.string.comment_success));
                                    }
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                }
            }
        }
    }
}
