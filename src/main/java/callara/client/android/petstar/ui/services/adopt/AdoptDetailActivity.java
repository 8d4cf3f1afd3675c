/*
 * Shows one adoption post, picked by the id in the launching Intent, as a header item above a
 * paged list of its reviews, with a comment input bar, a bottom button that opens a chat with the
 * poster, a title-bar action menu and a share panel. onSafeCheckData calls initData while no
 * detail is held. The detail listener stores mGetAdoptDetailBean, redraws the header and then
 * starts the PageDataLoader's first page, whose listener fills the adapter and keeps mReviewNum
 * and the load-more state up to date. The header item, the input-bar listeners and the event-bus
 * handlers all read and change the same fields: mGetAdoptDetailBean, mReviewNum and the adapter
 * rows. Each request is kept in an mLast* Controller field and cancelled before a new one of the
 * same kind starts. initView must run before initPageLoader, because the loader and the adapter
 * use views and the header item that initView creates.
 */
package callara.client.android.petstar.ui.services.adopt;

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
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.AdoptMateController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDetailUpdateEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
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
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptDetailHeadItem;
import callara.client.android.petstar.ui.services.adopt.adapteritem.AdoptReviewItem;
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

/**
 * 领养详情
 */
public class AdoptDetailActivity extends PetstarActivity {

    /**
     * Intent extra key for the adopt id. Both launchers write it and onSafeCreate reads it.
     */
    private final static String ADAOT_ID = "adopt_id";

    /**
     * Each Controller field holds the latest request of one kind, so a repeat call can cancel the
     * pending one first. onSafeRelease cancels five of these six fields; mLastReviewController is
     * not among them.
     */
    private Controller mLastAdoptDetailController;
    private Controller mLastReviewController;
    private Controller mLastReviewListController;
    private Controller mLastCollectContreller;
    private Controller mLastDeleteController;
    private Controller mLastUpdateStatusController;

    /**
     * Overlay shown while the input bar is open. Its alpha is animated in
     * CustomCommentInputBarChangeListener, and touching it closes the input.
     */
    private View mInputMaskView;
    /**
     * Must be greater than 0, otherwise onSafeCreate finishes the activity before any view is set
     * up.
     */
    private long mAdoptId;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mRecyclerView;
    private CommentInputBar mCommentInputBar;
    /**
     * Latest detail result from the cache or the network. It stays null until the first result
     * arrives, so most handlers check it and its adoptInfo before use.
     */
    private GetAdoptDetailBean mGetAdoptDetailBean;

    /**
     * Review total from the server, shown by the header through getReviewCount. It is raised by
     * one after a posted review and lowered by one, never below 0, when a review is deleted.
     */
    private int mReviewNum;
    /**
     * Review to reply to after opening through launchToCommentUser. It defaults to -1, and only
     * values above 0 trigger the automatic reply.
     */
    private long mJumpReviewId;
    /**
     * Author of the review to reply to. onComplete sets it back to null once the reply bar has
     * opened, so the automatic reply happens at most once.
     */
    private UserBean mCommentUserBean;

