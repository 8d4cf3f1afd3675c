/*
 * Shows one moments post with its paged review list, lets the user review, reply, delete, collect,
 * share or report, and hands the possibly updated post back to the caller when it closes. Loading
 * runs in a fixed order: initMomentsPostBean fetches the post detail, and only its success or
 * error callbacks start the first review page through mPostReviewsPageDataLoader, whose listener
 * fills PostReviewAdapter. The field mMomentsPostBean is shared state: the head item reads it,
 * review and reply actions change its reviewCount locally, and finish() returns it as the result.
 * CustomPictureCommentInputBarChangeListener instances decide whether typed text becomes a new
 * review or a reply, and they are swapped on the input bar whenever the target changes. Event-bus
 * deletions and results from the review detail screen are merged into the loaded list in place.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsPostReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.PictureCommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostDetailItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostReviewItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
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
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsPostDetailActivity extends PetstarActivity {

    public static final int REQUEST_CODE_FROM_POST_LIST = 384;

    /**
     * Extra key under which finish() returns the current post bean, so a caller started through
     * launchForResult can refresh its own copy of the post.
     */
    public static final String MOMENTS_POST_BEAN = "momentsPostBean";

    /**
     * Single head row of the list; PostReviewAdapter hands back this same instance, and the page
     * loader uses it to show loading, failure and empty states above the reviews.
     */
    private MomentsPostDetailItem mAdapterHeadItem;
    private RecyclerView mPostReviewListView;
    private PostReviewAdapter mPostReviewAdapter;
    private PullToRefreshView mPullToRefreshView;

    private PictureCommentInputBar mCommentInputBar;
    private View mInputMaskView;

    /**
     * When true, review pages are requested with filter value 1 instead of 0, and an empty result
     * shows no "no data" tip; toggled by the second title-bar button.
     */
    private boolean isOnlyShowOnwer;
    /**
     * Read from the launching intent and only passed through to the head item via
     * isShowCircleInfo().
     */
    private boolean isShowCircleInfo;

    private PageDataLoader<GetMomentsPostReviewListBean> mPostReviewsPageDataLoader;

    private Controller mGetDetailController;
    private Controller mGetReviewController;

    /**
     * Both ids are also compared against event-bus delete events, so events for other posts are
     * ignored.
     */
    private long mMomentsId;
    private long mMomentsPostId;
    /**
     * May arrive from the intent before any network call, which lets the header render at once;
     * null means nothing is known about the post yet.
     */
    private MomentsPostBean mMomentsPostBean;

    /**
     * Scroll state for the go-to-top icon: the last position visible while the list top is on
     * screen, starting at -10 until the first such scroll callback.
     */
    private int mFirstVisiblePosition;
    private int mLastVisiblePositionOnePage = -10;
    private ImageView mGotoTopView;
    /**
     * Created once on first share and then reused; each share call rebuilds the panel from it with
     * fresh per-platform parameters.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;

    /**
     * Starts the screen with only the ids, so the post itself is fetched in initMomentsPostBean; a
     * null activity makes this a no-op.
     */
    public static void launch(Activity activity, long momentsId, long momentsPostId, boolean isShowCircleInfo) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsId", momentsId).putExtra("momentsPostId", momentsPostId).
                            putExtra("showCircleInfo", isShowCircleInfo));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Also passes the post bean so the header can show before the detail request returns; post
     * must be non-null because its id is read for the momentsPostId extra.
     */
    public static void launch(Activity activity, long momentsId, MomentsPostBean post, boolean isShowCircleInfo) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsId", momentsId).putExtra("post", post).
                            putExtra("momentsPostId", post.id).
                            putExtra("showCircleInfo", isShowCircleInfo));
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    /**
     * Same extras as the bean-carrying launch, but started for a result, which finish() fills with
     * the latest post bean under MOMENTS_POST_BEAN.
     */
    public static void launchForResult(Activity activity, long momentsId, MomentsPostBean post, boolean isShowCircleInfo, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MomentsPostDetailActivity.class)
                    .putExtra("momentsId", momentsId).putExtra("post", post).
                            putExtra("momentsPostId", post.id).
                            putExtra("showCircleInfo", isShowCircleInfo), requestCode);
            activity.overridePendingTransition(R.anim.slide_activityin, R.anim.none_activity);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing id extra reads as 0, and the check below then closes the screen before any
        // layout or request is set up.
        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        mMomentsPostId = getIntent().getLongExtra("momentsPostId", 0);
        mMomentsPostBean  = (MomentsPostBean)getIntent().getSerializableExtra("post");
        isShowCircleInfo = getIntent().getBooleanExtra("showCircleInfo", false);
        if(mMomentsPostId<=0){
            finish();
            return;
        }
        // Setup order matters: initView must create the list and head item before initPageLoader
        // attaches the loader and adapter to them, and the input views come last.
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_moments_post_detail);
        initTitleBar();
        initView();
        initPageLoader();
        initInputViews();
    }

    @Override
    public String getActivityKey() {
        // Keyed by the post id, so two open screens for different posts get different keys.
        return String.valueOf(mMomentsPostId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is paired with the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when nothing is shown and no review request is in progress, so returning to
        // a screen that already has reviews does not reload it.
        if (mPostReviewAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            initMomentsPostBean(true);
        }
    }

    /**
     * Fetches the post detail and, from its callbacks, the first review page. needCache true
     * allows cached data first (initial load, retry), false is used by pull-to-refresh. Any
     * earlier detail request is cancelled first so only the latest one delivers results.
     */
    private void initMomentsPostBean(boolean needCache) {
        cancelController(mGetDetailController);
        mGetDetailController = MomentsController.getInstance().getMomentsPostDetail(getLoginAccount(), needCache, mMomentsPostId, new Listener<MomentsPostBean>() {
            @Override
            public void onCacheFail(Controller controller) {
                // A cache miss shows the loading state only when no bean came with the intent;
                // otherwise the passed-in header stays on screen.
                if (mMomentsPostBean == null) {
                    mPostReviewsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onCacheComplete(Controller controller, MomentsPostBean momentsPostBean) {
                mMomentsPostBean = momentsPostBean;
                mAdapterHeadItem.onUpdateViews();
                // The input bar stays hidden until some post data is known, so a review cannot be
                // typed for a post that has not loaded.
                showCommentInputBar();
            }

            @Override
            public void onNext(Controller controller, MomentsPostBean momentsPostBean) {
                mMomentsPostBean = momentsPostBean;
                mAdapterHeadItem.onUpdateViews();
                showCommentInputBar();
                // The review list is only started after the live detail arrives, with the same
                // cache choice as the detail request.
                mPostReviewsPageDataLoader.loadFirstPageData(needCache);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                mPullToRefreshView.setRefreshFail();
                // Without any post data the whole page shows the failure view; with data already
                // present the error is only toasted and the reviews still load, preferring cache.
                if (mMomentsPostBean == null) {
                    mPostReviewsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                    mPostReviewsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    /**
     * Shared listener for every review page, whether the first page or a following one; it decides
     * between replacing and appending data and keeps the load-more state in step with the server
     * total.
     */
    private Listener<GetMomentsPostReviewListBean> getMomentsPostReviewListListener() {
        return new Listener<GetMomentsPostReviewListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostReviewListBean reviewListBean) {
                // Cached pages that are empty are skipped so they cannot wipe out what is already
                // shown.
                if (reviewListBean.reviewList != null && !reviewListBean.reviewList.isEmpty()) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewAdapter.setData(reviewListBean.reviewList);
                    } else {
                        mPostReviewAdapter.addDatas(reviewListBean.reviewList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostReviewListBean reviewListBean) {
                // The first page replaces the adapter data, which also covers switching the
                // owner-only filter; later pages are appended.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(reviewListBean.reviewList);
                } else {
                    mPostReviewAdapter.addDatas(reviewListBean.reviewList);
                }
                // More pages exist only if this page had items and fewer reviews are shown than
                // the server count. Example: count 30 and 12 shown enables load more; 30 shown, or
                // an empty page, disables it. The header and footer are refreshed only when the
                // flag actually flips.
                if (reviewListBean.reviewList != null && !reviewListBean.reviewList.isEmpty() && mPostReviewAdapter.getDataCount() < reviewListBean.count) {
                    if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is topped up at once. Example: page size 20, first page
                    // returns 12 of 30 reviews, so 12 < 20 and the next page is requested without
                    // waiting for a scroll.
                    if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                        mPostReviewsPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty tip is shown only in the unfiltered view; in owner-only mode an empty
                // list just ends the loading state.
                if (mPostReviewAdapter.isDataEmpty() && !isOnlyShowOnwer) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                } else {
                    mPostReviewsPageDataLoader.setUILoading(false);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // A failure with nothing shown replaces the list area with the failure view; with
                // reviews already visible it is only toasted.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    @Override
    public void onPickerImage(Uri uri) {
        super.onPickerImage(uri);
        if (mCommentInputBar != null) {
            mCommentInputBar.setChoicePicture(uri);
        }
    }

    @Override
    public void onBackPressed() {
        // The input bar gets the back key first, closing its keyboard or panels, and the screen
        // closes only if it did not consume the key.
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    private void initPageLoader() {
        // Besides paging, the scroll listener drives the go-to-top icon. Whenever position 0 is
        // visible it records the last visible position; the icon shows once the first visible
        // position is two or more past that. Example: the top screen shows rows 0 to 6, so the
        // icon appears when row 8 reaches the top. Before any such record the threshold is -8, so
        // the icon shows at once.
        mPostReviewsPageDataLoader = new PageDataLoader<GetMomentsPostReviewListBean>(mPostReviewListView, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mFirstVisiblePosition = ((LinearLayoutManager) mPostReviewListView.getLayoutManager()).findFirstVisibleItemPosition();
                if (mFirstVisiblePosition == 0) {
                    mLastVisiblePositionOnePage = ((LinearLayoutManager) mPostReviewListView.getLayoutManager()).findLastVisibleItemPosition();
                }
                if (mFirstVisiblePosition >= mLastVisiblePositionOnePage + 2) {
                    mGotoTopView.setVisibility(View.VISIBLE);
                } else {
                    mGotoTopView.setVisibility(View.GONE);
                }
            }
        }, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostReviewListBean> listener, boolean isNeedCache, long nextPageNo, int maxShowingPageCount, int pageSize) {
                // Cancelling the previous review request keeps one page request in flight, so a
                // stale page cannot land after a filter switch or refresh.
                cancelController(mGetReviewController);
                mGetReviewController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), isNeedCache, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, nextPageNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostReviewListBean> listener, long nextPageNo, int maxShowingPageCount, int pageSize) {
                cancelController(mGetReviewController);
                // Following pages always skip the cache, unlike the first page, which honours
                // isNeedCache.
                mGetReviewController = MomentsController.getInstance().getMomentsPostReviewList(getLoginAccount(), false, mMomentsPostId, isOnlyShowOnwer ? 1 : 0, nextPageNo, pageSize, listener);
            }
        };
        // The loader shows its loading, failure and empty states through the head item and ends
        // refreshes through the pull-to-refresh view.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getMomentsPostReviewListListener());
        // The adapter starts with no data; the first page listener fills it through setData.
        mPostReviewAdapter = new PostReviewAdapter(null);
        mPostReviewListView.setAdapter(mPostReviewAdapter);
    }

    private void initInputViews() {
        mInputMaskView = findViewById(R.id.input_mask);
        // The mask returns true for every touch, so taps outside the input bar never reach the
        // list and only collapse the input bar.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });

        mCommentInputBar = (PictureCommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        // The 500 limit matches the length check in onInputMessage, which toasts instead of
        // sending longer text.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());
        mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
        // The bar starts hidden and is shown by showCommentInputBar once post data arrives.
        hideCommentInputBar();
    }

    private void showCommentInputBar() {
        if (mCommentInputBar != null) {
            // Requesting focus after making the bar visible gets it ready for typing straight
            // away; the null check covers detail callbacks arriving before the bar exists.
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    private void hideCommentInputBar() {
        if (mCommentInputBar != null) {
            // hideAll runs before hiding so no keyboard or panel stays open for an invisible bar.
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_detail_title));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showActionMenu();
            }
        });


        titleBar.setRightView2(PetStringUtil.getString(R.string.moment_post_owner));
        titleBar.setRightView2TextSize(11);
        titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        titleBar.setRightView2Background(R.drawable.corners_stroke_white_transparent_small);
        // Toggles owner-only mode; both branches restyle the button, jump the list to the top and
        // reload the first page without cache, so the filtered result replaces the current list
        // through the first-page branch of the review listener.
        titleBar.setRightView2OnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (isOnlyShowOnwer) {
                    isOnlyShowOnwer = false;
                    titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
                    titleBar.setRightView2Background(R.drawable.corners_stroke_white_transparent_small);
                    mPostReviewListView.scrollToPosition(0);
                    mPostReviewsPageDataLoader.loadFirstPageData(false);
                } else {
                    isOnlyShowOnwer = true;
                    titleBar.setRightView2TextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    titleBar.setRightView2Background(R.drawable.corners_stroke_white_background_small);
                    mPostReviewListView.scrollToPosition(0);
                    mPostReviewsPageDataLoader.loadFirstPageData(false);
                }

            }
        });

    }

    private void initView() {
        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The divider under the head row is dropped while there are no reviews, so an empty list
        // shows no stray line below the header.
        mPostReviewListView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0 && mPostReviewAdapter.isDataEmpty()) {
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        // No item animator, so the in-place updateItem and removeData calls used throughout redraw
        // without animations.
        mPostReviewListView.setItemAnimator(null);
        mGotoTopView = (ImageView) findViewById(R.id.goto_top_icon);
        mGotoTopView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPostReviewListView.scrollToPosition(0);
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh bypasses the cache and reloads the post detail first, which then
                // reloads the first review page.
                initMomentsPostBean(false);
            }
        });
        mAdapterHeadItem = new MomentsPostDetailItem(getContext(), mPostReviewListView) {

            @Override
            public MomentsPostBean getMomentsPostBean() {
                return mMomentsPostBean;
            }

            @Override
            public void onClickImage(int position) {
                // The head item callbacks all check for the post bean because the header can be
                // tapped before any post data exists.
                if (mMomentsPostBean != null) {
                    ShowImagesActivity.launchToPosition(MomentsPostDetailActivity.this.getActivity(), getPostImages(), position);
                }
            }

            // Builds the full-size image list for the viewer. A null image entry becomes an empty
            // string instead of being dropped, so indexes stay aligned with the tapped position;
            // no bean or no list gives an empty array.
            private String[] getPostImages() {
                String[] images;
                if (mMomentsPostBean == null || mMomentsPostBean.imageUrls == null) {
                    images = new String[0];
                } else {
                    images = new String[mMomentsPostBean.imageUrls.size()];
                    for (int i = 0; i < images.length; i++) {
                        if (mMomentsPostBean.imageUrls.get(i) == null) {
                            images[i] = "";
                        } else {
                            images[i] = ImageDisplayer.getWebPPicUrl(mMomentsPostBean.imageUrls.get(i).image);
                        }
                    }
                }
                return images;
            }

            @Override
            public void onClickCircle() {
                if (mMomentsPostBean != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_POST_DETAIL_CLICK_MOMENTS));
                    MomentsDetailActivity.launch(MomentsPostDetailActivity.this.getActivity(), mMomentsPostBean.circle, 0);
                }
            }

            @Override
            public void onClickUser() {
                if (mMomentsPostBean != null) {
                    UserSpaceActivity.launch(MomentsPostDetailActivity.this.getActivity(), mMomentsPostBean.user.uid, mMomentsPostBean.user);
                }
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view allows cached data, the same as the first
                // automatic load.
                initMomentsPostBean(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public void onLongClickContent() {
                if (mMomentsPostBean != null) {
                    // Long press offers a single copy item that puts the post text on the
                    // clipboard.
                    new YourPetDialogBuilder(MomentsPostDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView,
                                                        int which, CharSequence text) {
                                    Helper.setPrimaryClip(MomentsPostDetailActivity.this.getContext(), mMomentsPostBean.content);
                                }
                            }).show();
                }
            }

            @Override
            public boolean isShowCircleInfo() {
                return isShowCircleInfo;
            }
        };
    }

    private void showActionMenu() {
        if (mMomentsPostBean != null) {
            // The post author gets delete and share; everyone else gets collect or uncollect,
            // share and report. Item indexes below follow the order of the button titles.
            if (getLoginAccount().getUid() == mMomentsPostBean.user.uid) {
                ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_981)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            // Deletion is sent with no listener and the screen closes at once
                            // without waiting for the server; finish() still returns the current
                            // bean as the result.
                            MomentsController.getInstance().deleteMomentsPost(getLoginAccount(), mMomentsId, mMomentsPostId, null);
                            MomentsPostDetailActivity.this.finish();
                        }else if(index==1){
                            if (mMomentsPostBean != null) {
                                share(mMomentsPostBean);
                            }
                        }
                    }
                }).show();
            } else {
                String collectItemStr;
                // The first item's label reflects the current collected state, and tapping it
                // flips that state.
                if (mMomentsPostBean.isCollected()) {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_86);
                } else {
                    collectItemStr = PetStringUtil.getString(R.string.pet_text_1350);
                }
                ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                        .setOtherButtonTitles(collectItemStr, PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_742)).
                        setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            if (mMomentsPostBean.isCollected()) {
                                // The local flag is flipped before the request is sent, so the
                                // menu label changes even if the request later fails; only a
                                // successful collect shows a toast.
                                mMomentsPostBean.setCollected(false);
                                UserController.getInstance().cancelCollect(getLoginAccount(), 7, mMomentsPostBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        super.onNext(controller, result);
                                    }
                                });
                            } else {
                                mMomentsPostBean.setCollected(true);
                                UserController.getInstance().collect(getLoginAccount(), 7, mMomentsPostBean.id, new Listener<Boolean>() {
                                    @Override
                                    public void onNext(Controller controller, Boolean result) {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                    }
                                });

                            }
                        } else if (index == 1) {
                            if (mMomentsPostBean != null) {
                                share(mMomentsPostBean);
                            }
                        } else if (index == 2) {
                            if (mMomentsPostBean != null) {
                                ReportActivity.launch(getActivity(), mMomentsPostBean.id, 7);
                            }
                        }

                    }
                }).show();
            }
        }
    }

    /**
     * Shares the post text as title and the first image, if any, as picture. Each platform gets
     * its own web link built from the post id, author uid and a per-platform source constant. The
     * panel is rebuilt on every share and kept so onSafeRelease can release it.
     */
    private void share(MomentsPostBean momentsPostBean) {
        String title = momentsPostBean.content;
        String content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        String imageUrl = "";
        if (momentsPostBean.imageUrls != null && !momentsPostBean.imageUrls.isEmpty() && momentsPostBean.imageUrls.get(0) != null) {
            imageUrl = momentsPostBean.imageUrls.get(0).image;
        }
        if(mThirdShareBuilder==null){
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getMomentsPostWebUrl(momentsPostBean.id, momentsPostBean.user.uid,WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,   WebUrlConfig.getMomentsPostWebUrl(momentsPostBean.id, momentsPostBean.user.uid,WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,WebUrlConfig.getMomentsPostWebUrl(momentsPostBean.id, momentsPostBean.user.uid,WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,WebUrlConfig.getMomentsPostWebUrl(momentsPostBean.id, momentsPostBean.user.uid,WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,WebUrlConfig.getMomentsPostWebUrl(momentsPostBean.id, momentsPostBean.user.uid,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();


    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (mCommentInputBar != null) {
            // Every result goes to the input bar first, so its own requests, such as image
            // picking, are handled before the review-detail merge below.
            mCommentInputBar.onActivityResult(requestCode, resultCode, data);
        }
        // Only reply data is merged back, and an empty reply list keeps the current preview.
        if (requestCode == MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL) {
            if (resultCode == RESULT_OK && mPostReviewAdapter != null) {
                // The returned review is matched by id against the loaded list; if it is not
                // loaded, nothing in the list changes, though a returned post bean still replaces
                // the header data.
                MomentsPostReviewBean momentsPostReviewBean = (MomentsPostReviewBean) data.getSerializableExtra("MomentsPostReviewBean");
                MomentsPostBean momentsPostBean = ( MomentsPostBean) data.getSerializableExtra("MomentsPostBean");
                List<MomentsPostReviewBean> list = mPostReviewAdapter.getData();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    MomentsPostReviewBean monentsPostReview = list.get(i);
                    if (monentsPostReview.id == momentsPostReviewBean.id) {
                        if (momentsPostReviewBean.replyList != null && momentsPostReviewBean.replyList.size() > 0) {
                            monentsPostReview.replyList = momentsPostReviewBean.replyList;
                        }
                        // The reply count is always copied, even when the reply preview is kept,
                        // so the count shown can exceed the replies listed.
                        monentsPostReview.replyCount = momentsPostReviewBean.replyCount;
                        mPostReviewAdapter.updateItem(i);
                        break;
                    }
                }
                if(momentsPostBean!=null) {
                    // A post bean sent back from the review detail screen replaces the local one,
                    // carrying counts changed there into the header and into this screen's own
                    // result.
                    mMomentsPostBean = momentsPostBean;
                    mAdapterHeadItem.onUpdateViews();
                }
            }
        }
    }

    @Override
    public void finish() {
        // The result is set only when post data exists, so a screen that never loaded a post
        // returns no data; it is set before super.finish() so the caller receives it.
        if (mMomentsPostBean != null) {
            Intent intent = new Intent();
            intent.putExtra(MOMENTS_POST_BEAN, mMomentsPostBean);
            setResult(RESULT_OK, intent);
        }
        super.finish();
        getActivity().overridePendingTransition(R.anim.none_activity, R.anim.slide_activityout);

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cleanup runs before destruction: stop events, cancel both pending requests so their
        // callbacks do not touch released views, then release the input bar and share panel.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mGetDetailController);
        cancelController(mGetReviewController);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewDeleteEvent event) {
        // Events for other circles or posts, or arriving after destruction, are ignored. Only the
        // first review with the matching id is removed.
        if (isDestroyedActivity() || mPostReviewAdapter == null || mMomentsId != event.momentsId || mMomentsPostId != event.momentsPostId) {
            return;
        }
        List<MomentsPostReviewBean> list = mPostReviewAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            MomentsPostReviewBean monentsPostReview = list.get(i);
            if (monentsPostReview.id == event.momentsPostReviewId) {
                mPostReviewAdapter.removeData(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostReviewReplyDeleteEvent event) {
        // Finds the review by id, then removes the first reply with the matching id and redraws
        // that row. Once the review is found the search stops, whether or not the reply was
        // present.
        if (isDestroyedActivity() || mPostReviewAdapter == null || mMomentsId != event.momentsId || mMomentsPostId != event.momentsPostId) {
            return;
        }
        List<MomentsPostReviewBean> list = mPostReviewAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            MomentsPostReviewBean monentsPostReview = list.get(i);
            if (monentsPostReview.id == event.momentsPostReviewId) {
                List<MomentsPostReviewReplyBean> listReply = monentsPostReview.replyList;
                if (listReply != null) {
                    int countReply = listReply.size();
                    for (int j = 0; j < countReply; j++) {
                        MomentsPostReviewReplyBean monentsPostReply = listReply.get(j);
                        if (monentsPostReply.id == event.momentsPostReviewReplyId) {
                            listReply.remove(j);
                            mPostReviewAdapter.updateItem(i);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Review list adapter with the shared head item as its header, one MomentsPostReviewItem per
     * review, and a load-more footer. Its item callbacks drive replying, deleting, copying and
     * navigation, and they update the post review count locally.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<MomentsPostReviewBean> {

        protected PostReviewAdapter(List<MomentsPostReviewBean> models) {
            super(models);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mAdapterHeadItem;
        }

        @Override
        public AdapterItem<MomentsPostReviewBean> onCreateItem(int viewType) {
            return new MomentsPostReviewItem() {
                @Override
                public MomentsPostBean getMomentsPostBean() {
                    return mMomentsPostBean;
                }

                @Override
                public void onClickUser(MomentsPostReviewBean model) {
                    onClickToSpace(model.user);
                }

                @Override
                public void onClickUser(MomentsPostReviewReplyBean model, UserBean user) {
                    onClickToSpace(user);
                }

                @Override
                public void onClickReply(MomentsPostReviewBean m1, MomentsPostReviewReplyBean m2) {
                    // A tap on one's own reply offers delete; a tap on anyone else's reply
                    // switches the input bar to reply to that reply.
                    if (getLoginAccount().getUid() == m2.user.uid) {
                        ActionSheet.createBuilder(MomentsPostDetailActivity.this, getSupportFragmentManager()).setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802)).setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                            }

                            @Override
                            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                if (index == 0) {
                                    deleteMomentsPostReply(m1, m2, position);
                                }
                            }
                        }).show();
                    } else {
                        // A new listener bound to this review and reply makes the next message a
                        // reply to the reply. The hint names the replied user, and the picture
                        // button is hidden because replies are sent as text only.
                        mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(m1, m2, 2));
                        mCommentInputBar.resetInputEditText();
                        mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), m2.user.nickName));
                        mCommentInputBar.hiddenPictureBtn();
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickReply(MomentsPostReviewBean m1, MomentsPostReviewReplyBean m2) {
                    // Users who wrote neither the review nor the reply may only copy it; the
                    // review author or the reply author also gets delete.
                    if (getLoginAccount().getUid() != m1.user.uid && getLoginAccount().getUid() != m2.user.uid) {
                        new YourPetDialogBuilder(MomentsPostDetailActivity.this.getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView,
                                                            int which, CharSequence text) {
                                        Helper.setPrimaryClip(MomentsPostDetailActivity.this.getContext(), m2.content);
                                    }
                                }).show();
                        return;
                    }
                    new YourPetDialogBuilder(MomentsPostDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView,
                                                        int which, CharSequence text) {
                                    if (which == 0) {
                                        Helper.setPrimaryClip(MomentsPostDetailActivity.this.getContext(), m2.content);
                                    } else if (which == 1) {
                                        // Delete from the long-press menu uses the same local
                                        // removal and count update as the tap menu.
                                        deleteMomentsPostReply(m1, m2, position);
                                    }
                                }
                            }).show();
                }

                @Override
                public void onLongClickContent(MomentsPostReviewBean model) {
                    new YourPetDialogBuilder(MomentsPostDetailActivity.this.getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView,
                                                        int which, CharSequence text) {
                                    Helper.setPrimaryClip(MomentsPostDetailActivity.this.getContext(), model.content);
                                }
                            }).show();
                }

                @Override
                public void onClickImage(MomentsPostReviewBean model) {
                    // Only the first image of a review is opened in the viewer.
                    if (model.hasImage()) {
                        ImageUrlBean image = model.imageUrls.get(0);
                        ShowImagesActivity.launch(MomentsPostDetailActivity.this.getActivity(), ImageDisplayer.getWebPPicUrl(image.image));
                    }
                }

                @Override
                public void onClickMore(MomentsPostReviewBean model) {
                    StatisticsController.getInstance().
                            onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_MORE_REPLY));
                    // Opens the full review thread for a result; when it returns,
                    // onSafeActivityResult merges the reply list, reply count and post bean back
                    // into this screen.
                    MomentsPostReviewDetailActivity.launch(MomentsPostDetailActivity.this.getActivity(),mMomentsId,mMomentsPostBean,model,false,MomentsPostReviewDetailActivity.REQUESTCODE_FROM_MOMENTS_POST_DETAIL,true);
                }

                @Override
                public void onClickDelete(MomentsPostReviewBean model) {
                    // Deletion needs confirmation; only the positive button calls deleteReview.
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteReview(model);
                        }
                    }, null);

                }

                @Override
                public void onClickReview(MomentsPostReviewBean model) {
                    // Binds the input to this review with no reply, so onInputMessage sends a
                    // reply to the review itself rather than a new review.
                    mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener(model, null, 3));
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(String.format(PetStringUtil.getString(R.string.receive_format), model.user.nickName));
                    mCommentInputBar.hiddenPictureBtn();
                    mCommentInputBar.showInputKeyBoard();
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while more pages exist, some reviews are shown and a page is
            // being loaded.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mPostReviewListView);
        }

        /**
         * Sends the delete request and removes the review locally at once, without waiting for the
         * server, which only shows a toast on success. The post count drops only if the review was
         * found in the loaded list.
         */
        private void deleteReview(MomentsPostReviewBean model) {
            MomentsPostReviewBean bean = null;
            if (model != null) {
                MomentsController.getInstance().deleteMomentsPostReview(getLoginAccount(), mMomentsId, mMomentsPostId, model.id, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                    }
                });
                List<MomentsPostReviewBean> list = mPostReviewAdapter.getData();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    MomentsPostReviewBean temp = list.get(i);
                    if (temp.id == model.id) {
                        bean = temp;
                        mPostReviewAdapter.removeData(i);
                        break;
                    }
                }
                if (bean != null) {
                    // the review itself plus all of its replies
                    int deleteCount = 1;
                    if (bean.replyList != null) {
                        deleteCount += bean.replyList.size();
                    }
                    // Only loaded replies are counted. Example: reviewCount 10 and a review with 3
                    // loaded replies gives 10 - 4 = 6; the max keeps the count from going below 0.
                    mMomentsPostBean.reviewCount = Math.max(mMomentsPostBean.reviewCount - deleteCount, 0);
                    mAdapterHeadItem.onUpdateViews();
                }
            }

        }

        /**
         * Removes the reply locally right after sending the request, with no listener for its
         * outcome. Both the review's replyCount and the post's reviewCount drop by one, matching
         * addReplyMomentsPost, which raises both.
         */
        private void deleteMomentsPostReply(MomentsPostReviewBean m1, MomentsPostReviewReplyBean m2, int position) {
            MomentsController.getInstance().deleteMomentsPostReply(getLoginAccount(), mMomentsId, mMomentsPostId, m1.id, m2.id, null);
            m1.replyList.remove(m2);
            m1.replyCount--;
            mPostReviewAdapter.updateItem(position);
            mMomentsPostBean.reviewCount = Math.max(mMomentsPostBean.reviewCount - 1, 0);
            mAdapterHeadItem.onUpdateViews();
        }

        private void onClickToSpace(UserBean user) {
            if (user != null) {
                // Special users open a different space screen; a null user does nothing.
                if (UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }
    }

    /**
     * Decides what a submitted message becomes. With no review it posts a new review of the post;
     * with a review and no reply it replies to the review; with both it replies to that reply. A
     * fresh default instance is installed whenever input closes or a message is sent.
     */
    private class CustomPictureCommentInputBarChangeListener implements PictureCommentInputBar.PictureCommentInputBarChangeListener {

        private MomentsPostReviewBean momentsPostReviewBean;
        private MomentsPostReviewReplyBean momentsPostReviewReplyBean;

        /**
         * Only the two beans are kept; the request type sent is worked out in onInputMessage from
         * which beans are present.
         */
        public CustomPictureCommentInputBarChangeListener(MomentsPostReviewBean momentsPostReviewBean, MomentsPostReviewReplyBean momentsPostReviewReplyBean, int type) {
            this.momentsPostReviewBean = momentsPostReviewBean;
            this.momentsPostReviewReplyBean = momentsPostReviewReplyBean;
        }

        public CustomPictureCommentInputBarChangeListener() {

        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            // Opening input makes the mask visible first and fades it from 0.15 to full alpha, so
            // it blocks the list as soon as the animation starts.
            if (isShow) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1.0f);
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
                // Closing the input cancels any reply in progress: text, hint and picture are
                // cleared only in reply mode, so a draft top-level review survives, and the
                // default listener is restored either way.
                if (momentsPostReviewBean != null || momentsPostReviewReplyBean != null) {
                    mCommentInputBar.resetInputEditText();
                    mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                    mCommentInputBar.setChoicePicture(null);
                }
                mCommentInputBar.showPictureBtn();
                mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());
                // The mask is set to GONE only when the fade-out ends, so it keeps catching
                // touches while fading.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1.0f, 0);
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
        public void onInputMessage(final CharSequence msg) {
            // Blank or whitespace-only text is ignored and leaves the input unchanged.
            if (msg == null || TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
            } else {
                // A review with a positive id means reply mode: type 1 replies to the review with
                // actionId and atUid at 0, type 2 replies to the reply and carries its id and
                // author uid.
                if (momentsPostReviewBean != null && momentsPostReviewBean.id > 0) {
                    int type = 1;
                    long actionId = 0;
                    long atUid = 0;
                    if (momentsPostReviewReplyBean != null && momentsPostReviewReplyBean.id > 0) {
                        type = 2;
                        actionId = momentsPostReviewReplyBean.id;
                        atUid = momentsPostReviewReplyBean.user.uid;
                    }
                    StatisticsController.getInstance().
                            onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_REPLY));
                    final int finalType = type;
                    MomentsController.getInstance().replyMomentsPost(getLoginAccount(), mMomentsPostId, momentsPostReviewBean.id,
                            type, atUid, actionId, msg.toString(), new Listener<ReviewMomentsPostBean>() {
                                @Override
                                public void onNext(Controller controller, ReviewMomentsPostBean replyMomentsPostBean) {
                                    // On success the reply is added to the review with the same id
                                    // in the current list, not to the captured bean, so a list
                                    // reloaded meanwhile still gets it; notifyDataSetChanged then
                                    // redraws every row.
                                    List<MomentsPostReviewBean> list = mPostReviewAdapter.getData();
                                    for (MomentsPostReviewBean temp : list) {
                                        if (temp.id == momentsPostReviewBean.id) {
                                            addReplyMomentsPost(temp, replyMomentsPostBean.id, finalType, msg);
                                            break;
                                        }
                                    }
                                    mPostReviewAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onError(Controller controller, ClientException e) {
                                    ToastUtils.show(getContext(), e.getDetail());
                                }
                            });
                } else {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_REVIEW));
                    // New reviews carry the picked picture's path, or null, and text passed
                    // through StringUtils.filterSpace; the picture is cleared from the bar as soon
                    // as the request starts.
                    MomentsController.getInstance().reviewMomentsPost(getLoginAccount(), mMomentsPostId, mCommentInputBar.getChoicePicture() == null ? null : mCommentInputBar.getChoicePicture().getPath(), StringUtils.filterSpace(msg.toString()), new Listener<ReviewMomentsPostBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mCommentInputBar.setChoicePicture(null);
                        }

                        @Override
                        public void onNext(Controller controller, ReviewMomentsPostBean reviewMomentsPost) {
                            // The new review is inserted locally only when load more is off,
                            // meaning the whole list is loaded and the end of the list is its
                            // right place; otherwise it is not added and the count is not raised
                            // here.
                            if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                                MomentsPostReviewBean reviewBean = new MomentsPostReviewBean();
                                reviewBean.id = reviewMomentsPost.id;
                                reviewBean.user = getLoginAccount().makeUserBean();
                                reviewBean.content = msg.toString();
                                reviewBean.reviewTime = System.currentTimeMillis();
                                if (reviewMomentsPost.imageUrl != null) {
                                    List<ImageUrlBean> list = new ArrayList<ImageUrlBean>();
                                    list.add(reviewMomentsPost.imageUrl);
                                    reviewBean.imageUrls = list;
                                }
                                reviewBean.type = 1;
                                reviewBean.cell = reviewMomentsPost.cell;
                                reviewBean.replyList = new ArrayList<MomentsPostReviewReplyBean>();
                                mPostReviewAdapter.addData(reviewBean);
                                mPostReviewsPageDataLoader.setUILoading(false);

                                if (mMomentsPostBean != null) {
                                    mMomentsPostBean.reviewCount++;
                                    mAdapterHeadItem.onUpdateViews();
                                }
                                // The list is scrolled after a 500 delay to the position equal to
                                // the review count, for example 5 once the fifth review is added.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPostReviewListView.scrollToPosition(mPostReviewAdapter.getDataCount());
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
                // The bar is reset as soon as the request is sent, before any reply arrives, so a
                // failed send loses the typed text and only shows the error toast.
                mCommentInputBar.resetInputEditText();
                mCommentInputBar.setInputEditTextHint(PetStringUtil.getString(R.string.pet_text_817));
                mCommentInputBar.showPictureBtn();
                mCommentInputBar.setChoicePicture(null);
                mCommentInputBar.setPictureCommentInputBarChangeListener(new CustomPictureCommentInputBarChangeListener());
            }
        }

        /**
         * Appends the just-sent reply to the review, creating the reply list if it was null. For a
         * type 2 reply the addressed user is the author of the reply being answered; otherwise it
         * is the review author. Each reply also raises the post reviewCount, which
         * deleteMomentsPostReply lowers again.
         */
        private void addReplyMomentsPost(MomentsPostReviewBean momentsPostReviewBean, long id, int type, CharSequence msg) {
            List<MomentsPostReviewReplyBean> list = momentsPostReviewBean.replyList;
            if (list == null) {
                list = new ArrayList<MomentsPostReviewReplyBean>();
            }
            MomentsPostReviewReplyBean replay = new MomentsPostReviewReplyBean();
            replay.id = id;
            replay.user = getLoginAccount().makeUserBean();
            replay.atUser = type == 2 ? momentsPostReviewReplyBean.user : momentsPostReviewBean.user;
            replay.content = msg == null ? "" : msg.toString();
            replay.replyTime = System.currentTimeMillis();
            list.add(replay);
            momentsPostReviewBean.replyCount++;
            momentsPostReviewBean.replyList = list;


            if (mMomentsPostBean != null) {
                mMomentsPostBean.reviewCount++;
                mAdapterHeadItem.onUpdateViews();
            }
        }
    }

}
