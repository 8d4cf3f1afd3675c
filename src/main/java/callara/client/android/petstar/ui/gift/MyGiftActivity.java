/*
 * Shows the signed-in user's received gifts in a four-column grid, under a header item with
 * wallet, fans-rank and gift-count data and above a bottom bar with charm counts and a
 * charm-to-coin exchange button. onSafeCreate builds the title bar, then the views and header
 * item, then the page loader and adapter; that order matters because the loader and the adapter
 * both read the header item and the list view. Gift pages come back through the loader's delegate
 * listener, which fills the adapter and switches load-more on or off. Wallet and fans-rank results
 * are kept in fields that the anonymous GiftHeadItem reads back through its getter overrides. The
 * exchange dialog uses the stored wallet values and reloads the wallet once the request completes.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftExchangeBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftItem;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGiftActivity extends PetstarActivity {

    private View mBottomLayout;
    private RecyclerView mGiftListView;
    private PageDataLoader<GiftListBean> mGiftListPageLoader;
    /**
     * Holds the latest gift-page request; it is passed to cancelController before every new page
     * request and in onSafeRelease, so only one page request is tracked at a time.
     */
    private Controller mLastController;
    private GiftAdapter mGiftAdapter;
    private GiftHeadItem mGiftHeadItem;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Stays null until the first wallet callback arrives; showExchangeDialog checks for null
     * before reading it.
     */
    private UserWalletInfo mWalletInfo;
    private TextView mNoExchangeCharmCount;
    private TextView mExchangedCharmCount;
    /**
     * The single selected gift, or null when none is selected; GiftItem reads it through
     * getSelectGiftBean to draw the selection.
     */
    private GiftBean mSelectGiftBean;
    private GiftFansRankListBean mRankListBean;
    /**
     * Set only from the first page's giftCount and read by the header through getReceiveGiftCount;
     * later pages never change it.
     */
    private int receiveGiftCount;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MyGiftActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_space);
        // initView must run before initPageLoader, because the loader is given mGiftHeadItem and
        // mGiftListView, which initView creates.
        initTitleBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The wallet is reloaded on every check, but the gift list only when the adapter holds no
        // data and no page is loading, so a filled list is not fetched again.
        loadWalletInfo(true);
        if (mGiftAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            loadUsersGift(true);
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
        releaseCommonAdapter(mGiftAdapter);
    }

    private void loadUsersGift(boolean needCache) {
        // needCache is true for the first load and for the retry on the failure view, and false
        // for pull-to-refresh, which goes straight to the network.
        mGiftListPageLoader.loadFirstPageData(needCache);
    }

    /**
     * Receives every page result the loader produces, both cached and from the network, and turns
     * it into adapter data, load-more state and header states.
     */
    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftListBean bean) {
                if (bean != null) {
                    // Cached data only replaces the adapter contents; load-more state is decided
                    // later in onNext.
                    mGiftAdapter.setData(bean.gifts);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // The bottom bar stays hidden after a cache miss until onComplete makes it visible
                // again.
                mBottomLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(Controller controller, GiftListBean bean) {
                // An empty or null later page leaves the adapter's current data untouched; an
                // empty first page clears it.
                if (bean.gifts != null && (mGiftListPageLoader.isLoadFirstData() || !bean.gifts.isEmpty())) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        // receiveGiftCount is refreshed only with a first page, since giftCount
                        // describes the whole list rather than one page.
                        receiveGiftCount = bean.giftCount;
                        mGiftAdapter.setData(bean.gifts);
                    } else {
                        mGiftAdapter.addDatas(bean.gifts);
                    }
                }

                // More pages exist while the page was non-empty and the adapter still holds fewer
                // items than bean.count; for example, 40 items held out of a count of 100 keeps
                // load-more on. updateHeaderAndFooter runs only when the flag actually changes,
                // because the footer choice depends on it.
                if(bean.gifts != null && !bean.gifts.isEmpty() && mGiftAdapter.getDataCount() < bean.count) {
                    if(!mGiftListPageLoader.isLoadMoreEnabled()){
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftAdapter.updateHeaderAndFooter();
                    }

                    // If the first page came back short, for example 30 items with a page size of
                    // 40 while count is 100, the next page is requested at once so the grid is not
                    // left part-filled.
                    if (mGiftListPageLoader.isLoadFirstData() && mGiftAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                }else {
                    if(mGiftListPageLoader.isLoadMoreEnabled()){
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The bottom bar is shown again after each finished load; an empty list puts the
                // no-data message and icon into the header item.
                mBottomLayout.setVisibility(View.VISIBLE);
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setNoDataView(PetStringUtil.getString(R.string.pet_text_2090),R.drawable.no_data_icon);
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                // With nothing on screen, the failure goes into the header item, whose retry click
                // calls loadUsersGift; with data already shown, only a toast appears.
                if (mGiftAdapter.isDataEmpty()) {
                    mGiftHeadItem.setLoadedFailed(clientException.getDetail());
                } else {
                    ToastUtils.show(getContext(), clientException.getDetail());
                }
            }
        };
    }

    private void loadWalletInfo(boolean needCache) {
        // Both callbacks store the wallet and refresh the header. Unexchanged charm is charmValue
        // minus exchangeCharm, for example 500 - 200 = 300. Cached data shows it as plain text,
        // while network data colours the number through a span.
        UserController.getInstance().getWalletInfo(getLoginAccount(), needCache, new Listener<UserWalletInfo>() {

            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo userWalletInfo) {
                mWalletInfo = userWalletInfo;
                mGiftHeadItem.onUpdateViews();
                int charm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                mNoExchangeCharmCount.setText(String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), charm));
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo userWalletInfo) {
                mWalletInfo = userWalletInfo;
                mGiftHeadItem.onUpdateViews();

                int charm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
                // SpecialTextUnit colours the text that matches the charm number in the formatted
                // string; the throwaway TextView is only needed to build the span.
                SimplifySpanBuild spanBuild = new SimplifySpanBuild(getContext(), new TextView(getContext())
                        , String.format(PetStringUtil.getString(R.string.no_exchange_charm_count), charm)
                        , new SpecialTextUnit(String.valueOf(charm)).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff91b1)).setConvertMode(1));
                mNoExchangeCharmCount.setText(spanBuild.build());
                mExchangedCharmCount.setText(String.format(PetStringUtil.getString(R.string.exchanged_charm_count), mWalletInfo.exchangeCharm));
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
        // The fans rank is always requested with a cache flag of true, whatever needCache is, and
        // for the signed-in user's own uid.
        GiftController.getInstance().userFansRank(getLoginAccount(), true, getLoginAccount().getUid(), new Listener<GiftFansRankListBean>() {

            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean bean) {
                mRankListBean = bean;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean bean) {
                mRankListBean = bean;
                mGiftHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
    }

    private void initView() {
        // The view is cast to FixedRecyclerView but stored as a plain RecyclerView.
        mGiftListView = (FixedRecyclerView) findViewById(R.id.gift_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        TextView mCharmToGoldView = (TextView) findViewById(R.id.charm_to_gold);
        mNoExchangeCharmCount = (TextView) findViewById(R.id.no_exchange_charm_count);
        mExchangedCharmCount = (TextView) findViewById(R.id.exchanged_charm_count);
        mBottomLayout = findViewById(R.id.bottom_layout);

        // Four columns, to match the position % 4 item type in GiftAdapter.
        mGiftListView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        mCharmToGoldView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // The listener is attached only to the charm_to_gold view, so in practice only the
                // first case runs.
                switch (v.getId()) {
                    case R.id.charm_to_gold:
                        showExchangeDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the wallet, fans rank and first gift page without cache.
                loadWalletInfo(false);
                loadUsersGift(false);
            }
        });
        // The header item reads this activity's live fields through the getter overrides, so each
        // onUpdateViews call shows whatever the latest callbacks stored.
        mGiftHeadItem = new GiftHeadItem(getContext(), mGiftListView) {
            @Override
            public void onClickGoldAdd() {
                // Opens the mall in MainActivity and then closes every other activity on the stack
                // except MainActivity, which includes this one.
                MainActivity.launchToMall(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_CLICK_GOTO_MALL));
            }

            @Override
            public void onClickDiamondAdd() {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_CLICK_GOTO_PAY));
                DiamondChargeActivity.launch(getActivity());
            }

            @Override
            public void onClickFansRank() {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_FANS_TOP));
                GiftFansActivity.launch(getActivity(), getLoginAccount().getUid());
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(MyGiftActivity.this);
                // The popup is anchored to the charm_info_parent view in this activity's layout.
                charmInfoWindow.show(findViewById(R.id.charm_info_parent));
            }

            @Override
            public UserWalletInfo getWalletInfo() {
                return mWalletInfo;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public int getReceiveGiftCount() {
                return receiveGiftCount;
            }

            @Override
            public void onClickLoadFailView() {
                loadUsersGift(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // Fixed height returned to the header item for its loading view.
                return 200;
            }
        };

    }

    private void initPageLoader() {
        // The scroll listener slides the bottom bar 300 units down while the list scrolls and back
        // to 0 when scrolling ends. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftListView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 0f, 300f).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout, "translationY", 300f, 0f).start();
            }
        }, null), true, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long pageNextPageNo, int pageNum, int pageSize) {
                // Any earlier request is cancelled before a new first page is fetched, so a
                // slower, older response does not compete with the new one.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), needCache, getLoginAccount().getUid(), pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long pageNextPageNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages ignore the cache; only the first page can be served from it.
                mLastController = GiftController.getInstance().getMyGifts(getLoginAccount(), false, getLoginAccount().getUid(), pageNum, pageSize, listener);
            }
        };
        // The header item, delegate listener and pull-to-refresh view are handed to the loader
        // here, so the loader can show loading states in the header and the refresh spinner.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftHeadItem);
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // The adapter is created after the loader because onCreateFootItem queries
        // mGiftListPageLoader; it starts with null data, and setData fills it later.
        mGiftAdapter = new GiftAdapter(null);
        mGiftListView.setAdapter(mGiftAdapter);
    }

    private void showExchangeDialog() {
        // Before the first wallet callback there are no values to check against, so only a toast
        // is shown.
        if (null == mWalletInfo) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_50));
            return;
        }
        // A zero or negative canExchangeCoin means nothing can be exchanged, so no dialog opens.
        if (mWalletInfo.canExchangeCoin <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.gift_exchange_less_than));
        } else {
            // For example, charmValue 800 and exchangeCharm 300 give 500, which is put into the
            // tip with canExchangeCoin and coloured in the span.
            int canExchangeCharm = mWalletInfo.charmValue - mWalletInfo.exchangeCharm;
            String tip = String.format(PetStringUtil.getString(R.string.pet_text_2075)
                    , canExchangeCharm
                    , mWalletInfo.canExchangeCoin);
            SimplifySpanBuild spanBuild = new SimplifySpanBuild(this, new TextView(getContext()), tip
                    , new SpecialTextUnit(String.valueOf(canExchangeCharm)).setSpecialTextColor(ContextCompat.getColor(BaseApplication.app, R.color.ff91b1)).setConvertMode(1));
            // The first callback performs the exchange and records statistic type "1". The second
            // callback only records statistic type "2" for the exchange event.
            getDialogModule().showTwoBtnDialog(spanBuild.build(), GravityEnum.CENTER, getResources().getString(R.string.pet_text_136), getResources().getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            final Map<String, Object> params = new HashMap<>();
                            params.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_EXCHANGE, params));
                            GiftController.getInstance().exchangeCoin(MyGiftActivity.this.getLoginAccount(), new Listener<GiftExchangeBean>() {

                                @Override
                                public void onNext(Controller controller, GiftExchangeBean giftExchangeBean) {
                                    ToastUtils.show(MyGiftActivity.this.getContext(), MyGiftActivity.this.getString(R.string.pet_text_153));
                                    // A fresh account instance is changed and written back through
                                    // updateToLoginAccount, so the stored login account gets the
                                    // new charm value.
                                    Account account = AccountManager.getInstance().getLoginAccountNewInstance();
                                    account.setCharmValue(giftExchangeBean.charmValue);
                                    account.updateToLoginAccount();
                                    // The coin count is updated locally and the adapter is
                                    // redrawn, which rebinds the header, before onComplete reloads
                                    // the full wallet from the network.
                                    mWalletInfo.coin = giftExchangeBean.coin;
                                    mGiftAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onComplete(Controller controller) {
                                    final Map<String, Object> params = new HashMap<>();
                                    params.put("type", "1");
                                    // The result statistic is type "1" on completion and type "2"
                                    // in onError.
                                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_EXCHANGE_RESULT, params));
                                    // A network reload replaces mWalletInfo, so exchangeCharm and
                                    // the bottom-bar counts reflect the exchange.
                                    loadWalletInfo(false);
                                }

                                @Override
                                public void onError(Controller controller, ClientException clientException) {
                                    final Map<String, Object> params = new HashMap<>();
                                    params.put("type", "2");
                                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_EXCHANGE_RESULT, params));
                                    ToastUtils.show(MyGiftActivity.this.getContext(), clientException.getDetail());
                                }
                            });
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            final Map<String, Object> params = new HashMap<>();
                            params.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_GIFTS_EXCHANGE, params));
                        }
                    }
            );
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        // The left view goes back and the right view opens GiftRankActivity;
        // OnNotFastClickListener guards the right view.
        titleBar.setTitleView(getString(R.string.pet_text_2069));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.GIFT_TOP));
                GiftRankActivity.launch(getActivity());
            }
        });
    }

    /**
     * A header and a footer are always present; the header is the shared mGiftHeadItem instance,
     * and a new footer is built on each onCreateFootItem call.
     */
    private class GiftAdapter extends CommonRcvAdapter<GiftBean> {

        protected GiftAdapter(List<GiftBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int viewType) {
            return new GiftItem(viewType) {
                @Override
                public void onClickItem(GiftBean model,int position) {
                    // Selection is matched by giftId, so tapping the selected gift again clears
                    // it, and tapping any other gift moves the selection there.
                    if(mSelectGiftBean != null && mSelectGiftBean.giftId == model.giftId){
                        mSelectGiftBean = null;
                    }else {
                        mSelectGiftBean = model;
                    }
                    // The whole adapter is redrawn so that the previously selected item loses its
                    // highlight as well.
                    mGiftAdapter.notifyDataSetChanged();
                }

                @Override
                public GiftBean getSelectGiftBean() {
                    return mSelectGiftBean;
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // A loading footer is shown only while a later page is loading with load-more enabled
            // and data present. Every other case, including first-page loads, gets the empty
            // footer with a flag height of 76.
            if(mGiftListPageLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGiftListPageLoader.isLoadingData() && !mGiftListPageLoader.isLoadFirstData()) {
                return new LoadMoreFootItem(getActivity(),mGiftListView);
            }else {
                return new GiftEmptyFootItem(getActivity(),mGiftListView){
                    @Override
                    public int getFlagHeight() {
                        return 76;
                    }
                };
            }
        }

        // The grid has four columns; the item type is the column of the position
        @Override
        public int getItemType(int position, GiftBean bean) {
            // For example, positions 0 to 7 map to types 0, 1, 2, 3, 0, 1, 2, 3, and each type is
            // passed to the GiftItem constructor.
            return position%4;
        }
    }
}
