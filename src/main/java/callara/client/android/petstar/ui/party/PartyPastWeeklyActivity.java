/*
 * Shows a paged list of past weekly issues. A PageDataLoader drives the paging: its two hooks ask
 * PartyController for pages and keep the latest request in mLastController, and every result goes
 * to mDataListener, which fills PastWeeklyAdapter and turns load-more on or off. The first load
 * starts in onSafeCheckData once the list is empty, pull-to-refresh reloads page one, and
 * onSafeRelease cancels whatever request is still held.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyPastWeeklyBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PartyPastWeeklyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyPastWeeklyItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * The past issues of the weekly, newest first; one opens in PartyWeeklyDetailActivity.
 */
public class PartyPastWeeklyActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private PastWeeklyAdapter mAdapter;
    private PageDataLoader<PartyPastWeeklyListBean> mPageDataLoader;
    /**
     * The one list request in flight, shared by first-page and next-page loads; each new request
     * cancels the held one first, and onSafeRelease cancels the last one.
     */
    private Controller mLastController;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, PartyPastWeeklyActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.party_past_weekly_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes needCache false, whereas the initial load in onSafeCheckData
                // passes true.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Pages hold 20 items; the last argument is 5 on Wi-Fi and 2 otherwise, and is fixed when
        // the screen is created.
        mPageDataLoader = new PageDataLoader<PartyPastWeeklyListBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<PartyPastWeeklyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // pageNextNo is not passed on; this list pages by pageNum and pageSize only.
                mLastController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<PartyPastWeeklyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Next pages never ask for the cache.
                mLastController = PartyController.getInstance().getPastWeeklyList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Every result the loader receives is forwarded to mDataListener, which makes all the
        // adapter updates.
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        // Starts with no data; the first load comes from onSafeCheckData.
        mAdapter = new PastWeeklyAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running, so coming back to a filled list
        // does not reload it and a second check during a load does not start a duplicate.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the list request still held in mLastController.
        cancelController(mLastController);
    }

    private Listener<PartyPastWeeklyListBean> mDataListener = new Listener<PartyPastWeeklyListBean>() {
        @Override
        public void onCacheComplete(Controller controller, PartyPastWeeklyListBean result) {
            // A cached page is shown only during a first-page load and only when it is non-empty,
            // so an empty cache leaves the loading view in place and cache never replaces pages
            // already appended.
            if (result.weeklys != null && !result.weeklys.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.weeklys);
            }
        }

        @Override
        public void onNext(Controller controller, PartyPastWeeklyListBean result) {
            // A first-page result replaces the list; any later page is appended to it.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.weeklys);
            } else {
                mAdapter.addDatas(result.weeklys);
            }
            // More pages remain while the last page was non-empty and fewer items are shown than
            // the server's count; e.g. with count 45 and pages of 20, after two pages 40 < 45
            // keeps load-more on, and after the third 45 turns it off.
            boolean hasMore = result.weeklys != null && !result.weeklys.isEmpty() && mAdapter.getDataCount() < result.count;
            // The header and footer are refreshed only when the flag actually changes.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after a load; the no-data view appears only if the list is still empty.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing on screen the error takes the place of the list; otherwise the shown
            // items stay and the error is only a toast.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    private class PastWeeklyAdapter extends CommonRcvAdapter<PartyPastWeeklyBean> {
        protected PastWeeklyAdapter(List<PartyPastWeeklyBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer shows only while a further page is being fetched below existing
            // items: load-more on, at least one item, and a load running; the null check covers
            // any call made before mPageDataLoader is assigned.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<PartyPastWeeklyBean> onCreateItem(int itemViewType) {
            return new PartyPastWeeklyItem() {
                @Override
                public void onClickItem(PartyPastWeeklyBean model, int position) {
                    // Opens the detail screen by the issue's id.
                    PartyWeeklyDetailActivity.launch(getActivity(), model.id);
                }
            };
        }
    }
}
