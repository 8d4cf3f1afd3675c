/*
 * Shows the newest shares in a three-column, pull-to-refreshable grid and pages through them with
 * a PageDataLoader that calls ShareController. Responses go to mDataRespListener, which fills
 * RecycleAdapter and turns paging on or off by comparing the loaded count with the server total.
 * Tapping a cell opens a detail screen with the ids of all loaded shares and the tapped position.
 * When later pages arrive, their ids are pushed to the top activity if it implements
 * ISharePushMore, and a screen can call loadMore to ask for more. Each new request, and release,
 * first cancels the request held in mLastController.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetLatestSharesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.shares.adapteritem.GridShareItem;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridSpacesItemDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class LatestShareActivity extends PetstarActivity implements IShareLoadMore {
    /**
     * Holds the most recent request so that the next page request, or release, can cancel it.
     */
    private Controller mLastController;
    private RecyclerView mRecyclerView;
    private RecycleAdapter mAdapter;
    private PageDataLoader<GetLatestSharesBean> mPageDataLoader;
    /**
     * This initialiser runs before onSafeCreate, and the callbacks use mAdapter and
     * mPageDataLoader without null checks, so they rely on initView having created both.
     */
    private Listener<GetLatestSharesBean> mDataRespListener = new Listener<GetLatestSharesBean>() {

        @Override
        public void onCacheComplete(Controller controller, GetLatestSharesBean result) {
            // Non-empty cached results replace the grid on the first page and append otherwise; an
            // empty cache leaves the cells already shown alone.
            if (result.latest != null && !result.latest.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.latest);
                } else {
                    mAdapter.addDatas(result.latest);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetLatestSharesBean result) {
            // A first page replaces the data even when empty; later pages append only non-empty
            // lists, and only those appended pages have their ids forwarded below.
            if (result.latest != null && (mPageDataLoader.isLoadFirstData() || !result.latest.isEmpty())) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.latest);
                } else {
                    mAdapter.addDatas(result.latest);
                    // Forward the newly loaded ids to a detail screen that is paging through this list
                    Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                    // Only the topmost activity is told, and only if it implements ISharePushMore;
                    // the ids keep the page's order, which is the order addDatas appended them in.
                    if (topActivity != null && topActivity instanceof ISharePushMore) {
                        List<Long> ids = new ArrayList<>();
                        int size = result.latest.size();
                        for (int i = 0; i < size; i++) {
                            ids.add(result.latest.get(i).id);
                        }
                        ((ISharePushMore) topActivity).pushMore(ids);
                    }
                }
            }
            // Paging stays on while a page had rows and the grid holds fewer than result.count.
            // Example: with count 50, totals of 21 and then 42 keep paging on, and the response
            // that reaches 50 switches it off.
            if (result.latest != null && !result.latest.isEmpty()
                    && mAdapter.getDataCount() < result.count) {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                // A short first page is topped up at once: if getPageSize() is 21, a first page of
                // 15 rows with count 40 requests the next page immediately.
                if (mPageDataLoader.isLoadFirstData()
                        && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                // On an empty page or complete data paging is switched off, and the footer is
                // refreshed only when the flag actually flips.
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Once the activity is gone nothing is updated; otherwise an empty grid switches the
            // loader to its no-data message.
            if (getActivity() == null) {
                return;
            }
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A failure replaces the grid only when it is empty; when cells are shown, the error
            // appears as a toast and the cells stay.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    public static void launch(Activity activity) {
        // A null activity is ignored and nothing starts.
        if (activity != null) {
            Intent intent = new Intent(activity, LatestShareActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first load, with cache allowed, runs only when the grid is empty and idle, so coming
        // back to the screen neither reloads shown data nor interrupts a running load.
        if (mAdapter.isDataEmpty() &&!mPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    private void initView() {
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The spacing decoration is given 3 columns, matching the span count of the grid manager
        // below.
        mRecyclerView.addItemDecoration(new GridSpacesItemDecoration(getResources()
                .getDimensionPixelSize(R.dimen.height_3px), 3));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Without an item animator, appended and replaced cells redraw without animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh skips the cache and reloads page one, which replaces the grid.
                initData(false);
            }
        });
        // The loader is built after mRecyclerView is found, because its constructor takes the
        // view; the adapter is built afterwards.
        initPageDataLoader(loadingView, pullToRefreshView);
        mAdapter = new RecycleAdapter(null);
        // The span lookup is built from both the adapter and the grid manager and is set before
        // setAdapter, so the first layout already uses it.
        CommonHeaderSpanSizeLookup headerSpanSizeLookup =
                new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData(boolean isNeedCache) {
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // The last argument is fixed at creation from the Wi-Fi state (5 on Wi-Fi, 2 otherwise).
        mPageDataLoader = new PageDataLoader<GetLatestSharesBean>(mRecyclerView,
                false, 21, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2){

            @Override
            protected void onLoadFirstPageData(Listener<GetLatestSharesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled and the new one is kept so the next call or
                // release can cancel it; needCache lets the first page also be answered from
                // cache.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getLatestShares(
                        getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLatestSharesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always bypass the cache.
                mLastController = ShareController.getInstance().getLatestShares(
                        getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        // The loader drives the loading and refresh views and forwards every result to
        // mDataRespListener.
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.moments_post_list_category_new));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels any request still running when the activity is released.
        cancelController(mLastController);
    }

    // Prefetch the next page once the viewed position is past the middle of the list
    @Override
    public void loadMore(int position) {
        // The threshold is the integer half of getItemCount, which may include the footer. With 42
        // items, positions from 22 on request the next page, but only while paging is on and
        // nothing is loading, so repeated calls during scrolling send one request.
        if (position > mAdapter.getItemCount() / 2 && !mPageDataLoader.isLoadingData()
                && mPageDataLoader.isLoadMoreEnabled()) {
            mPageDataLoader.loadNextPageData();
        }
    }

    private class RecycleAdapter extends CommonRcvAdapter<ShareBean> {
        protected RecycleAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while paging is on, cells exist and a request is running;
            // the null check guards against a call before the loader is set.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            // After the item's own click handling, each cell opens the list detail screen with
            // every loaded share id and the tapped position.
            return new GridShareItem() {
                @Override
                public void onClickItem(ShareBean model, int position) {
                    super.onClickItem(model, position);
                    ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                }
            };
        }

        private long[] getShareIds() {
            // Copies ids from the adapter's current data in display order, so the tapped position
            // indexes this array; pages loaded later reach an open detail screen through
            // ISharePushMore instead.
            List<ShareBean> dataBeans = mAdapter.getData();
            long[] shareIds = new long[dataBeans.size()];
            for (int i = 0; i < shareIds.length; i++) {
                shareIds[i] = dataBeans.get(i).id;
            }
            return shareIds;
        }
    }
}
