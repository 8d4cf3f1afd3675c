/*
 * Shows a paged, pull-to-refreshable list of past ranking entries, one row per entry. A
 * PageDataLoader sends each request through ShareController and hands the response to the listener
 * built by getListener. That listener fills RankAdapter and turns paging on or off by comparing
 * the loaded row count with the server's total. The adapter's footer reads the loader's state, so
 * the loader must exist before results arrive. Tapping a row opens either a day rank screen or a
 * share detail screen.
 */
package callara.client.android.petstar.ui.shares;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.HistoryRankBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.shares.adapteritem.HistoryRankItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class HistoryRankFragment extends PetstarFragment {

    private Controller mLastController;
    private RecyclerView mRecyclerView;
    private PageDataLoader<HistoryRankListBean> mPageDataLoader;
    private RankAdapter mRankAdapter;

    public static HistoryRankFragment newInstance() {
        return new HistoryRankFragment();
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_history_rank_list, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        LoadingView loadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        // With no item animator, setData and addDatas redraw rows in place instead of animating
        // them.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one without the cache, so the listener replaces the
                // rows rather than appending to them.
                mPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is fixed here from the Wi-Fi state (5 on Wi-Fi, 2 otherwise) and is
        // not re-evaluated if the network changes later.
        mPageDataLoader = new PageDataLoader<HistoryRankListBean>(mRecyclerView,
                false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            // The first page passes needCache through, so the initial load may also be answered
            // from cache through onCacheComplete, while a refresh passes false.
            @Override
            protected void onLoadFirstPageData(Listener<HistoryRankListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                ShareController.getInstance().getHistoryRankList(
                        getLoginAccount(),pageNextNo, pageSize,needCache,listener);

            }

            // Later pages always bypass the cache, so appended rows come from the server.
            @Override
            protected void onLoadNextPageData(Listener<HistoryRankListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                ShareController.getInstance().getHistoryRankList(
                        getLoginAccount(),pageNextNo, pageSize,false,listener);

            }
        };
        // The loader drives the refresh view and the loading view itself and forwards every result
        // to the listener, which in turn calls setUILoadFail and setUINoDataVisible on it.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(getListener());

        // The adapter starts with no data; rows arrive only through the listener's setData and
        // addDatas calls.
        mRankAdapter = new RankAdapter(null);
        mRecyclerView.setAdapter(mRankAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first load, with cache allowed, starts only when the list is empty and no request is
        // running, so repeated checks neither restart a running load nor reload rows already
        // shown.
        if(mRankAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The null check covers a destroy that happens before onSafeViewCreated has built the
        // adapter.
        if (mRankAdapter != null) {
            mRankAdapter.release();
        }

    }



    /**
     * Every callback except onComplete returns early once the fragment has no activity.
     */
    private Listener<HistoryRankListBean> getListener(){
        return new Listener<HistoryRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, HistoryRankListBean result) {
                if (getActivity() == null) {
                    return;
                }
                // Cached results add rows only when they are non-empty, so an empty cache never
                // clears rows already shown; on the first page they replace the list, otherwise
                // they append.
                if (result.ranks != null && !result.ranks.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRankAdapter.setData(result.ranks);
                    } else {
                        mRankAdapter.addDatas(result.ranks);
                    }

                }
            }

            @Override
            public void onNext(Controller controller, HistoryRankListBean result) {
                if (getActivity() == null) {
                    return;
                }
                // A first page replaces the list even when it is empty, so a refresh with no rows
                // clears the old ones; later pages are appended only when they contain rows.
                if (result.ranks != null && (mPageDataLoader.isLoadFirstData() || !result.ranks.isEmpty())) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mRankAdapter.setData(result.ranks);
                    } else {
                        mRankAdapter.addDatas(result.ranks);
                    }

                }
                // Paging stays on while a page had rows and fewer rows are loaded than
                // result.count. Example: count 45 and a first page of 20 rows gives 20 < 45, so
                // load more is enabled; the page that brings the total to 45 turns it off.
                if (result.ranks != null && !result.ranks.isEmpty()
                        && mRankAdapter.getDataCount() < result.count) {
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        // The footer is refreshed only when the flag flips, because hasFootView
                        // reads that flag.
                        mRankAdapter.updateHeaderAndFooter();
                    }
                    // A first page shorter than the page size is topped up at once when the total
                    // says more rows exist. Example: page size 20, 12 rows returned and count 30
                    // gives 12 < 20, so a second request is sent immediately.
                    if (mPageDataLoader.isLoadFirstData()
                            && mRankAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                        mPageDataLoader.loadNextPageData();
                    }
                } else {
                    // An empty page or a complete list disables paging, which also removes the
                    // load-more footer.
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mRankAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // After each request finishes, an empty list switches the loader to its no-data
                // state with a fixed message.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUINoDataVisible(
                            PetStringUtil.getString(R.string.pet_text_693));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() == null) {
                    return;
                }
                // An error replaces the list with the failure state only when nothing is shown;
                // otherwise the rows stay and the error appears as a toast.
                if (mRankAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private class RankAdapter extends CommonRcvAdapter<HistoryRankBean> {
        protected RankAdapter(List<HistoryRankBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while paging is on, at least one row exists and a request is
            // running, so it never shows on an empty or idle list.
            return mPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<HistoryRankBean> onCreateItem(int itemViewType) {
            return new HistoryRankItem(){
                @Override
                public void onClickMore(HistoryRankBean model) {
                    // The more action opens the day rank screen for this entry's date.
                    DayRankActivity.launch(getActivity(),model.date);
                }

                @Override
                public void onClickContent(HistoryRankBean model, int index) {
                   try {
                       // index picks the tapped share within this entry's shares list, and that
                       // share's id opens the detail screen.
                       ShareBean shareBean = model.shares.get(index);
                       ShareDetailActivity.launch(getActivity(),shareBean.id);
                   }catch (Exception e){

                   }



                }
            };
        }
    }
}
