/*
 * Shows the moments home screen: a header item (ad banner, joined circles, recommended circles)
 * above a paged list of recommended posts. initLoadData starts the ads and circle requests. A
 * network circle result, or a circle error once circles are already shown, then loads the first
 * page of posts through PageDataLoader. The loader's delegate listener fills HotPostAdapter and
 * switches load-more on or off. Event-bus handlers, registered in onSafePostCreate and
 * unregistered in onSafeRelease, patch the header lists and the post list in place when circles
 * are joined, quit or posted to, and when posts are deleted.
 */
package callara.client.android.petstar.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AdListBean;
import callara.client.android.library.bean.MomentsBean;
import callara.client.android.library.bean.MomentsMineBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetMomentRecommondPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsHotPostItem;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsMainHeadItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The host activity must be a MainActivity, because the view callbacks cast getActivity() to it to
 * reach the skin module.
 */
public class MomentsFragment extends PetstarFragment implements ShowFragment.ITitleFragment, ShowFragment.IInitLoadFragment {
    private FixedRecyclerView mRecyclerView;
    private MomentsMainHeadItem mAdapterHeadItem;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Pages recommended posts in pages of 20; its last constructor argument is 5 on Wi-Fi and 2
     * otherwise, fixed when initView runs.
     */
    private PageDataLoader<GetMomentRecommondPostListBean> mPostsPageDataLoader;
    private HotPostAdapter mHotPostAdapter;
    /**
     * Stays null until an ads response arrives; onSafeCheckData treats null as "not loaded yet"
     * and asks again.
     */
    private List<AdBean> mAdBeans;
    /**
     * Stays null until circle data arrives; the event handlers edit its myCircles list directly,
     * and the header reads it back through getMomentsMainHeadBean.
     */
    private MomentsMainCirclesBean mMomentsMainCirclesBean;
    /**
     * Toggled by the header arrow and reset to false whenever new circle data (cached or network)
     * is applied.
     */
    private boolean isShowAllCircles;
    /**
     * True from the circle request's onStart until its onComplete or onError; it stops
     * initLoadData and onSafeCheckData from starting a second circle request.
     */
    private boolean isRequesting;
    private boolean isRequestAdsing;
    private Controller mGetAdsDataController;
    private Controller mGetCircleListController;
    private Controller mGetPostsListController;
    /**
     * False when an existing root view is reused, so initView and skin setup run only on a freshly
     * inflated view.
     */
    private boolean isNeedInitView = true;
    /**
     * Set once by initLoadData; before that, onSafeCheckData does nothing.
     */
    private boolean isInitedData;

    public static MomentsFragment newInstance() {
        return new MomentsFragment();
    }

    @Override
    @Nullable
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached root view is returned as is, keeping its RecyclerView, adapter and loader, so
        // the flag tells onSafeViewCreated to skip initialisation.
        View rootView;
        if (getRootView() != null) {
            isNeedInitView = false;
            rootView = getRootView();
        } else {
            isNeedInitView = true;
            // The skin module's record flag is raised before inflation and lowered again in
            // onSafeViewCreated, after createSkinView has run on the new view.
            if (((MainActivity) getActivity()).getSkinModule() != null) {
                ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = true;
            }
            rootView = inflater.inflate(R.layout.fragment_moments, null);
        }
        return rootView;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        if (isNeedInitView) {
            if (((MainActivity) getActivity()).getSkinModule() != null) {
                ((MainActivity) getActivity()).getSkinModule().createSkinView(view);
                ((MainActivity) getActivity()).getSkinModule().isNeedRecordChangeView = false;
            }
            initView(getRootView());
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Retries only what is still missing after the first load, for example circles that failed
        // earlier, and only when no request of that kind is running.
        if (isInitedData) {
            if (mMomentsMainCirclesBean == null && !isRequesting) {
                loadCircleData(true);
            }
            if (mAdBeans == null && !isRequestAdsing) {
                loadAdvertsData();
            }
        }
    }