    /**
     * 48dp converted to pixels. It is used as the list's bottom padding while the bottom bar is
     * visible, so the last review is not hidden behind the bar.
     */
    private int mDp_48;
    private PageDataLoader<AdoptMateReviewListBean> mPageDataLoader;
    private AdoptCommentsListAdapter mRecyclerAdapter;
    private AdoptDetailHeadItem mAdoptDetailHeadItem;
    private LinearLayout mBottomLayout;
    /**
     * The builder is created on the first share and reused after that. Each share builds a new
     * panel, and onSafeRelease releases the last one.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Opens the detail page for one adopt id. A null activity is ignored. The slide-in transition
     * matches the slide-out that finish() applies.
     */
    public static void launch(Activity activity, long adoptId) {
        if(activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, adoptId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Like launch, but also passes the user and review to reply to under the keys "commentUser"
     * and "reviewId". mateId goes under the same adopt id key that onSafeCreate checks.
     */
    public static void launchToCommentUser(Activity activity, long mateId, UserBean commentUser, long reviewId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AdoptDetailActivity.class)
                    .putExtra(ADAOT_ID, mateId)
                    .putExtra("commentUser", commentUser)
                    .putExtra("reviewId", reviewId));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra reads as 0, which fails the check below, so the activity closes without
        // loading a layout.
        mAdoptId = getIntent().getLongExtra(ADAOT_ID, 0);
        if(mAdoptId <= 0) {
            finish();
        } else {
            mJumpReviewId = getIntent().getLongExtra("reviewId", -1);
            mCommentUserBean = (UserBean) getIntent().getSerializableExtra("commentUser");

            registerModule(ThirdShareModule.class);

            setContentView(R.layout.activity_adopt_detail);
            // Order matters here. initPageLoader passes mRecyclerView and mPullToRefreshView to
            // the loader, and builds an adapter whose head item is mAdoptDetailHeadItem, and
            // initView assigns all three.
            initTitleBar();
            initView();
            initPageLoader();

            // In the reply case the keyboard opens early, through the activity's two-argument
            // runOnUiThread with 300 as its second argument. At this point the bar still has the
            // generic listener set in initView, and onComplete of the first review page later sets
            // it up for the matching review.
            if (mCommentUserBean != null && mJumpReviewId > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // interceptAvatar returning true blocks the input from opening. The same
                        // check guards every other place where the input opens.
                        if(!InterceptUtils.interceptAvatar()) {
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

    /**
     * Creates the review-page loader on mRecyclerView and attaches a scroll listener that slides
     * the bottom bar away while the list scrolls. The last constructor argument is 5 on Wi-Fi and
     * 2 otherwise, and the Wi-Fi state is read only once, here.
     */
    private void initPageLoader() {
        mPageDataLoader = new PageDataLoader<AdoptMateReviewListBean>(mRecyclerView,
                ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // Moves the bottom bar 300 pixels down during scrolling. onScrollEnd moves it back
                // to 0, and each callback starts a new animator.
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0 , 300).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300 , 0).start();
            }
        }, null), false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<AdoptMateReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = AdoptMateController.getInstance().getAdoptReviewList(getLoginAccount(), needCache, mAdoptId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<AdoptMateReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = AdoptMateController.getInstance().getAdoptReviewList(getLoginAccount(), false, mAdoptId, pageNextNo, pageSize, listener);
            }
        };

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        // Results from both overrides above are passed to the listener built in getListener.
        mPageDataLoader.setDelegateLoadListener(getListener());
        // The adapter starts with null data. Its head item is the header created in initView, so
        // the header takes adapter position 0.
        mRecyclerAdapter = new AdoptCommentsListAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    /**
     * Handles review-page results. It puts rows into the adapter, copies the server count into
     * mReviewNum, redraws the header and decides whether to load more. After the first page it
     * also opens the automatic reply.
     */
    private Listener<AdoptMateReviewListBean> getListener() {
        return new Listener<AdoptMateReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, AdoptMateReviewListBean result) {
                super.onCacheComplete(controller, result);
                // A cached page with no reviews leaves the current rows as they are, but its count
                // is still copied below.
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    mRecyclerAdapter.replaceDatas(result.reviews);
                }
                mReviewNum = result.count;

                mAdoptDetailHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, AdoptMateReviewListBean result) {
                super.onNext(controller, result);
                if (result.reviews != null && !result.reviews.isEmpty()) {
                    // A first-page result, for example after a pull-to-refresh, replaces all rows.
                    // Later pages are appended.
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRecyclerAdapter.replaceDatas(result.reviews);
                    } else {
                        mRecyclerAdapter.addDatas(result.reviews);
                    }
                }
                mReviewNum = result.count;
                mAdoptDetailHeadItem.onUpdateViews();

                // Re-checks the bottom bar now that the detail may have arrived. It does nothing
                // while mGetAdoptDetailBean is still null.
                setButtonLayoutVisible();

                // Load more stays enabled while the rows held are fewer than the server count.
                // Example: with a count of 45 and pages of 20, the first page gives 20 < 45, so
                // load more is on. After the third page the list holds 45, which is not < 45, so
                // load more turns off and the footer is updated. An empty page also turns it off,
                // whatever the count.
                if (result.reviews != null && !result.reviews.isEmpty()
                        && mRecyclerAdapter.getDataCount() < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mRecyclerAdapter.updateFooter();
                    }
                    // 加载第一页数据完成后，如果数据小于一页，继续加载更多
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
                // A null context means the activity is already gone, so nothing is touched.
                if (getContext() == null) {
                    return;
                }

                // The automatic reply runs only for a first-page result while mCommentUserBean is
                // set, and never for replying to oneself. If the target review is not on the first
                // page, nothing opens and mCommentUserBean stays set.
                if(mPageDataLoader.isLoadFirstData() && mCommentUserBean != null) {
                    if (mCommentUserBean.uid != getLoginAccount().getUid() && !InterceptUtils.interceptAvatar()) {
                        int position = -1;
                        AdoptMateReviewBean commentReviewBean = null;
                        // Searches the loaded rows in order for mJumpReviewId. The index found is
                        // a data index, not an adapter position.
                        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
                            AdoptMateReviewBean detailBean = mRecyclerAdapter.getData().get(i);
                            if (detailBean.reviewId == mJumpReviewId) {
                                position = i;
                                commentReviewBean = detailBean;
                                break;
                            }
                        }
                        if (commentReviewBean != null) {
                            // Adds one to turn the data index into an adapter position, because
                            // the header holds position 0. Example: the review at data index 3 is
                            // scrolled to adapter position 4 when the input shows.
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(commentReviewBean, position >= 0 ? position + 1 : position), String.format(PetStringUtil.getString(R.string.receive_format), mCommentUserBean.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentUserBean = null;
                            hideBottonLayout();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);

                if (getContext() == null) {
                    return;
                }

                // Review-list errors only show the server's detail text as a toast. The list keeps
                // whatever rows it had.
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turns off item animations, so adding, removing or refreshing a row redraws it at once.
        mRecyclerView.setItemAnimator(null);
        mDp_48 = ScreenUtils.dp2px(getContext(), 48);

        // An anonymous header that reads the activity's fields whenever it draws. Every
        // onUpdateViews call therefore shows the current mReviewNum and mGetAdoptDetailBean.
        mAdoptDetailHeadItem = new AdoptDetailHeadItem(getContext(), mRecyclerView) {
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
                if(!InterceptUtils.interceptAvatar()) {
                    // Starts a top-level comment. A null review and -1 give review type 1 with no
                    // reply target, and the list does not scroll when the input opens.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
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
                // Opens the pet's space, passing the pet id together with the poster's uid and
                // user bean. It does nothing before the detail has loaded.
                if (mGetAdoptDetailBean != null) {
                    AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                    PetSpaceActivity.launch(getActivity() , adoptDetailBean.pet.id, adoptDetailBean.user.uid , adoptDetailBean.user);
                }
            }

            @Override
            public void onClickPublishUser() {
                if (mGetAdoptDetailBean != null) {
                    AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
                    UserSpaceActivity.launch(getActivity(), adoptDetailBean.user.uid, adoptDetailBean.user);
                }
            }

            @Override
            public GetAdoptDetailBean getAdoptDetailBean() {
                return mGetAdoptDetailBean;
            }

            @Override
            public Activity getActivity() {
                return AdoptDetailActivity.this;
            }
        };

        mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The input bar starts hidden. hideBottonLayout shows it, and the listener's hide branch
        // sets it back to GONE.
        mCommentInputBar.setVisibility(View.GONE);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(200);
        mCommentInputBar.requestInputFocus();
        // Gives the bar a generic comment listener from the start, so it has a listener and a save
        // key before any reply target is picked.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));
        // Asks the bar's parent not to intercept touch events, so touches inside the input bar are
        // not taken by the parent layout.
        mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击遮罩收起键盘
                mCommentInputBar.hideAll();
                return true;
            }
        });

        // Bottom button: first records a statistics event, then opens a message screen with the
        // poster. Before the detail has loaded it only shows a toast.
        mBottomLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ServicesStatistics.addStatisticEvent(ServicesStatistics.ADOPT_DETAIL_WANT_ADOPT);

                if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
                    UserMessageActivity.launch(getActivity(), mGetAdoptDetailBean.adoptInfo.user);
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                }
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the detail without the cache. Because needCecle is
                // false, the detail's onNext then always reloads the first review page.
                initData(false);
            }
        });
    }

    /**
     * The bottom bar is shown only when the viewer is not the poster and the input bar is hidden.
     * The list's bottom padding follows the bar: 48dp when shown, 0 when hidden. A null detail or
     * adoptInfo leaves both as they are.
     */
    private void setButtonLayoutVisible() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid()
                    && mCommentInputBar.getVisibility() == View.GONE) {
                mBottomLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setPadding(0, 0, 0, mDp_48);
            } else {
                mBottomLayout.setVisibility(View.GONE);
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Shows the input bar in place of the bottom bar and removes the list padding. It is called
     * every time the comment input opens.
     */
    private void hideBottonLayout(){
        mBottomLayout.setVisibility(View.GONE);
        mCommentInputBar.setVisibility(View.VISIBLE);
        mRecyclerView.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The bus is registered here and unregistered in onSafeRelease. The @Subscribe handlers
        // below use the adapter and the header, which onSafeCreate creates.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    /**
     * Loads the adoption detail. needCecle is true from onSafeCheckData, so the cache may answer,
     * and false for pull-to-refresh and update events. The listener decides when to start the
     * review list.
     */
    private void initData(final boolean needCecle) {
        cancelController(mLastAdoptDetailController);
        mLastAdoptDetailController = AdoptMateController.getInstance().getAdoptDetail(getLoginAccount(), needCecle, mAdoptId, new Listener<GetAdoptDetailBean>() {
            // Belongs to this one request. It stops the cache callback from starting the review
            // list more than once.
            private boolean mIsGetAdoptReviewList;

            @Override
            public void onCacheComplete(Controller controller, GetAdoptDetailBean result) {
                super.onCacheComplete(controller, result);

                mGetAdoptDetailBean = result;
                setButtonLayoutVisible();
                mAdoptDetailHeadItem.onUpdateViews();
                if (!mIsGetAdoptReviewList) {
                    // A cache hit shows the cached detail at once and starts the reviews with the
                    // same cache flag, before the network answer arrives.
                    mPageDataLoader.loadFirstPageData(needCecle);
                    mIsGetAdoptReviewList = true;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);

                // With no cached detail, the loader shows its loading state until the network
                // answers or fails.
                mPageDataLoader.setUILoading();
            }

            @Override
            public void onNext(Controller controller, GetAdoptDetailBean result) {
                super.onNext(controller, result);
                mGetAdoptDetailBean = result;
                mAdoptDetailHeadItem.onUpdateViews();
                // The network result starts the reviews if the cache did not, and always on a
                // refresh. Example: on the first open with a cache hit, both flags are true, so
                // the reviews are not loaded a second time. A refresh passes false, so they
                // reload. This branch does not call setButtonLayoutVisible; the review listener's
                // onNext does.
                if (!mIsGetAdoptReviewList || !needCecle) {
                    mPageDataLoader.loadFirstPageData(needCecle);
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // The pull-to-refresh view is marked failed on every error, even when no pull
                // started this request.
                mPullToRefreshView.setRefreshFail();
                // One server error code shows its message and closes the page. Other errors show a
                // full retry view only if no detail has been shown yet; otherwise they only show a
                // toast.
                if (error.getCode() == 6431) {
                    ToastUtils.show(getContext(), error.getDetail());
                    finish();
                } else if (mGetAdoptDetailBean == null) {
                    mPageDataLoader.setUILoadFail(error.getDetail(), new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            // Retrying repeats the request with the same cache flag as the failed
                            // one.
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
     * Toggles the collect state before the server answers. The flag flips and the header redraws
     * at once, and the flag flips back if the request fails. It needs mGetAdoptDetailBean to be
     * non-null, and its only caller is the header's onCollect.
     */
    private void setCollected() {
        cancelController(mLastCollectContreller);
        if (mGetAdoptDetailBean.isCollect()) {
            mGetAdoptDetailBean.setCollect(false);
            mAdoptDetailHeadItem.onUpdateViews();
            // Cancels the collection of this adopt id. The first two arguments are the login
            // account and a kind value of 2, passed as is to both cancelCollect and collect.
            mLastCollectContreller = UserController.getInstance().cancelCollect(getLoginAccount(), 2, mAdoptId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_86));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_798));
                    // Restores the collected state that was cleared before the request, so the
                    // header matches the server again.
                    mGetAdoptDetailBean.setCollect(true);
                    mAdoptDetailHeadItem.onUpdateViews();
                }
            });
        } else {
            mGetAdoptDetailBean.setCollect(true);
            mAdoptDetailHeadItem.onUpdateViews();
            mLastCollectContreller = UserController.getInstance().collect(getLoginAccount(), 2, mAdoptId, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1422));
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    super.onError(controller, error);
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.pet_text_1317));
                    // Reverts the collected flag that was set before the request, then redraws the
                    // header.
                    mGetAdoptDetailBean.setCollect(false);
                    mAdoptDetailHeadItem.onUpdateViews();
                }
            });
        }
    }

    /**
     * Sets up the title bar. Back calls finish(), so the slide-out transition is applied, and the
     * right icon opens the action menu. Both use OnNotFastClickListener.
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
     * Does nothing until the detail has loaded. The poster gets an action sheet whose buttons
     * depend on adoptInfo.status. Any other viewer gets a single report option.
     */
    private void showActionMenu() {
        if(mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            final AdoptDetailBean adoptDetailBean = mGetAdoptDetailBean.adoptInfo;
            if (getLoginAccount().getUid() == mGetAdoptDetailBean.adoptInfo.user.uid) {
                ActionSheet.Builder actionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager());
                // Status 1 or 3 gives two buttons: edit, then delete. Status 2 or 4 adds a
                // status-change button at the front, which moves edit and delete to indexes 1 and
                // 2. Any other status adds no buttons beyond cancel.
                if (adoptDetailBean.status == 1 || adoptDetailBean.status == 3) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
                } else if (adoptDetailBean.status == 2) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1011), PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
                } else if (adoptDetailBean.status == 4) {
                    actionSheet.setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1181), PetStringUtil.getString(R.string.pet_text_531), PetStringUtil.getString(R.string.pet_text_48));
                }
                actionSheet.setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setCancelableOnTouchOutside(true)
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                // These index checks must follow the title order above, so adding
                                // or reordering a title means changing both places. Example: with
                                // status 2, index 0 calls adoptUpdateStatus with 2, index 1 opens
                                // the edit screen and index 2 deletes.
                                if(adoptDetailBean.status == 1 || adoptDetailBean.status == 3) {
                                    if (index == 0) {
                                        AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                                    } else if (index == 1) {
                                        deleteAdopt(adoptDetailBean);
                                    }
                                } else if(adoptDetailBean.status == 2) {
                                    if (index == 0) {
                                        adoptUpdateStatus(adoptDetailBean, 2);
                                    } else if (index == 1) {
                                        AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                                    } else if (index == 2) {
                                        deleteAdopt(adoptDetailBean);
                                    }
                                } else if(adoptDetailBean.status == 4) {
                                    if (index == 0) {
                                        adoptUpdateStatus(adoptDetailBean, 1);
                                    } else if (index == 1) {
                                        AdoptPetPerfectInfoActivity.launchToUpdate(getActivity(), adoptDetailBean);
                                    } else if (index == 2) {
                                        deleteAdopt(adoptDetailBean);
                                    }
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
                                    // The only option for other viewers: it opens the report
                                    // screen for this adopt id.
                                    ReportActivity.launch(getActivity(), adoptDetailBean.id, 5);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Sends a status change of the given type and shows a toast with the outcome. The local
     * adoptInfo.status is not changed here; only the AdoptUpdateStatusEvent handler changes it.
     */
    private void adoptUpdateStatus(AdoptDetailBean adoptDetailBean, int type) {
        cancelController(mLastUpdateStatusController);
        mLastUpdateStatusController = AdoptMateController.getInstance().adoptUpdateStatus(
                getLoginAccount(), adoptDetailBean.id, type, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_87));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        super.onError(controller, error);
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
    }

    /**
     * Deletion goes through adoptUpdateStatus with type 3 but uses its own controller field. A
     * success closes the page.
     */
    private void deleteAdopt(AdoptDetailBean adoptDetailBean) {
        cancelController(mLastDeleteController);
        mLastDeleteController = AdoptMateController.getInstance().adoptUpdateStatus(
                getLoginAccount(), adoptDetailBean.id, 3, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        super.onNext(controller, result);
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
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
     * Shares the post. The title combines the pet's age with "name(breed)"; for example, pet Mimi
     * of breed Tabby gives "Mimi(Tabby)". The description is the introduction in quotes, or a
     * default string if it is empty. The image is the first image URL, or "" if there is none.
     */
    private void share() {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            String petNameStr = mGetAdoptDetailBean.adoptInfo.pet.name + "(" + mGetAdoptDetailBean.adoptInfo.pet.breed.name +")";
            String title = String.format(PetStringUtil.getString(R.string.third_share_adopt_content), PetTimeUtils.getPetAge(mGetAdoptDetailBean.adoptInfo.pet.birthday), petNameStr);
            String string = TextUtils.isEmpty(mGetAdoptDetailBean.adoptInfo.introduce) ? PetStringUtil.getString(R.string.pet_text_687) : "“" + mGetAdoptDetailBean.adoptInfo.introduce + "”";
            String imageUrl = "";
            if (mGetAdoptDetailBean.adoptInfo != null && mGetAdoptDetailBean.adoptInfo.imageUrls != null && !mGetAdoptDetailBean.adoptInfo.imageUrls.isEmpty()) {
                imageUrl = mGetAdoptDetailBean.adoptInfo.imageUrls.get(0);
            }

            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            // Each platform gets its own web URL from WebUrlConfig, built from the poster uid, the
            // adopt id and a per-platform source constant. The parameter order differs between the
            // setters.
            mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, string, imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title, imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, string, imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl, WebUrlConfig.getAdoptWebUrl(mGetAdoptDetailBean.adoptInfo.user.uid, mGetAdoptDetailBean.adoptInfo.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

            // The builder's parameters are overwritten on every share. A new panel is then built
            // and replaces the previous reference.
            mThirdSharePannel = mThirdShareBuilder.build();
            mThirdSharePannel.show();
        }
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The null check covers an activity that finished in onSafeCreate before the header was
        // created. Resume starts the header's view-pager scrolling and pause stops it.
        if(mAdoptDetailHeadItem != null) {
            mAdoptDetailHeadItem.startViewpagerScroll();
        }
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        if(mAdoptDetailHeadItem != null) {
            mAdoptDetailHeadItem.stopViewpagerScroll();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the detail, with the cache allowed, only while none is held. Once
        // mGetAdoptDetailBean is set, this check loads nothing more.
        if(mGetAdoptDetailBean == null) {
            initData(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide-out transition to every finish call, including the early exit in
        // onSafeCreate, the exit after a delete and the exit on the specific error code in
        // initData.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels pending requests, unregisters from the bus and releases the last share panel.
        cancelController(mLastAdoptDetailController);
        cancelController(mLastReviewListController);
        cancelController(mLastCollectContreller);
        cancelController(mLastDeleteController);
        cancelController(mLastUpdateStatusController);

        EventBusUtil.getInstance().getCommonEventBus().unregister(this);

        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    /**
     * Removes the first row with a matching reviewId and lowers the count, never below 0. The
     * long-press delete listener only shows a toast, so rows leave the list through this handler.
     * The match uses reviewId alone, not the adopt id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptReviewDeleteEvent event) {
        for (int i = 0; i < mRecyclerAdapter.getData().size(); i++) {
            AdoptMateReviewBean bean = mRecyclerAdapter.getData().get(i);
            if (bean.reviewId == event.reviewId) {
                mRecyclerAdapter.removeData(i);
                if (mReviewNum > 0) {
                    mReviewNum--;
                }
                mAdoptDetailHeadItem.onUpdateViews();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        // Only events for this adopt item are applied. Not adopted sets status 2 and adopted sets
        // status 4. Other types leave the status as it is but still refresh the header.
        if (mAdoptId == event.adoptId && mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (event.type == AdoptUpdateStatusEvent.TYPE_NOT_ADOPT) {
                mGetAdoptDetailBean.adoptInfo.status = 2;
            } else if (event.type == AdoptUpdateStatusEvent.TYPE_ADOPTED) {
                mGetAdoptDetailBean.adoptInfo.status = 4;
            }
            mAdoptDetailHeadItem.onUpdateViews();
        }
    }

    /**
     * Keeps the poster's follow flag in step with follow events from elsewhere in the app. Nothing
     * is redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null
                && event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(true);
        }
    }

    /**
     * The counterpart of the follow handler: it clears the poster's follow flag when that user is
     * unfollowed. Again, nothing is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null
                && event.user.uid == mGetAdoptDetailBean.adoptInfo.user.uid) {
            mGetAdoptDetailBean.adoptInfo.user.setAttention(false);
        }
    }

    /**
     * Copies a changed note and nickname onto the poster and onto every review's author and @-user
     * with the same uid. It then redraws the whole list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (mGetAdoptDetailBean != null && mGetAdoptDetailBean.adoptInfo != null) {
            if (mGetAdoptDetailBean.adoptInfo.user.uid == event.user.uid) {
                mGetAdoptDetailBean.adoptInfo.user.note = event.user.note;
                mGetAdoptDetailBean.adoptInfo.user.nickName = event.user.nickName;
            }

            // When the list is empty the loop and the redraw are skipped. The poster fields above
            // have already been updated.
            if (mRecyclerAdapter.getData().size() > 0) {
                for(AdoptMateReviewBean reviewBean : mRecyclerAdapter.getData()) {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDetailUpdateEvent event) {
        initData(false);
    }

    /**
     * One listener per input session. A null review gives review type 1, a top-level comment. A
     * review gives type 2, a reply that carries the review's author and id. mSelectPosition is the
     * adapter position to scroll to when the input shows.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener{
        private int mReviewType = 1;
        private long mAtUserUid;
        /**
         * 0 means there is no target review. It stays 0 for top-level comments.
         */
        long mToReviewId = 0;
        private int mSelectPosition;
        private UserBean mAtUser;

        public CustomCommentInputBarChangeListener(AdoptMateReviewBean adoptMateReviewBean, int position) {
            mSelectPosition = position;
            if (adoptMateReviewBean != null) {
                mReviewType = 2;
                mAtUser = adoptMateReviewBean.user;
                mToReviewId = adoptMateReviewBean.reviewId;
                if (mAtUser != null) {
                    mAtUserUid = mAtUser.uid;
                }
            }
        }


        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Scrolls only for positions above 0, so -1 (a top-level comment) and position 0 (the
            // header) never scroll. The mask is made visible when the animation starts and then
            // fades in from 0.15 to 1.
            if (isShow) {
                if (mSelectPosition > 0) {
                    mRecyclerView.getLayoutManager().scrollToPosition(mSelectPosition);
                }

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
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
                // The bar must be GONE before setButtonLayoutVisible runs, because that method
                // shows the bottom bar only while the input is hidden. The mask is set to GONE
                // only when its fade ends.
                mCommentInputBar.setVisibility(View.GONE);
                setButtonLayoutVisible();

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0);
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
            // Builds the key from type, adopt id, @-user uid and target review id, so each target
            // gets its own key. Example: a top-level comment on adopt 88 gives "1_88_0_0", and a
            // reply to review 7 by user 5 gives "2_88_5_7".
            return mReviewType + "_" + mAdoptId + "_" + mAtUserUid + "_" + mToReviewId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Text that is empty or only whitespace is ignored. The length limit is checked on the
            // raw text, before spaces are filtered. Text over 500 characters shows a toast and
            // nothing is sent.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    final String content = StringUtils.filterSpace(msg.toString());
                    // After a send, the bar goes back to a generic top-level listener, so the next
                    // message is not a reply unless a review is picked again.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, -1), PetStringUtil.getString(R.string.pet_text_805));

                    cancelController(mLastReviewController);
                    mLastReviewController = AdoptMateController.getInstance()
                            .adoptReview(getLoginAccount(),
                                    mReviewType,
                                    mAdoptId,
                                    content,
                                    mAtUserUid, mToReviewId, new Listener<AdoptMateReviewResultBean>() {
                                        @Override
                                        public void onNext(Controller controller, AdoptMateReviewResultBean result) {
                                            super.onNext(controller, result);
                                            // On success the count goes up. A local row is
                                            // appended only when every page is already loaded,
                                            // that is, when load more is off. Otherwise the new
                                            // review would land after pages not yet fetched, so
                                            // only a toast is shown.
                                            mReviewNum++;
                                            mAdoptDetailHeadItem.onUpdateViews();
                                            if (!mPageDataLoader.isLoadMoreEnabled()) {
                                                AdoptMateReviewBean bean = new AdoptMateReviewBean();
                                                bean.reviewId = result.reviewId;
                                                bean.toReviewId = result.toReviewId;
                                                // The new row is built from the send result, the
                                                // login account, the reply target and the filtered
                                                // content. reviewTime is set to the current time.
                                                bean.user = getLoginAccount().makeUserBean();
                                                bean.atUser = mAtUser;
                                                bean.content = content;
                                                bean.reviewTime = System.currentTimeMillis();
                                                mRecyclerAdapter.addData(bean);
                                                mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.getDataCount() - 1);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // With the header at position 0, the last review is
                                                        // at adapter position getDataCount(). For example,
                                                        // with 5 rows it is at position 5. The scroll is
                                                        // deferred through the activity's two-argument
                                                        // runOnUiThread.
                                                        mRecyclerView.scrollToPosition(mRecyclerAdapter.getDataCount());
                                                    }
                                                }, 100);
                                            } else {
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.comment_success));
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

    /**
     * List adapter whose header is the single shared mAdoptDetailHeadItem instance, so review rows
     * start at adapter position 1.
     */
    private class AdoptCommentsListAdapter extends CommonRcvAdapter<AdoptMateReviewBean> {
        protected AdoptCommentsListAdapter(List<AdoptMateReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdoptDetailHeadItem;
        }

        @Override
        public AdapterItem<AdoptMateReviewBean> onCreateItem(int itemViewType) {
            return new AdoptReviewItem() {
                @Override
                public void onUpdateViews(AdoptMateReviewBean model, int position) {
                    super.onUpdateViews(model, position);
                    // The position compared here is a data index. The last review hides its
                    // divider, and every other row shows it.
                    if (position == getDataCount() - 1) {
                        commentLine.setVisibility(View.INVISIBLE);
                    } else {
                        commentLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onClickAtUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickUser(AdoptMateReviewBean model, int position, UserBean userBean) {
                    UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
                }

                @Override
                public void onClickReview(AdoptMateReviewBean model, int position, UserBean userBean) {
                    // Tapping someone else's review opens a reply to it; tapping one's own review
                    // does nothing. position + 1 turns the data index into the adapter position
                    // used for scrolling.
                    if(!InterceptUtils.interceptAvatar()) {
                        if (model.user != null && model.user.uid != getLoginAccount().getUid()) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }

                @Override
                public void onClickItem(AdoptMateReviewBean shareReviewBean, int position) {
                    if(!InterceptUtils.interceptAvatar()) {
                        if (model.user != null && model.user.uid != getLoginAccount().getUid()) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, position + 1), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            hideBottonLayout();
                        }
                    }
                }

                // Authors of other people's reviews, and viewers who are not the poster, get a
                // copy-only menu. A viewer's own review, and any review when the viewer is the
                // poster, also get a delete option. So the poster can delete any review on the
                // post.
                @Override
                public void onLongClickItem(final AdoptMateReviewBean reviewBean, int position) {
                    if (reviewBean.user.uid != getLoginAccount().getUid()
                            && (mGetAdoptDetailBean.adoptInfo == null || mGetAdoptDetailBean.adoptInfo.user == null
                            || mGetAdoptDetailBean.adoptInfo.user.uid != getLoginAccount().getUid())) {
                        new YourPetDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        new YourPetDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(getContext(), reviewBean.content);
                                        } else if (which == 1) {
                                            // This request is not kept in a controller field and
                                            // is not cancelled on release. Its listener only shows
                                            // toasts; the row is removed by the
                                            // AdoptReviewDeleteEvent handler.
                                            AdoptMateController.getInstance().adoptDelReview(getLoginAccount(), reviewBean.reviewId, new Listener<Boolean>() {
                                                @Override
                                                public void onNext(Controller controller, Boolean aBoolean) {
                                                    super.onNext(controller, aBoolean);
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                                                }

                                                @Override
                                                public void onError(Controller controller, ClientException error) {
                                                    super.onError(controller, error);
                                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1256));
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
            // The footer shows only while load more is enabled, at least one review is loaded and
            // the loader is busy. updateFooter is called whenever the review listener turns load
            // more on or off.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }
}
