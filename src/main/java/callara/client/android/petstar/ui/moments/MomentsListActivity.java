/*
 * Lists recommended circles page by page, with pull-to-refresh. A PageDataLoader built in
 * onSafePostCreate asks MomentsController.getMomentsList for each page and hands the answers to
 * the listener from getGetUserAttentionsListener. That listener replaces the adapter's rows for
 * the first page, appends them for later ones, and switches load-more on or off against the total
 * the server reports. onSafeCheckData starts the first load whenever the list is empty and idle.
 * Join, quit and post-publish events from the common bus patch the matching row in place instead
 * of reloading.
 */
package callara.client.android.petstar.ui.moments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.MomentsRecommendBean;
import callara.client.android.library.controller.MomentsController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.http.bean.GetRecommendMomentsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.moments.adapteritem.MomentsItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MomentsListActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;

    private CommonRcvAdapter<MomentsRecommendBean> mMomentsRecyclerAdapter;

    /**
     * Only the most recent list request is kept here. Every new page request cancels it first, and
     * onSafeRelease cancels it on the way out.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private PageDataLoader<GetRecommendMomentsBean> mMomentsPageDataLoader;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, MomentsListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_moments_list);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The fourth argument is 5 on Wi-Fi and 2 otherwise, decided once when the loader is
        // built; a later change of network does not alter it.
        mMomentsPageDataLoader = new PageDataLoader<GetRecommendMomentsBean>(
                mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendMomentsBean> listener,
                                               boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling before reassigning means at most one getMomentsList call is tracked,
                // whether it came from a first-page or a next-page load.
                cancelController(mLastController);
                mLastController = MomentsController.getInstance().getMomentsList(
                        getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendMomentsBean> listener,
                                              long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for needCache; only the first page may be served
                // from cache.
                mLastController = MomentsController.getInstance().getMomentsList(
                        getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        // The loader is given the refresh and loading views to drive, and the delegate listener
        // below is where page results reach the adapter.
        mMomentsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mMomentsPageDataLoader.setDepositLoadingView(mLoadingView);
        mMomentsPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());

        // The adapter starts with no data. Rows arrive only through setData and addDatas in the
        // listener, plus the in-place edits of the event handlers.
        mMomentsRecyclerAdapter = new MomentsRecyclerAdapter(null);
        mRecyclerView.setAdapter(mMomentsRecyclerAdapter);

        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Both tests are needed: an empty list alone would start a second first-page load while
        // one is still in flight. The first load passes true, so a cached page may show before the
        // network answer.
        if (mMomentsRecyclerAdapter.isDataEmpty() && !mMomentsPageDataLoader.isLoadingData()) {
            mMomentsPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancel the pending request, then stop taking bus events; the adapter itself is released
        // later, in onSafeDestroy.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mMomentsRecyclerAdapter);
    }


    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the first page and passes false, so cached data is not
                // used.
                mMomentsPageDataLoader.loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.moments_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
        // With no item animator, updateItem from the event handlers redraws a row without a change
        // animation.
        mRecyclerView.setItemAnimator(null);
    }


    private Listener<GetRecommendMomentsBean> getGetUserAttentionsListener() {
        return new Listener<GetRecommendMomentsBean>() {

            @Override
            public void onCacheComplete(Controller controller, GetRecommendMomentsBean result) {
                // Cached data only fills rows: the first page replaces the list and later pages
                // append, while load-more state is left to onNext.
                if (result != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.setData(result.circles);
                    } else {
                        mMomentsRecyclerAdapter.addDatas(result.circles);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetRecommendMomentsBean result) {
                if (result != null) {
                    if (mMomentsPageDataLoader.isLoadFirstData()) {
                        mMomentsRecyclerAdapter.setData(result.circles);
                    } else {
                        mMomentsRecyclerAdapter.addDatas(result.circles);
                    }

                    // The end is reached when a page is null or empty, or when the row count has
                    // caught up with result.count. For example, with count 45 and pages of 20, 40
                    // rows keep load-more on, and the third page brings 45, which turns it off.
                    if (result.circles == null || result.circles.isEmpty() || mMomentsRecyclerAdapter.getDataCount() >= result.count) {
                        // updateHeaderAndFooter runs only when the flag actually flips, so
                        // repeated pages do not redraw the footer each time.
                        if (mMomentsPageDataLoader.isLoadMoreEnabled()) {
                            mMomentsPageDataLoader.setLoadMoreEnabled(false);
                            mMomentsRecyclerAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mMomentsPageDataLoader.isLoadMoreEnabled()) {
                            mMomentsPageDataLoader.setLoadMoreEnabled(true);
                            mMomentsRecyclerAdapter.updateHeaderAndFooter();
                        }

                        // A short first page that is not the end is topped up at once. If it
                        // brought 12 rows, getPageSize is 20 and more remain, the next page is
                        // requested straight away.
                        if (mMomentsPageDataLoader.isLoadFirstData()) {
                            if (mMomentsRecyclerAdapter.getDataCount() < mMomentsPageDataLoader.getPageSize()) {
                                mMomentsPageDataLoader.loadNextPageData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // If the list is still empty when the load completes, the no-data state is shown.
                if (mMomentsRecyclerAdapter.isDataEmpty()) {
                    mMomentsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows, the failure replaces the list area; with rows already shown, a
                // toast reports it and the rows stay.
                if (mMomentsRecyclerAdapter.isDataEmpty()) {
                    mMomentsPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar)findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.my_poster_moment_post));
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }


    /**
     * Builds MomentsItem rows whose callbacks open the circle's detail screen or send a join
     * request.
     */
    private class MomentsRecyclerAdapter extends CommonRcvAdapter<MomentsRecommendBean> {

        protected MomentsRecyclerAdapter(List<MomentsRecommendBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<MomentsRecommendBean> onCreateItem(int viewType) {
            return new MomentsItem() {
                @Override
                public void onClickItem(MomentsRecommendBean moments, int position) {
                    // A statistics event is logged before the detail screen opens with the circle
                    // and its postCount.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ALL_MOMENTS_MOMENTS_DETAIL));
                    MomentsDetailActivity.launch(getActivity(), moments.circle, moments.postCount);
                }

                @Override
                public void onClickJoin(final MomentsRecommendBean moments) {
                    // Rows already joined ignore the join tap. The request's callbacks only show a
                    // toast; the row changes in the MomentsJoinEvent handler below.
                    if (!moments.isJoin()) {
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ALL_MOMENTS_JOIN));
                        MomentsController.getInstance().joinMoments(getLoginAccount(), moments.circle, moments.postCount, new Listener<Boolean>() {
                            @Override
                            public void onComplete(Controller controller) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.moments_join_success));
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                ToastUtils.show(getContext(), e.getDetail());
                            }
                        });
                    }
                }
            };
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsJoinEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        // Finds the first row with the event's circle id, flips its flag, redraws just that row
        // and stops; an id not in the list changes nothing.
        if (mMomentsRecyclerAdapter != null) {
            List<MomentsRecommendBean> monentsList = mMomentsRecyclerAdapter.getData();
            int count = monentsList.size();
            for (int i=0;i<count;i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                if (moments.circle.id == event.moments.id) {
                    moments.setJoin(true);
                    mMomentsRecyclerAdapter.updateItem(i);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsQuitEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        if (mMomentsRecyclerAdapter != null) {
            List<MomentsRecommendBean> monentsList = mMomentsRecyclerAdapter.getData();
            int count = monentsList.size();
            for (int i=0;i<count;i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                // Quit events carry only the id, which is compared against each row's circle id.
                if (moments.circle.id == event.momentsId) {
                    moments.setJoin(false);
                    mMomentsRecyclerAdapter.updateItem(i);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostPublishCompleteEvent event) {
        if (isDestroyedActivity()) {
            return;
        }

        if (mMomentsRecyclerAdapter != null) {
            List<MomentsRecommendBean> monentsList = mMomentsRecyclerAdapter.getData();
            int count = monentsList.size();
            for (int i=0;i<count;i++) {
                MomentsRecommendBean moments = monentsList.get(i);
                if (moments.circle.id == event.momentsId) {
                    // The row's post count is raised by one locally rather than by reloading the
                    // list.
                    moments.postCount += 1;
                    mMomentsRecyclerAdapter.updateItem(i);
                    return;
                }
            }
        }
    }
}
