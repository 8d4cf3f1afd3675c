/*
 * Shows one review of an expert help post as a header above a paged list of its replies, and lets
 * the user reply to the review or to a reply, mark the review useful, copy text and delete their
 * own replies. onSafeCreate reads the ids and optional beans from the intent, builds the views and
 * closes at once if either id is missing. onSafeCheckData calls getHelpReviewInfo, which fills
 * mExpertHelpBean and mExpertHelpReviewBean, refreshes the header and then starts the reply
 * loader's first page, whose results the delegate listener puts into the adapter. Posting goes
 * through CustomCommentInputBarChangeListener. finish hands the edited review and help beans back
 * to the caller once replies have been loaded from the network.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewReplyItem;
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
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class ExpertHelpReviewDetailActivity extends PetstarActivity {

    public static final int REQUESTCODE_FROM_HELP_DETAIL = 337;
    /**
     * Intent extra key for showing the title bar's right button; only the id-based launch sets it,
     * so the bean-based launch leaves it false.
     */
    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";
    /**
     * Result extra key under which finish() returns the review bean with its current reply list.
     */
    public static final String EXPERT_HELP_REVIEW_BEAN = "ExpertHelpReviewBean";
    /**
     * Result extra key under which finish() returns the help bean.
     */
    public static final String EXPERT_HELP_BEAN = "ExpertHelpBean";
    /**
     * Set to true on the first non-null reply page from the network, not from cache; finish()
     * returns a result only after that.
     */
    public boolean mIsLoadReplyList;

    private LoadingView mLoadingView;
    private RecyclerView mRecyclerView;
    private CommentInputBar mCommentInputBar;
    /**
     * Pages the reply list of mHelpReviewId; its callbacks go to the listener from
     * getExpertHelpReviewReptyListListener.
     */
    private PageDataLoader<GetExpertHelpReviewReplyListBean> mPostReviewsPageDataLoader;
    private PostReviewReplyAdapter mPostReviewReplyAdapter;
    private ExpertHelpReviewHeadItem mExpertHelpReviewHeadItem;

    /**
     * Last review-info request; it is cancelled before each new one and in onSafeRelease, so at
     * most one is in flight.
     */
    private Controller mLastReviewInfoController;
    /**
     * Last reply-page request; cancelled the same way by both loader overrides and in
     * onSafeRelease.
     */
    private Controller mLastPostReviewsController;
    /**
     * Taken from the intent with -1 as default; a negative value makes onSafeCreate finish at
     * once.
     */
    private long mHelpId;
    /**
     * Review whose details and replies are shown; a negative value also closes the screen.
     */
    private long mHelpReviewId;
    /**
     * Defaults to true when the extra is absent; when true, a response that has the help but not
     * the review closes the screen instead of offering the help detail.
     */
    private boolean mIsLaunchFromHelpDetail;
    /**
     * Null until passed in by the bean-based launch or filled from a server response; the header,
     * reply rows and posting read it.
     */
    private ExpertHelpBean mExpertHelpBean;
    /**
     * Null until passed in or loaded, and set back to null when the server returns the help
     * without this review; most actions check it before use.
     */
    private ExpertHelpReviewBean mExpertHelpReviewBean;
    private boolean mIsShowRightButton;
    /**
     * Only the bean-based launch sets this extra; when true, onSafePostCreate opens the input
     * aimed at the review author.
     */
    private boolean mIsShowKeyboard;

    /**
     * Opens the screen from ids alone, so the header stays empty until the server responds; it is
     * started without a result request and with no keyboard.
     */
    public static void launch(Activity activity, long helpId, long helpReviewId, boolean isShowDetailButton,
            boolean isLaunchFromHelpDetail) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ExpertHelpReviewDetailActivity.class)
                    .putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
                    .putExtra("helpReviewId", helpReviewId)
                    .putExtra("helpId", helpId)
                    .putExtra(IS_SHOW_RIGHT_BUTTON, isShowDetailButton));
            // Slide-in animation for the new screen; finish() plays the matching slide-out.
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Opens the screen with both beans already present, so the header can render before any
     * network call; the caller gets finish()'s result under requestCode. Both beans must be
     * non-null because their id fields are read while building the intent.
     */
    public static void launch(Activity activity, ExpertHelpBean expertHelpBean, ExpertHelpReviewBean expertHelpReviewBean,
            boolean isShowKeyboard, int requestCode, boolean isLaunchFromHelpDetail) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, ExpertHelpReviewDetailActivity.class)
                    .putExtra("isLaunchFromHelpDetail", isLaunchFromHelpDetail)
                    .putExtra("helpReviewId", expertHelpReviewBean.id)
                    .putExtra("helpId", expertHelpBean.id)
                    .putExtra("expertHelp", expertHelpBean)
                    .putExtra("helpReview", expertHelpReviewBean)
                    .putExtra("isShowKeyboard", isShowKeyboard), requestCode);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mHelpId = intent.getLongExtra("helpId", -1);
        mIsLaunchFromHelpDetail = intent.getBooleanExtra("isLaunchFromHelpDetail", true);
        mHelpReviewId = intent.getLongExtra("helpReviewId", -1);
        mExpertHelpBean = (ExpertHelpBean) intent.getSerializableExtra("expertHelp");
        mExpertHelpReviewBean = (ExpertHelpReviewBean) intent.getSerializableExtra("helpReview");
        mIsShowRightButton = intent.getBooleanExtra(IS_SHOW_RIGHT_BUTTON, false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        // Both ids must be present; without them no request could be made, so the screen closes
        // before any layout is set.
        if (mHelpReviewId < 0 || mHelpId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_expert_help_review_detail);

        // At this point the title can only come from a review bean passed through the intent; the
        // header's onUpdateViews calls initTitleBar again once data arrive.
        initTitleBar();

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, setData, addData and removeData redraw rows directly, without
        // change animations.
        mRecyclerView.setItemAnimator(null);

        // Created before the adapter because the adapter's onCreateHeadItem returns this single
        // instance, and the response handlers call onUpdateViews on it.
        mExpertHelpReviewHeadItem = new ExpertHelpReviewHeadItem(getContext(), mRecyclerView);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The same 500-character limit is checked again in onInputMessage before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();

        // setListener uses mCommentInputBar, so it must run after the bar is looked up.
        setListener();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull fetches review info without cache; the new request has its own first-page flag,
        // so its response restarts the reply list from page one.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHelpReviewInfo(false);
            }
        });

        // The last constructor argument is 5 on Wi-Fi and 2 otherwise. Both overrides cancel the
        // previous reply request before fetching the replies of mHelpReviewId from the pageNextNo
        // cursor; only the first page may use cache.
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewReplyListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewReplyListBean> listener, boolean needCache,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastPostReviewsController);
                mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(),
                        needCache, mHelpReviewId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewReplyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastPostReviewsController);
                mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(),
                        false, mHelpReviewId, pageNextNo, pageSize, listener);
            }
        };
        // The loader drives the pull-to-refresh view so the refresh indicator follows its loading
        // state.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Page results go to this delegate, which fills the adapter and switches load-more.
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewReptyListListener());

        // Starts with no data; the delegate listener fills it through setData and addDatas.
        mPostReviewReplyAdapter = new PostReviewReplyAdapter(null);
        mRecyclerView.setAdapter(mPostReviewReplyAdapter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        if (mExpertHelpReviewBean != null) {
            mExpertHelpReviewHeadItem.onUpdateViews();
        }
        // Opens the input aimed at the review author through the activity's two-argument
        // runOnUiThread; onClickReviewView does nothing if the review or its author is missing.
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
        if (mPostReviewReplyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            getHelpReviewInfo(true);
        }
    }

    /**
     * Requests the help and the review together. Cache and network results both update the header,
     * and either one may start the reply loader's first page, with the same needCache flag.
     */
    private void getHelpReviewInfo(final boolean needCache) {
        cancelController(mLastReviewInfoController);
        mLastReviewInfoController = ExpertHelpController.getInstance().getHelpReviewInfo(getLoginAccount(), needCache,
                mHelpReviewId, mHelpId, new Listener<GetHelpReviewInfoBean>() {

                    // Belongs to this one request, so a cache hit followed by a network result
                    // starts the first reply page only once; for example, the cache triggers
                    // loadFirstPageData and the later onNext sees the flag set and skips it.
                    private boolean isGetFirstPagedata;

                    @Override
                    public void onCacheComplete(Controller controller, GetHelpReviewInfoBean result) {
                        // Cached data is used only when it holds both beans; a partial cache entry
                        // is ignored.
                        if (result.help != null && result.review != null) {
                            mExpertHelpBean = result.help;
                            mExpertHelpReviewBean = result.review;
                            mExpertHelpReviewHeadItem.onUpdateViews();
                            if (!isGetFirstPagedata) {
                                isGetFirstPagedata = true;
                                mPostReviewsPageDataLoader.loadFirstPageData(needCache);
                            }
                        }
                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        // Shows the loading text only when nothing has been displayed yet, so a
                        // passed-in review is not covered.
                        if (mExpertHelpReviewBean == null) {
                            mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                        }
                    }

                    @Override
                    public void onNext(Controller controller, GetHelpReviewInfoBean result) {
                        // Three cases: no help, or no review when launched from help detail,
                        // closes the screen with a toast; help without review clears the review
                        // bean and shows the dialog; otherwise the header is refreshed and replies
                        // start loading.
                        mLoadingView.setLoading(false);
                        if (result.help == null || (result.review == null && mIsLaunchFromHelpDetail)) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                            finish();
                        } else if (result.review == null) {
                            mExpertHelpBean = result.help;
                            mExpertHelpReviewBean = null;
                            // The header skips its fields while the review is null, but it still
                            // reruns initTitleBar.
                            mExpertHelpReviewHeadItem.onUpdateViews();
                            showDelReviewDialog();
                        } else {
                            mExpertHelpBean = result.help;
                            mExpertHelpReviewBean = result.review;
                            mExpertHelpReviewHeadItem.onUpdateViews();
                            if (!isGetFirstPagedata) {
                                isGetFirstPagedata = true;
                                mPostReviewsPageDataLoader.loadFirstPageData(needCache);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // A full-page failure view with a retry is shown only when nothing is on
                        // screen; otherwise the error is only a toast. The retry reuses the same
                        // needCache flag.
                        if (mExpertHelpBean == null && mExpertHelpReviewBean == null) {
                            mLoadingView.setLoadFailVisible(error.getDetail());
                            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                                @Override
                                public void onClickFailView() {
                                    getHelpReviewInfo(needCache);
                                }
                            });
                        } else {
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                    }
                });
    }

    private void showDelReviewDialog(){
        // Shown when the review is gone but the help still exists; the first callback opens that
        // help's detail and closes this screen, and the second only closes it.
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307),
                PetStringUtil.getString(R.string.pet_text_254),
                PetStringUtil.getString(R.string.pet_text_965),

                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The bean is checked again because the dialog stays up after onNext and
                        // the field may change meanwhile.
                        if(mExpertHelpBean != null){
                            ExpertHelpDetailActivity.launch(getActivity(), mExpertHelpBean.id);
                            finish();
                        }
                    }
                }
                ,new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });

    }

    /**
     * Reply-page listener the loader delegates to; isLoadFirstData tells whether the result
     * replaces the list or is appended.
     */
    private Listener<GetExpertHelpReviewReplyListBean> getExpertHelpReviewReptyListListener() {
        return new Listener<GetExpertHelpReviewReplyListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewReplyListBean result) {
                // Cached pages only fill the adapter; load-more state waits for the network
                // result.
                if (result != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReplyAdapter.setData(result.replyList);
                    } else {
                        mPostReviewReplyAdapter.addDatas(result.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewReplyListBean result) {
                if (result != null) {
                    mIsLoadReplyList = true;
                    // An empty first page still replaces the data, which clears any old rows,
                    // while an empty later page adds nothing.
                    if (result.replyList != null && (mPostReviewsPageDataLoader.isLoadFirstData() || !result.replyList.isEmpty())) {
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReplyAdapter.setData(result.replyList);
                        } else {
                            mPostReviewReplyAdapter.addDatas(result.replyList);
                        }
                    }
                    // More pages are expected only if this page had replies and the adapter still
                    // holds fewer than the server's count; for example, count 45 with 20 rows
                    // loaded enables load-more.
                    if (result.replyList != null && !result.replyList.isEmpty()
                            && mPostReviewReplyAdapter.getDataCount() < result.count) {
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The footer depends on the load-more flag, so header and footer are
                            // refreshed whenever it changes.
                            mPostReviewReplyAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the page size while the count says more exist
                        // fetches the next page at once; with a page size of 20, 12 rows and a
                        // count of 30, page two is requested.
                        if (mPostReviewsPageDataLoader.isLoadFirstData()
                                && mPostReviewReplyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        // A page that is empty, or that reaches the count, ends paging and hides
                        // the footer.
                        if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPostReviewReplyAdapter.updateHeaderAndFooter();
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

    private void setListener() {
        // The dim mask shown with the input bar takes every touch, closes the bar and returns
        // true, so taps never reach the list underneath.
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        // Focus is requested before init. Passing a null reply makes the default target the review
        // itself.
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null),
                PetStringUtil.getString(R.string.pet_text_817));
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first; the activity handles it only if the bar does not
        // consume it.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Chooses a profile screen: special users first, then experts, flagged either on the user or
     * by the caller, then ordinary users. A null user does nothing.
     */
    private void onClickToSpace(boolean isExpert, UserBean userBean) {
        if (userBean != null) {
            if (UserController.getInstance().isSpecialUser(userBean.uid)) {
                SpecialSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            } else if (userBean.isExpert() || isExpert) {
                ExpertSpaceActivity.launch(getActivity(), userBean.uid);
            } else {
                UserSpaceActivity.launch(getActivity(), userBean.uid, userBean);
            }
        }
    }

    /**
     * Resets the input to a reply on the review itself, using the type-1 listener, with a hint
     * built from the author's nickname, and shows the keyboard. Without the review or its author
     * it does nothing.
     */
    private void onClickReviewView() {
        if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null),
                    String.format(PetStringUtil.getString(R.string.receive_format), mExpertHelpReviewBean.user.nickName));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * Runs at creation and after every header update, so the title follows the latest review bean.
     * It stays unset while the bean or its author is null, and the listeners are set again on each
     * call.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
            // Special users and a cell of zero or less get a fixed title; otherwise the title is
            // the cell number followed by a string, for example 3 plus that string.
            if (UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid) || mExpertHelpReviewBean.cell <= 0) {
                titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            } else {
                titleBar.setTitleView(mExpertHelpReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            }
        }

        if (mIsShowRightButton) {
            titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Opens the help detail by the id from the intent, which is known even before
                    // any bean has loaded.
                    ExpertHelpDetailActivity.launch(getActivity(), mHelpId);
                }
            });
        } else {
            titleBar.setRightViewIsGone();
        }
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Every exit through this override hands back the review with its current reply list and the
     * help bean, but only if the review exists and replies have come from the network; otherwise
     * no result is set.
     */
    @Override
    public void finish() {
        if (mExpertHelpReviewBean != null && mIsLoadReplyList) {
            Intent data = new Intent();
            // The adapter's list already holds local additions and deletions, so the caller gets
            // the edited replies.
            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
            data.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
            data.putExtra(EXPERT_HELP_BEAN, mExpertHelpBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
        // Slide-out that pairs with the slide-in used by both launch methods.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }
        cancelController(mLastReviewInfoController);
        cancelController(mLastPostReviewsController);
    }

    /**
     * Always has the shared review header as its head row and one ExpertHelpReviewReplyItem per
     * reply. The footer appears only while more pages are loading.
     */
    public class PostReviewReplyAdapter extends CommonRcvAdapter<ExpertHelpReviewReplyBean> {

        protected PostReviewReplyAdapter(List<ExpertHelpReviewReplyBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpReviewHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpReviewReplyBean> onCreateItem(int itemViewType) {
            return new ExpertHelpReviewReplyItem() {
                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                @Override
                public boolean isLastItem() {
                    // True when the row's position equals the index of the last reply in the data;
                    // this is why a reply appended later rebinds the row before it.
                    return position == PostReviewReplyAdapter.this.getDataCount() - 1;
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean model, UserBean user) {
                    onClickToSpace(false, user);
                }

                @Override
                public void onClickItem(final ExpertHelpReviewReplyBean model, final int position) {
                    // A tap on one's own reply opens a sheet whose single option, index 0, deletes
                    // it; a tap on someone else's reply aims the input at that reply.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpReviewDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {
                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if (index == 0 && mExpertHelpReviewBean != null) {
                                            // The delete request has no listener, and the row is
                                            // removed locally at once. The reply is searched by id
                                            // because the list may have changed since the tap, and
                                            // the reply count and the bean's replyList are updated
                                            // with it.
                                            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                            List<ExpertHelpReviewReplyBean> replyBeans = mPostReviewReplyAdapter.getData();
                                            int count = replyBeans.size();
                                            for (int i = 0; i < count; i++) {
                                                ExpertHelpReviewReplyBean replyBean = replyBeans.get(i);
                                                if (replyBean.id == model.id) {
                                                    mExpertHelpReviewBean.replyCount--;
                                                    mPostReviewReplyAdapter.removeData(i);
                                                    mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }).show();
                    } else {
                    	// Passing the tapped reply makes the listener type 2, aimed at that reply
                    	// and its author.
                    	mCommentInputBar.init(new CustomCommentInputBarChangeListener(model),
                                String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                    	mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickItem(final ExpertHelpReviewReplyBean model, final int position) {
                    // A long press on one's own reply offers copy at index 0 and delete at index
                    // 1; on other replies it offers copy only.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        new YourPetDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475),
                                        PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        if (i == 0) {
                                            // Copies the reply's raw content as stored in the
                                            // bean.
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        } else if (i == 1 && mExpertHelpReviewBean != null) {
                                            // Same local delete as the tap sheet: the server call
                                            // has no listener, and the row is removed by matching
                                            // the id.
                                            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                            List<ExpertHelpReviewReplyBean> replyBeans = mPostReviewReplyAdapter.getData();
                                            int count = replyBeans.size();
                                            for (int index = 0; index < count; index++) {
                                                ExpertHelpReviewReplyBean replyBean = replyBeans.get(index);
                                                if (replyBean.id == model.id) {
                                                    mExpertHelpReviewBean.replyCount--;
                                                    mPostReviewReplyAdapter.removeData(index);
                                                    mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }).show();
                    } else {
                        new YourPetDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while load-more is on, at least one reply exists and
            // a page is loading.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ExpertHelpReviewDetailActivity.this.getContext(), mRecyclerView);
        }

    }

    /**
     * Header row showing the review's author, time, useful count and content. Its click handlers
     * read mExpertHelpReviewBean when clicked, so they act on the latest loaded review.
     */
    private class ExpertHelpReviewHeadItem extends AdapterHeadItem {

        private UserAvatarView iconView;
        private TextView nameView;
        private TextView specialNameView;
        private TextView timeView;
        private TextView usefulCountView;
        private TextView contentView;
        private TextView reviewView;
        private TextView locationView;
        private LinearLayout nameLayoutView;

        public ExpertHelpReviewHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.expert_help_review_detail_head;
        }

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name's width at the screen width minus 180 dp so the name leaves room for
            // the other views in its row.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(ExpertHelpReviewDetailActivity.this.getContext())
                    - ScreenUtils.dp2px(ExpertHelpReviewDetailActivity.this.getContext(), 180));
            specialNameView = (TextView) root.findViewById(R.id.special_name);
            timeView = (TextView) root.findViewById(R.id.time);
            usefulCountView = (TextView) root.findViewById(R.id.useful_count);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            locationView = (TextView) root.findViewById(R.id.location);
            nameLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
        }

        @Override
        public void onSetViews() {
            iconView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mExpertHelpReviewBean != null) {
                        // The review's isExpert flag of 1 forces the expert profile even when the
                        // user bean is not marked as an expert.
                        onClickToSpace(mExpertHelpReviewBean.isExpert == 1, mExpertHelpReviewBean.user);
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new YourPetDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                    // Copies the review's content as stored, not the HTML-rendered
                                    // text shown in the view.
                                    Helper.setPrimaryClip(ExpertHelpReviewDetailActivity.this.getContext(), mExpertHelpReviewBean.content);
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

            usefulCountView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // When interceptAvatar returns true the tap is dropped with no state change.
                    if (InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    // Toggles the useful state at once, without waiting for the request, which has
                    // no listener. For example, a review marked useful with count 4 becomes not
                    // useful with count 3 and gets the gray icon and color.
                    if (mExpertHelpReviewBean != null) {
                        int count = mExpertHelpReviewBean.usefulCount;
                        if (mExpertHelpReviewBean.isUseful()) {
                            ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                            mExpertHelpReviewBean.setUseful(false);
                            mExpertHelpReviewBean.usefulCount = count - 1;
                            usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                            usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                        } else {
                            ExpertHelpController.getInstance().usefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                            mExpertHelpReviewBean.setUseful(true);
                            mExpertHelpReviewBean.usefulCount = count + 1;
                            usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                            usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon), null, null, null);
                        }
                        // A positive count is shown through a format string; zero or less shows a
                        // separate fixed string.
                        if (mExpertHelpReviewBean.usefulCount > 0) {
                            usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                        } else {
                            usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                        }

                    }
                }
            });
        }

        @Override
        public void onUpdateViews() {
            // Skips every field while the review or its author is missing, but still refreshes the
            // title at the end.
            if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
                // Special users show only the special name view; the normal name row and the
                // location are hidden.
                if (UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid)) {
                    specialNameView.setVisibility(View.VISIBLE);
                    locationView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.GONE);
                } else {
                    // The location appears only when the city name is non-empty and the city id is
                    // positive.
                    if (!TextUtils.isEmpty(mExpertHelpReviewBean.user.cityName) && mExpertHelpReviewBean.user.cityId > 0) {
                        locationView.setText(mExpertHelpReviewBean.user.cityName);
                        locationView.setVisibility(View.VISIBLE);
                    } else {
                        locationView.setVisibility(View.GONE);
                    }
                    specialNameView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.VISIBLE);
                }
                iconView.setImageURI(mExpertHelpReviewBean.user.getBigIconUri(), mExpertHelpReviewBean.user.isAuthFlag(), mExpertHelpReviewBean.user.isAuthFlagSpecial());
                nameView.setText(mExpertHelpReviewBean.user.nickName);
                timeView.setText(PetTimeUtils.timeFormat(mExpertHelpReviewBean.reviewTime));
                if (mExpertHelpReviewBean.usefulCount > 0) {
                    usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                } else {
                    usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                }
                // Review content is rendered as HTML through Helper.fromHtml.
                contentView.setText(Helper.fromHtml(mExpertHelpReviewBean.content));
                specialNameView.setText(mExpertHelpReviewBean.user.nickName);
                // Icon and color follow the bean's useful flag, as in the toggle handler, so both
                // paths look the same.
                if (mExpertHelpReviewBean.isUseful()) {
                    usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon), null, null, null);
                } else {
                    usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(ExpertHelpReviewDetailActivity.this.getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                }
            }
            initTitleBar();
        }
    }

    /**
     * Holds the reply target for the input bar: type 1 replies to the review with atUid and
     * replyId left at 0; type 2 replies to a given reply and its author.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        int type = 1;
        long atUid = 0l;
        long replyId = 0l;
        UserBean atUser;
        
        public CustomCommentInputBarChangeListener(ExpertHelpReviewReplyBean replyBean) {
        	if (replyBean != null) {
        		// Only a reply with a positive id switches to type 2; a null or unsaved reply
        		// keeps the review as the target.
        		if (replyBean.id > 0) {
        			type = 2;
        			replyId = replyBean.id;
        			atUser = replyBean.user;
        			// A reply with no author keeps atUid at 0 while still targeting the reply id.
        			atUid = atUser != null ? atUser.uid : 0l;
        		}
        	}
        }
        
        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Showing makes the mask visible as its fade starts, from 0.15 to 1. Hiding fades it
            // from 1 to 0 and hides it only when the fade ends, so the fade stays visible; the bar
            // itself switches immediately.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 0.15f, 1);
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
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", 1, 0);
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
            // Key under which the input bar stores its text for this target, built from help id,
            // review id, atUid and replyId, for example 10_22_0_0 for a reply to the review. It is
            // null when the review or its author is missing.
            return mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null
                    ? mExpertHelpBean.id + "_" + mExpertHelpReviewBean.id + "_" + atUid + "_" + replyId : null;
        }

        @Override
        public void onInputMessage(final CharSequence str) {
            // Blank or whitespace-only input is ignored, and the bar is not reset.
            if (!TextUtils.isEmpty(str.toString().trim())) {
                // Input over 500 characters only shows a toast, and the typed text stays in the
                // bar.
                if (str.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                } else {
                    if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null) {
                        ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mExpertHelpBean.id, mExpertHelpReviewBean.id, type, atUid, replyId, str.toString(),
                                new Listener<ReviewHelpBean>() {

                                    @Override
                                    public void onNext(Controller controller, ReviewHelpBean result) {
                                        // The reply is added locally only when load-more is off,
                                        // that is, when no further pages are expected after the
                                        // last row; otherwise nothing is appended.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            ExpertHelpReviewReplyBean replyBean = new ExpertHelpReviewReplyBean();
                                            replyBean.id = result.id;
                                            replyBean.user = getLoginAccount().makeUserBean();
                                            if (type == 2) {
                                            	// A reply to a reply is addressed to that reply's
                                            	// author; a reply to the review is addressed to the
                                            	// review's author.
                                            	replyBean.atUser = atUser;
                                            } else {
                                            	replyBean.atUser = mExpertHelpReviewBean.user;
                                            }
                                            replyBean.content = str.toString();
                                            // The review's reply count and the help's review count
                                            // both go up by one, matching the local row.
                                            mExpertHelpReviewBean.replyCount++;
                                            if (mExpertHelpBean != null) {
                                                mExpertHelpBean.reviewCount++;
                                            }
                                            replyBean.replyTime = System.currentTimeMillis();
                                            mPostReviewReplyAdapter.addData(replyBean);
                                            // Rebinds the previous last row, index count minus 2
                                            // and never below 0, because its isLastItem result
                                            // changes when a row is added.
                                            mPostReviewReplyAdapter.updateItem(Math.max(0, mPostReviewReplyAdapter.getDataCount() - 2));
                                            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Scrolls to adapter position getDataCount(), where
                                                    // the head row counts as one position, to bring the
                                                    // new reply into view.
                                                    mRecyclerView.scrollToPosition(mPostReviewReplyAdapter.getDataCount());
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
                    // Right after sending, before any response, the bar is reset to a type-1 reply
                    // to the review with the default hint.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(null),
                            PetStringUtil.getString(R.string.pet_text_817));
                }
            }
        }
    }
}
