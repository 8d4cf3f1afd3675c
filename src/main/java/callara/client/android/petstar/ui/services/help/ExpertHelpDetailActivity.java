/*
 * Shows one help request with its detail header, a list of related requests and a paged review
 * list, and lets the user review, reply, mark reviews useful, collect, share, report or delete.
 * onSafeCreate reads either an id or a full bean from the intent and builds the views, and
 * onSafeCheckData starts loadExperHelpData while the review list is empty. A detail result fills
 * the header, fetches the related list once and starts the first review page. The review listener
 * orders expert, hot and latest reviews and records section indexes that each row reads. The input
 * bar listener sends reviews or replies and patches the local beans, and finish() returns the
 * current bean as the result.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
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
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpDetailItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewItem;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 求助信息详情
 */
public class ExpertHelpDetailActivity extends PetstarActivity {

    /**
     * Extra key under which finish() returns the current help bean. It is also the key
     * onSafeActivityResult reads when the review detail screen sends back a changed help bean.
     */
    public static final String EXPER_HELP_BEAN = "ExpertHelpBean";
    /**
     * Intent extra read in onSafeCreate. When it is true, picking a related help from the header
     * finishes this screen after the new one is launched.
     */
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";

    public static final int REQUEST_CODE_FROM_HELP_LIST = 352;
    private TextView mTitleView;
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mPostReviewListView;
    /**
     * Pages the review list. Both its first-page and next-page hooks fetch through
     * ExpertHelpController with mHelpId, and it passes every result to the listener built by
     * getExpertHelpReviewListListener.
     */
    private PageDataLoader<GetExpertHelpReviewListBean> mPostReviewsPageDataLoader;
    private PostReviewAdapter mPostReviewAdapter;
    /**
     * Header item, created in initViews. It is the adapter's head view and the page loader's
     * loading view, and each change to mExpertHelpBean, its counts or the related list is followed
     * by onUpdateViews on it.
     */
    private ExpertHelpDetailItem mExpertHelpDetailItem;
    /**
     * Help being shown. It stays null until it arrives from the intent or from getHelpDetail, so
     * many handlers test it first, and finish() returns it to the caller.
     */
    private ExpertHelpBean mExpertHelpBean;
    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Related helps for the header. An empty or missing result stores null, which makes the next
     * detail load call getRelativeListData again.
     */
    private List<ExpertHelpBean> mRelativeHelpList;
    /**
     * Id used for every request and as the activity key. When the screen is launched with a bean
     * it stays 0 until onSafePostCreate copies the bean's id.
     */
    private long mHelpId;

    /**
     * These three are indexes into the adapter's data list, not adapter positions. They are
     * written only while the first review page is assembled, and -1 means that section is absent.
     */
    private int showSeparationExpertLinePosition = -1;//专家回复分隔标记的位置
    private int showSeparationHotLinePosition = -1;//好评回复分隔标记的位置
    private int showAllAnwserLinePosition = -1;//全部回复标记的位置

    private ImageView mGotoTopView;
    private int mFirstVisiblePosition;                          //可见第一个Item的位置
    /**
     * Starts at -10, so until a scroll with item 0 visible records a real value, any first visible
     * position of -8 or more shows the go-to-top icon.
     */
    private int mLastVisiblePositionOnePage = -10;              //第一页可见最后一个Item的位置
    /**
     * 是否来自推荐
     */
    private boolean mIsLaunchFromRecommend;
    /**
     * Each handle is cancelled before a new request replaces it, and all three are cancelled again
     * in onSafeRelease.
     */
    private Controller mGetDetailController;
    private Controller mGetReviewController;
    private Controller mGetRelativeController;

    /**
     * Opens the detail by id only. The recommend flag stays false and any instance already open
     * for this id is not reused.
     */
    public static void launch(Activity activity, long id) {
        if (activity == null) {
            return;
        }
        Intent launcher = new Intent(activity, ExpertHelpDetailActivity.class);
        launcher.putExtra("helpId", id);
        activity.startActivity(launcher);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
    }

    public static void launch(Activity activity, long id, boolean isLaunchFromRecommend) {
        if (activity == null) {
            return;
        }
        // Before starting a new screen, every open instance of this activity is checked, so a
        // related help that is already open is brought back instead of stacked again.
        List<Activity> targetActivity = ActivitiesHelper.getInstance().getTargetActivity(ExpertHelpDetailActivity.class);
        if(targetActivity != null){
            // 已打开同一求助时直接回到该页面
            for(Activity target : targetActivity){
                ExpertHelpDetailActivity detailActivity = (ExpertHelpDetailActivity)target;
                // Compares against getActivityKey, which is mHelpId as a string. On a match,
                // closeToTarget returns to that instance and no new screen is started.
                if(String.valueOf(id).equals(detailActivity.getActivityKey())){
                    ActivitiesHelper.getInstance().closeToTarget(target);
                    return;
                }
            }
        }

        Intent launcher = new Intent(activity, ExpertHelpDetailActivity.class);
        launcher.putExtra("helpId", id);
        launcher.putExtra(IS_LAUNCH_FROM_RECOMMEND, isLaunchFromRecommend);
        activity.startActivity(launcher);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
    }

