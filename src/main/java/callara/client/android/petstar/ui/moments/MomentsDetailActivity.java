/*
 * Shows one moments circle as a single scrolling screen: a header item with the circle's details,
 * pinned posts, join button and ad, followed by a paged list of posts filtered by a type chosen
 * from a title-bar dropdown. When the adapter is empty, onSafeCheckData calls loadMomentsData,
 * which fetches the circle detail first and then starts the first post page through
 * PageDataLoader. The loader's results reach the listener from getMomentsPostListListener, which
 * fills PostAdapter and turns load-more on or off. The detail request and both page requests share
 * mLastController, so starting any of them cancels the one before. Event-bus handlers, registered
 * in onSafePostCreate and unregistered in onSafeRelease, keep the header counts and the list in
 * step with joins, quits, publishes and deletes made on other screens.
 */
package callara.client.android.petstar.ui.moments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsDetailBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsDetailItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsPostItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.droppy.DroppyClickCallbackInterface;
import callara.client.android.uilibrary.droppy.DroppyMenuItem;
import callara.client.android.uilibrary.droppy.DroppyMenuPopup;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The header item, the title bar's publish button and the event handlers all read
 * mMomentsDetailBean. Each of them checks it for null, because it stays null until the detail
 * arrives when the screen is opened by id only.
 */
public class MomentsDetailActivity extends PetstarActivity {
    /**
     * The current value is passed as the category argument to getMomentsPostList and is returned
     * to each post item through getCategoryType. The dropdown ids 0, 1 and 2 select these three
     * values in showPopWindow.
     */
    public static final int TYPE_ALL = 0;//查看所有
    public static final int TYPE_ESSENCE = 1;//查看精华
    public static final int TYPE_NEW = 2;//查看最新发布的
    
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetMomentsPostListBean> mPostsPageDataLoader;
    private PostAdapter mPostAdapter;
    /**
     * This is the only handle on an in-flight request. loadMomentsData, onLoadFirstPageData and
     * onLoadNextPageData each cancel it before replacing it, and onSafeRelease cancels it when the
     * screen is released.
     */
    private Controller mLastController;
    /**
     * When this is null, the failure paths use the loader's full-screen fail view. Once it is set,
     * they only show a toast.
     */
    private MomentsDetailBean mMomentsDetailBean;
    private MomentsDetailItem mMomentsDetailItem;
    private PullToRefreshView mPullToRefreshView;
    /**
     * This is read from the intent. A value of 0 or less, which includes a missing extra, makes
     * onSafeCreate finish the activity.
     */
    private long mMomentsId;
    private int mCurrentType = TYPE_ALL;
    private TitleBar mTitleBar;
    /**
     * This holds the same list object as the detail bean's topPosts. Removing entries from it in
     * the delete handler therefore also changes what the header item reads.
     */
    private List<MomentsPostBean> mTopPostList;
    private DroppyMenuPopup mDroppyMenuPopup;
    /**
     * This is 120dp converted to pixels once in onSafeCreate. showPopWindow uses it both as the
     * popup width and in its centering offset.
     */
    private int mPopupWidth;
    private ImageView mTitleRightImageView;

