/*
 * Runs the shared detail screen for vote and debate parties: a RecyclerView whose row 0 is the
 * subclass's head item and whose later rows are reviews, with pull-to-refresh, a comment input bar
 * and a touch mask over the list. Loading goes party first, then reviews: loadDetailData puts the
 * party into mPartyBean and redraws the head, and only a fresh result asks the PageDataLoader for
 * the first review page, whose results reach mReviewListListener. firstPage puts hot reviews ahead
 * of the newest and records where the two separators go. Likes, replies and new reviews go through
 * PartyController, and like state changes only when a PartyReviewLikeChangeEvent arrives.
 */
package callara.client.android.petstar.ui.party;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyReviewBean;
import callara.client.android.library.bean.PartyReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.PartyReviewLikeChangeEvent;
import callara.client.android.library.events.PartyVoteCompleteEvent;
import callara.client.android.library.http.bean.GetPartyReviewListBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.http.bean.ReviewPartyBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.party.adapteritem.PartyLayerReviewItem;
import callara.client.android.support.EventBusUtil;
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
import callara.client.android.uilibrary.webview.FixedWebView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * What the vote and debate parties share: the party at the head (from the subclass), one support
 * per user, and reviews in floors with their replies (hot ones first), where one likes, reviews
 * and replies. A support posts PartyVoteCompleteEvent.
 */
abstract class PartyLayerDetailAcivity extends PetstarActivity {

    /**
     * Read from the intent, and any value of zero or less closes the screen in onSafeCreate.
     */
    protected long mPartyId;
    /**
     * This stays null until the first detail result, cached or fresh, arrives. The head item reads
     * it, and several callbacks take null to mean that nothing is shown yet.
     */
    protected PartyDetailBean mPartyBean;

    private RecyclerView mReviewsListView;
    private PullToRefreshView mPullToRefreshView;
    private WithLoadingViewHeadItem mHeadItem;
    private ReviewsListAdapter mReviewsListAdapter;
    private PageDataLoader<GetPartyReviewListBean> mReviewsPageDataLoader;
    private CommentInputBar mCommentInputBar;
    private View mInputMaskView;
    /**
     * Holds the data index of the row that carries the hot separator, or -1 when there are no hot
     * reviews or no first page has arrived.
     */
    private int mShowSeparationHotLinePosition = -1;
    /**
     * Holds the data index of the first newest review, which carries the new separator. It equals
     * the number of hot reviews, so it is 0 when there are none, and -1 before any first page.
     */
    private int mShowSeparationNewLinePosition = -1;

    /**
     * Each controller holds the latest request of its kind, so it can be cancelled before a new
     * one is sent and when the screen is released.
     */
    private Controller mLastDetailController;
    private Controller mGetReviewController;
    private Controller mLastLikeController;
    private Controller mSupportController;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * The party type the server knows it by: 4 for a vote, 5 for a debate.
     */
    protected abstract int getPartyType();

    protected abstract WithLoadingViewHeadItem onCreateHeadItem(RecyclerView recyclerView);

    /**
     * Whether a review shows the side its author supports.
     */
    protected abstract boolean isShowDebateIcon();

    /**
     * The head's web view, let go with the screen.
     */
    protected abstract FixedWebView getHeadWebView();

    protected abstract int getTitleResId();

    public long getPartyId() {
        return mPartyId;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The -1 default makes a missing extra fail the check below.
        mPartyId = getIntent().getLongExtra("partyId", -1);
        if (mPartyId <= 0) {
            finish();
            return;
        }
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.party_layer_detail_activity);
        initTitleBar();
        initInputViews();
        // initView builds the head item, the loader and the adapter that onSafeCheckData and every
        // load callback use, so it must finish during creation.
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registering here and unregistering in onSafeRelease means like events are received only
        // while the screen is alive.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Data loads only when no review is shown and no page request is running, so returning to
        // a filled screen does not fetch again. This first load may use the cache.
        if (mReviewsListAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadDetailData(true);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This slide-out pairs with the slide-in that the subclasses' launch methods set.
        overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Every tracked request is cancelled so its listener does not touch views that are being
        // torn down.
        cancelController(mLastDetailController);
        cancelController(mGetReviewController);
        cancelController(mLastLikeController);
        cancelController(mSupportController);
        mCommentInputBar.release();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if (getHeadWebView() != null) {
            getHeadWebView().onDestroy();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mReviewsListAdapter);
    }

