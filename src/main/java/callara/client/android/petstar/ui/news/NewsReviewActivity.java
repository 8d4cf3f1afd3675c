/*
 * Shows the reviews of one news item as a hot block and a paged latest block, and lets the user
 * post reviews and replies and like reviews. A PageDataLoader fetches pages through
 * NewsController. mReviewListener turns each result into adapter rows, putting a tag row before
 * each block and keeping the hot block in mHotReviewBeanList, so later inserts and the load-more
 * check can skip past it. One CommentInputBar is re-initialised with a
 * CustomCommentInputBarChangeListener for each target; its mReviewId decides whether sent text
 * becomes a new review or a reply, and successful posts are inserted into the adapter's rows
 * locally. Like changes arrive as NewsLikeChangeEvent on the event bus, and reply changes from the
 * detail screen come back through the activity result.
 */
package callara.client.android.petstar.ui.news;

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

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsTagItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsReviewActivity extends NewsBaseActivity {

    /**
     * The news whose reviews are shown, read from the "newsId" extra. It is sent with every
     * request and is part of the input bar's save key.
     */
    private long mNewsId;

    private RecyclerView mRecyclerView;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;

    private NewsReviewAdapter mRecyclerAdapter;

    /**
     * The outstanding review-list request. Both page callbacks cancel it before starting another
     * request, and onSafeRelease cancels it as well.
     */
    private Controller mLastReviewListController;
    private PageDataLoader<NewsReviewListBean> mLatestReviewDataLoader;

    /**
     * The last new-review post. addReview cancels it before sending another.
     */
    private Controller mLastReviewController;
    /**
     * The last reply post. addReply cancels it before sending another.
     */
    private Controller mLastReplyController;

    private CommentInputBar mCommentInputBar;
    /**
     * Covers the screen while the input bar is open. It fades in and out in
     * onInputShowStatusChange, and touching it closes the input.
     */
    private View mInputMaskView;

    /**
     * The last like or unlike request. setLike and onSafeRelease cancel it.
     */
    private Controller mLastLikeController;

    /**
     * The hot tag row plus the hot reviews from the last first-page load, or empty when there were
     * none. Its size is the offset of the latest block, used by insertLatestReview and
     * updateLoadMoreEnable.
     */
    private final List<NewsReviewBean> mHotReviewBeanList = new ArrayList<>();

    /**
     * A null activity does nothing. The id travels as the "newsId" extra that onSafeCreate reads,
     * and the slide-in animation pairs with the slide-out in finish.
     */
    public static void launch(Activity activity, long newsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, NewsReviewActivity.class);
            intent.putExtra("newsId", newsId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1, so it takes the same finish path as a zero or negative id.
        mNewsId = getIntent().getLongExtra("newsId", -1);
        if (mNewsId <= 0) {
            finish();
        } else {
            setContentView(R.layout.activity_news_reviews);
            initTitleBar();
            mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            // Pulling reloads the first page, which replaces all rows and rebuilds the hot block.
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadLatestReview();
                }
            });
            mRecyclerView = (RecyclerView) findViewById(R.id.list_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // With no item animator, rows changed by like events and reply inserts redraw in place
            // without a change animation.
            mRecyclerView.setItemAnimator(null);
            // The adapter starts without data. Rows come only from mReviewListener and from the
            // local inserts after a post.
            mRecyclerAdapter = new NewsReviewAdapter(null);
            mRecyclerView.setAdapter(mRecyclerAdapter);

            // While the list is being dragged, the swipe-back parent is told not to intercept
            // touches, so it cannot take the gesture away from the list. In every other scroll
            // state, interception is allowed again.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        getSwipeBackLayout().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getSwipeBackLayout().requestDisallowInterceptTouchEvent(false);
                    }
                }
            });
            mLoadingView = (LoadingView) findViewById(R.id.loadingView);

            mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
            mCommentInputBar.listenKeyBoard();
            // 500 is the same limit onInputMessage checks, where longer text shows a toast instead
            // of being sent.
            mCommentInputBar.setMaxLength(500);
            mCommentInputBar.requestInputFocus();
            // The default target is a listener with no review, so mReviewId is 0 and sent text
            // becomes a new top-level review. The same default is restored after each send and
            // whenever the input hides.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil
                    .getString(R.string.pet_text_805));
            mCommentInputBar.getParent().requestDisallowInterceptTouchEvent(true);

            mInputMaskView = findViewById(R.id.input_mask);
            // A touch on the mask closes the input bar and returns true, which consumes the touch
            // so it does not reach the list underneath.
            mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mCommentInputBar.hideAll();
                    return true;
                }
            });

            initNewsLatestReviewDataLoad();
        }
    }

    private void initNewsLatestReviewDataLoad() {
        // Pages hold 20 reviews. The last argument is 5 when Wi-Fi is connected and 2 otherwise,
        // and it is checked only once, when the loader is built.
        mLatestReviewDataLoader = new PageDataLoader<NewsReviewListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewListBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a refresh started during a next-page load replaces that
                // request. Only the first page may use the cache; next pages always pass false.
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(),
                        needCache, mNewsId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewListBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                cancelController(mLastReviewListController);
                mLastReviewListController = NewsController.getInstance().getNewsReviewList(getLoginAccount(), false,
                        mNewsId, pageNextNo, pageSize, listener);
            }
        };
        // Results from both page callbacks reach mReviewListener, which builds the rows.
        mLatestReviewDataLoader.setDelegateLoadListener(mReviewListener);
        mLatestReviewDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration here pairs with unregistering in onSafeRelease, so like events are received
        // only between the two. The first load starts after that.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_67));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initData() {
        loadLatestReview();
    }

    private void loadLatestReview() {
        // true is passed on as needCache. A cached list can therefore appear through
        // onCacheComplete before the network result replaces it in onNext.
        mLatestReviewDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregistering here stops NewsLikeChangeEvent from reaching a released activity.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastReviewListController);
        cancelController(mLastLikeController);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs with the slide-in from launch, and applies to every finish, including the early
        // one for an invalid id.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    public void onBackPressed() {
        // The input bar handles the back key first. The normal back behaviour runs only when it
        // returns false.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * The loop does not stop at the first match, because the same review can appear in both the
     * hot and the latest block. The count changes by one and is clamped: an unlike on likeNum 0
     * gives -1, which is stored as 0. The adapter position is shifted by one when a head view is
     * present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NewsLikeChangeEvent event) {
        if (!isDestroyedActivity()) {
            for (int i = 0; i < mRecyclerAdapter.getDataCount(); i++) {
                NewsReviewBean bean = mRecyclerAdapter.getData().get(i);
                if (bean.reviewId == event.reviewId) {
                    bean.setLike(event.isLike);
                    bean.likeNum = event.isLike ? bean.likeNum + 1 : bean.likeNum - 1;
                    bean.likeNum = bean.likeNum < 0 ? 0 : bean.likeNum;
                    mRecyclerAdapter.notifyItemChanged(mRecyclerAdapter.hasHeadView() ? i + 1 : i);
                }
            }
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the reply list and reply count are copied back from the result, onto every row with
        // the same review id.
        if (requestCode == NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL && resultCode == Activity.RESULT_OK) {
            NewsReviewBean reviewBean = (NewsReviewBean) data.getSerializableExtra("reviewData");
            if (reviewBean != null) {
                for (NewsReviewBean newsReviewBean : mRecyclerAdapter.getData()) {
                    if (newsReviewBean.reviewId == reviewBean.reviewId) {
                        newsReviewBean.replyList = reviewBean.replyList;
                        newsReviewBean.replyCount = reviewBean.replyCount;
                    }
                }
                // A full refresh is used because the updated review may sit in several rows.
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Has two row layouts. Tag rows are beans whose tag is hot or latest and carry no review;
     * review rows hold everything else. A foot row appears only while a next page loads.
     */
    private class NewsReviewAdapter extends CommonRcvAdapter<NewsReviewBean> {

        public static final int LAYOUT_TAG = 1;
        public static final int LAYOUT_REVIEW = 2;

        protected NewsReviewAdapter(List<NewsReviewBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, NewsReviewBean bean) {
            // A null bean falls back to the base adapter's type.
            if (bean == null) {
                return super.getItemType(position, bean);
            } else if (bean.tag == NewsReviewBean.TAG_HOT_REVIEW || bean.tag == NewsReviewBean.TAG_LATEST_REVIEW) {
                return LAYOUT_TAG;
            } else {
                return LAYOUT_REVIEW;
            }
        }

        @Override
        public AdapterItem<NewsReviewBean> onCreateItem(int itemViewType) {
            if (itemViewType == LAYOUT_TAG) {
                return new NewsTagItem() {

                    @Override
                    public void onUpdateViews(NewsReviewBean model, int position) {
                        super.onUpdateViews(model, position);
                        // Without a hot block, the latest tag is the first row, so its headLine
                        // view is hidden.
                        if (model != null && model.tag == NewsReviewBean.TAG_LATEST_REVIEW && mHotReviewBeanList.isEmpty()) {
                            headLine.setVisibility(View.GONE);
                        }
                    }
                };
            } else {
                return new NewsReviewItem() {

                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        rootView.setBackgroundResource(R.color.white);
                    }

                    @Override
                    public void onClickReply(NewsReviewBean newsReviewBean, NewsReviewReplyBean newsReviewReplyBean) {
                        // The name shown in the hint is the reply's author when a reply was
                        // tapped, otherwise the review's author, otherwise empty. Passing both
                        // beans makes a reply to a reply type 2 in the listener.
                        if (newsReviewBean != null) {
                            String replyName = "";
                            if (newsReviewReplyBean != null && newsReviewReplyBean.user != null) {
                                replyName = newsReviewReplyBean.user.nickName;
                            } else if (newsReviewBean.user != null) {
                                replyName = newsReviewBean.user.nickName;
                            }
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(newsReviewBean,
                                    newsReviewReplyBean), PetStringUtil.getString(R.string.pet_text_186) + replyName
                                    + ":");
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickUser(long uid, UserBean atUser) {
                        // When interceptAvatar returns true, the user page is not opened; the same
                        // gate applies to likes.
                        if (!InterceptUtils.interceptAvatar()) {
                            UserSpaceActivity.launch(getActivity(), uid, atUser);
                        }
                    }

                    @Override
                    public void onLongClickContent(String content) {
                        // Shows a one-item dialog. Choosing it (which == 0) copies model.content,
                        // the bound row's text, to the clipboard.
                        new YourPetDialogBuilder(getActivity()).items(
                                new String[] { PetStringUtil.getString(R.string.pet_text_475) }).itemsCallback(
                                new MaterialDialog.ListCallback() {

                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which,
                                            CharSequence text) {
                                        if (which == 0) {
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        }
                                    }
                                }).show();
                    }

                    @Override
                    public void onClickReplyBtn(NewsReviewBean reviewBean, int position) {
                        // The reply button targets the review itself: with a null reply bean, the
                        // listener uses type 1 and the review's author as the at-user. Rows
                        // without a user are ignored.
                        if (reviewBean != null && reviewBean.user != null) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(reviewBean, null),
                                    String.format(PetStringUtil.getString(R.string.receive_format),
                                            reviewBean.user.nickName));
                            mCommentInputBar.showInputKeyBoard();
                            mCommentInputBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onClickLike(NewsReviewBean reviewBean) {
                        if (!InterceptUtils.interceptAvatar()) {
                            setLike(reviewBean);
                        }
                    }

                    @Override
                    public void onClickMore(NewsReviewBean reviewBean) {
                        // The request code is matched in onSafeActivityResult, which copies
                        // replies made in the detail screen back into these rows.
                        NewsReviewDetailActivity.launch(getActivity(), mNewsId, reviewBean, NewsReviewDetailActivity.REQUEST_CODE_REVIEW_DETAIL);
                    }
                };
            }
        }

        /**
         * Toggles by the bean's current isLiked and does not change the bean itself; rows change
         * only when a NewsLikeChangeEvent reaches onEventMainThread. The statistic ("2" for
         * unlike, "1" for like) is recorded before the request, whatever its outcome. Cancelling
         * the previous like means that with rapid taps only the last request stays held.
         */
        private void setLike(NewsReviewBean mNewsReviewBean) {
            if (mNewsReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mNewsReviewBean.isLiked();
                if (isLiked) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(),
                            mNewsReviewBean.reviewId, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                } else {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(),
                            mNewsReviewBean.reviewId, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                }
            }
        }

        @Override
        public boolean hasFootView() {
            // The foot row shows only while more pages remain, rows exist and a load is running,
            // so it appears just during a next-page fetch.
            return mLatestReviewDataLoader != null && mLatestReviewDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mLatestReviewDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**
     * Holds one input target for the comment bar. The constructor chooses it from the tapped
     * review and reply, and onInputMessage routes text by it.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        private NewsReviewReplyBean mReviewReplyBean;
        /**
         * 1 for a new review or a reply to a review; 2 for a reply to a reply.
         */
        private int mReviewType = 1;
        private long mAtUserId = 0;
        /**
         * The id of the reply being answered, for type 2 only; otherwise 0.
         */
        private long mToReviewId = 0;
        /**
         * The review a reply belongs under. 0 means the text is posted as a new review.
         */
        private long mReviewId;
        private UserBean mAtUser;

        public CustomCommentInputBarChangeListener(final NewsReviewBean newsReviewBean,
                NewsReviewReplyBean newsReviewReplyBean) {
            // Example: review 10 by user 3 with no reply gives type 1, mReviewId 10, mAtUserId 3
            // and mToReviewId 0. Adding reply 55 by user 8 gives type 2, mReviewId 10, mAtUserId 8
            // and mToReviewId 55. A null review leaves every id at 0 with type 1.
            if (newsReviewBean != null) {
                mReviewId = newsReviewBean.reviewId;
                if (newsReviewReplyBean != null) {
                    mReviewType = 2;
                    mAtUser = newsReviewReplyBean.user;
                    mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                    mToReviewId = newsReviewReplyBean.reviewId;
                } else {
                    mAtUser = newsReviewBean.user;
                    mAtUserId = mAtUser != null ? mAtUser.uid : 0;
                    mReviewId = newsReviewBean.reviewId;
                }
                mReviewReplyBean = newsReviewReplyBean;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // The mask fades from 0.15 to 1. At the start of the fade, swipe-back is told to
            // ignore the mask and the mask becomes visible, so it shows for the whole fade.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(mInputMaskView);
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }
                });
                objectAnimator.start();
            } else {
                // The target is reset to a new review before the fade, so reopening the bar
                // without tapping a row writes a review. The mask is hidden and the ignore is
                // cleared only when the fade ends, so it stays visible until the end.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil
                        .getString(R.string.pet_text_805));
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        getSwipeBackLayout().setIgnoreTouchView(null);
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
                objectAnimator.start();
            }
            // Swipe-back is disabled while the input is open and enabled again once it hides.
            getSwipeBackLayout().setEnabled(!isShow);
        }

        @Override
        public String getSaveKey() {
            // Example: news 42 gives "42_0_1_0" for a new review and "42_55_2_8" for a reply to
            // reply 55 by user 8.
            return mNewsId + "_" + mToReviewId + "_" + mReviewType + "_" + mAtUserId;
        }

        @Override
        public void onInputMessage(CharSequence msg) {
            // Whitespace-only text is ignored. The length check runs on the untrimmed text, so 501
            // characters including spaces are rejected.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    // The statistic follows the type, so a type-1 reply to a review counts as
                    // NEWS_REVIEW even though its mReviewId above 0 sends it through addReply.
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(mReviewType == 2 ? CommonStatistics.NEWS_REPTY : CommonStatistics.NEWS_REVIEW));
                    if (mReviewId > 0) {
                        addReply(msg);
                    } else {
                        addReview(msg);
                    }
                    // The bar gets a fresh default target. The request just sent keeps using this
                    // instance's fields, such as mAtUser, because its callbacks belong to this
                    // instance.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null, null), PetStringUtil
                            .getString(R.string.pet_text_805));
                }
            }
        }

        /**
         * Runs only when mReviewId is 0, that is, for the default target, so toReviewId 0, type 1
         * and at-user 0 are sent.
         */
        private void addReview(final CharSequence msg) {
            cancelController(mLastReviewController);
            mLastReviewController = NewsController.getInstance().reviewNews(getLoginAccount(), mNewsId, mToReviewId,
                    mReviewType, mAtUserId, msg.toString(), new Listener<ReviewNewsBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewNewsBean result) {
                            // The row is built locally from the returned ids and floor, the login
                            // account, the sent text and the device clock. If the load-fail view
                            // was showing, the list is reloaded; a no-data view is hidden.
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_830));
                            NewsReviewBean bean = new NewsReviewBean();
                            bean.reviewId = result.reviewId;
                            bean.toReviewId = result.toReviewId;
                            bean.user = getLoginAccount().makeUserBean();
                            bean.atUser = mAtUser;
                            bean.content = msg.toString();
                            bean.reviewTime = System.currentTimeMillis();
                            bean.floor = result.floor;
                            insertLatestReview(bean);

                            if (mLoadingView.isLoadFail()) {
                                loadLatestReview();
                            }
                            if (mLoadingView.isNoData()) {
                                mLoadingView.setNoDataVisible(false);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
        }

        private void addReply(final CharSequence msg) {
            cancelController(mLastReplyController);
            // Sends the parent review in mReviewId, a fixed 1, the at-user and mToReviewId.
            mLastReplyController = NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewId, 1,
                    mAtUserId, mToReviewId, msg.toString(), new Listener<ReviewNewsBean>() {
                        @Override
                        public void onNext(Controller controller, ReviewNewsBean result) {
                            NewsReviewReplyBean bean = new NewsReviewReplyBean();
                            bean.user = getLoginAccount().makeUserBean();
                            bean.atUser = mAtUser;
                            bean.content = msg.toString();
                            bean.reviewTime = System.currentTimeMillis();
                            // The reply's id comes from result.id, not from result.reviewId.
                            bean.reviewId = result.id;
                            insertReply(bean, mReviewId);
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                        // Every row with the matching review id gets the reply appended and its
                        // replyCount raised by one, so copies in both the hot and the latest block
                        // stay in step. A null replyList is created first.
                        private void insertReply(final NewsReviewReplyBean bean, long reviewId) {
                            if (mRecyclerAdapter != null && bean != null) {
                                for (NewsReviewBean newsReviewBean : mRecyclerAdapter.getData()) {
                                    if (newsReviewBean != null && reviewId == newsReviewBean.reviewId) {
                                        LogUtils.e("insertReply reviewId : " + reviewId + " add bean ");
                                        if (newsReviewBean.replyList == null) {
                                            List<NewsReviewReplyBean> list = new ArrayList<>();
                                            list.add(bean);
                                            newsReviewBean.replyList = list;
                                        } else {
                                            newsReviewBean.replyList.add(bean);
                                        }
                                        newsReviewBean.replyCount++;
                                    }
                                }
                                LogUtils.e("insertReply notifyDataSetChanged  ");
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }

        /**
         * Example: a hot tag plus 3 hot reviews make the hot list size 4, with the latest tag at
         * index 4, so the new review goes to index 5. When there are no rows, or only the hot
         * block, no latest tag exists yet, so a tag and the review are appended together. The list
         * then scrolls to position 0.
         */
        private void insertLatestReview(NewsReviewBean bean) {
            if (mRecyclerAdapter != null && bean != null) {
                if (!mRecyclerAdapter.isDataEmpty() && mRecyclerAdapter.getDataCount() != mHotReviewBeanList.size()) {
                    // new review goes right after the hot reviews and the "latest" tag row
                    int firstLatestReviewPosition = mHotReviewBeanList.size() + 1;
                    mRecyclerAdapter.insertData(firstLatestReviewPosition, bean);
                } else {
                    List<NewsReviewBean> reviewBeanList = new ArrayList<>();
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = NewsReviewBean.TAG_LATEST_REVIEW;
                    reviewBeanList.add(newsReviewBean);
                    reviewBeanList.add(bean);
                    mRecyclerAdapter.addDatas(reviewBeanList);
                }
                mRecyclerView.scrollToPosition(0);
            }
        }

    }

    /**
     * Receives cache and network results for every page and turns them into rows and loading-view
     * states.
     */
    private Listener<NewsReviewListBean> mReviewListener = new Listener<NewsReviewListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsReviewListBean result) {
            super.onCacheComplete(controller, result);
            // Cache is applied only during a first-page load and only when the cached latest list
            // is non-empty. The later network onNext replaces these rows again.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    mRecyclerAdapter.clearDatas();
                    mRecyclerAdapter.addDatas(getReviewList(result, true));
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            super.onCacheFail(controller);
            // On a cache miss the loading view shows until onNext or onError clears it.
            if (!mLoadingView.isLoading()) {
                mLoadingView.setLoading(true);
            }
        }

        @Override
        public void onNext(Controller controller, NewsReviewListBean result) {
            super.onNext(controller, result);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshComplete();
            // A first page replaces all rows through getReviewList, recomputing the hot block.
            // Later pages append bare reviews with no tag row, since the latest tag already
            // exists. Load-more is then recomputed from result.count and the footer refreshed.
            if (mLatestReviewDataLoader.isLoadFirstData()) {
                mRecyclerAdapter.setData(getReviewList(result, true));
            } else {
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    mRecyclerAdapter.addDatas(result.reviewList);
                }
            }
            updateLoadMoreEnable(result.count);
            mRecyclerAdapter.updateFooter();

        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // If a load leaves no rows, the no-data text shows, and tapping it reloads the first
            // page.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(getString(R.string.pet_text_926));
                mLoadingView.setOnNoDataViewListener(new LoadingView.OnLoadingViewClickNoDataListener() {
                    @Override
                    public void onClickNoData() {
                        loadLatestReview();
                    }
                });
            }
        }

        private void updateLoadMoreEnable(int count) {
            // Counts only the "latest" reviews: the total rows minus the hot block (its tag row
            // plus hot reviews) minus the one "latest" tag row. With 1 hot tag, 3 hot reviews, 1
            // latest tag and 20 latest reviews, that is 25 - 4 - 1 = 20. Once this reaches the
            // server's count, paging stops, and a later load with more reviews turns it back on.
            int latestReviewCount = mRecyclerAdapter.getDataCount() - mHotReviewBeanList.size() - 1;
            if (latestReviewCount >= count) {
                mLatestReviewDataLoader.setLoadMoreEnabled(false);
            } else {
                mLatestReviewDataLoader.setLoadMoreEnabled(true);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            super.onError(controller, error);
            if (mLoadingView.isLoading()) {
                mLoadingView.setLoading(false);
            }
            mPullToRefreshView.setRefreshFail();
            // An empty list gets the full-screen fail view with tap-to-retry. Otherwise the
            // existing rows stay and only a toast shows the error.
            if (mRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        loadLatestReview();
                    }
                });
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }

        // Example: 3 hot and 20 latest reviews give hot tag, 3 hot, latest tag, 20 latest, which
        // is 25 rows, with a hot list size of 4. Without hot reviews, the hot list is cleared to
        // empty, so the offset is 0. An empty reviewList adds no latest tag, and
        // insertLatestReview adds one later if needed. Both callers here pass true.
        private List<NewsReviewBean> getReviewList(NewsReviewListBean result, boolean isLoadFirstData) {
            List<NewsReviewBean> reviewBeanList = new ArrayList<NewsReviewBean>();
            if (result != null) {
                if (isLoadFirstData) {
                    mHotReviewBeanList.clear();
                    if (result.hotReviewList != null && !result.hotReviewList.isEmpty()) {
                        NewsReviewBean newsReviewBean = new NewsReviewBean();
                        newsReviewBean.tag = NewsReviewBean.TAG_HOT_REVIEW;
                        mHotReviewBeanList.add(newsReviewBean);
                        mHotReviewBeanList.addAll(result.hotReviewList);
                        reviewBeanList.addAll(mHotReviewBeanList);
                    }
                }
                if (result.reviewList != null && !result.reviewList.isEmpty()) {
                    NewsReviewBean newsReviewBean = new NewsReviewBean();
                    newsReviewBean.tag = NewsReviewBean.TAG_LATEST_REVIEW;
                    reviewBeanList.add(newsReviewBean);
                    reviewBeanList.addAll(result.reviewList);
                }
            }
            return reviewBeanList;
        }
    };

}
