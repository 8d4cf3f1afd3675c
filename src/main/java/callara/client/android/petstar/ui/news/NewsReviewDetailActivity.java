/*
 * Shows one news review with its paged list of replies, and lets the user like the review, reply
 * to it or to any reply, and copy text. launch() packs the news id and review into the intent;
 * initData() reads them before the layout is built, and initView() wires a PageDataLoader whose
 * requests feed the listener from getReviewReplyListListener(), which fills ReviewReplyAdapter
 * below the ReviewHeadItem. mReviewBean is shared state: the head item reads it, like toggles and
 * posted replies change its counters and reply list, and finish() hands it back to the caller as
 * the activity result.
 */
package callara.client.android.petstar.ui.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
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
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.news.adapteritem.NewsReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsReviewDetailActivity extends PetstarActivity {
    public static final int REQUEST_CODE_REVIEW_DETAIL = 1001;

    public static final String REVIEW_DATA = "reviewData";

    private PageDataLoader<NewsReviewReplyListBean> mReviewsPageDataLoader;
    private RecyclerView mRecyclerView;
    private ReviewHeadItem mReviewHeadItem;
    private CommentInputBar mCommentInputBar;
    private ReviewReplyAdapter mReviewReplyAdapter;

    private Controller mLastLikeController;

    private Controller mReviewReplysController;

    private boolean isDataChange = false;

    private NewsReviewBean mReviewBean;
    private long mNewsId;

    /**
     * Does nothing when either argument is null. The "newsId" and "reviewBean" extras written here
     * are the keys initData() reads back, so the two must stay in step.
     */
    public static void launch(Activity activity, long newsId, NewsReviewBean reviewBean, int requestCode) {
        if (activity == null || reviewBean == null) {
            return;
        }
        Intent intent = new Intent(activity, NewsReviewDetailActivity.class);
        intent.putExtra("newsId", newsId);
        intent.putExtra("reviewBean", reviewBean);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // initData() runs before setContentView(), so the review is known before any view or
        // loader reads it.
        super.onSafeCreate(savedInstanceState);
        initData();
        setContentView(R.layout.activity_expert_help_review_detail);
        initTitleBar();
        initView();
    }

    private void initView() {
        LoadingView loadingView = findViewById(R.id.loadingView);
        mRecyclerView = findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        mReviewHeadItem = new ReviewHeadItem(getContext(), mRecyclerView);
        mCommentInputBar = findViewById(R.id.input_bar);
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        setListener();

        PullToRefreshView pullToRefreshView = findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReplyData();
            }
        });
        // Both page callbacks send their request to the listener passed in by the loader. The
        // final constructor argument is 5 on Wi-Fi and 2 otherwise.
        mReviewsPageDataLoader = new PageDataLoader<NewsReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NewsReviewReplyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request first keeps at most one reply-list request in
                // flight, so a late page cannot land after a refresh. A missing review is sent as
                // review id 0.
                cancelController(mReviewReplysController);
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), needCache, reviewId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsReviewReplyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mReviewReplysController);
                long reviewId = mReviewBean == null ? 0 : mReviewBean.reviewId;
                // Later pages always bypass the cache (needCache false); only the first page
                // honours the caller's choice.
                mReviewReplysController = NewsController.getInstance().getReviewReplyList(getLoginAccount(), false, reviewId, pageNextNo, pageSize, listener);
            }
        };
        mReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // The delegate listener decides what the adapter shows and whether load-more stays on; the
        // loader itself only issues the requests.
        mReviewsPageDataLoader.setDelegateLoadListener(getReviewReplyListListener());
        mReviewReplyAdapter = new ReviewReplyAdapter(null);
        mRecyclerView.setAdapter(mReviewReplyAdapter);
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras fall back to -1 and null, and either one ends the activity at once.
        // finish() is overridden, but with no review it sets no result.
        mNewsId = intent.getLongExtra("newsId", -1);
        mReviewBean = (NewsReviewBean) intent.getSerializableExtra("reviewBean");

        if (mNewsId < 0 || mReviewBean == null) {
            finish();
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the first load only when no replies are shown and none are loading, so
        // re-checking does not fire duplicate requests.
        if (mReviewReplyAdapter.isDataEmpty() && !mReviewsPageDataLoader.isLoadingData()) {
            loadReplyData();
        }
    }

    private void loadReplyData() {
        if (mReviewBean != null) {
            // Passing false to loadFirstPageData becomes the needCache flag seen in
            // onLoadFirstPageData.
            mReviewsPageDataLoader.loadFirstPageData(false);
        }
    }

    private Listener<NewsReviewReplyListBean> getReviewReplyListListener() {
        return new Listener<NewsReviewReplyListBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                if (mReviewBean != null) {
                    // While the request is pending, the replies already carried inside the review
                    // bean are shown. The first server page then replaces them through setData.
                    mReviewReplyAdapter.setData(mReviewBean.replyList);
                }
            }

            @Override
            public void onNext(Controller controller, NewsReviewReplyListBean result) {
                if (result != null) {
                    // A first page is always applied, even when it is empty, so stale preview
                    // replies are cleared. A later page is appended only if it holds at least one
                    // reply.
                    if (result.replyList != null && (mReviewsPageDataLoader.isLoadFirstData() || !result.replyList.isEmpty())) {
                        if (mReviewsPageDataLoader.isLoadFirstData()) {
                            mReviewReplyAdapter.setData(result.replyList);
                        } else {
                            mReviewReplyAdapter.addDatas(result.replyList);
                        }
                    }
                    // Load-more turns off when a page comes back null or empty, or when the
                    // adapter already holds result.count replies. For example, with count 30 and
                    // 30 rows loaded it stops; with 20 rows loaded it stays on. The header and
                    // footer are refreshed only when the flag actually flips.
                    if (result.replyList == null || result.replyList.isEmpty() || mReviewReplyAdapter.getDataCount() >= result.count) {
                        if (mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mReviewReplyAdapter.updateHeaderAndFooter();
                        }

                        // If the first page is shorter than the page size but the server reports
                        // more replies, the next page is fetched straight away. For example, 12
                        // rows against a page size of 20 with count 30 triggers it.
                        if (mReviewsPageDataLoader.isLoadFirstData()
                                && mReviewReplyAdapter.getDataCount() < mReviewsPageDataLoader.getPageSize()) {
                            mReviewsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        };
    }

    /**
     * Special users open SpecialSpaceActivity and everyone else opens UserSpaceActivity. A null
     * user does nothing.
     */
    private void onClickToSpace(boolean isExpert, UserBean user) {
        if (user != null) {
            if (UserController.getInstance().isSpecialUser(user.uid)) {
                SpecialSpaceActivity.launch(getActivity(), user.uid, user);
            } else {
                UserSpaceActivity.launch(getActivity(), user.uid, user);
            }
        }
    }

    private void setListener() {
        // A touch on the dimming mask closes the input bar. Returning true consumes the touch, so
        // it does not reach the list underneath.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // The bar starts out aimed at the review itself, since the listener gets no reply bean.
        // Its hint comes from pet_text_817.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
    }

    @Override
    public void onBackPressed() {
        // The input bar handles the back key first, for example to close itself. The activity only
        // closes when the bar reports it did nothing.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // A result is set only when the review arrived with a non-empty reply list. In that case
        // the adapter's current replies are copied into the bean and returned under REVIEW_DATA
        // with RESULT_OK.
        if (mReviewBean != null && mReviewBean.replyList != null && !mReviewBean.replyList.isEmpty()) {
            Intent data = new Intent();
            mReviewBean.replyList = mReviewReplyAdapter.getData();
            data.putExtra(REVIEW_DATA, mReviewBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
        // The slide-out animation pairs with the slide-in that launch() applies.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The input bar may be null when release runs, so it is checked before being hidden and
        // released. The pending reply-list request is then cancelled.
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        cancelController(mReviewReplysController);
    }

    /**
     * Head row of the list, bound once to the review in mReviewBean. It is the single instance
     * that ReviewReplyAdapter.onCreateHeadItem() returns.
     */
    private class ReviewHeadItem extends AdapterHeadItem {

        public TextView like;
        public TextView time;
        public UserAvatarView icon;
        public TextView name;
        public TextView city;
        public TextView replyButton;
        public TextView tvContent;

        public ReviewHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.item_news_review_detail_head;
        }

        @Override
        public void onBindViews(View view) {
            super.onBindViews(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            time = view.findViewById(R.id.time);
            city = view.findViewById(R.id.city);
            like = view.findViewById(R.id.like);
            replyButton = view.findViewById(R.id.receive_button);
            tvContent = view.findViewById(R.id.receive_content);

            // Caps the name's width at the screen width minus 140 dp, which leaves room for the
            // other views in the header row.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));

            // A long press on the review text offers a single copy entry that puts the review
            // content on the clipboard. Returning false leaves the long press unconsumed.
            tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (mReviewBean != null) {
                        new YourPetDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence charSequence) {
                                        Helper.setPrimaryClip(BaseApplication.app, mReviewBean.content);
                                    }
                                })
                                .show();
                    }
                    return false;
                }
            });

            replyButton.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // When InterceptUtils.interceptAvatar() returns true, the click stops here.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mReviewBean != null && mReviewBean.user != null) {
                        // Re-inits the bar to reply to the review, with the author's nickname in
                        // the hint, and then opens the keyboard.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mReviewBean.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                        mCommentInputBar.setVisibility(View.VISIBLE);
                    }
                }
            });

            icon.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // Like the reply button, this checks mReviewBean and its user for
                    // null.
                    if (mReviewBean != null && mReviewBean.user != null) {
                        UserSpaceActivity.launch(getActivity(), mReviewBean.user.uid, mReviewBean.user);
                    }
                }
            });

            like.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    setLike();
                }
            });
        }

        /**
         * Sends unlike when the review is already liked and like otherwise, logging a
         * NEWS_REVIEW_LIKE event with type "2" or "1". Any earlier like request is cancelled
         * first, so quick taps leave only the latest one running.
         */
        private void setLike() {
            if (mReviewBean != null) {
                cancelController(mLastLikeController);
                boolean isLiked = mReviewBean.isLiked();
                if (isLiked) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().unlikeReview(getLoginAccount(), mReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            super.onComplete(controller);
                            // In onComplete the local count and flag move together: 5 likes goes
                            // to 4 and unselected. The Boolean result is not read.
                            if (like != null) {
                                like.setSelected(false);
                                mReviewBean.likeNum--;
                                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                mReviewBean.setLike(false);
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            super.onError(controller, error);
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.NEWS_REVIEW_LIKE, params));
                    mLastLikeController = NewsController.getInstance().likeReview(getLoginAccount(), mReviewBean.reviewId, new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            super.onComplete(controller);
                            if (like != null) {
                                like.setSelected(true);
                                // Mirrors the unlike branch, for example 5 likes becomes 6 and the
                                // like view becomes selected.
                                mReviewBean.likeNum++;
                                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                                mReviewBean.setLike(true);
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

        @Override
        public void onUpdateViews() {
            super.onUpdateViews();
            if (mReviewBean != null) {
                if (mReviewBean.user != null) {
                    icon.setImageURI(mReviewBean.user.getBigIconUri(), mReviewBean.user.isAuthFlag(), mReviewBean.user.isAuthFlagSpecial());
                    name.setText(mReviewBean.user.getDisplayName());
                    // The city is shown only when it has both a non-empty name and a positive city
                    // id. Otherwise it is hidden.
                    if (!TextUtils.isEmpty(mReviewBean.user.cityName) && mReviewBean.user.cityId > 0) {
                        city.setText(mReviewBean.user.cityName);
                        city.setVisibility(View.VISIBLE);
                    } else {
                        city.setVisibility(View.GONE);
                    }
                }
                time.setText(PetTimeUtils.timeFormat(mReviewBean.reviewTime));
                like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), mReviewBean.likeNum));
                // The selected state of the like view reflects the like flag that setLike() keeps
                // updated.
                like.setSelected(mReviewBean.isLiked());
                tvContent.setText(mReviewBean.content);
            }
        }
    }

    /**
     * Lists the replies below ReviewHeadItem. It starts with no data and is filled by the
     * reply-list listener and by locally posted replies.
     */
    public class ReviewReplyAdapter extends CommonRcvAdapter<NewsReviewReplyBean> {

        protected ReviewReplyAdapter(List<NewsReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mReviewHeadItem;
        }

        @Override
        public AdapterItem<NewsReviewReplyBean> onCreateItem(int viewType) {
            return new NewsReviewReplyItem() {
                @Override
                public NewsReviewReplyBean getReviewReplyBean() {
                    return model;
                }

                @Override
                public boolean isLastItem() {
                    // Compares the row's position with the last data index. After an append, the
                    // old last row has to be rebound so this result changes, which is why
                    // onInputMessage updates it.
                    return position == getDataCount() - 1;
                }

                @Override
                public void onClickUser(NewsReviewReplyBean model, UserBean userBean) {
                    // The isExpert argument passed here is false.
                    onClickToSpace(false, userBean);
                }

                @Override
                public void onClickItem(final NewsReviewReplyBean model, int position) {
                    // Re-aims the input bar at this reply, so a message sent next goes out as a
                    // type 2 reply naming this reply's author.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onLongClickItem(final NewsReviewReplyBean model, int position) {
                    new YourPetDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence charSequence) {
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                }
                            })
                            .show();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while load-more is on, at least one reply is shown,
            // and a load is running.
            return mReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**
     * Holds the target of the message being typed. type 1 with atUid and replyId at 0 means the
     * review itself; a reply bean switches to type 2 and records that reply's id and author.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        // 1: reply to the review itself, 2: reply to another reply
        int type = 1;
        UserBean atUser;
        long atUid = 0;
        long replyId = 0;

        public CustomCommentInputBarChangeListener(NewsReviewReplyBean replyBean) {
            if (replyBean != null) {
                type = 2;
                replyId = replyBean.reviewId;
                atUser = replyBean.user;
                atUid = atUser == null ? 0 : atUser.uid;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if (isShow) {
                // Showing fades the mask in from 0.15 to full opacity and makes it visible as the
                // animation starts. Hiding fades it to 0 and marks it GONE only when the animation
                // ends, so the fade-out stays visible.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                objectAnimator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getSaveKey() {
            // Draft key built from review id, review author uid, target uid and target reply id,
            // so each target keeps its own draft. For example, review 7 by user 3 gives "7_3_0_0",
            // and a reply to reply 9 by user 5 gives "7_3_5_9". It is null when the review or its
            // author is missing.
            return mReviewBean != null && mReviewBean.user != null ? mReviewBean.reviewId + "_" + mReviewBean.user.uid + "_" + atUid + "_" + replyId : null;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored. Input over 500 characters, the same limit
            // set on the bar, only shows a toast and keeps the current target.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (mReviewBean != null && mReviewBean.user != null) {
                        NewsController.getInstance().replyNews(getLoginAccount(), mNewsId, mReviewBean.reviewId, type, atUid, replyId, msg.toString(), new Listener<ReviewNewsBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewNewsBean result) {
                                // The new reply is only appended locally once all pages are loaded
                                if (!mReviewsPageDataLoader.isLoadMoreEnabled()){
                                    isDataChange = true;
                                    // The local row uses the server-assigned id as its reviewId
                                    // and the logged-in account as its author. Its at-user is the
                                    // targeted reply's author for type 2 and the review author for
                                    // type 1.
                                    NewsReviewReplyBean bean = new NewsReviewReplyBean();
                                    bean.reviewId = result.id;
                                    bean.user = getLoginAccount().makeUserBean();
                                    if (type == 2) {
                                        bean.atUser = atUser;
                                    } else {
                                        bean.atUser = mReviewBean.user;
                                    }
                                    bean.content = msg.toString();
                                    mReviewBean.replyCount++;
                                    bean.reviewTime = System.currentTimeMillis();
                                    mReviewReplyAdapter.addData(bean);
                                    // Rebinds the row that was last before the append, so its
                                    // isLastItem() state updates. For example, with 5 rows after
                                    // adding it rebinds index 3; Math.max keeps the index at 0
                                    // when there is a single row.
                                    mReviewReplyAdapter.updateItem(Math.max(0, mReviewReplyAdapter.getDataCount() - 2));
                                    // Keeps the bean's reply list in sync with the adapter, so
                                    // finish() returns the newly posted reply.
                                    mReviewBean.replyList = mReviewReplyAdapter.getData();
                                    mRecyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Scrolls to the position equal to the reply count,
                                            // 500 ms after the reply is added.
                                            mRecyclerView.scrollToPosition(mReviewReplyAdapter.getDataCount());
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                    // Runs right after the send is issued, without waiting for the response. The
                    // bar goes back to replying to the review with the default hint.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
                }
            }
        }
    }
}