    public void jumpToListHead() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void loadAdvertsData() {
        // Cancelling the previous request first leaves only one listener writing mAdBeans and the
        // banner.
        cancelController(mGetAdsDataController);
        mGetAdsDataController = BusinessControllers.getInstance().getAdverts(getLoginAccount(), true, false, 12,
                new Listener<AdListBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        isRequestAdsing = true;
                    }

                    @Override
                    public void onCacheComplete(Controller controller, AdListBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Cached and network results both rebind the banner; the network result
                        // arrives later and overwrites the cached list.
                        mAdBeans = result.ads;
                        mAdapterHeadItem.bindBannerData(mAdBeans);
                    }

                    @Override
                    public void onNext(Controller controller, AdListBean result) {
                        if (getActivity() == null) {
                            return;
                        }
                        mAdBeans = result.ads;
                        mAdapterHeadItem.bindBannerData(mAdBeans);
                    }

                    @Override
                    public void onComplete(Controller controller) {
                        // The in-flight flag is cleared on both completion and error, so
                        // onSafeCheckData can retry after a failure.
                        isRequestAdsing = false;
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        isRequestAdsing = false;
                    }
                });
    }

    /**
     * needCache is passed both to the circle request and to the posts first-page load that follows
     * a network result. Pull-to-refresh passes false and the initial load passes true.
     */
    private void loadCircleData(boolean needCache) {
        cancelController(mGetCircleListController);
        mGetCircleListController = MomentsController.getInstance().getMomentsHomePageList(getLoginAccount(), needCache, new Listener<MomentsMainCirclesBean>() {
            @Override
            public void onStart(Controller controller) {
                isRequesting = true;
            }

            // Cached circles refresh only the header; posts are not requested until the network
            // result arrives in onNext.
            @Override
            public void onCacheComplete(Controller controller, MomentsMainCirclesBean result) {
                if (getActivity() != null) {
                    isShowAllCircles = false;
                    mMomentsMainCirclesBean = result;
                    mAdapterHeadItem.onUpdateViews();
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // The loading state is shown only when no circle data has been displayed yet.
                if (mMomentsMainCirclesBean == null) {
                    mAdapterHeadItem.setLoading(true);
                }
            }

            @Override
            public void onNext(Controller controller, MomentsMainCirclesBean result) {
                if (getActivity() == null) {
                    return;
                }
                isShowAllCircles = false;
                mMomentsMainCirclesBean = result;
                mAdapterHeadItem.onUpdateViews();
                // Posts load only after circles succeed from the network, so the header and the
                // list update in that order.
                mPostsPageDataLoader.loadFirstPageData(needCache);
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                isRequesting = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                isRequesting = false;
                mPullToRefreshView.setRefreshFail();
                // With nothing shown yet, the header shows a failure view whose retry calls
                // loadCircleData(true). If circles are already shown, a toast is raised and posts
                // still load from cache.
                if (mMomentsMainCirclesBean == null) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                    mPostsPageDataLoader.loadFirstPageData(true);
                }
            }
        });
    }

    private void initView(View view) {
        mRecyclerView = (FixedRecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Position 0 is the header item, so no divider is drawn above the first post.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFcccccc) {
            @Override
            public boolean isNeedDivider(int position) {
                if (position == 0) {
                    return false;
                }
                return super.isNeedDivider(position);
            }
        });
        mRecyclerView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh bypasses the circle cache; the posts reload follows from the circle
                // request's onNext or onError.
                loadAdvertsData();
                loadCircleData(false);
            }
        });
        mAdapterHeadItem = new MomentsMainHeadItem(getContext(), mRecyclerView) {
            @Override
            public void onClickLoadFailView() {
                loadCircleData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // Converts the list's measured height to dp and subtracts 2 × 48 = 96 dp; a list
                // measuring 640 dp gives a 544 dp loading view.
                return ScreenUtils.px2dp(MomentsFragment.this.getContext(), mRecyclerView.getMeasuredHeight()) - 48 * 2;
            }

            @Override
            public Activity getCurrentActivity() {
                return MomentsFragment.this.getActivity();
            }

            @Override
            public List<AdBean> getAdsData() {
                return mAdBeans;

            }

            @Override
            public MomentsMainCirclesBean getMomentsMainHeadBean() {
                return mMomentsMainCirclesBean;
            }

            @Override
            public void onClickArrow() {
                // Flips between showing all joined circles and the shorter list, then re-renders
                // them; updateMyCircles reads the new value through isShowAllCircles().
                isShowAllCircles = !isShowAllCircles;
                mAdapterHeadItem.updateMyCircles();
            }

            @Override
            public boolean isShowAllCircles() {
                return isShowAllCircles;
            }

            @Override
            public void onJoinMoment(MomentsRecommendBean model) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.RECOMMEND_MOMENTS_JOIN));
                // Joins the circle with its recommended post count; this listener only shows a
                // toast on success or failure and does not touch the header lists.
                MomentsController.getInstance().joinMoments(getLoginAccount(), model.circle, model.postCount, new Listener<Boolean>() {
                    @Override
                    public void onComplete(Controller controller) {
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.moments_join_success));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(BaseApplication.app, error.getDetail());
                    }
                });
            }
        };

        // Both hooks cancel the previous posts request so that pages from an older request never
        // reach the adapter. Pages are chosen by pageNum; next pages never use the cache.
        mPostsPageDataLoader = new PageDataLoader<GetMomentRecommondPostListBean>(mRecyclerView, true, 20,
                (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {

            @Override
            protected void onLoadFirstPageData(Listener<GetMomentRecommondPostListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetPostsListController);
                mGetPostsListController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMomentRecommondPostListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mGetPostsListController);
                mGetPostsListController = MomentsController.getInstance().getMomentsRecommendPostsList(getLoginAccount(), false, pageNum, pageSize, listener);
            }

        };
        // The loader gets the header item for its loading, empty and failure states, the pull view
        // for ending refresh, and the delegate listener that fills the adapter.
        mPostsPageDataLoader.setDepositLoadingViewHeadItem(mAdapterHeadItem);
        mPostsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostsPageDataLoader.setDelegateLoadListener(getListener());

        // Starts with no posts; the header row comes from onCreateHeadItem, so it appears before
        // any data loads.
        mHotPostAdapter = new HotPostAdapter(null);
        mRecyclerView.setAdapter(mHotPostAdapter);
    }

    /**
     * On the first page, results (cached or network) replace the adapter's data; on later pages
     * they are appended.
     */
    private Listener<GetMomentRecommondPostListBean> getListener() {
        return new Listener<GetMomentRecommondPostListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMomentRecommondPostListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result.posts != null) {
                    if (mPostsPageDataLoader.isLoadFirstData()) {
                        mHotPostAdapter.setData(result.posts);
                    } else {
                        mHotPostAdapter.addDatas(result.posts);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetMomentRecommondPostListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result.posts != null) {
                    if (mPostsPageDataLoader.isLoadFirstData()) {
                        mHotPostAdapter.setData(result.posts);
                    } else {
                        mHotPostAdapter.addDatas(result.posts);
                    }
                }
                // Load-more stays on while the last page had posts and fewer posts are shown than
                // the server's count. The footer is refreshed only when the flag actually changes.
                if (result.posts != null && !result.posts.isEmpty() && mHotPostAdapter.getDataCount() < result.count) {
                    if (!mPostsPageDataLoader.isLoadMoreEnabled()) {
                        mPostsPageDataLoader.setLoadMoreEnabled(true);
                        mHotPostAdapter.updateHeaderAndFooter();
                    }
                    // If the first page filled less than a page, the next page is fetched at once.
                    // With pageSize 20, a first page of 15 posts out of 40 enables load-more and,
                    // since 15 < 20, calls loadNextPageData.
                    if (mPostsPageDataLoader.isLoadFirstData() && mHotPostAdapter.getDataCount() < mPostsPageDataLoader.getPageSize()) {
                        mPostsPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty or null page, or reaching the server count, turns load-more off;
                    // for example, 40 shown of a count of 40.
                    if (mPostsPageDataLoader.isLoadMoreEnabled()) {
                        mPostsPageDataLoader.setLoadMoreEnabled(false);
                        mHotPostAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after every posts request; if nothing is listed, the header shows the
                // no-data view instead.
                if (mHotPostAdapter.isDataEmpty()) {
                    mAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                mPullToRefreshView.setRefreshFail();
                // With no posts listed the failure goes to the header view; otherwise the current
                // posts stay and only a toast appears.
                if (mHotPostAdapter.isDataEmpty()) {
                    mAdapterHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.my_poster_moment_post);
    }

    @Override
    public void initLoadData() {
        // Runs at most once; isInitedData blocks later calls, and onSafeCheckData handles any
        // retries.
        if (!isRequesting && !isInitedData) {
            isInitedData = true;
            loadAdvertsData();
            loadCircleData(true);
        }
    }

    /**
     * Needs initView to have run, since it forwards to the header item created there.
     */
    public void onSkinChange() {
        mAdapterHeadItem.onSkinChange();
    }

    @Override
    protected void onSafeRelease() {
        // Cancels the ads and circle requests and unregisters from the event bus, which
        // onSafePostCreate registered.
        super.onSafeRelease();
        cancelController(mGetAdsDataController);
        cancelController(mGetCircleListController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is handed back through releaseCommonAdapter when the fragment is destroyed,
        // not when the view is released.
        releaseCommonAdapter(mHotPostAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        // These handlers do nothing unless the head item exists and holds recommended circles;
        // the others below also need joined circles.
        if (getActivity() == null || mAdapterHeadItem == null || mAdapterHeadItem.isRecommondCirclesEmpty()) {
            return;
        }
        // Marks the matching recommended circle as joined and redraws only that item; the loop
        // stops at the first id match.
        List<MomentsRecommendBean> monentsList = mAdapterHeadItem.getRecommondCirclesData();
        if (monentsList != null && !monentsList.isEmpty()) {
            int count = monentsList.size();
            for (int i = 0; i < count; i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                if (moments.circle.id == event.moments.id) {
                    moments.setJoin(true);
                    mAdapterHeadItem.updateRecommondCirclesAdapterItem(i);
                    break;
                }
            }
        }
        // The joined circle is added at the front. Old entries are copied, the list is cleared,
        // then the new entry and the copies are added, so the same list instance is kept; [A, B]
        // joined to C becomes [C, A, B].
        if (mMomentsMainCirclesBean.myCircles == null) {
            mMomentsMainCirclesBean.myCircles = new ArrayList<MomentsMineBean>();
        }
        MomentsMineBean momentsMineBean = new MomentsMineBean();
        momentsMineBean.circle = event.moments;
        momentsMineBean.postCount = event.postCount;
        List<MomentsMineBean> oldMoments = new ArrayList<MomentsMineBean>(mMomentsMainCirclesBean.myCircles);
        mMomentsMainCirclesBean.myCircles.clear();
        mMomentsMainCirclesBean.myCircles.add(momentsMineBean);
        mMomentsMainCirclesBean.myCircles.addAll(oldMoments);
        mAdapterHeadItem.bindMineCircleData(mMomentsMainCirclesBean.myCircles);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        // Runs only when both the recommended and the joined lists in the header hold entries.
        if (getActivity() == null || mAdapterHeadItem == null || mAdapterHeadItem.isRecommondCirclesEmpty() || mAdapterHeadItem.isMineCirclesisEmpty()) {
            return;
        }
        List<MomentsRecommendBean> monentsList = mAdapterHeadItem.getRecommondCirclesData();
        if (monentsList != null && !monentsList.isEmpty()) {
            int count = monentsList.size();
            for (int i = 0; i < count; i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                // Clears the join mark on the matching recommended circle so its button shows the
                // unjoined state.
                if (moments.circle.id == event.momentsId) {
                    moments.setJoin(false);
                    mAdapterHeadItem.updateRecommondCirclesAdapterItem(i);
                    break;
                }
            }
        }
        if (mMomentsMainCirclesBean.myCircles == null || mMomentsMainCirclesBean.myCircles.isEmpty()) {
            return;
        }
        // Removes the first joined circle with the quit id from the bean's list and redraws the
        // joined section; the loop breaks right after removal, so the shrinking list is not
        // indexed past its end.
        List<MomentsMineBean> mineMonentsList = mMomentsMainCirclesBean.myCircles;
        int count = mineMonentsList.size();
        for (int i = 0; i < count; i++) {
            MomentsMineBean mineMoments = mineMonentsList.get(i);
            if (mineMoments.circle.id == event.momentsId) {
                mMomentsMainCirclesBean.myCircles.remove(i);
                mAdapterHeadItem.updateMyCircles();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (getActivity() == null || mAdapterHeadItem == null || mAdapterHeadItem.isRecommondCirclesEmpty() || mAdapterHeadItem.isMineCirclesisEmpty()) {
            return;
        }
        List<MomentsRecommendBean> monentsList = mAdapterHeadItem.getRecommondCirclesData();
        if (monentsList != null && !monentsList.isEmpty()) {
            int count = monentsList.size();
            for (int i = 0; i < count; i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                if (moments.circle.id == event.momentsId) {
                    // A new post bumps the count shown on the matching recommended circle.
                    moments.postCount++;
                    mAdapterHeadItem.updateRecommondCirclesAdapterItem(i);
                    break;
                }
            }
        }
        // The joined-circle count is bumped on the list the header holds (getMineCirclesData), and
        // only that item is redrawn.
        List<MomentsMineBean> mineMonentsList = mAdapterHeadItem.getMineCirclesData();
        if (mineMonentsList != null && !mineMonentsList.isEmpty()) {
            int count = mineMonentsList.size();
            for (int i = 0; i < count; i++) {
                MomentsMineBean moments = mineMonentsList.get(i);
                if (moments.circle.id == event.momentsId) {
                    moments.postCount++;
                    mAdapterHeadItem.updateMineCirclesAdapterItem(i);
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        if (getActivity() == null || mHotPostAdapter == null) {
            return;
        }
        List<MomentsPostBean> momentsPosts = mHotPostAdapter.getData();
        int count = momentsPosts.size();
        for (int i = 0; i < count; i++) {
            MomentsPostBean bean = momentsPosts.get(i);
            // A post matches only when both the post id and its circle id agree; only the first
            // match is removed.
            if (bean.id == event.momentsPostId && bean.circle.id == event.momentsId) {
                mHotPostAdapter.removeData(i);
                break;
            }
        }
    }

    /**
     * Always shows the shared header item as its head row; its footer depends on the loader's
     * state.
     */
    private class HotPostAdapter extends CommonRcvAdapter<MomentsPostBean> {
        protected HotPostAdapter(List<MomentsPostBean> data) {
            super(data);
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
        public boolean hasFootView() {
            // The load-more footer shows only while load-more is enabled, at least one post is
            // listed and a page request is in progress.
            return mPostsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(MomentsFragment.this.getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<MomentsPostBean> onCreateItem(int itemViewType) {
            return new MomentsHotPostItem() {
                @Override
                public void onClickItem(MomentsPostBean model, int position) {
                    // Posts without a circle are ignored, because the detail screen is opened by
                    // circle id and post id.
                    if (model == null || model.circle == null) {
                        return;
                    }
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HOT_POST_CLICK_DETAIL));
                    MomentsPostDetailActivity.launch(MomentsFragment.this.getActivity(), model.circle.id, model.id, true);
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    // Only the item at position 0 draws the separation line.
                    return position == 0;
                }

                @Override
                public void onClickImage(MomentsPostBean model, String[] imageUrls, int position) {
                    // Nothing opens when the post has no images; otherwise the viewer opens at the
                    // tapped image index.
                    if (imageUrls == null || imageUrls.length <= 0) {
                        return;
                    }
                    ShowImagesActivity.launchToPosition(MomentsFragment.this.getActivity(), imageUrls, position);
                }

                @Override
                public void onClickUserInfo(MomentsPostBean model, int position) {
                    // Opens the poster's user space, passing both the uid and the user object;
                    // posts with no user are ignored.
                    if (model == null || model.user == null) {
                        return;
                    }
                    UserSpaceActivity.launch(MomentsFragment.this.getActivity(), model.user.uid, model.user);
                }

                @Override
                public void onClickMoments(MomentsPostBean model, MomentsBean moments) {
                    // A tap on the circle label records a statistics event, then opens that
                    // circle's detail screen.
                    if (moments == null) {
                        return;
                    }
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.HOT_POST_CLICK_MOMENTS));
                    MomentsDetailActivity.launch(MomentsFragment.this.getActivity(), moments, 0);
                }
            };
        }
    }

}