    /**
     * Passes the whole bean under "help", so onSafeCreate can show it before any request finishes.
     * The caller gets the possibly updated bean back through finish().
     */
    public static void launchForResult(Activity activity, ExpertHelpBean expertHelpBean, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent launcher = new Intent(activity, ExpertHelpDetailActivity.class);
        launcher.putExtra("help", expertHelpBean);
        activity.startActivityForResult(launcher, requestCode);
        activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mIsLaunchFromRecommend = (getIntent().getBooleanExtra(IS_LAUNCH_FROM_RECOMMEND, false));
        mHelpId = getIntent().getLongExtra("helpId", 0);
        mExpertHelpBean = (ExpertHelpBean) getIntent().getSerializableExtra("help");
        // The screen needs a positive id or a bean. With neither, it finishes before any view is
        // built.
        if (mHelpId <= 0 && mExpertHelpBean == null) {
            finish();
            return;
        }

        // Order matters here. initViews creates the header item that initPageLoader hands to the
        // loader and adapter, and initInputViews leaves the input bar hidden until detail data
        // arrives.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_expert_help_detail);
        initTitleBar();
        initInputViews();
        initViews();
        initPageLoader();

    }

    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title);
        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The item animator is removed, so rows redrawn through updateItem or notifyDataSetChanged
        // change without animation.
        mPostReviewListView.setItemAnimator(null);
        //回到顶部
        mGotoTopView = (ImageView) findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Jumps straight to adapter position 0, the detail header, without smooth
                // scrolling.
                mPostReviewListView.scrollToPosition(0);
            }
        });
        //下拉刷新
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh bypasses the cache. Reviews are reloaded through the detail
                // listener once the fresh detail arrives, not here.
                loadExperHelpData(false);// 不获取缓存
            }
        });


        mExpertHelpDetailItem = new ExpertHelpDetailItem(getContext(), mPostReviewListView) {

            @Override
            public void onClickUser() {
                // Opens the author's space only when both the help and its author are known.
                if (mExpertHelpBean != null && mExpertHelpBean.user != null) {
                    UserSpaceActivity.launch(getActivity(), mExpertHelpBean.user.uid, mExpertHelpBean.user);
                }
            }

            @Override
            public void onClickPet() {
                // Only the first pet in the author's list is opened, and only when the author has
                // at least one pet.
                if (mExpertHelpBean != null && mExpertHelpBean.user != null && mExpertHelpBean.user.pets != null
                        && !mExpertHelpBean.user.pets.isEmpty()) {
                    PetSpaceActivity.launch(getActivity(), mExpertHelpBean.user.pets.get(0).id, mExpertHelpBean.user.uid,
                            mExpertHelpBean.user);
                }
            }

            @Override
            public void onLongClickContent() {
                if (mExpertHelpBean != null) {
                    new YourPetDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})//拷贝
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    // The dialog has a single copy entry, so which is not checked
                                    // and any selection copies the help's content.
                                    Helper.setPrimaryClip(BaseApplication.app, mExpertHelpBean.content);
                                }
                            }).show();
                }
            }

            @Override
            public ExpertHelpBean getExpertHelpBean() {
                return mExpertHelpBean;
            }

            @Override
            public List<ExpertHelpBean> getRelativeExpertHelpBean() {
                return mRelativeHelpList;
            }

            @Override
            public void onSimListItemClick(ExpertHelpBean bean) {
                // Opens the chosen related help with the recommend flag set, which may return to
                // an instance already open for that id. This screen then finishes only if it was
                // itself opened from a recommendation, so chains of related helps do not pile up.
                launch(getActivity(), bean.id, true);
                if (mIsLaunchFromRecommend) {
                    finish();
                }
            }

            @Override
            public void onClickImage(String helpId, int position) {
                //查看图片
                if (mExpertHelpBean != null) {
                    ShowImagesActivity.launchToPosition(getActivity(), getHelpImages(), position);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the header's failure view reloads the detail and allows cached
                // data.
                loadExperHelpData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            // Builds the image viewer's URL array by passing each image through
            // ImageDisplayer.getWebPPicUrl, keeping the original order so position still matches.
            // A null image list yields an empty array.
            private String[] getHelpImages() {
                final String[] images;
                if (mExpertHelpBean.imageUrls == null) {
                    images = new String[0];
                } else {
                    images = new String[mExpertHelpBean.imageUrls.size()];
                    for (int i = 0; i < images.length; i++) {
                        images[i] = ImageDisplayer.getWebPPicUrl(mExpertHelpBean.imageUrls.get(i));
                    }
                }
                return images;
            }
        };

    }

    private void initPageLoader() {
        // Besides the list and the scroll listener, the loader gets false and 20, and its last
        // argument depends on the connection: 5 on Wi-Fi, otherwise 2.
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewListBean>(mPostReviewListView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 当前可见的第一个Item
                mFirstVisiblePosition = ((LinearLayoutManager) mPostReviewListView.getLayoutManager()).findFirstVisibleItemPosition();
                // 记录第一页进入详情时最后可见的Item,用于判断后面是否显示回到顶部按钮
                if (mFirstVisiblePosition == 0) {
                    // The last visible position is re-recorded whenever the top item is visible.
                    // Example: with items 0 to 6 on screen at the top this stores 6, and the icon
                    // shows once the first visible item is 8 or more.
                    mLastVisiblePositionOnePage = ((LinearLayoutManager) mPostReviewListView.getLayoutManager()).findLastVisibleItemPosition();
                }
                // The icon shows when the first visible position is at least two past the recorded
                // last position, and is hidden otherwise, including when scrolling back up.
                if (mFirstVisiblePosition >= mLastVisiblePositionOnePage + 2) {//当前第一个可见的Pos>=第一页最后一条可见的Pos,说明下拉了多个列表。则显示回到顶部按钮
                    // 显示回到顶部的按钮
                    mGotoTopView.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏回到顶部的按钮
                    mGotoTopView.setVisibility(View.GONE);
                }
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewListBean> listener, boolean needCache, long pageNextNo, int pageNum,
                                               int pageSize) {
                // Any earlier review request is cancelled before the new handle replaces it, so
                // only the latest request's result is delivered to the listener.
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_1_2(
                        getLoginAccount(), needCache, mHelpId, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetReviewController);
                // Next pages always skip the cache and use the page number supplied by the loader.
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_1_2(
                        getLoginAccount(), false, mHelpId, pageNextNo, pageSize, listener);
            }
        };
        // The header item doubles as the loader's loading view, and the pull-to-refresh view's
        // state is driven by the loader. Results go to the delegate listener, which builds the
        // sections.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpDetailItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewListListener());

        // Starts without data, so the first onSafeCheckData sees it empty and triggers the first
        // detail load.
        mPostReviewAdapter = new PostReviewAdapter(null);

        mPostReviewListView.setAdapter(mPostReviewAdapter);
    }

    @Override
    public String getActivityKey() {
        // launch(Activity, long, boolean) compares against this key to find an instance already
        // showing the same help.
        return String.valueOf(mHelpId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // A bean passed through launchForResult is shown at once, and its id is adopted so later
        // requests and getActivityKey use it.
        if (mExpertHelpBean != null) {
            mHelpId = mExpertHelpBean.id;
            //处理本地信息
            mTitleView.setText(mExpertHelpBean.title);
            mExpertHelpDetailItem.onUpdateViews();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while the list is empty and no page load is running, so returning to a filled
        // screen does not fetch again. The cache is allowed here.
        if (mPostReviewAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            loadExperHelpData(true);
        }
    }


    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // Touching the dim mask closes the input bar. Returning true consumes the touch so it
        // never reaches the views underneath.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // Same 500-character limit that onInputMessage checks again before sending.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default target is a review of the help itself: the no-argument listener leaves
        // reviewId at 0 and sets statistics type 1.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_817));
        // The bar stays hidden until a detail result or error handler calls showCommentInputBar.
        hideCommentInputBar();
    }

    /**
     * 获取同类求助列表
     */
    private void getRelativeListData() {
        // Cancels any earlier related-list request. Cached and network results go through the same
        // handling.
        cancelController(mGetRelativeController);
        mGetRelativeController = ExpertHelpController.getInstance().getRelativeList(getLoginAccount(), mHelpId, new Listener<GetExpertHelpListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                super.onCacheComplete(controller, result);
                // A null, missing or empty list stores null. Both the cache and the network result
                // refresh the header.
                if (result != null && result.helps != null && !result.helps.isEmpty()) {
                    mRelativeHelpList = result.helps;
                } else {
                    mRelativeHelpList = null;
                }
                mExpertHelpDetailItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if (result != null && result.helps != null && !result.helps.isEmpty()) {
                    mRelativeHelpList = result.helps;
                } else {
                    mRelativeHelpList = null;
                }
                mExpertHelpDetailItem.onUpdateViews();
            }
        });
    }

    /**
     * 加载求助详情信息
     */
    private void loadExperHelpData(boolean isNeedCache) {
        // Cancels any earlier detail request. isNeedCache decides whether a cached detail may be
        // delivered first and is also passed on to the first review page.
        cancelController(mGetDetailController);
        mGetDetailController = ExpertHelpController.getInstance().getHelpDetail(getLoginAccount(), mHelpId, isNeedCache,
                new Listener<ExpertHelpBean>() {
                    // Flag owned by this one request. The cached-detail path sets it when it
                    // starts loading reviews, so that path runs only once per request.
                    boolean isGetReviewsData = false;

                    @Override
                    public void onCacheFail(Controller controller) {
                        // The header spinner is shown only when no help is on screen yet, for
                        // example when the screen was opened by id.
                        if (mExpertHelpBean == null) {
                            mExpertHelpDetailItem.setLoading(true);
                        }
                    }

                    @Override
                    public void onCacheComplete(Controller controller, ExpertHelpBean result) {
                        // A cached detail without an author is ignored, and the screen waits for
                        // the network result.
                        if (result == null || result.user == null) {
                            return;
                        }
                        mExpertHelpBean = result;
                        mTitleView.setText(mExpertHelpBean.title);
                        mExpertHelpDetailItem.onUpdateViews();
                        if (!isGetReviewsData) {
                            isGetReviewsData = true;
                            // The related list is fetched only if none is held, so a refresh keeps
                            // an existing one.
                            if (mRelativeHelpList == null) {
                                getRelativeListData();
                            }
                            // The input bar appears first, then the first review page loads with
                            // the same cache setting as this detail request.
                            showCommentInputBar();
                            //只要加载详情数据完成就加载评论列表
                            mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                        }
                    }

                    @Override
                    public void onNext(Controller controller, ExpertHelpBean result) {
                        // A network result without a help or without its author ends the refresh
                        // and shows the no-data text in the list.
                        if (result == null || result.user == null) {
                            mPullToRefreshView.setRefreshComplete();
                            mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                            return;
                        }
                        mExpertHelpBean = result;
                        mTitleView.setText(mExpertHelpBean.title);
                        mExpertHelpDetailItem.onUpdateViews();
                        // When the cached result already started review loading for this request,
                        // this step is skipped. Otherwise the input bar appears and the first
                        // review page loads here.
                        if (!isGetReviewsData) {
                            if (mRelativeHelpList == null) {
                                getRelativeListData();
                            }
                            showCommentInputBar();
                            //只要加载详情数据完成就加载评论列表
                            mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {

                        // Marks the pull refresh as failed whichever branch follows.
                        mPullToRefreshView.setRefreshFail();

                        // With no help on screen, the header shows the error and its retry action.
                        // With a help already shown from the intent or cache, reviews still load
                        // from cache and the error is only toasted.
                        if (mExpertHelpBean == null) {
                            mExpertHelpDetailItem.setLoadedFailed(error.getDetail());
                        } else {
                            showCommentInputBar();
                            mPostReviewsPageDataLoader.loadFirstPageData(true);
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                    }

                });
    }

    private void showCommentInputBar() {
        // Showing the bar also requests input focus. Both this method and hideCommentInputBar do
        // nothing before initInputViews has set the bar.
        if (mCommentInputBar != null) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            // The bar's open parts are closed through hideAll before the bar itself is hidden.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }


    private Listener<GetExpertHelpReviewListBean> getExpertHelpReviewListListener() {
        return new Listener<GetExpertHelpReviewListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewListBean result) {
                // The cached page builds the same section order as onNext but always replaces the
                // adapter data. It also leaves the load-more state unchanged.
                List<ExpertHelpReviewBean> reviewList = new ArrayList<ExpertHelpReviewBean>();

                //回复显示排序，专家回复在前，好评回复第二，最新回复最后
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    //判断是否有专家回复，有则将专家回复置前，并添加分割线
                    if (!result.expertReviews.isEmpty()) {
                        // Expert reviews always come first, so when present their separator index
                        // is 0.
                        showSeparationExpertLinePosition = reviewList.size();
                        reviewList.addAll(result.expertReviews);
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    //判断是否有好评回复，有则将好评回复置前，并添加分割线
                    if (!result.hotReviews.isEmpty()) {
                        // Hot reviews follow the expert ones, so their separator index equals the
                        // number of expert reviews, or 0 when there are none.
                        showSeparationHotLinePosition = reviewList.size();
                        reviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    //添加全部回复标记
                    showAllAnwserLinePosition = reviewList.size();
                }


                // On the first page showAllAnwserLinePosition is the count of expert plus hot
                // entries, where the latest reviews begin. Later pages add only latest reviews.
                if (!result.reviewList.isEmpty()) {
                    reviewList.addAll(result.reviewList);
                }

                mPostReviewAdapter.setData(reviewList);
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewListBean result) {
                // A review result arriving hides the header's loading state.
                mExpertHelpDetailItem.setLoading(false);
                List<ExpertHelpReviewBean> reviewList = new ArrayList<ExpertHelpReviewBean>();

                //回复显示排序，专家回复在前，好评回复第二，最新回复最后
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    //判断是否有专家回复，有则将专家回复置前，并添加分割线
                    if (!result.expertReviews.isEmpty()) {
                        // Example: 1 expert review, 2 hot reviews and 20 latest ones give
                        // separators at 0, 1 and 3 and a list of 23 entries.
                        showSeparationExpertLinePosition = reviewList.size();
                        reviewList.addAll(result.expertReviews);
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }
                    //判断是否有好评回复，有则将好评回复置前，并添加分割线
                    if (!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = reviewList.size();
                        reviewList.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }
                    //添加全部回复标记
                    showAllAnwserLinePosition = reviewList.size();
                }
                if (!result.reviewList.isEmpty()) {
                    reviewList.addAll(result.reviewList);
                }

                // The first page replaces the list, which drops any locally added rows. Later
                // pages are appended after the existing rows.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(reviewList);
                } else {
                    mPostReviewAdapter.addDatas(reviewList);
                }
                // 判断是否能够加载更多
                if (result.reviewList == null || result.reviewList.isEmpty()
                        || mPostReviewAdapter.getDataCount() - Math.max(showAllAnwserLinePosition, 0) >= result.count) {
                    // Loading more stops when a page brings no latest reviews or when the loaded
                    // latest count, total entries minus the leading expert and hot ones, reaches
                    // result.count. Example: 3 leading entries plus 40 latest makes 43; 43 - 3 =
                    // 40, so with a count of 40 it stops. Math.max stops a -1 index from being
                    // added back.
                    if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        // The header and footer are refreshed only when the load-more state
                        // actually changes, in either direction.
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                    // If the first page holds fewer entries than the page size while more reviews
                    // exist, the next page is requested at once. Expert and hot entries count
                    // toward that total.
                    if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                        mPostReviewsPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data tip appears only when the list has no entry at all once loading
                // completes.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With an empty list the failure is shown in place. Otherwise the loaded reviews
                // stay visible and the error is only toasted.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first closes the input bar if it handles the key, and only then leaves the screen.
        if (mCommentInputBar.onBackKeyDown()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * 初始化titleBar
     */
    private void initTitleBar() {
        // The left button finishes the screen, which returns the current bean. The right button
        // opens the action menu, which does nothing until a help is loaded.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_157));
        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showActionMenu();
            }
        });
    }

    private void showActionMenu() {
        if (mExpertHelpBean != null) {
            // The author, matched by uid, gets delete and share. Other users get a collect toggle,
            // share and report.
            if(getLoginAccount().getUid() == mExpertHelpBean.user.uid){
                ActionSheet.createBuilder(this, ExpertHelpDetailActivity.this.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))//取消
                        .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_981))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            //删除
                            ExpertHelpController.getInstance().deleteHelp(getLoginAccount(), mHelpId, null);
                            finish();
                        } else if (index == 1) {
                            //分享
                            if (mExpertHelpBean != null) {
                                share(mExpertHelpBean);
                            }
                        }
                    }
                }).show();
            } else{
                // 收藏显示
                String collectItemStr;
                // The first item's label reflects the current collected state, so it reads as
                // cancel when the help is already collected.
                if (mExpertHelpBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);//取消收藏
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);//收藏
                }

                ActionSheet.createBuilder(this, ExpertHelpDetailActivity.this.getSupportFragmentManager())
                        .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))//取消
                        .setOtherButtonTitles(collectItemStr, PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_742))
                        .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            //收藏或者取消收藏
                            int statisticsType = 0;
                            // The collected flag is flipped locally before the request, so the
                            // next menu shows the new label. Statistics type 2 records a cancel
                            // and 1 records a collect.
                            if (mExpertHelpBean.isCollected()) {
                                statisticsType = 2;
                                mExpertHelpBean.setCollected(false);
                                UserController.getInstance().cancelCollect(getLoginAccount(), 1, mExpertHelpBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        super.onNext(controller, result);
                                    }
                                });
                            } else {
                                mExpertHelpBean.setCollected(true);
                                statisticsType = 1;
                                UserController.getInstance().collect(getLoginAccount(), 1, mExpertHelpBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        // Only a successful collect is confirmed with a toast. The
                                        // cancel callback adds nothing to the default handling.
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));//求助已收藏
                                    }
                                });
                            }
                            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
                            statisticsParamsMap.put("type", statisticsType);
                            StatisticsController.getInstance().onStatisticsEvent(
                                    CommonStatistics.newCommonStatistics(CommonStatistics.HELP_COLLECT, statisticsParamsMap));
                        } else if (index == 1) {
                            //分享
                            if (mExpertHelpBean != null) {
                                share(mExpertHelpBean);
                            }
                        } else if (index == 2) {
                            //举报
                            if (mExpertHelpBean != null) {
                                ReportActivity.launch(getActivity(), mExpertHelpBean.id, 3);
                            }
                        }
                    }
                }).show();
            }
        }
    }

    private void share(ExpertHelpBean expertHelpBean) {
        String shareTitle = expertHelpBean.title;
        String shareContent = expertHelpBean.content;
        // Stays an empty string when the help has no images. Otherwise the first image is used.
        String shareImageUrl = "";

        if (mExpertHelpBean.imageUrls != null && !mExpertHelpBean.imageUrls.isEmpty()) {
            shareImageUrl = mExpertHelpBean.imageUrls.get(0);
        }

        // The builder is created once and reused. Each share sets every platform's parameters and
        // the callback again, then builds a new panel kept in mThirdSharePannel so onSafeRelease
        // can release it.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        // Each platform gets its own web URL, built from the help id, the author's uid and a
        // per-platform source constant.
        mThirdShareBuilder.setWeiboParams(shareTitle, WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid,
                WebUrlConfig.SHARE_FROM_WEIBO), shareImageUrl);

        mThirdShareBuilder.setQQParams(shareTitle, shareContent, shareImageUrl,
                WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id, expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));

        // Qzone and WeChat Moments receive a single space in one of their text slots instead of
        // real text.
        mThirdShareBuilder.setQzoneParams(" ", shareTitle, shareImageUrl, WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id,
                expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams(shareTitle, shareContent, shareImageUrl, WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id,
                expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareTitle, " ", shareImageUrl, WebUrlConfig.getExpertHelpWebUrl(expertHelpBean.id,
                expertHelpBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        // Failures and completions are both recorded with the same statistics event.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    private void addShareStatisticsEvent(int position) {
        // 分享统计
        int shareType = 0;
        // Maps the panel position to a statistics type: 0 to 3, 1 to 1, 2 to 2, 3 to 4 and 4 to 5.
        // Any other position leaves 0, and no event is sent.
        if (position == 0) {
            shareType = 3;
        } else if (position == 1) {
            shareType = 1;
        } else if (position == 2) {
            shareType = 2;
        } else if (position == 3) {
            shareType = 4;
        } else if (position == 4) {
            shareType = 5;
        }
        if (shareType > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(
                    CommonStatistics.newCommonStatistics(CommonStatistics.HELP_SHARE, statisticsParamsMap));
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // This request code comes from onClickMore. The review screen returns the updated review,
        // whose replies, reply count and useful state are copied onto the first matching entry,
        // and it may also return a changed help bean.
        if (requestCode == ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL && resultCode == RESULT_OK) {
            //回复数据更新
            ExpertHelpReviewBean expertHelpReviewBean = (ExpertHelpReviewBean) data.getSerializableExtra("ExpertHelpReviewBean");
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra(ExpertHelpDetailActivity.EXPER_HELP_BEAN);

            //遍历数据，找到和expertHelpReviewBean相同的ExpertHelpReviewBean更新
            List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
            int count = allReviewList.size();
            for (int i = 0; i < count; i++) {
                ExpertHelpReviewBean bean = allReviewList.get(i);
                if (bean.id == expertHelpReviewBean.id) {
                    bean.replyList = expertHelpReviewBean.replyList;
                    if(bean.replyList == null){
                        bean.replyList = new ArrayList<ExpertHelpReviewReplyBean>();
                    }
                    bean.replyCount = expertHelpReviewBean.replyCount;
                    bean.isUseful = expertHelpReviewBean.isUseful;
                    bean.usefulCount = expertHelpReviewBean.usefulCount;
                    mPostReviewAdapter.updateItem(i);
                    break;
                }
            }

            // A returned help bean replaces the current one, and the title and header are
            // refreshed from it.
            if (expertHelpBean != null) {
                mExpertHelpBean = expertHelpBean;
                mTitleView.setText(mExpertHelpBean.title);
                mExpertHelpDetailItem.onUpdateViews();
            }
        }
    }

    @Override
    public void finish() {
        // Whenever a help is held, finishing returns it with RESULT_OK under EXPER_HELP_BEAN. This
        // covers the title bar, the back key and deletion.
        if (mExpertHelpBean != null) {
            Intent data = new Intent();
            data.putExtra(EXPER_HELP_BEAN, mExpertHelpBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
        // The exit animation is set after super.finish so it replaces the default transition.
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // All three request handles are cancelled. The input bar and share panel are released only
        // if they were created.
        cancelController(mGetDetailController);
        cancelController(mGetReviewController);
        cancelController(mGetRelativeController);
        if (mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostReviewAdapter);
    }


    /**
     * Review list adapter. The head is always the detail item, each row is an ExpertHelpReviewItem
     * whose callbacks work on this activity's state, and the footer shows only while more pages
     * are loading.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<ExpertHelpReviewBean> {

        protected PostReviewAdapter(List<ExpertHelpReviewBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpDetailItem;
        }

        @Override
        public AdapterItem<ExpertHelpReviewBean> onCreateItem(int itemViewType) {
            return new ExpertHelpReviewItem() {

                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                @Override
                public boolean isShowSeparationExpertLine() {
                    // The row's data index is compared with the section indexes, so only the first
                    // row of each section reports true.
                    return position == showSeparationExpertLinePosition;
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == showSeparationHotLinePosition;
                }

                @Override
                public boolean isShowAllAnwserLine() {
                    return position == showAllAnwserLinePosition;
                }

                @Override
                public void onClickIcon(ExpertHelpReviewBean model) {
                    // The icon opens the expert space when either the review or its user carries
                    // the expert flag.
                    onClickToSpace(model.isExpert == 1, model.user);
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean reply, UserBean userBean) {
                    onClickToSpace(false, userBean);
                }

                @Override
                public void onClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                    // Tapping your own reply offers only delete. Tapping someone else's reply aims
                    // the input bar at that reply, with type 2 and statistics type 2.
                    if (getLoginAccount().getUid() == reply.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))//取消
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))//删除
                                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    //删除
                                    deleteHelpReply(model,reply,position);
                                }
                            }

                        }).show();
                    } else {
                        // The hint shows the reply author's nickname through the receive_format
                        // string.
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, reply,2), String.format(PetStringUtil.getString(R.string.receive_format), reply.user.nickName));
                        mCommentInputBar.showInputKeyBoard();
                    }

                }

                @Override
                public void onLongClickReply(final ExpertHelpReviewBean model,final ExpertHelpReviewReplyBean reply) {
                    // The review's author or the reply's author may copy or delete. Everyone else
                    // may only copy.
                    if (getLoginAccount().getUid() == model.user.uid || getLoginAccount().getUid() == reply.user.uid) {
                        //删除和拷贝
                        new YourPetDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475),PetStringUtil.getString(R.string.pet_text_48)})//拷贝 删除
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if(which == 0){
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        }else if(which == 1){
                                        deleteHelpReply(model,reply,position);

                                        }

                                    }
                                }).show();

                    } else {
                        // 拷贝
                        new YourPetDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})//拷贝
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        Helper.setPrimaryClip(getContext(), reply.content);
                                    }
                                }).show();
                    }
                }

                @Override
                public void onLongClickContent(final ExpertHelpReviewBean model) {
                    // 拷贝
                    new YourPetDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})//拷贝
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            }).show();
                }

                @Override
                public void onClickMore(final ExpertHelpReviewBean model) {
                    // Opens the review detail for a result. Its reply and useful changes come back
                    // through onSafeActivityResult.
                    ExpertHelpReviewDetailActivity.launch(getActivity(), mExpertHelpBean, model, false, ExpertHelpReviewDetailActivity.REQUESTCODE_FROM_HELP_DETAIL, true);
                }


                @Override
                public void onClickDelete(final ExpertHelpReviewBean model) {
                    // Deletion runs only after the confirm button of the two-button dialog. The
                    // second button has no callback.
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_136),
                            PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteReview(model);
                                }
                            }, null);

                }

                @Override
                public void onClickReview(final ExpertHelpReviewBean model) {
                    // Replying to a review itself passes no reply bean, so type stays 1 while
                    // reviewId is set, with statistics type 3.
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, null, 3), String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                    mCommentInputBar.showInputKeyBoard();

                }

                @Override
                public void onClickUseful(ExpertHelpReviewBean model) {
                    // When InterceptUtils.interceptAvatar returns true, the tap does nothing.
                    if (!InterceptUtils.interceptAvatar()) {
                        List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
                        // Every entry carrying the tapped review's id is toggled, not just the
                        // tapped row, and then the whole list is redrawn.
                        for (ExpertHelpReviewBean bean : allReviewList) {
                            if (bean.id == model.id) {
                                clickUsefulIcon(bean);
                            }
                        }
                        mPostReviewAdapter.notifyDataSetChanged();
                    }
                }

            };
        }

        @Override
        public boolean hasFootView() {
            // The footer needs load more enabled, at least one entry and a page load in progress.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mPostReviewListView);
        }

        /**
         * Toggles the useful state locally right after sending a request with no listener.
         * Example: a useful review with 5 votes becomes not useful with 4, sending
         * cancelUsefulReview and statistics type 2.
         */
        private void clickUsefulIcon(ExpertHelpReviewBean bean) {
            int usefulCount = bean.usefulCount;
            int type = 0;
            if (bean.isUseful()) {
                //处于有用状态，点了变为无用
                type = 2;
                ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(),bean.id, null);
                bean.setUseful(false);
                bean.usefulCount = usefulCount - 1;
            } else {
                //处于无用状态，点了变为有用
                type = 1;
                ExpertHelpController.getInstance().usefulReview(getLoginAccount(),bean.id, null);
                bean.setUseful(true);
                bean.usefulCount = usefulCount + 1;
            }
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", type);
            StatisticsController.getInstance().onStatisticsEvent(
                    CommonStatistics.newCommonStatistics(CommonStatistics.HELP_USEFUL, statisticsParamsMap));
        }

        /**
         * 删除评论
         */
        private void deleteReview(final ExpertHelpReviewBean model) {
            ExpertHelpReviewBean deleteBean = null;
            if (model != null) {
                // The delete request is sent first, and its success only shows a toast. The row is
                // removed locally without waiting for the answer.
                ExpertHelpController.getInstance().deleteHelpReview(getLoginAccount(), model.id, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                    }

                });

                List<ExpertHelpReviewBean> allReviewList = mPostReviewAdapter.getData();
                int count = allReviewList.size();

                // Only the first entry with the id is removed, and the loop stops there.
                for (int i = 0; i < count; i++) {
                    ExpertHelpReviewBean bean = allReviewList.get(i);
                    if (bean.id == model.id) {
                        deleteBean = bean;
                        mPostReviewAdapter.removeData(i);
                        break;
                    }
                }

                if (deleteBean != null) {
                    // The help's count drops by the review plus its loaded replies. Example: a
                    // review with 3 loaded replies takes reviewCount from 10 to 6, and it never
                    // goes below 0.
                    int replyCount = 1;
                    if (deleteBean.replyList != null) {
                        replyCount += deleteBean.replyList.size();
                    }
                    mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - replyCount, 0);
                    mExpertHelpDetailItem.onUpdateViews();
                }
            }
        }

        /**
         * 删除回复
         */
        private void deleteHelpReply(ExpertHelpReviewBean bean,ExpertHelpReviewReplyBean reviewReplyBean,int pos) {
            // Sent with no listener. The reply is removed locally at once, and the review's
            // replyCount and the help's reviewCount each drop by 1, the latter never below 0. pos
            // is the row to redraw.
            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(),reviewReplyBean.id, null);
            bean.replyList.remove(reviewReplyBean);
            bean.replyCount--;
            mPostReviewAdapter.updateItem(pos);
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount-1, 0);
            mExpertHelpDetailItem.onUpdateViews();
        }

        private void onClickToSpace(boolean isExpert, UserBean user) {
            if (user != null) {
                // Special users open the special space first. A user opens the normal space only
                // when neither the user nor the review is marked expert; otherwise the expert
                // space opens.
                if(UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else if(!user.isExpert() && !isExpert){
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    ExpertSpaceActivity.launch(getActivity(), user.uid);
                }
            }
        }
    }

    /**
     * Describes the target of the next message. reviewId 0 means a review of the help itself. A
     * positive reviewId with type 1 replies to that review, and type 2 replies to one of its
     * replies, with atUid and replyId set.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        long reviewId;
        int type = 1;
        long atUid = 0;
        long replyId = 0;
        UserBean atUser;
        private int statisticsType = 0;

        public CustomCommentInputBarChangeListener() {
            // Help-level review target. reviewId, atUid and replyId stay 0 and type stays 1.
            statisticsType = 1;
        }

        //type == 1代表回复主评论，type == 2代表回复评论
        public CustomCommentInputBarChangeListener(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean, int statisticsType) {
            reviewId = reviewBean != null ? reviewBean.id : 0;
            this.statisticsType = statisticsType;
            // Only a reply with a positive id switches to type 2. atUid is 0 when that reply has
            // no user.
            if (replyBean != null && replyBean.id > 0) {
                type = 2;
                replyId = replyBean.id;
                atUser = replyBean.user;
                atUid = atUser != null ? replyBean.user.uid : 0;
            }
        }

        private void addReplyHelp(ExpertHelpReviewBean bean, long replyId, int type, CharSequence msg) {
            List<ExpertHelpReviewReplyBean> list = bean.replyList;
            // A missing reply list is replaced by a new one, which is stored back on the bean at
            // the end.
            if (list == null) {
                list = new ArrayList<ExpertHelpReviewReplyBean>();
            }

            ExpertHelpReviewReplyBean replyBean = new ExpertHelpReviewReplyBean();
            replyBean.id = replyId;
            replyBean.user = getLoginAccount().makeUserBean();
            // A reply to a reply mentions that reply's author. A reply to a review mentions the
            // review's author.
            if (type == 2) {
                replyBean.atUser = atUser;
            } else {
                replyBean.atUser = bean.user;
            }
            replyBean.content = msg.toString();
            replyBean.replyTime = System.currentTimeMillis();
            list.add(replyBean);
            bean.replyCount++;

            // The help's reviewCount also counts replies, so it rises by one here.
            if (mExpertHelpBean != null) {
                mExpertHelpBean.reviewCount++;
                mExpertHelpDetailItem.onUpdateViews();
            }
            bean.replyList = list;
        }

        @Override
        public String getSaveKey() {
            // Built from the help, review, mentioned user and reply ids, so each target gets a
            // different key. Example: help 7 replying to reply 30 by user 5 under review 12 gives
            // "7_12_5_30", while a help-level review gives "7_0_0_0".
            return mHelpId + "_" + reviewId + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // 显示黑色半透明遮罩
            if (isShow) {
                // The mask is made visible when the fade starts and goes from 0.15 to full alpha.
                ObjectAnimator a1 = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1);
                a1.addListener(new Animator.AnimatorListener() {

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
                a1.start();

                // 评论统计
                Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
                // A review statistics event with this target's type is recorded each time the bar
                // opens, whether or not anything is sent.
                statisticsParamsMap.put("type", statisticsType);
                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.HELP_REVIEW, statisticsParamsMap));

            } else {
                // Fades the mask out and sets it to GONE only when the animation ends.
                ObjectAnimator a1 = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1, 0);
                a1.addListener(new Animator.AnimatorListener() {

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
                a1.start();
            }
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only input is ignored entirely, and the bar keeps its current
            // target.
            if (!TextUtils.isEmpty(msg.toString().trim())) {
                // 判断最大长度
                if (msg.length() > 500) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));//求助内容必须为1~500字
                    return;
                }

                // A positive reviewId sends a reply carrying the type, atUid and replyId chosen
                // when this listener was built.
                if (reviewId > 0) {
                    // 回复评论
                    ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mHelpId, reviewId, type, atUid, replyId, msg.toString(),
                            new Listener<ReviewHelpBean>() {

                                @Override
                                public void onNext(Controller controller, ReviewHelpBean result) {
                                    // The reply is added to entries whose id matches. The scan
                                    // stops at the first match past showSeparationHotLinePosition,
                                    // while a match at or before that index lets it go on to later
                                    // entries.
                                    for (int i = 0;i< mPostReviewAdapter.getData().size();i++) {
                                        ExpertHelpReviewBean bean =  mPostReviewAdapter.getData().get(i);
                                        if (bean.id == reviewId) {
                                            addReplyHelp(bean, result.id, type, msg);
                                            if(i > showSeparationHotLinePosition){
                                                break;
                                            }
                                        }
                                    }
                                    // The whole list is redrawn because the matched rows are not
                                    // tracked.
                                    mPostReviewAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {

                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                } else {
                    // 评论主题
                    ExpertHelpController.getInstance().reviewHelp(getLoginAccount(), mHelpId, StringUtils.filterSpace(msg.toString()),
                            new Listener<ReviewHelpBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewHelpBean result) {

                                        // The new review is added locally only when load more is
                                        // off. Otherwise nothing is added, and reviewCount is not
                                        // changed on this path.
                                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                            ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
                                            bean.id = result.id;
                                            bean.user = getLoginAccount().makeUserBean();
                                            bean.content = msg.toString();
                                            bean.reviewTime = System.currentTimeMillis();
                                            bean.type = 1;
                                            bean.cell = result.cell;
                                            bean.separationType = 3;
                                            bean.replyList = new ArrayList<>();
                                            mPostReviewAdapter.addData(bean);

                                            mExpertHelpDetailItem.setLoading(false);

                                            if (mExpertHelpBean != null) {
                                                mExpertHelpBean.reviewCount++;
                                                mExpertHelpDetailItem.onUpdateViews();
                                            }

                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Scrolls to the position equal to the data count,
                                                    // with 500 passed as the second argument of the
                                                    // two-argument runOnUiThread.
                                                    mPostReviewListView.scrollToPosition(mPostReviewAdapter.getDataCount());
                                                }
                                            }, 500);
                                        }

                                }

                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    super.onError(controller, error);
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                }
                // After either kind of send is started, the bar is reset to a fresh help-level
                // target without waiting for the response.
                mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_817));
            }
        }
    }
}