    /**
     * The header starts with no data and waits for the detail request. The id is not checked here;
     * onSafeCreate finishes the activity if the id is 0 or less.
     */
    public static void launch(Activity activity, long momentsId) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsDetailActivity.class);
            intent.putExtra("momentsId", momentsId);
            activity.startActivity(intent);
        }
    }

    /**
     * momentsBean must not be null, because its id is read before the intent is built. Passing the
     * bean lets the header draw before any request returns. todayNewPostCount is the only source
     * of dayNewPostCount, because each detail reload copies the old count onto the new result.
     */
    public static void launch(Activity activity, MomentsBean momentsBean, int todayNewPostCount) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsDetailActivity.class);
            intent.putExtra("momentsBean", momentsBean);
            intent.putExtra("momentsId", momentsBean.id);
            intent.putExtra("todayNewPostCount", todayNewPostCount);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing id extra falls back to 0 and fails the check below, so the activity finishes
        // before any view is created.
        MomentsBean momentsBean = (MomentsBean) getIntent().getSerializableExtra("momentsBean");
        mMomentsId = getIntent().getLongExtra("momentsId", 0);
        if (mMomentsId <= 0) {
            finish();
        } else {
            // The detail bean is built from the passed circle so that the header and the publish
            // button work before the network answers.
            if (momentsBean != null) {
                mMomentsDetailBean = new MomentsDetailBean();
                mMomentsDetailBean.circle = momentsBean;
                mMomentsDetailBean.dayNewPostCount = getIntent().getIntExtra("todayNewPostCount", 0);
            }
            // This is computed here, before any popup can open, because showPopWindow reads it.
            mPopupWidth = ScreenUtils.dp2px(getContext(), 120);
            // The order matters. setContentView must come before the findViewById calls in
            // initTitleBar and initView, and initPageLoader needs mRecyclerView,
            // mMomentsDetailItem and mPullToRefreshView, which initView creates.
            setContentView(R.layout.activity_moments_detail);
            initTitleBar();
            initView();
            initPageLoader();
            
            // The statistics event records the circle id under the key "type".
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", mMomentsId);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.OPEN_MOMENTS_DETAIL_ACTIVITY, statisticsParamsMap));
        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.post_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 is always the header item, because hasHeadView returns true. No divider is
        // drawn above it.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return super.isNeedDivider(position);
                }
            }
        });
        // With a null animator, inserts, removals and row updates take effect without RecyclerView
        // change animations.
        mRecyclerView.setItemAnimator(null);
        // The header item is subclassed here so that its clicks and data lookups go to this
        // activity's state instead of being held inside the item.
        mMomentsDetailItem = new MomentsDetailItem(getContext(), mRecyclerView) {
            @Override
            public void onClickTopLayout() {
                if (mMomentsDetailBean != null) {
                    MomentsInfoActivity.launch(getActivity(), mMomentsDetailBean);
                }
            }

            @Override
            public void onClickTopPost(MomentsPostBean momentsPostBean) {
                if (momentsPostBean != null) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_CLICK_TOP_POST));
                    MomentsPostDetailActivity.launch(getActivity(), mMomentsId, momentsPostBean, false);
                }
            }

            @Override
            public void onClickJoinButton() {
                // A join request is sent only when the user is not yet a member. This listener
                // only shows toasts; the header's joined state is changed in the MomentsJoinEvent
                // handler.
                if (mMomentsDetailBean != null) {
                    if (!mMomentsDetailBean.isJoin()) {
                        MomentsController.getInstance().joinMoments(getLoginAccount(), mMomentsDetailBean.circle, mMomentsDetailBean.dayNewPostCount, new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_join_success));
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    }
                }
            }

            @Override
            public void onClickAdView(AdBean adBean) {
                // The action depends on openType. A value of 1 opens redirectUrl in the in-app web
                // view, 2 runs it as a command, and 3 opens it as an external link only when some
                // app can handle the intent, otherwise a toast is shown. Any other value does
                // nothing.
                if (adBean != null) {
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        YourPetCommandHandlers yourPetCommandHandlers = new YourPetCommandHandlers(getActivity());
                        yourPetCommandHandlers.executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                            getActivity().startActivity(intent);
                        } else {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            }

            @Override
            public MomentsDetailBean getMomentsDetailBean() {
                return mMomentsDetailBean;
            }

            @Override
            public List<MomentsPostBean> getTopMomentsPost() {
                return mTopPostList;
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view allows cache, the same as the first load.
                loadMomentsData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // The loading view's height is the list's measured height in dp minus 96. For
                // example, 1920 px at density 3 is about 640 dp, which gives about 544.
                return ScreenUtils.px2dp(getContext(), mRecyclerView.getMeasuredHeight()) - 96;
            }

        };

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // A pull-to-refresh skips the cache so that both the detail and the first page come fresh
        // from the network.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMomentsData(false);
            }
        });
    }

    private void initPageLoader() {
        // The last argument is 5 on Wi-Fi and 2 otherwise. That value is read once, when the
        // loader is built.
        mPostsPageDataLoader = new PageDataLoader<GetMomentsPostListBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentsPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), needCache, mMomentsId, mCurrentType, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentsPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsPostList(getLoginAccount(), false, mMomentsId, mCurrentType, pageNextNo, pageSize, listener);
            }

        };
        // The loader takes over the header item's loading, fail and no-data views and the
        // pull-to-refresh state. It sends its results to the delegate listener built below.
        mPostsPageDataLoader.setDepositLoadingViewHeadItem(mMomentsDetailItem);
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getMomentsPostListListener());
        // The adapter starts with no posts. The header still shows because hasHeadView returns
        // true.
        mPostAdapter = new PostAdapter(null);
        mRecyclerView.setAdapter(mPostAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // This registration is paired with the unregister call in onSafeRelease, so events only
        // arrive between those two callbacks.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The load runs only when the list is empty and the loader is idle. This keeps a filled
        // list from reloading each time the data check runs.
        if (mPostAdapter.isDataEmpty() && !mPostsPageDataLoader.isLoadingData()) {
            loadMomentsData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling the request before unregistering stops a late reply from updating a released
        // screen.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostAdapter);
    }

    /**
     * The detail request comes first, and the post list is started from its onNext or onError.
     * isNeedCache is true for the first load and for retries, and false for pull-to-refresh.
     */
    private void loadMomentsData(final boolean isNeedCache) {
        cancelController(mLastController);
        mLastController = MomentsController.getInstance().getMomentsDetail(getLoginAccount(), isNeedCache, mMomentsId, new Listener<MomentsDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, MomentsDetailBean result) {
                // The new result replaces the bean, but the day count from the old bean is carried
                // over. A screen opened with todayNewPostCount 7 keeps 7 after every reload, while
                // one opened by id keeps 0.
                int dayNewPostCount = 0;
                if (mMomentsDetailBean != null) {
                    dayNewPostCount = mMomentsDetailBean.dayNewPostCount;
                }
                mMomentsDetailBean = result;
                mMomentsDetailBean.dayNewPostCount = dayNewPostCount;
                mTopPostList = mMomentsDetailBean.topPosts;
                // The header item reads the bean and the pinned posts through its getters, so both
                // fields must be set before it redraws.
                mMomentsDetailItem.onUpdateViews();
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading view is shown only when nothing can be drawn yet. When a bean came
                // with the intent, the header stays as it is.
                if (mMomentsDetailBean == null) {
                    mPostsPageDataLoader.setUILoading();
                }
            }

            @Override
            public void onNext(Controller controller, MomentsDetailBean result) {
                int dayNewPostCount = 0;
                if (mMomentsDetailBean != null) {
                    dayNewPostCount = mMomentsDetailBean.dayNewPostCount;
                }
                mMomentsDetailBean = result;
                mMomentsDetailBean.dayNewPostCount = dayNewPostCount;
                mTopPostList = mMomentsDetailBean.topPosts;
                mMomentsDetailItem.onUpdateViews();
                // The first post page starts only after the network detail arrives, with the same
                // cache flag. A cache hit alone does not start the list.
                mPostsPageDataLoader.loadFirstPageData(isNeedCache);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The refresh spinner always stops. With no bean, the loader's fail view appears
                // and its retry calls loadMomentsData(true). With a bean, a toast is shown and the
                // posts still load, allowing cache.
                mPullToRefreshView.setRefreshFail();
                if (mMomentsDetailBean == null) {
                    mPostsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mPostsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private Listener<GetMomentsPostListBean> getMomentsPostListListener() {

        return new Listener<GetMomentsPostListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetMomentsPostListBean result) {
                // A cached page changes the list only when it has posts. It replaces the list on
                // the first page and appends on later pages.
                if (result.posts != null && !result.posts.isEmpty()) {
                    if (mPostsPageDataLoader.isLoadFirstData()) {
                        mPostAdapter.setData(result.posts);
                    } else {
                        mPostAdapter.addDatas(result.posts);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentsPostListBean result) {
                if (result != null) {
                    // A first page replaces the list even when its posts list is empty, which
                    // clears posts from the previous type. Later pages append only when they are
                    // not empty. A null posts list leaves the adapter unchanged.
                    if (result.posts != null && (mPostsPageDataLoader.isLoadFirstData() || !result.posts.isEmpty())) {
                        if (mPostsPageDataLoader.isLoadFirstData()) {
                            mPostAdapter.setData(result.posts);
                        } else {
                            mPostAdapter.addDatas(result.posts);
                        }
                    }
                    // Load-more stays on while the last page had posts and the adapter holds fewer
                    // than result.count. For example, with count 45 and 20-post pages, it stays on
                    // after 20 and 40 posts, and turns off after a page of 5 brings the total to
                    // 45.
                    if (result.posts != null && !result.posts.isEmpty() && mPostAdapter.getDataCount() < result.count) {
                        // The header and footer are refreshed only when the flag actually changes,
                        // because hasFootView reads that flag.
                        if (!mPostsPageDataLoader.isLoadMoreEnabled()) {
                            mPostsPageDataLoader.setLoadMoreEnabled(true);
                            mPostAdapter.updateHeaderAndFooter();
                        }
                        // A short first page is followed at once by the next page. For example,
                        // with a page size of 20, a first page of 12 posts and a count of 30,
                        // loadNextPageData runs right away.
                        if (mPostsPageDataLoader.isLoadFirstData() && mPostAdapter.getDataCount() < mPostsPageDataLoader.getPageSize()) {
                            mPostsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mPostsPageDataLoader.isLoadMoreEnabled()) {
                            mPostsPageDataLoader.setLoadMoreEnabled(false);
                            mPostAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // If the list is still empty once the request has completed, the no-data view is
                // shown in the header area.
                if (mPostAdapter.isDataEmpty()) {
                    mPostsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // An error covers the list with the fail view only when the list is empty.
                // Otherwise the posts already shown stay and only a toast appears.
                if (mPostAdapter.isDataEmpty()) {
                    mPostsPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The title starts as "all" to match the default mCurrentType of TYPE_ALL, and the arrow
        // image marks it as a dropdown.
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
        mTitleBar.setTitleRightImageView(R.drawable.arrow_down_icon);
        mTitleRightImageView = mTitleBar.getTitleRightImageView();
        // Tapping the title opens the type dropdown. Rapid taps are filtered by
        // OnNotFastClickListener.
        mTitleBar.setTitleViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showPopWindow();
            }
        });
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_2160));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The publish screen opens only after some detail bean exists and only when
                // interceptAvatar returns false.
                if (mMomentsDetailBean != null && !InterceptUtils.interceptAvatar()) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_PUBLISH));
                    MomentsPostPublishActivity.launch(getActivity(), mMomentsId);
                }
            }
        });
    }

    private void showPopWindow() {
        // The arrow turns 0 to 180 degrees here, and the dismiss listener turns it back from 180
        // to 0.
        ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 0f, 180f).setDuration(150).start();

        DroppyMenuPopup.Builder droppyBuilder = new DroppyMenuPopup.Builder(getActivity(), mTitleRightImageView);
        // With anchor clicks turned off, the popup opens only through the explicit show call at
        // the end of this method.
        droppyBuilder.triggerOnAnchorClick(false);
        // Items are added in the order all, recommend, new, with 10dp-inset separators between
        // them. The callback branches treat ids 0, 1 and 2 as these three items.
        droppyBuilder.addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.all), "#ffffff", 14)).addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0).addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_recommend), "#ffffff", 14))
                .addSeparator(ScreenUtils.dp2px(getContext(), 10), 0, ScreenUtils.dp2px(getContext(), 10), 0).addMenuItem(new DroppyMenuItem(PetStringUtil.getString(R.string.moments_post_list_category_new), "#ffffff", 14));
        droppyBuilder.setOnClick(new DroppyClickCallbackInterface() {
            @Override
            public void call(View v, int id) {
                // Picking the type already shown leaves the list unchanged but still sends the
                // statistic. On a change, mCurrentType must be set before loadFirstPageData,
                // because onLoadFirstPageData reads it for the request. The list is cleared so
                // posts of the old type do not stay on screen.
                if (id == 0) {//all
                    if (mCurrentType != TYPE_ALL) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_ALL;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.all));
                        mPostAdapter.clearDatas();
                        mPostsPageDataLoader.loadFirstPageData(true);

                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "1");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_MOMENTS_ORDER, params));
                } else if (id == 1) {
                    if (mCurrentType != TYPE_ESSENCE) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_ESSENCE;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_recommend));
                        mPostAdapter.clearDatas();
                        mPostsPageDataLoader.loadFirstPageData(true);
                    }
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("type", "2");
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_MOMENTS_ORDER, params));

                } else if (id == 2) {
                    // For this type, the statistic is sent only when the type actually changes.
                    if (mCurrentType != TYPE_NEW) {
                        mRecyclerView.scrollToPosition(0);
                        mCurrentType = TYPE_NEW;
                        mTitleBar.setTitleView(PetStringUtil.getString(R.string.moments_post_list_category_new));
                        mPostAdapter.clearDatas();
                        mPostsPageDataLoader.loadFirstPageData(true);

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("type", "3");
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_MOMENTS_ORDER, params));

                    }
                }
            }
        });
        mDroppyMenuPopup = droppyBuilder.build();
        mDroppyMenuPopup.setDismissListener(new DroppyMenuPopup.DismissListener() {
            @Override
            public void onDismiss() {
                // This reverses the rotation started when the popup opened, whichever way the
                // popup is closed.
                ObjectAnimator.ofFloat(mTitleRightImageView, "rotation", 180f, 0f).setDuration(150).start();
            }
        });

        View popupView = mDroppyMenuPopup.getMenuView();

        // The menu view gets a fixed width of mPopupWidth and a height that wraps its content.
        popupView.setLayoutParams(new ViewGroup.LayoutParams(mPopupWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.setBackgroundResource(R.drawable.middle_popup_bg);

        // The horizontal offset is -(mPopupWidth - arrow width) / 2. With a 360 px popup and a 48
        // px arrow it is -156, which shifts the wider popup left by half the difference so it
        // centers on the arrow.
        mDroppyMenuPopup.show(0, ScreenUtils.dp2px(getContext(), 15), 0, 0, -(mPopupWidth - mTitleRightImageView.getMeasuredWidth()) / 2, 0);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only the review count of the returned post is copied back into the list.
        if (requestCode == MomentsPostDetailActivity.REQUEST_CODE_FROM_POST_LIST && resultCode == RESULT_OK) {
            // The post detail screen returns the post under "momentsPostBean". A missing extra is
            // ignored.
            MomentsPostBean momentsPostBean = (MomentsPostBean) data.getSerializableExtra("momentsPostBean");
            if (momentsPostBean != null) {
                if (mPostAdapter != null) {
                    mPostAdapter.updateReviewCount(momentsPostBean.id, momentsPostBean.reviewCount);
                }
            }
        }
    }

    public void onBackPressed() {
        // Back first closes an open dropdown. Only a second press leaves the screen.
        if (mDroppyMenuPopup != null && mDroppyMenuPopup.isShowing()) {
            mDroppyMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // Events are ignored once the screen is destroyed or before a detail bean with a circle
        // exists. Only events for this circle's id are applied.
        if (!isDestroyedActivity() && mPostAdapter != null && mMomentsDetailBean != null && mMomentsDetailBean.circle != null) {
            if (mMomentsDetailBean.circle.id == event.moments.id) {
                mMomentsDetailBean.setJoin(true);
                mMomentsDetailItem.onUpdateViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mMomentsDetailBean != null && mMomentsDetailBean.circle != null) {
            if (mMomentsDetailBean.circle.id == event.momentsId) {
                mMomentsDetailBean.setJoin(false);
                mMomentsDetailItem.onUpdateViews();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mMomentsDetailBean != null && mMomentsDetailBean.circle != null) {
            if (mMomentsDetailBean.circle.id == event.momentsId) {
                // The header's post count always rises by one. The new post is put at the top of
                // the list only in the all and new views; the essence view is left unchanged.
                mMomentsDetailBean.postCount += 1;
                mMomentsDetailItem.onUpdateViews();
                if (mCurrentType == TYPE_ALL || mCurrentType == TYPE_NEW) {
                    mPostAdapter.insertData(0, event.momentsPostBean);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        if (!isDestroyedActivity() && mPostAdapter != null && mMomentsDetailBean != null && mMomentsDetailBean.circle != null) {
            if (mMomentsDetailBean.circle.id == event.momentsId) {
                // The count is clamped so that it never drops below 0.
                mMomentsDetailBean.postCount = Math.max(0, mMomentsDetailBean.postCount - 1);
                if (mTopPostList != null) {
                    Iterator<MomentsPostBean> topExpertHelpListIterator = mTopPostList.iterator();
                    while (topExpertHelpListIterator.hasNext()) {
                        MomentsPostBean bean = topExpertHelpListIterator.next();
                        // Only the first pinned post with a matching id is removed, and the header
                        // is redrawn only when such a post was found.
                        if (bean.id == event.momentsPostId) {
                            topExpertHelpListIterator.remove();
                            mMomentsDetailItem.onUpdateViews();
                            break;
                        }
                    }
                }

                // The post is also taken out of the main list if it is there.
                mPostAdapter.deleteData(event.momentsPostId);
            }
        }
    }

    /**
     * The header row is the single mMomentsDetailItem instance, so the loader's loading, fail and
     * no-data views live inside the first row of this adapter.
     */
    private class PostAdapter extends CommonRcvAdapter<MomentsPostBean> {

        protected PostAdapter(List<MomentsPostBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mMomentsDetailItem;
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int itemViewType) {
            // Each post row sends its user, item and image clicks to other screens. The item click
            // asks for a result so that the review count can be copied back in
            // onSafeActivityResult.
            return new MomentsPostItem() {
                @Override
                public void onClickUserInfo(MomentsPostBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickItem(MomentsPostBean model, int position) {
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MOMENTS_DETAIL_CLICK_POST));
                    MomentsPostDetailActivity.launchForResult(getActivity(), mMomentsId, model, false, MomentsPostDetailActivity.REQUEST_CODE_FROM_POST_LIST);
                }

                @Override
                public int getCategoryType() {
                    return mCurrentType;
                }

                @Override
                public void onClickImage(MomentsPostBean model, String[] imageUrls, int position) {
                    ShowImagesActivity.launchToPosition(getActivity(), imageUrls, position);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, at least one post is listed and the
            // loader is running a request.
            return mPostsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        /**
         * Only the first post whose id matches is removed. If no post matches, the list is left
         * unchanged.
         */
        public void deleteData(long deletePostId) {
            List<MomentsPostBean> momentsPosts = getData();
            int count = momentsPosts.size();
            for (int i = 0; i < count; i++) {
                MomentsPostBean bean = momentsPosts.get(i);
                if (bean.id == deletePostId) {
                    removeData(i);
                    break;
                }
            }
        }

        /**
         * The first post with a matching id gets the new review count, and only that row is
         * rebound. If no post matches, nothing changes.
         */
        public void updateReviewCount(long deletePostId, int reviewCount) {
            List<MomentsPostBean> expertHelpBeans = getData();
            int count = expertHelpBeans.size();
            for (int i = 0; i < count; i++) {
                MomentsPostBean bean = expertHelpBeans.get(i);
                if (bean.id == deletePostId) {
                    bean.reviewCount = reviewCount;
                    updateItem(i);
                    break;
                }
            }
        }
    }
}
