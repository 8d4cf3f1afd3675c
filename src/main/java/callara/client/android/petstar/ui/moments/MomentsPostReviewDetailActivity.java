/*
 * Shows one review on a moments post, with its replies in a paged list and an input bar for
 * writing replies. getPostReviewInfo loads the post and review, first from cache and then from the
 * network, and refreshes the shared head item. Once the network result arrives, it starts the
 * reply-list PageDataLoader, whose delegate listener fills PostReviewReptyAdapter. The review and
 * post beans held in fields are read and changed by the head item, the adapter items and the input
 * listener. finish() writes the current reply list back into the review bean and returns both
 * beans to the caller.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostReviewReplyItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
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
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsPostReviewDetailActivity extends PetstarActivity {

    /**
     * Public request code constant; nothing in this class reads it, so its use is up to callers of
     * the result-returning launch.
     */
    public static final int REQUESTCODE_FROM_MOMENTS_POST_DETAIL = 385;

    /**
     * Intent extra key for whether the title bar shows its right-hand button that opens the post
     * detail screen.
     */
    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";

    private RecyclerView mRecyclerView;
    private PostReviewReptyAdapter mPostReviewReptyAdapter;
    private PageDataLoader<GetMomentsPostReviewReplyListBean> mPostReviewsPageDataLoader;
    private PullToRefreshView mPullToRefreshView;
    private MomentsPostReviewHeadItem mMomentsPostReviewHeadItem;
    private LoadingView mLoadingView;

    private CommentInputBar mCommentInputBar;

    /**
     * Only the newest reply-list request is kept, so a new page request can cancel the one still
     * in flight.
     */
    private Controller mLastController;
    /**
     * Request for the post and review info, cancelled before each refetch and on release.
     */
    private Controller mLastReviewInfoController;

    private long mMomentsId;
    private long mPostId;
    private long mPostReviewId;
    /**
     * May be null until the cache or network info arrives; several handlers check it before use.
     */
    private MomentsPostBean mMomentsPostBean;
    /**
     * Null while unknown, and also set to null when the server returns the post without this
     * review.
     */
    private MomentsPostReviewBean mMomentsPostReviewBean;
    private boolean mIsShowRightButton;
    private boolean mIsShowKeyboard;
    /**
     * Read with a default of true, so a launch that leaves out the extra treats a missing review
     * as fatal in onNext.
     */
    private boolean mIsLauchFromPostDetail;

    /**
     * Starts the screen from ids alone, without asking for a result. The post and review beans are
     * then loaded by getPostReviewInfo, so the head and title stay empty until the cache or
     * network answers.
     */
    public static void launch(Activity activity, long momentsId, long postId, long momentsPostId, boolean isShowDetailButton, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostReviewDetailActivity.class).putExtra("momentsId", momentsId).putExtra("postReviewId", momentsPostId).putExtra("postId", postId).putExtra("isLauchFromPostDetail", isLauchFromPostDetail).putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Starts the screen for a result and passes both beans, so the head can be drawn from them
     * before any request. Both beans must be non-null, because their ids are read here without a
     * check.
     */
    public static void launch(Activity activity, long momentsId, MomentsPostBean momentsPostBean, MomentsPostReviewBean momentsPostReviewBean, boolean isShowKeyboard, int requestCode, boolean isLauchFromPostDetail) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentsPostReviewDetailActivity.class)
                            .putExtra("momentsId", momentsId)
                            .putExtra("postId", momentsPostBean.id)
                            .putExtra("momentsPost", momentsPostBean)
                            .putExtra("postReviewId", momentsPostReviewBean.id)
                            .putExtra("postReview", momentsPostReviewBean)
                            .putExtra("isLauchFromPostDetail", isLauchFromPostDetail)
                            .putExtra("isShowKeyboard", isShowKeyboard),
                    requestCode);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Result extra keys that finish() fills with the possibly updated post and review beans.
     */
    public static final String MOMENTS_POST_BEAN = "MomentsPostBean";
    public static final String MOMENTS_POST_REVIEW_BEAN = "MomentsPostReviewBean";

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mMomentsId = intent.getLongExtra("momentsId", -1);
        mPostId = intent.getLongExtra("postId", -1);
        mPostReviewId = intent.getLongExtra("postReviewId", -1);
        mMomentsPostBean = (MomentsPostBean) intent.getSerializableExtra("momentsPost");
        mMomentsPostReviewBean = (MomentsPostReviewBean) intent.getSerializableExtra("postReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        mIsLauchFromPostDetail = intent.getBooleanExtra("isLauchFromPostDetail", true);

        if (mPostReviewId < 0 || mPostId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_moments_post_review_detail);

        initTitleBar();
        initInputBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        getPostReviewInfo();

        if (mIsShowKeyboard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);

        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mMomentsPostReviewBean != null && mPostReviewReptyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            mPostReviewsPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Refetches the post and review with one request, cancelling any earlier one. The cache
     * callbacks fill the head quickly. onNext decides whether the screen can stay open and, if so,
     * starts the reply list.
     */
    private void getPostReviewInfo() {
        cancelController(mLastReviewInfoController);
        mLastReviewInfoController = MomentsController.getInstance().getMomentsPostReviewInfo(getLoginAccount(), mPostReviewId, mPostId, new Listener<GetMomentsPostReviewInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewInfoBean data) {
                // The cached review replaces the field even when it is null. The head is refreshed
                // only if the cache also had the post.
                mMomentsPostReviewBean = data.review;
                if (data.post != null) {
                    mMomentsPostBean = data.post;
                    mMomentsPostReviewHeadItem.onUpdateViews();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading indicator appears only when there is nothing to show, so a screen
                // already filled from the intent is not covered.
                if (mMomentsPostReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewInfoBean data) {
                // Without the post the screen closes after a toast. A missing review closes it too
                // when the launch came from the post detail; otherwise the user is offered the
                // post itself instead.
                if (data.post == null || (data.review == null && mIsLauchFromPostDetail)) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    finish();
                } else {
                    if (data.review == null) {
                        mMomentsPostBean = data.post;
                        mMomentsPostReviewBean = null;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        showDelReviewDialog();
                    } else {
                        mMomentsPostBean = data.post;
                        mMomentsPostReviewBean = data.review;
                        mMomentsPostReviewHeadItem.onUpdateViews();
                        // Replies are loaded only after a confirmed review, with a delay of 200,
                        // through the first-page path so any cached page can show first.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mPostReviewsPageDataLoader.loadFirstPageData(true);
                            }
                        }, 200);
                    }
                }
                // Reached on every onNext branch, including the ones that call finish().
                mLoadingView.setLoading(false);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Ends any pull-to-refresh in progress, whatever else is shown.
                mPullToRefreshView.setRefreshFail();
                // With nothing on screen, the full-screen fail view is shown with a retry that
                // calls this method again; otherwise a toast keeps the current content.
                if (mMomentsPostBean == null && mMomentsPostReviewBean == null) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getPostReviewInfo();
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
    }

    /**
     * Shown when the post exists but the review does not. The first button opens the post detail
     * and closes this screen, but only if the post bean is set; the second button just closes.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254), PetStringUtil.getString(R.string.pet_text_965), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mMomentsPostBean != null) {
                    MomentsPostDetailActivity.launch(getActivity(), mMomentsId, mMomentsPostBean.id, false);
                    finish();
                }
            }

        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }

    /**
     * Builds the delegate listener that turns reply pages into adapter data and switches load-more
     * on or off.
     */
    private Listener<GetMomentsPostReviewReplyListBean> getGetMomentsPostReviewReplyListListener() {
        return new Listener<GetMomentsPostReviewReplyListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewReplyListBean bean) {
                // Cache results are applied even when replyList is empty, so a first-page cache
                // hit can clear the list. onNext does the same but skips empty later pages.
                if (bean != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReptyAdapter.setData(bean.replyList);
                    } else {
                        mPostReviewReptyAdapter.addDatas(bean.replyList);
                    }
                }
            }

            // Applies a network page. A first page always replaces the data, even when empty, but
            // an empty later page is ignored. Load-more stays enabled while the page was non-empty
            // and fewer replies are held than bean.count. Example: count 45, page size 20. Pages
            // of 20, 20 and 5 give 20, 40 and 45 held, and load-more is turned off after the
            // third. A first page holding fewer than the page size, yet below count, at once
            // triggers the next page.
            @Override
            public void onNext(Controller controller, GetMomentsPostReviewReplyListBean bean) {
                if (bean != null) {
                    // 如果有数据
                    if (bean.replyList != null && (mPostReviewsPageDataLoader.isLoadFirstData() || !bean.replyList.isEmpty())) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReptyAdapter.setData(bean.replyList);
                        } else {
                            mPostReviewReptyAdapter.addDatas(bean.replyList);
                        }
                    }

                    // 判断是否需要加载更多
                    if (bean.replyList != null && !bean.replyList.isEmpty() && (mPostReviewReptyAdapter.getDataCount() < bean.count)) {
                        // The header and footer are refreshed only on a real change, because
                        // hasFootView depends on this flag.
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }

                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReptyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // A null or empty list, or reaching count, ends paging.
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPostReviewReptyAdapter.updateHeaderAndFooter();
                        }
                    }

                }

            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Page errors only toast; the list keeps what it already holds.
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first, so an open keyboard or panel closes before the
        // activity does.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Null users are ignored. Special users open a different space screen from ordinary users.
     */
    private void onClickToSpace(UserBean user) {
        if (user == null) {
            return;
        }
        if (UserController.getInstance().isSpecialUser(user.uid)) {
            SpecialSpaceActivity.launch(getActivity(), user.uid, user);
        } else {
            UserSpaceActivity.launch(getActivity(), user.uid, user);
        }
    }

    /**
     * Sets the input bar to reply to the review itself (listener type 1, no reply target), with a
     * hint formatted from the author's nickname. Nothing happens until the post, the review and
     * its author are all known.
     */
    private void onClickReviewView() {
        if (mMomentsPostBean == null || mMomentsPostReviewBean == null || mMomentsPostReviewBean.user == null) {
            return;
        }
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mMomentsPostReviewBean.user.nickName));
        mCommentInputBar.showInputKeyBoard();
    }

    /**
     * Called at creation and again from the head item's onUpdateViews, so the title follows later
     * bean updates. With no review author yet, the title is left as it was. A special author or a
     * cell of zero or less gets a fixed title; otherwise the cell number is joined to a suffix
     * string, for example 3 followed by the suffix.
     */
    private void initTitleBar() {
        TitleBar topBar = (TitleBar) findViewById(R.id.titleBar);
        topBar.setLeftViewIsBack();
        if (mMomentsPostReviewBean != null && mMomentsPostReviewBean.user != null) {
            if (UserController.getInstance().isSpecialUser(mMomentsPostReviewBean.user.uid) || mMomentsPostReviewBean.cell <= 0) {
                topBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            } else {
                topBar.setTitleView(mMomentsPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            }
        }

        if (mIsShowRightButton) {
            topBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            topBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Uses the post id from the intent, not the loaded bean's id.
                    MomentsPostDetailActivity.launch(getActivity(), mMomentsId, mPostId, false);
                }
            });
        } else {
            topBar.setRightViewIsGone();
        }

        topBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    /**
     * The 500 limit matches the length check in onInputMessage. The initial listener targets the
     * review, not a reply.
     */
    private void initInputBar() {
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Item animations are turned off, so removals and inserts update the list without
        // animating.
        mRecyclerView.setItemAnimator(null);

        // While the input bar is open, the mask consumes every touch and closes the bar, so the
        // list below gets no clicks.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pull-to-refresh reloads the review info, whose onNext then reloads the first reply page.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPostReviewInfo();
            }
        });

        // The single head item the adapter returns for its header; onUpdateViews on it redraws the
        // review in place.
        mMomentsPostReviewHeadItem = new MomentsPostReviewHeadItem(getContext(), mRecyclerView);
    }

    private void initPageLoader() {
        // The constructor takes 5 as its last argument on Wi-Fi and 2 otherwise. Both load
        // callbacks cancel the previous reply request first, so only one is outstanding.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewReplyListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewReplyListBean> listener, boolean onlyCache, long pageNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), onlyCache, mPostReviewId, pageNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewReplyListBean> listener, long pageNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never use cache-only mode.
                mLastController = MomentsController.getInstance().getPostReviewReptyList(getLoginAccount(), false, mPostReviewId, pageNo, pageSize, listener);
            }
        };
        // Lets the loader end the pull-to-refresh state; the delegate listener below turns loaded
        // pages into adapter data.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getGetMomentsPostReviewReplyListListener());


        // Starts with null data; the first page fills it through setData.
        mPostReviewReptyAdapter = new PostReviewReptyAdapter(null);
        mRecyclerView.setAdapter(mPostReviewReptyAdapter);
    }

    @Override
    public void finish() {
        if (mMomentsPostReviewBean != null) {
            Intent data = new Intent();
            mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
            data.putExtra(MOMENTS_POST_REVIEW_BEAN, mMomentsPostReviewBean);
            data.putExtra(MOMENTS_POST_BEAN, mMomentsPostBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        cancelController(mLastController);
        cancelController(mLastReviewInfoController);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        // The event is ignored unless it belongs to this review. It is also ignored while either
        // bean is still unknown.
        if (mPostReviewReptyAdapter == null || mMomentsId != event.momentsId
                || mMomentsPostBean == null || mMomentsPostReviewBean == null
                || mMomentsPostBean.id != event.momentsPostId
                || mMomentsPostReviewBean.id != event.momentsPostReviewId) {
            return;
        }
        List<MomentsPostReviewReplyBean> monentsReplyList = mPostReviewReptyAdapter.getData();
        int count = monentsReplyList.size();
        for (int i = 0; i < count; i++) {
            MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(i);
            if (momentsPostReply.id == event.momentsPostReviewReplyId) {
                mPostReviewReptyAdapter.removeData(i);
                break;
            }
        }
    }

    /**
     * Adapter for the reply list. Its header is always the shared review head item, and its footer
     * is a load-more indicator shown only while a further page is loading.
     */
    public class PostReviewReptyAdapter extends CommonRcvAdapter<MomentsPostReviewReplyBean> {

        protected PostReviewReptyAdapter(List<MomentsPostReviewReplyBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMomentsPostReviewHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewReplyBean> onCreateItem(int viewType) {
            // Each row reads the activity's current post bean and routes clicks back to the
            // activity: user clicks to the space screens, item clicks to delete or reply, long
            // clicks to copy or delete.
            return new MomentsPostReviewReplyItem() {

                @Override
                public MomentsPostBean getMomentsPostBean() {
                    return mMomentsPostBean;
                }

                @Override
                public boolean isLastItem() {
                    // Uses the row's position field, so a row drawn before a later append keeps
                    // its old answer until it is rebound; onInputMessage refreshes the former last
                    // row for this reason.
                    return position == getDataCount() - 1;
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean model, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onClickItem(final MomentsPostReviewReplyBean model, final int position) {

                    // Own replies get an action sheet whose only other button, index 0, deletes.
                    // Other people's replies open the input bar aimed at that reply (type 2).
                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(getActivity(), getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if (index == 0) {
                                            if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                                                // The delete request is sent with no listener, so
                                                // its outcome is not observed. The row is removed
                                                // locally at once, replyCount drops by one and
                                                // replyList is synced, so finish() returns the
                                                // trimmed list.
                                                MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, model.id, null);
                                                List<MomentsPostReviewReplyBean> monentsReplyList = mPostReviewReptyAdapter.getData();
                                                int count = monentsReplyList.size();
                                                for (int i = 0; i < count; i++) {
                                                    MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(i);
                                                    if (momentsPostReply.id == model.id) {
                                                        mMomentsPostReviewBean.replyCount--;
                                                        mPostReviewReptyAdapter.removeData(i);
                                                        mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }).show();
                    } else {
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }

                }

                @Override
                public void onLongClickItem(final MomentsPostReviewReplyBean model, final int position) {
                    if (getLoginAccount().getUid() == model.user.uid) {
                        // Own replies offer copy at index 0 and delete at index 1; delete follows
                        // the same local removal as the click path.
                        new YourPetDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                if (which == 0) {
                                    Helper.setPrimaryClip(BaseApplication.app, model.content);
                                } else if (which == 1) {
                                    if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                                        MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, model.id, null);
                                        List<MomentsPostReviewReplyBean> monentsReplyList = mPostReviewReptyAdapter.getData();
                                        int count = monentsReplyList.size();
                                        for (int i = 0; i < count; i++) {
                                            MomentsPostReviewReplyBean momentsPostReply = monentsReplyList.get(i);
                                            if (momentsPostReply.id == model.id) {
                                                mMomentsPostReviewBean.replyCount--;
                                                mPostReviewReptyAdapter.removeData(i);
                                                mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }).show();
                    } else {
                        // Others' replies offer only copy, so any selection copies the content.
                        new YourPetDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                Helper.setPrimaryClip(BaseApplication.app, model.content);
                            }
                        }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs all three: paging enabled, at least one reply, and a load running.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

    }

    /**
     * Input bar callbacks for one reply target. Type 1 replies to the review. Type 2 replies to a
     * specific reply and is chosen only for a non-null bean with an id above 0. atUid stays 0 when
     * that reply has no user. A fresh instance is passed to init whenever the target changes.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long replyId;
        long atUid;
        UserBean atUser;

        int type;

        public CustomCommentInputBarChangeListener(MomentsPostReviewReplyBean replyBean) {
            type = 1;
            replyId = 0;
            atUid = 0;
            if (replyBean != null && replyBean.id > 0) {
                type = 2;
                replyId = replyBean.id;
                atUser = replyBean.user;
                atUid = atUser != null ? atUser.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShowStatus) {
            if (isShowStatus) {
                ObjectAnimator ani = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1f);
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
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
                ani.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator ani = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1f, 0f);
                ani.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ani.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getSaveKey() {
            if (mMomentsPostReviewBean == null || mMomentsPostReviewBean.user == null) {
                return null;
            }
            return mMomentsPostBean.id + "_" + mMomentsPostReviewBean.id + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (mMomentsPostReviewBean != null && mMomentsPostReviewBean.user != null) {
                        MomentsController.getInstance().replyMomentsPost(getLoginAccount(), mMomentsPostBean.id, mMomentsPostReviewBean.id, type, atUid, replyId, msg.toString(), new Listener<ReviewMomentsPostBean>() {
                            @Override
                            public void onNext(Controller controller, ReviewMomentsPostBean data) {
                                // The new reply is appended locally only once every page has
                                // loaded, so it never lands before replies not yet fetched;
                                // otherwise it appears on a later load.
                                if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                    MomentsPostReviewReplyBean reply = new MomentsPostReviewReplyBean();
                                    reply.id = data.id;
                                    reply.user = getLoginAccount().makeUserBean();
                                    // Type 2 replies point at the replied-to reply's author; type
                                    // 1 replies point at the review's author.
                                    reply.atUser = type == 2 ? atUser : mMomentsPostReviewBean.user;
                                    reply.content = msg.toString();
                                    reply.replyTime = System.currentTimeMillis();
                                    mPostReviewReptyAdapter.addData(reply);
                                    // Both the review's reply count and the post's review count go
                                    // up, and the caller receives them through finish().
                                    mMomentsPostReviewBean.replyCount++;
                                    if (mMomentsPostBean != null) {
                                        mMomentsPostBean.reviewCount++;
                                    }
                                    // Refreshes the row before the new one so its last-item state
                                    // updates. With 5 replies after the append, index 3 is
                                    // refreshed. Math.max keeps the index at 0 when the new reply
                                    // is the only one.
                                    mPostReviewReptyAdapter.updateItem(Math.max(0, mPostReviewReptyAdapter.getDataCount() - 2));
                                    mMomentsPostReviewBean.replyList = mPostReviewReptyAdapter.getData();
                                    // Scrolls after a delay of 500 so the list can lay out the
                                    // appended row first.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecyclerView.smoothScrollToPosition(mPostReviewReptyAdapter.getDataCount());
                                        }
                                    }, 500);
                                }
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }

                        });
                    }

                    // Runs whether or not the send succeeds, and resets the target to the review
                    // with the default hint.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_805));
                }
            }
        }

    }

    /**
     * Header view for the review: author, location, time, cell, content and an optional first
     * image. Its views are found once in onBindViews, get their listeners in onSetViews, and are
     * refilled from the activity's beans each time onUpdateViews runs.
     */
    private class MomentsPostReviewHeadItem extends AdapterHeadItem {

        private UserAvatarView iconView;
        private TextView nameView;
        private TextView location;
        private TextView delete;
        private TextView timeView;
        private TextView contentView;
        private TextView reviewView;
        private TextView layer;
        private ImageView floorHostView;
        private LinearLayout topLayoutView;


        private FrescoImageView img;

        public MomentsPostReviewHeadItem(Context context, RecyclerView parent) {
            super(context, parent);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.moments_post_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name at the screen width minus 180dp, leaving room for the other header
            // items on that row.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180f));
            location = (TextView) root.findViewById(R.id.location);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            img = (FrescoImageView) root.findViewById(R.id.img);
            layer = (TextView) root.findViewById(R.id.layer);
            floorHostView = (ImageView) root.findViewById(R.id.floor_host);
            delete = (TextView) root.findViewById(R.id.delete);
            topLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(mUserOnClickListener);
            nameView.setOnClickListener(mUserOnClickListener);

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new YourPetDialogBuilder(getActivity()).items(new String[]{PetStringUtil.getString(R.string.pet_text_475)}).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // Copies the raw review content, not the HTML-rendered text the view
                            // shows.
                            Helper.setPrimaryClip(getContext(), mMomentsPostReviewBean.content);
                        }
                    }).show();
                    return true;
                }
            });

            reviewView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickReviewView();
                }
            });

            img.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Only the first image is opened, matching the single image the head displays.
                    if (mMomentsPostReviewBean.hasImage()) {
                        ImageUrlBean imageUrl = mMomentsPostReviewBean.imageUrls.get(0);
                        ShowImagesActivity.launch(getActivity(), ImageDisplayer.getWebPPicUrl(imageUrl.image));
                    }
                }
            });
        }


        @Override
        public void onUpdateViews() {
            if (mMomentsPostReviewBean != null) {
                if (mMomentsPostReviewBean.user != null) {
                    iconView.setImageURI(mMomentsPostReviewBean.user.getBigIconUri(), mMomentsPostReviewBean.user.isAuthFlag(), mMomentsPostReviewBean.user.isAuthFlagSpecial());
                    nameView.setText(mMomentsPostReviewBean.user.nickName);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layer.setVisibility(View.VISIBLE);
                    // Location shows only with both a non-empty city name and a city id above 0.
                    // The top layout's rule changes with it, and the left margin is set to 51dp in
                    // both cases.
                    if (!TextUtils.isEmpty(mMomentsPostReviewBean.user.cityName) && mMomentsPostReviewBean.user.cityId > 0) {
                        location.setText(mMomentsPostReviewBean.user.cityName);
                        location.setVisibility(View.VISIBLE);
                        lp.addRule(RelativeLayout.LEFT_OF);
                    } else {
                        location.setVisibility(View.GONE);
                        lp.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    lp.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 51f);
                    topLayoutView.setLayoutParams(lp);

                    Account account = AccountManager.getInstance().getLoginAccount();
                    if ((mMomentsPostBean != null) && (mMomentsPostBean.user != null) && (mMomentsPostBean.user.uid == account.getUid() || mMomentsPostReviewBean.user.uid == account.getUid())) {
                        delete.setVisibility(View.VISIBLE);
                        delete.setOnClickListener(mDeleteOnClickListener);
                    } else {
                        delete.setVisibility(View.GONE);
                    }
                    if (mMomentsPostBean != null && mMomentsPostBean.user != null && mMomentsPostBean.user.uid == mMomentsPostReviewBean.user.uid) {
                        floorHostView.setVisibility(View.VISIBLE);
                    } else {
                        floorHostView.setVisibility(View.GONE);
                    }
                }

                // Image sizing. An unknown width or height gives a 128dp square. A width over the
                // screen width minus 24dp fills the parent, and any other width is used as is. The
                // aspect ratio is width divided by height, so 600 by 300 gives 2.0. Heights always
                // wrap to that ratio.
                if (mMomentsPostReviewBean.hasImage()) {
                    img.setVisibility(View.VISIBLE);
                    ImageUrlBean imageUrl = mMomentsPostReviewBean.imageUrls.get(0);
                    int[] imageSize = imageUrl.getSize();
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    if (imageSize[0] == 0 || imageSize[1] == 0) {
                        layoutParams.width = ScreenUtils.dp2px(BaseApplication.app, 128f);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        img.setAspectRatio(1.0f);
                    } else {
                        if (imageSize[0] > (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 24f))) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        } else {
                            layoutParams.width = imageSize[0];
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        img.setAspectRatio(imageSize[0] * 1.0f / imageSize[1]);
                    }
                    img.setLayoutParams(layoutParams);
                    Uri imageUri;
                    // Only http or https URLs go through the WebP URL conversion; any other value
                    // is parsed as it is.
                    if (imageUrl.image != null && imageUrl.image.startsWith("http")) {
                        imageUri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(imageUrl.image));
                    } else {
                        imageUri = UriUtils.parseUri(imageUrl.image);
                    }
                    // The last two arguments are both 64dp.
                    img.setImageURI(imageUri, ScreenUtils.dp2px(getContext(), 64f), ScreenUtils.dp2px(getContext(), 64f));
                } else {
                    img.setVisibility(View.GONE);
                }
                layer.setText(mMomentsPostReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
                timeView.setText(PetTimeUtils.timeFormat(mMomentsPostReviewBean.reviewTime));
                // Content is shown as HTML through Helper.fromHtml.
                contentView.setText(Helper.fromHtml(mMomentsPostReviewBean.content));
            }
            initTitleBar();
        }

        private OnNotFastClickListener mUserOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mMomentsPostReviewBean != null) {
                    onClickToSpace(mMomentsPostReviewBean.user);
                }
            }
        };

        /**
         * After confirmation, the delete request is sent with no listener and the screen finishes
         * at once, so failures are not reported here. Confirming does nothing while the post or
         * review is unknown.
         */
        private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (mMomentsPostReviewBean != null && mMomentsPostBean != null) {
                            MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(), mMomentsId, mMomentsPostBean.id, mMomentsPostReviewBean.id, null);
                            finish();
                        }
                    }
                }, null);
            }
        };
    }


}
