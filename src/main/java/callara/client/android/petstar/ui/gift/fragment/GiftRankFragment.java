/*
 * Shows a paged gift ranking, either charm or pride depending on the "type" argument. The top
 * three entries go into a header item, and the rest go into a RecyclerView list. A PageDataLoader
 * drives paging: its first-page and next-page hooks ask GiftController for charm or pride ranks,
 * using the current month or total choice. Every cached or network result flows into the delegate
 * listener built by getGiftRankListener. That listener fills mFirstThreeBean and
 * mGiftRankListBean, which the head item reads back through callbacks, and hands the remaining
 * rows to the adapter. Views and the loader are built in onSafeViewCreated and the first load
 * starts in onSafePostCreate, so that order must hold.
 */
package callara.client.android.petstar.ui.gift.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftRankFragment extends PetstarFragment {

    /**
     * Argument key read in onSafeCreate; when it is missing, or there are no arguments, the type
     * falls back to TYPE_CHARM.
     */
    public static final String TYPE = "type";

    public static final int TYPE_CHARM = 1;
    public static final int TYPE_PRIDE = 2;

    /**
     * Compared only with TYPE_CHARM by isCharmRank, so any value other than 1 selects the pride
     * ranking.
     */
    public int mType;//1魅力值 2贡献值

    /**
     * Creates the fragment without arguments, so mType ends up TYPE_CHARM unless arguments are set
     * before onSafeCreate runs.
     */
    public static GiftRankFragment newInstance() {
        return new GiftRankFragment();
    }

    private GiftRankAdapter mAdapter;
    private RecyclerView mGiftRankListView;
    private PageDataLoader<GiftRankListBean> mPageLoader;

    private GiftRankHeadItem mGiftRankHeadItem;
    private List<GiftRankBean> mFirstThreeBean;//前三排名
    /**
     * Latest whole response, set by both cache and network results and handed to the head item; it
     * stays null until the first one arrives.
     */
    private GiftRankListBean mGiftRankListBean;

    /**
     * Request most recently issued by the loader hooks; it is passed to cancelController before
     * each new request replaces it.
     */
    private Controller mLastController;
    /**
     * Passed to GiftController as the rank scope; it changes only through the head item's month
     * and total clicks.
     */
    private int mTopType = 1;//1月 2总

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Created here so the head item and launchFirstThree see an empty list, not null, before
        // any response arrives.
        mFirstThreeBean = new ArrayList<>();
        // getArguments() may be null here, since newInstance sets no Bundle.
        mType = getArguments() != null ? getArguments().getInt(TYPE, TYPE_CHARM) : TYPE_CHARM;
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_rank_layout, container, false);
    }

    private boolean isCharmRank() {
        return mType == TYPE_CHARM;
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);

        mGiftRankListView = (FixedRecyclerView) view.findViewById(R.id.gift_rank_list);
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture asks for the first page without the cache.
                refreshData(false);
            }
        });
        mPullToRefreshView.setBackgroundResource(R.color.vi);
        mPullToRefreshView.setRefreshTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mPullToRefreshView.setRefreshSuccessResource(R.drawable.icon_refresh_complete_light);

        mGiftRankListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mGiftRankHeadItem = new GiftRankHeadItem(getContext(), mGiftRankListView) {
            @Override
            public void onClickFirstThree(int index) {
                launchFirstThree(index);
            }

            @Override
            public List<GiftRankBean> getFirstThreeRankBean() {
                return mFirstThreeBean;
            }

            @Override
            public GiftRankListBean getRankListBean() {
                return mGiftRankListBean;
            }

            @Override
            public void onClickMonthTop() {
                // Clicking the tab that is already selected does nothing. Switching clears the
                // shown rows and reloads the first page with the cache allowed.
                if (mTopType != 1) {
                    mTopType = 1;
                    mAdapter.clearDatas();
                    mPageLoader.loadFirstPageData(true);
                }
            }

            @Override
            public void onClickTotalTop() {
                if (mTopType != 2) {
                    mTopType = 2;
                    mAdapter.clearDatas();
                    mPageLoader.loadFirstPageData(true);
                }
            }

            @Override
            public boolean isCharm() {
                return isCharmRank();
            }

            @Override
            public int topType() {
                return mTopType;
            }

            @Override
            public void onClickLoadFailView() {
                // A retry from the failure view allows the cache, like the initial load.
                refreshData(true);
            }
        };
        // Starts with no data; rows arrive later through setData and addDatas in the listener.
        mAdapter = new GiftRankAdapter(null);
        mGiftRankListView.setAdapter(mAdapter);

        // The last argument is 5 when Wi-Fi is connected and 2 otherwise.
        mPageLoader = new PageDataLoader<GiftRankListBean>(mGiftRankListView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftRankListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is handed to cancelController before the new one is stored,
                // so only the latest request is tracked.
                cancelController(mLastController);
                if (isCharmRank()) {
                    mLastController = GiftController.getInstance().charmRank(getLoginAccount(), needCache, mTopType, pageNum, pageSize, listener);
                } else {
                    mLastController = GiftController.getInstance().prideRank(getLoginAccount(), needCache, mTopType, pageNum, pageSize, listener);
                }
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftRankListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                if (isCharmRank()) {
                    // Next pages always pass false for the cache, so they come from the network.
                    mLastController = GiftController.getInstance().charmRank(getLoginAccount(), false, mTopType, pageNum, pageSize, listener);
                } else {
                    mLastController = GiftController.getInstance().prideRank(getLoginAccount(), false, mTopType, pageNum, pageSize, listener);
                }
            }
        };
        // Every result reaches the listener from getGiftRankListener, which fills both the header
        // and the adapter.
        mPageLoader.setDelegateLoadListener(getGiftRankListener());
        mPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
    }

    private void refreshData(boolean needCache) {
        mPageLoader.loadFirstPageData(needCache);
    }

    private Listener<GiftRankListBean> getGiftRankListener() {
        return new Listener<GiftRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftRankListBean result) {
                super.onCacheComplete(controller, result);
                // The list is copied first because getThreeBeanFromFirstList removes the top three
                // from the list it is given; result.ranks itself stays whole for
                // mGiftRankListBean.
                if (result.ranks != null) {
                    mGiftRankHeadItem.setLoading(false);
                    List<GiftRankBean> rankBeanList = new ArrayList<>(result.ranks);
                    mFirstThreeBean = getThreeBeanFromFirstList(rankBeanList);
                    mAdapter.setData(rankBeanList);
                    mGiftRankListBean = result;
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // The loading state is shown only when no rows are displayed, so cached rows stay
                // visible while the network request runs.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setLoading(true);
                }
            }

            @Override
            public void onNext(Controller controller, GiftRankListBean result) {
                super.onNext(controller, result);
                mGiftRankHeadItem.setLoading(false);
                mGiftRankListBean = result;
                // A first page replaces the rows even when it is empty, which clears data from a
                // previous top type. A later page is appended only when it has entries.
                if (result.ranks != null && (mPageLoader.isLoadFirstData() || !result.ranks.isEmpty())) {
                    if (mPageLoader.isLoadFirstData()) {
                        List<GiftRankBean> rankBeanList = new ArrayList<>(result.ranks);
                        mFirstThreeBean = getThreeBeanFromFirstList(rankBeanList);
                        mAdapter.setData(rankBeanList);
                    } else {
                        mAdapter.addDatas(result.ranks);
                    }
                }

                if (result.ranks != null && !result.ranks.isEmpty()) {
                    // The row count excludes the up to three header entries. Example: with
                    // result.count 50, a first page of 20 ranks leaves 17 rows; 17 < 50 keeps
                    // load-more on.
                    if (mAdapter.getDataCount() < result.count) {
                        if (!mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(true);
                            mAdapter.updateHeaderAndFooter();
                        }
                        // The header takes up to three entries, so a full first page can leave
                        // fewer rows than the page size. With a page size of 20, 20 ranks give 17
                        // rows, and the next page is fetched at once to fill the list.
                        if (mPageLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageLoader.getPageSize()) {
                            mPageLoader.loadNextPageData();
                        }
                    } else {
                        // Once the rows reach result.count, load-more is switched off and the
                        // header and footer are refreshed.
                        if (mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(false);
                            mAdapter.updateHeaderAndFooter();
                        }
                    }
                } else {
                    // A null or empty page also ends paging.
                    if (mPageLoader.isLoadMoreEnabled()) {
                        mPageLoader.setLoadMoreEnabled(false);
                        mAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // Shows the no-data text in the header only when the list has no rows after
                // loading finishes.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // With no rows, the error replaces the list through the header's failure view.
                // Otherwise the existing rows stay and the error is only shown as a toast.
                if (mAdapter.isDataEmpty()) {
                    mGiftRankHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Moves up to three entries from the front of result into a new list, removing them from
     * result. Example: five ranks leave two in result and return three; two ranks leave result
     * empty and return both.
     */
    private List<GiftRankBean> getThreeBeanFromFirstList(List<GiftRankBean> result) {
        List<GiftRankBean> firstThreeBean = new ArrayList<>();
        Iterator<GiftRankBean> iterator = result.iterator();
        while (iterator.hasNext() && firstThreeBean.size() < 3) {
            firstThreeBean.add(iterator.next());
            iterator.remove();
        }
        return firstThreeBean;
    }

    /**
     * Position 0 is the head item, since the adapter always reports a head view.
     */
    public void gotoListTop() {
        mGiftRankListView.smoothScrollToPosition(0);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The first load allows the cache, so cached ranks can appear before the network reply.
        refreshData(true);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
    }

    private void launchFirstThree(int position) {
        GiftRankBean bean = null;
        // The header may hold fewer than three entries, so an out-of-range index opens nothing.
        if (mFirstThreeBean.size() > position) {
            bean = mFirstThreeBean.get(position);
        }
        if (bean != null) {
            UserSpaceActivity.launch(getActivity(), bean.user.uid, bean.user);
        }
    }

    /**
     * Lists the ranks after the top three, reusing the head item built in onSafeViewCreated as its
     * header.
     */
    class GiftRankAdapter extends CommonRcvAdapter<GiftRankBean> {

        protected GiftRankAdapter(List<GiftRankBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftRankBean> onCreateItem(int itemViewType) {
            return new GiftRankItem() {
                @Override
                public void onClickItem(GiftRankBean model, int position) {
                    // Opens the tapped user's space with that row's uid and user object.
                    UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                }

                @Override
                public boolean isCharm() {
                    return isCharmRank();//1魅力值 2贡献值
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftRankHeadItem;
        }
    }
}