    @Override
    public void onBackPressed() {
        // When the input bar reports that it handled the back key, the screen stays open.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(getTitleResId()));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Tapping the title jumps back to the head row.
                mReviewsListView.scrollToPosition(0);
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Sharing does nothing until the party has loaded.
                if (mPartyBean != null) {
                    share(mPartyBean);
                }
            }
        });
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The mask covers the list while input is shown. Any touch on it closes the input
                // and is consumed, so the list below never receives it.
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // This is the same 500-character limit that onInputMessage checks.
        mCommentInputBar.setMaxLength(500);
        // The default target (null review, null reply, -1 position) sends a review of the party,
        // and replyTo swaps in a reply target.
        mCommentInputBar.init(new ReviewInputBarChangeListener(null, null, -1), PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mReviewsListView = (RecyclerView) findViewById(R.id.recycler_view);
        mReviewsListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mReviewsListView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc) {
            @Override
            public boolean isNeedDivider(int position) {
                // Row 0 is the head, and it gets no divider under it while there are no reviews.
                if (position == 0 && mReviewsListAdapter.isDataEmpty()) {
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        mReviewsListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh skips the cache, unlike the first load.
                loadDetailData(false);
            }
        });

        // The head item is created first because both the loader and the adapter take it.
        mHeadItem = onCreateHeadItem(mReviewsListView);

        mReviewsPageDataLoader = new PageDataLoader<GetPartyReviewListBean>(mReviewsListView, false, 10,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyReviewListBean> listener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                // The previous review request is cancelled, so only the newest page request is
                // tracked.
                cancelController(mGetReviewController);
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), needCache,
                        mPartyId, getPartyType(), pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyReviewListBean> listener, long pageNextNo,
                                              int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Pages after the first never ask for the cache.
                mGetReviewController = PartyController.getInstance().getReviewList(getLoginAccount(), false,
                        mPartyId, getPartyType(), pageNextNo, pageSize, listener);
            }
        };
        // The loader drives the head's loading state and the pull-to-refresh view, and passes
        // results on to mReviewListListener.
        mReviewsPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mReviewsPageDataLoader.setDelegateLoadListener(mReviewListListener);
        mReviewsListAdapter = new ReviewsListAdapter(null);
        mReviewsListView.setAdapter(mReviewsListAdapter);
    }

    /**
     * Loads the party, then its first page of reviews.
     */
    protected void loadDetailData(final boolean needCache) {
        // A new load cancels the previous detail request first.
        cancelController(mLastDetailController);
        mLastDetailController = PartyController.getInstance().getPartyDetail_3_0(getLoginAccount(), needCache, mPartyId,
                new Listener<PartyDetailBean>() {
                    @Override
                    public void onCacheFail(Controller controller) {
                        // With no party shown yet, the head switches to its loading state, and an
                        // already shown party stays as it is.
                        if (mPartyBean == null) {
                            mHeadItem.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, PartyDetailBean result) {
                        // A cached party is shown at once, but reviews wait for the fresh result
                        // in onNext.
                        mPartyBean = result;
                        mHeadItem.onUpdateViews();
                    }

                    @Override
                    public void onNext(Controller controller, PartyDetailBean result) {
                        mPartyBean = result;
                        mHeadItem.onUpdateViews();
                        // Reviews load only after a fresh party arrives, using the same cache
                        // choice: true on first open and on retry, false on pull-to-refresh.
                        mReviewsPageDataLoader.loadFirstPageData(needCache);
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // The pull-to-refresh always ends as failed here.
                        mPullToRefreshView.setRefreshFail();
                        // With no party shown, the head shows the error and reviews are not
                        // loaded. With an older party shown, the error appears as a toast and
                        // reviews still load, with the cache allowed.
                        if (mPartyBean == null) {
                            mHeadItem.setLoadedFailed(error.getDetail());
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                            mReviewsPageDataLoader.loadFirstPageData(true);
                        }
                    }
                });
    }

    private Listener<GetPartyReviewListBean> mReviewListListener = new Listener<GetPartyReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetPartyReviewListBean result) {
            // Cached reviews are applied only while the first page is loading.
            if (result != null && mReviewsPageDataLoader.isLoadFirstData()) {
                mReviewsListAdapter.replaceDatas(firstPage(result));
            }
        }

        @Override
        public void onNext(Controller controller, GetPartyReviewListBean result) {
            if (result == null) {
                return;
            }
            if (mReviewsPageDataLoader.isLoadFirstData()) {
                // A first page replaces the whole list, hot reviews included, and a later page
                // only appends its reviewList.
                mReviewsListAdapter.replaceDatas(firstPage(result));
            } else if (result.reviewList != null) {
                mReviewsListAdapter.addDatas(result.reviewList);
            }
            // Any non-empty reviewList keeps paging on, and an empty or missing one turns it off.
            // For example, a later page with 0 reviews flips it to false and refreshes the footer,
            // while a page of 10 leaves it true with no refresh.
            boolean hasMore = result.reviewList != null && !result.reviewList.isEmpty();
            if (mReviewsPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mReviewsPageDataLoader.setLoadMoreEnabled(hasMore);
                mReviewsListAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // When a request finishes with no reviews at all, the head shows the empty tip.
            if (mReviewsListAdapter.isDataEmpty()) {
                mHeadItem.setNoDataView(PetStringUtil.getString(R.string.party_review_no_data_tip));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Errors are shown as a toast only when some reviews are already on screen.
            if (!mReviewsListAdapter.isDataEmpty()) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * The hot reviews lead, marked, then the newest; the separators sit on the first of each.
     */
    private List<PartyReviewBean> firstPage(GetPartyReviewListBean result) {
        // For example, 2 hot and 8 newest reviews give a hot separator at 0, a new separator at 2
        // and a list of 10. With no hot reviews the separators are -1 and 0.
        List<PartyReviewBean> reviews = new ArrayList<>();
        int hotCount = 0;
        if (result.hotReviews != null) {
            for (PartyReviewBean review : result.hotReviews) {
                // isHot is set on the bean itself, so the row can tell that it is a hot review.
                review.isHot = true;
                reviews.add(review);
            }
            hotCount = result.hotReviews.size();
        }
        mShowSeparationHotLinePosition = hotCount > 0 ? 0 : -1;
        mShowSeparationNewLinePosition = hotCount;
        if (result.reviewList != null) {
            reviews.addAll(result.reviewList);
        }
        return reviews;
    }

    /**
     * Supports one item (a vote's option, a debate's side); the head shows the new counts.
     */
    protected void support(final PartyDetailItemBean item) {
        // Nothing happens before the party loads or when interceptAvatar returns true.
        if (mPartyBean == null || InterceptUtils.interceptAvatar()) {
            return;
        }
        // Only the latest support request is kept, and an earlier one is cancelled.
        cancelController(mSupportController);
        mSupportController = PartyController.getInstance().support(getLoginAccount(), mPartyId, item.id, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean result) {
                // Local state changes only on success: supported takes the item's id, the item's
                // count rises by one, and the head redraws from them. The event then carries the
                // party and item ids to other subscribers.
                mPartyBean.supported = (int) item.id;
                item.count++;
                mHeadItem.onUpdateViews();
                EventBusUtil.getInstance().getCommonEventBus().post(new PartyVoteCompleteEvent(mPartyId, item.id));
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    private void share(PartyDetailBean partyBean) {
        String icon = partyBean.icon;
        String title = partyBean.title;
        // Empty party content falls back to a stock line.
        String shareContent = TextUtils.isEmpty(partyBean.content)
                ? PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community) : partyBean.content;
        // The builder is made once and reused, but a new panel is built from it on every share,
        // and only the last panel is released with the screen.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), icon);
        mThirdShareBuilder.setQQParams(title, shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, shareContent, icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareContent, " ", icon, WebUrlConfig.getPartyWebUrl_3_0(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Aims the input bar at a review (and at one of its replies); scrollPosition is its row.
     */
    private void replyTo(PartyReviewBean review, PartyReviewReplyBean reply, int scrollPosition) {
        if (InterceptUtils.interceptAvatar()) {
            return;
        }
        // A reply is aimed at the reply's author, or otherwise at the review's author. With no
        // user known, the tap does nothing.
        UserBean atUser = reply != null ? reply.user : review.user;
        if (atUser == null) {
            return;
        }
        // The bar is re-initialised with the new target and a hint that names that user.
        mCommentInputBar.init(new ReviewInputBarChangeListener(review, reply, scrollPosition),
                String.format(PetStringUtil.getString(R.string.receive_format), atUser.nickName));
        mCommentInputBar.showInputKeyBoard();
    }

    private void updateLikeView(PartyReviewBean bean, int adapterPosition) {
        // Only a row that is on screen is updated, and an off-screen row draws from the bean when
        // it is bound again.
        View view = mReviewsListView.getLayoutManager().findViewByPosition(adapterPosition);
        if (view != null) {
            TextView likeView = (TextView) view.findViewById(R.id.like);
            if (likeView != null) {
                likeView.setSelected(bean.isLike());
                likeView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), bean.likeCount));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PartyReviewLikeChangeEvent event) {
        // Events that arrive after the screen is destroyed are dropped.
        if (isDestroyedActivity()) {
            return;
        }
        List<PartyReviewBean> reviews = mReviewsListAdapter.getData();
        for (int i = 0; i < reviews.size(); i++) {
            PartyReviewBean bean = reviews.get(i);
            // Only a review whose state differs is changed, so a repeated event for the same state
            // does nothing, and the count never goes below 0.
            if (bean.id == event.reviewId && bean.isLike() != event.isLike) {
                bean.setLike(event.isLike);
                bean.likeCount = Math.max(0, bean.likeCount + (event.isLike ? 1 : -1));
                // Adapter rows are one ahead of data indices because the head takes row 0.
                updateLikeView(bean, i + 1);
            }
        }
    }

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
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while a later page is loading into a non-empty list with
            // paging on.
            return mReviewsPageDataLoader != null && mReviewsPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mReviewsListView);
        }

        @Override
        public AdapterItem<PartyReviewBean> onCreateItem(int type) {
            return new PartyLayerReviewItem() {
                @Override
                public void onClickUser(PartyReviewReplyBean reply, UserBean user) {
                    if (user != null) {
                        UserSpaceActivity.launch(getActivity(), user.uid, user);
                    }
                }

                @Override
                public void onClickReply(PartyReviewBean partyBean, PartyReviewReplyBean reply) {
                    // position is the data index, and the head row makes the adapter row one more.
                    replyTo(partyBean, reply, position + 1);
                }

                @Override
                public void onLongClickReply(PartyReviewBean partyBean, final PartyReviewReplyBean reply) {
                    copyDialog(reply.content);
                }

                @Override
                public boolean isShowDebateIcon() {
                    return PartyLayerDetailAcivity.this.isShowDebateIcon();
                }

                @Override
                public boolean isShowSeparationNewLine() {
                    // This compares against data indices set by firstPage, and an own review
                    // inserted by sendReview takes the new separator's index, so the separator
                    // moves onto it.
                    return position == mShowSeparationNewLinePosition;
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == mShowSeparationHotLinePosition;
                }

                @Override
                public void onLongClickContent(PartyReviewBean partyReviewBean) {
                    copyDialog(partyReviewBean.content);
                }

                @Override
                public void onClickMore(PartyReviewBean reviewBean) {
                    PartyReviewDetailActivity.launch(getActivity(), mPartyId, getPartyType(), reviewBean);
                }

                @Override
                public void onClickIcon(PartyReviewBean reviewBean) {
                    if (reviewBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), reviewBean.user.uid, reviewBean.user);
                    }
                }

                @Override
                public void onClickLike(PartyReviewBean reviewBean) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Only the latest like request is kept, and the previous one is cancelled.
                    cancelController(mLastLikeController);
                    Listener<Boolean> listener = new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    };
                    // The shown state follows PartyReviewLikeChangeEvent.
                    if (reviewBean.isLike()) {
                        mLastLikeController = PartyController.getInstance().unlikeReview(getLoginAccount(), mPartyId,
                                getPartyType(), reviewBean.id, listener);
                    } else {
                        mLastLikeController = PartyController.getInstance().likeReview(getLoginAccount(), mPartyId,
                                getPartyType(), reviewBean.id, listener);
                    }
                }

                @Override
                public void onClickReview(PartyReviewBean reviewBean) {
                    replyTo(reviewBean, null, position + 1);
                }
            };
        }
    }

    private void copyDialog(final String content) {
        // The menu has a single item, and picking it copies the text to the clipboard through the
        // application context.
        new YourPetDialogBuilder(getActivity())
                .items(PetStringUtil.getString(R.string.pet_text_475))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Helper.setPrimaryClip(BaseApplication.app, content);
                    }
                }).show();
    }

    /**
     * Sends a review of the party, or a reply to a review (type 1) or to one of its replies
     * (type 2), and shows it at once.
     */
    private class ReviewInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        /**
         * A null review means a review of the party, and a non-null reply means a reply to that
         * reply rather than to the review.
         */
        private final PartyReviewBean mReview;
        private final PartyReviewReplyBean mReply;
        private final int mScrollPosition;

        ReviewInputBarChangeListener(PartyReviewBean review, PartyReviewReplyBean reply, int scrollPosition) {
            mReview = review;
            mReply = reply;
            mScrollPosition = scrollPosition;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank input is ignored, and the current target is kept.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            // Input over 500 characters is refused with a toast, and the target is again kept.
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            if (mReview == null) {
                sendReview(msg.toString());
            } else {
                sendReply(mReview, mReply, msg.toString());
            }
            // The bar goes back to reviewing the party as soon as the message is sent, before the
            // server answers.
            mCommentInputBar.init(new ReviewInputBarChangeListener(null, null, -1), PetStringUtil.getString(R.string.pet_text_805));
            mCommentInputBar.hideAll();
        }

        private void sendReview(final String content) {
            PartyController.getInstance().review(getLoginAccount(), mPartyId, getPartyType(), content, new Listener<ReviewPartyBean>() {
                @Override
                public void onNext(Controller controller, ReviewPartyBean result) {
                    // The local bean takes the server's id and cell, the user's own profile, type
                    // 1 and the current time. It also copies the party's supported value, so a
                    // debate side shows on it.
                    PartyReviewBean bean = new PartyReviewBean();
                    bean.id = result.id;
                    bean.cell = result.cell;
                    bean.user = getLoginAccount().makeUserBean();
                    bean.content = content;
                    bean.type = 1;
                    bean.reviewTime = System.currentTimeMillis();
                    bean.supported = mPartyBean == null ? 0 : mPartyBean.supported;
                    bean.replyList = new ArrayList<>();
                    // The user's own review goes at the top of the newest, just after the hot
                    // ones. With 3 hot reviews it is inserted at index 3 and row 4 is scrolled to,
                    // and before any first page (-1) it goes to 0.
                    int index = Math.max(0, mShowSeparationNewLinePosition);
                    mReviewsListAdapter.insertData(index, bean);
                    mReviewsListView.scrollToPosition(index + 1);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            });
        }

        private void sendReply(final PartyReviewBean review, final PartyReviewReplyBean reply, final String content) {
            final UserBean atUser = reply != null ? reply.user : review.user;
            // Type 2 answers a reply and passes that reply's id, while type 1 answers the review
            // with a reply id of 0. The at-user id is 0 when no user is known.
            PartyController.getInstance().reply(getLoginAccount(), mPartyId, getPartyType(), review.id, reply != null ? 2 : 1,
                    atUser == null ? 0 : atUser.uid, reply != null ? reply.id : 0, content, new Listener<IdBean>() {
                        @Override
                        public void onNext(Controller controller, IdBean result) {
                            PartyReviewReplyBean bean = new PartyReviewReplyBean();
                            bean.id = result.id;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.atUser = atUser;
                            bean.content = content;
                            bean.replyTime = System.currentTimeMillis();
                            // The reply is added to the review's own list and count, and that row
                            // is redrawn. If the review has left the list in the meantime, nothing
                            // is redrawn.
                            if (review.replyList == null) {
                                review.replyList = new ArrayList<>();
                            }
                            review.replyList.add(bean);
                            review.replyCount++;
                            int index = mReviewsListAdapter.getData().indexOf(review);
                            if (index >= 0) {
                                mReviewsListAdapter.updateItem(index);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // The default target holds -1, so only a reply scrolls its review into view.
                if (mScrollPosition > 0) {
                    mReviewsListView.scrollToPosition(mScrollPosition);
                }
                mInputMaskView.setVisibility(View.VISIBLE);
                // The mask fades in from 0.15 alpha. On hide it fades out and is set to GONE only
                // at the end, so it keeps catching touches while fading.
                ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f).start();
            } else {
                // Closing the input drops any reply target, so the next message is a party review
                // again.
                mCommentInputBar.init(new ReviewInputBarChangeListener(null, null, -1), PetStringUtil.getString(R.string.pet_text_805));
                ObjectAnimator animator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }
                });
                animator.start();
            }
        }

        @Override
        public String getSaveKey() {
            // Each target gets its own key: party 12, review 34 and no reply give 12_34_0, and a
            // plain review of party 12 gives 12_0_0.
            return mPartyId + "_" + (mReview == null ? 0 : mReview.id) + "_" + (mReply == null ? 0 : mReply.id);
        }
    }

    /**
     * For the subclasses' launch.
     */
    protected static Intent makeIntent(android.app.Activity activity, Class<? extends PartyLayerDetailAcivity> clazz, long partyId) {
        // The extra's key matches the one that onSafeCreate reads.
        return new Intent(activity, clazz).putExtra("partyId", partyId);
    }
}
