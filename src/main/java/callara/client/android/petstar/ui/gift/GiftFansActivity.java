/*
 * Shows a paged ranking of the users who sent gifts to the one user named by the "userId" extra,
 * along with that user's charm value. A PageDataLoader drives the paging. Its first-page and
 * next-page hooks each cancel the request held in mLastController and issue a new
 * GiftController.fansRank call. The results flow through the listener from getGiftFansRankListener
 * into the adapter, the value view, the loading view and the title bar. onSafeCreate runs
 * initTitleBar, initView and initPageLoader in that order, because the loader is wired to views
 * that initView looks up. onSafeCheckData starts the first load only when the list is empty and
 * nothing is already loading.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftFansRankBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftFansRankItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class GiftFansActivity extends PetstarActivity {
    /**
     * Opens the screen for one user, whose id travels in the "userId" extra that onSafeCreate
     * reads back.
     */
    public static void launch(Activity activity, long userId) {
        Intent intent = new Intent(activity, GiftFansActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Id of the user whose gift senders are ranked. It is read from the intent once and passed to
     * every fansRank request and to GiftReceiveActivity.
     */
    private long mUserId;

    private TitleBar mTitleBar;
    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mGiftFansRankListView;
    private GiftFansRankAdapter mGiftFansRankAdapter;
    private TextView mValueView;

    private PageDataLoader<GiftFansRankListBean> mGiftFansRankPageDataLoader;
    /**
     * Handle of the latest fansRank request. Each new page request cancels it before replacing it,
     * and onSafeRelease cancels it so that no result arrives after release.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_fans);
        mUserId = getIntent().getLongExtra("userId", -1);
        // A missing extra yields the -1 default, so both an absent id and a zero or negative id
        // close the screen before any view or loader is set up.
        if (mUserId <= 0) {
            finish();
        } else {
            initTitleBar();

            initView();
            initPageLoader();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Prevents duplicate first-page requests when this check runs again while a load is in
        // flight. Once rows are shown, nothing reloads here.
        if (mGiftFansRankAdapter.isDataEmpty() && !mGiftFansRankPageDataLoader.isLoadingData()) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftFansRankAdapter);
    }


    /**
     * Passing true lets the first page be answered from cache through onCacheComplete.
     * Pull-to-refresh and the retry view pass false.
     */
    private void loadData(boolean needCache) {
        mGiftFansRankPageDataLoader.loadFirstPageData(needCache);
    }

    private Listener<GiftFansRankListBean> getGiftFansRankListener() {
        return new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                // The cached result replaces the rows outright and skips the paging checks. The
                // network result that follows in onNext sets the load-more state.
                mValueView.setText(String.valueOf(result.sendCharmValue));
                mGiftFansRankAdapter.setData(result.ranks);
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mValueView.setText(String.valueOf(result.sendCharmValue));
                // A first page replaces the rows even when empty; an empty or null later page
                // leaves them untouched.
                if (result.ranks != null && (mGiftFansRankPageDataLoader.isLoadFirstData() || !result.ranks.isEmpty())) {
                    if (mGiftFansRankPageDataLoader.isLoadFirstData()) {
                        mGiftFansRankAdapter.setData(result.ranks);
                    } else {
                        mGiftFansRankAdapter.addDatas(result.ranks);
                    }
                }
                // Load-more stays on only while the page was non-empty and fewer rows are shown
                // than the server's count. With a count of 45, 40 rows keep it on, while 45 rows
                // or an empty page turn it off. updateHeaderAndFooter runs only when the flag
                // actually changes.
                if (result.ranks != null && !result.ranks.isEmpty() && mGiftFansRankAdapter.getDataCount() < result.count) {
                    if (!mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                        mGiftFansRankPageDataLoader.setLoadMoreEnabled(true);
                        mGiftFansRankAdapter.updateHeaderAndFooter();
                    }
                    // first page came back short of a full page: fetch the next one right away
                    if (mGiftFansRankPageDataLoader.isLoadFirstData() && mGiftFansRankAdapter.getDataCount() < mGiftFansRankPageDataLoader.getPageSize()) {
                        // For example, with a page size of 20, a first page of 12 rows and a count
                        // of 30 requests the next page at once.
                        mGiftFansRankPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mGiftFansRankPageDataLoader.isLoadMoreEnabled()) {
                        mGiftFansRankPageDataLoader.setLoadMoreEnabled(false);
                        mGiftFansRankAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state text differs when the viewer is the ranked user. The right
                // title-bar action, which opens GiftReceiveActivity, is hidden while there is
                // nothing listed.
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    if (getLoginAccount().getUid() == mUserId) {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2090));
                    } else {
                        mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_2097));
                    }
                    mTitleBar.setRightViewIsGone();
                } else {
                    mTitleBar.setRightViewIsVisible();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows on screen, the whole view becomes a failure state whose tap reloads
                // without cache. With rows already shown, only a toast appears and the existing
                // rows stay.
                if (mGiftFansRankAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGiftFansRankListView = (FixedRecyclerView) findViewById(R.id.gift_fans_rank_list);
        mValueView = (TextView) findViewById(R.id.value);

        mGiftFansRankListView.setLayoutManager(new LinearLayoutManager(getContext()));

        View mySendLine = findViewById(R.id.my_send_line);
        View mySendLayout = findViewById(R.id.my_send_layout);
        // Both the "my send" layout and its separator line are hidden when viewing one's own
        // ranking, and both are shown otherwise.
        boolean isMine = mUserId == getLoginAccount().getUid();
        mySendLayout.setVisibility(isMine ? View.GONE : View.VISIBLE);
        mySendLine.setVisibility(!isMine ? View.VISIBLE : View.GONE);

        FrescoImageView iconView = (FrescoImageView) findViewById(R.id.icon);
        // The icon always shows the logged-in account, not the ranked user.
        iconView.setImageURI(getLoginAccount().getBigIconUri());

        // A pull restarts from the first page and skips the cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The back arrow behaves like the system back key.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });

        mTitleBar.setTitleView(getString(R.string.pet_text_2036));
        mTitleBar.setRightView(getString(R.string.pet_text_2050));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GiftReceiveActivity.launch(getActivity(), mUserId);
            }
        });
    }

    private void initPageLoader() {
        // The fourth argument is 5 on Wi-Fi and 2 otherwise, decided once when the loader is
        // built.
        mGiftFansRankPageDataLoader = new PageDataLoader<GiftFansRankListBean>(mGiftFansRankListView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftFansRankListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Only the first page may come from cache. Cancelling first keeps a stale response
                // from reaching the shared listener.
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), needCache, mUserId, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftFansRankListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always bypass the cache and use the same user id.
                mLastController = GiftController.getInstance().fansRank(getLoginAccount(), false, mUserId, pageNum, pageSize, listener);
            }
        };
        mGiftFansRankPageDataLoader.setDepositLoadingView(mLoadingView);
        // The loader forwards its results to this listener, which holds all the UI handling shown
        // above.
        mGiftFansRankPageDataLoader.setDelegateLoadListener(getGiftFansRankListener());
        mGiftFansRankPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // The adapter starts with no data. Rows arrive only through setData and addDatas in the
        // listener.
        mGiftFansRankAdapter = new GiftFansRankAdapter(null);
        mGiftFansRankListView.setAdapter(mGiftFansRankAdapter);
    }


    /**
     * Adapter whose items open the tapped sender's user space.
     */
    private class GiftFansRankAdapter extends CommonRcvAdapter<GiftFansRankBean> {
        protected GiftFansRankAdapter(List<GiftFansRankBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftFansRankBean> onCreateItem(int itemViewType) {
            return new GiftFansRankItem() {
                @Override
                public void onClickItem(GiftFansRankBean model, int position) {
                    // The user is read from the item's own model through getModel(), not from the
                    // model parameter.
                    UserSpaceActivity.launch(getActivity(), getModel().user.uid, getModel().user);
                }
            };
        }
    }
}
