/*
 * Shows the gift-sending screen for another user and sends a chosen gift from the signed-in
 * account's coin or diamond balance. The gift catalogue is loaded page by page through
 * PageDataLoader into a four-column grid. The grid's head item reads the recipient's profile and
 * fan ranking from this activity's fields, and the bottom bar shows the wallet balance. Wallet,
 * profile and ranking come from three independent requests in loadUserInfo, and showGiftSendDialog
 * does nothing until the wallet and profile have arrived. A successful send updates the gift's
 * send count, the charm value and the balances locally rather than reloading them.
 */
package callara.client.android.petstar.ui.gift;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.GiftListBean;
import callara.client.android.library.bean.GiftSendBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.coin.DiamondChargeActivity;
import callara.client.android.petstar.ui.gift.adapteritem.GiftEmptyFootItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoHeadItem;
import callara.client.android.petstar.ui.gift.adapteritem.GiftInfoItem;
import callara.client.android.petstar.ui.gift.view.GiftSendWindow;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CharmInfoWindow;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftSendActivity extends PetstarActivity {
    /**
     * Opening your own uid goes to MyGiftActivity with no extra. Any other uid is passed as the
     * "uid" extra, which onSafeCreate reads back.
     */
    public static void launch(PetstarActivity activity, long uid) {
        if (activity.getLoginAccount().getUid() == uid) {
            Intent intent = new Intent(activity, MyGiftActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, GiftSendActivity.class);
            intent.putExtra("uid",uid);
            activity.startActivity(intent);
        }
    }

    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mGiftInfoListView;

    private GiftInfoAdapter mGiftInfoAdapter;
    private GiftInfoHeadItem mGiftInfoHeadItem;

    /**
     * Holds the gift-list request in flight. Each new page request cancels it first, and it is
     * cancelled again on release, so this loader never has two list requests outstanding.
     */
    private Controller mLastController;

    /**
     * Uid of the gift recipient. onSafeCreate checks that it is positive.
     */
    private long mUserId;

    private PageDataLoader<GiftListBean> mGiftListPageLoader;

    private UserInfoBean mUserInfoBean;

    /**
     * Stays null until the wallet request delivers a cache or network result. After a successful
     * send it is adjusted locally instead of being reloaded.
     */
    private UserWalletInfo mWalletInfo;
    private GiftFansRankListBean mRankListBean;

    private TextView mGoldValueView;
    private TextView mDiamondValueView;

    private View mBottomLayout;

    private GiftSendWindow mSendWindow;

    /**
     * The last sendable gift the user tapped. It is passed to GiftSendWindow as the preselected
     * gift, and the send_gift click needs it to be set.
     */
    private GiftBean mSelectGiftBean = null;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // A missing extra reads as 0. Any non-positive uid finishes the activity before the layout
        // or loader is built.
        mUserId = getIntent().getLongExtra("uid",0);
        if (mUserId <= 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gift);
        // initView must run before initPageLoader, because the loader and the adapter created
        // there use mGiftInfoListView, mGiftInfoHeadItem and mPullToRefreshView.
        initTitleBar();
        initView();
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Wallet, profile and ranking are requested on every check. The gift list is requested
        // only when the adapter is empty and no page is already loading, so existing pages are
        // kept.
        loadUserInfo(true);

        if (mGiftInfoAdapter.isDataEmpty() && !mGiftListPageLoader.isLoadingData()) {
            loadGiftList(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Only the gift-list request is tracked. The requests started by loadUserInfo are not
        // cancelled here.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGiftInfoAdapter);
    }

    private void initView() {
        mGiftInfoListView = (FixedRecyclerView) findViewById(R.id.gift_info_list);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGoldValueView = (TextView) findViewById(R.id.gold_value);
        mDiamondValueView = (TextView) findViewById(R.id.diamond_value);
        mBottomLayout = findViewById(R.id.bottom_layout);

        // Four columns, which matches the position % 4 column index used in getItemType.
        mGiftInfoListView.setLayoutManager(new StaggeredGridLayoutManager(4,StaggeredGridLayoutManager.VERTICAL));

        TextView goldAddView = (TextView) findViewById(R.id.gold_add);
        TextView damonAddView = (TextView) findViewById(R.id.diamond_add);

        goldAddView.setOnClickListener(mOnClickListener);
        damonAddView.setOnClickListener(mOnClickListener);

        // A pull to refresh reloads the list and the user data without the cache.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGiftList(false);
                loadUserInfo(false);
            }
        });

        // The head item reads mUserInfoBean and mRankListBean through these overrides each time it
        // draws. Callers therefore assign the field first and then call onUpdateViews.
        mGiftInfoHeadItem = new GiftInfoHeadItem(getContext(),mGiftInfoListView) {
            @Override
            public void onClickFansRank() {
                GiftFansActivity.launch(getActivity(),mUserId);
            }

            @Override
            public UserInfoBean getUserInfo() {
                return mUserInfoBean;
            }

            @Override
            public GiftFansRankListBean getRankList() {
                return mRankListBean;
            }

            @Override
            public void onClickCharmValue() {
                CharmInfoWindow charmInfoWindow = new CharmInfoWindow(GiftSendActivity.this);
                charmInfoWindow.show(GiftSendActivity.this.findViewById(R.id.charm_info_parent));
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying after a failed load reloads the first page with the cache allowed.
                loadGiftList(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 200;
            }
        };
    }

    private void initPageLoader() {
        // The scroll listener slides the bottom bar 300 down while the list scrolls and back when
        // scrolling ends. The last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mGiftListPageLoader = new PageDataLoader<GiftListBean>(mGiftInfoListView,ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
                // Each call starts a fresh animation from 0, so the bar restarts its slide each
                // time this fires.
                ObjectAnimator.ofFloat(mBottomLayout,"translationY",0f,300f).start();
            }

            @Override
            public void onScrollEnd() {
                ObjectAnimator.ofFloat(mBottomLayout,"translationY",300f,0f).start();
            }
        },null),true,40,(NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Only the first page honours needCache. onLoadNextPageData always asks for fresh
                // data.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().giftList(getLoginAccount(),needCache,pageNum,pageSize,listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = GiftController.getInstance().giftList(getLoginAccount(),false,pageNum,pageSize,listener);
            }
        };

        // The head item doubles as the loader's loading view, and list results reach
        // getGiftListListener through the delegate.
        mGiftListPageLoader.setDepositLoadingViewHeadItem(mGiftInfoHeadItem);
        mGiftListPageLoader.setDelegateLoadListener(getGiftListListener());
        mGiftListPageLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts with no data. It is filled only by the list listener's cache and
        // network callbacks.
        mGiftInfoAdapter = new GiftInfoAdapter(null);
        mGiftInfoListView.setAdapter(mGiftInfoAdapter);
    }

    private void updateUserWalletInfo(UserWalletInfo walletInfo) {
        mGoldValueView.setText(String.valueOf(walletInfo.coin));
        mDiamondValueView.setText(String.valueOf(walletInfo.diamond));
    }

    private void showGiftSendDialog() {
        // Sending needs the wallet for the balance check and the profile for the local message
        // insert. A true result from InterceptUtils.interceptAvatar also blocks the dialog.
        if (mWalletInfo == null || mUserInfoBean == null || InterceptUtils.interceptAvatar()) {
            return;
        }

        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.CHOICE_GIFT));
      
        // Only one send window exists at a time. A visible one is dismissed and replaced.
        if (mSendWindow != null && mSendWindow.isShowing()) {
            mSendWindow.dismiss();
            mSendWindow = null;
        }

        mSendWindow = new GiftSendWindow(getContext());
        mSendWindow.show(getWindow().getDecorView(), mSelectGiftBean, new GiftSendWindow.OnSendGiftListener() {
            @Override
            public void onSendGift(final GiftBean selectGiftBean, final int num) {
                // The cost is the quantity times the gift's display count; for example, 3 gifts
                // with a display count of 10 cost 30. This int product is also what is sent to the
                // server.
                final int consume = num * selectGiftBean.getDisplayCount();

                // consumeType 2 is checked against coins and 3 against diamonds. Any other type
                // skips the balance check. For example, with 25 coins and a cost of 30, a
                // balance-lack event with type 2 is logged and the coin dialog opens instead of
                // sending.
                if (selectGiftBean.consumeType == 2) {
                    if (consume > mWalletInfo.coin) {
                        Map<String,Object> params = new HashMap<String, Object>();
                        params.put("type", 2);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.SEND_FAIL_BALANCE_LACK,params));

                        showCoinAddDialog();
                        return;
                    }
                } else if (selectGiftBean.consumeType == 3) {
                    if (consume > mWalletInfo.diamond) {
                        Map<String,Object> params = new HashMap<String, Object>();
                        params.put("type", 3);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.SEND_FAIL_BALANCE_LACK, params));
                      
                        showDiamondAddDialog();
                        return;
                    }
                }

                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.SEND_GIFT));
              
                GiftController.getInstance().sendGift(getLoginAccount(), mUserId, num, num * selectGiftBean
                        .getDisplayCount(), selectGiftBean.giftId, new Listener<GiftSendBean>() {
                    @Override
                    public void onNext(Controller controller, GiftSendBean result) {
                        // The new balances come from subtracting the cost from the wallet snapshot
                        // held here. For example, 100 diamonds minus a cost of 30 gives 70. The
                        // server does not supply them in this result.
                        int coin = mWalletInfo.coin;
                        int diamond = mWalletInfo.diamond;

                        if (selectGiftBean.consumeType == 2) {
                            coin = coin - consume;
                        } else if (selectGiftBean.consumeType == 3) {
                            diamond = diamond - consume;
                        }

                        // The server result supplies the gift id, its new send count and the
                        // recipient's new charm value.
                        updateSendCount(result.giftId, result.hadSendCount, result.charmValue, coin, diamond);

                        // Records the sent gift locally as a message to the recipient, using the
                        // profile checked at the top of showGiftSendDialog.
                        MessagingController.getInstance().insertGiftMessageToDB(getLoginAccount(),mUserInfoBean.user,selectGiftBean,num);

                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2100));
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        ToastUtils.show(getContext(),error.getDetail());
                    }
                });
            }
        });
    }

    private void showCoinAddDialog() {
        // The positive action opens CoinTasksActivity. No callback is passed for the other button.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2083), getString(R.string.pet_text_2085), getString(R.string.pet_text_136), getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                CoinTasksActivity.launch(getActivity());
            }
        },null);
    }

    private void showDiamondAddDialog() {
        // Same dialog shape as showCoinAddDialog, but the positive action opens the diamond
        // purchase screen.
        getDialogModule().showTwoButtonDialog(getString(R.string.pet_text_2084), getString(R.string.pet_text_2086), getString(R.string.pet_text_136), getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                DiamondChargeActivity.launch(getActivity());
            }
        },null);
    }

    private void updateSendCount(int giftId,int hasSendCount,int charmValue,int coin, int diamond) {
        // A linear scan updates only the first row whose giftId matches. If none matches, the rows
        // keep their counts, but the charm value and balances below are still applied.
        for (int i = 0; i < mGiftInfoAdapter.getDataCount(); i++) {
            GiftBean item = mGiftInfoAdapter.getItem(i);

            if (item != null && giftId == item.giftId) {
                item.hadSendCount = hasSendCount;
                break;
            }
        }
      
        mUserInfoBean.charmValue = charmValue;
        mWalletInfo.coin = coin;
        mWalletInfo.diamond = diamond;

        // Rebinds every row so the changed send count shows. updateUserWalletInfo then refreshes
        // the balance labels.
        mGiftInfoAdapter.notifyDataSetChanged();

        updateUserWalletInfo(mWalletInfo);
    }

    private void loadGiftList(boolean isNeedCache) {
        mGiftListPageLoader.loadFirstPageData(isNeedCache);
    }

    private Listener<GiftListBean> getGiftListListener() {
        return new Listener<GiftListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftListBean result) {
                if (result != null) {
                    mGiftInfoAdapter.setData(result.gifts);
                }
            }

            @Override
            public void onNext(Controller controller, GiftListBean result) {
                // The first page replaces the adapter data, even when empty, and later pages are
                // appended. An empty or null later page leaves the existing data untouched.
                if (result.gifts != null && (mGiftListPageLoader.isLoadFirstData() || !result.gifts.isEmpty())) {
                    if (mGiftListPageLoader.isLoadFirstData()) {
                        mGiftInfoAdapter.setData(result.gifts);
                    } else {
                        mGiftInfoAdapter.addDatas(result.gifts);
                    }
                }

                // More pages are assumed while the latest page is non-empty and the adapter holds
                // fewer items than the server's total count; for example, 40 loaded of a count of
                // 100. The footer is rebuilt on each toggle because onCreateFootItem picks its
                // type from the loader state.
                if (result.gifts != null &&
                        !result.gifts.isEmpty() &&
                        mGiftInfoAdapter.getDataCount() < result.count) {
                    if (!mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(true);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                    // A first page smaller than the page size, while the total says more exist,
                    // fetches the next page at once. For example, a page size of 40, 30 received
                    // and a count of 100 triggers an immediate second request.
                    if (mGiftListPageLoader.isLoadFirstData() && mGiftInfoAdapter.getDataCount() < mGiftListPageLoader.getPageSize()) {
                        mGiftListPageLoader.loadNextPageData();
                    }
                } else {
                    // An empty page, a null list or a reached total turns loading more off.
                    if (mGiftListPageLoader.isLoadMoreEnabled()) {
                        mGiftListPageLoader.setLoadMoreEnabled(false);
                        mGiftInfoAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Only an empty result replaces the head's loading area with the no-data message.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing shown, the failure appears in the head item, whose retry reloads
                // through onClickLoadFailView. Once rows exist, the error is only a toast.
                if (mGiftInfoAdapter.isDataEmpty()) {
                    mGiftInfoHeadItem.setLoadedFailed(error.getDetail());
                } else {
                    ToastUtils.show(getContext(),error.getDetail());
                }
            }
        };
    }

    private void loadUserInfo(boolean isNeedCache) {
        // Wallet and profile honour isNeedCache, while the fan ranking request always passes true.
        // Each cache or network result overwrites its field and redraws the affected view.
        UserController.getInstance().getWalletInfo(getLoginAccount(),isNeedCache,new Listener<UserWalletInfo>() {
            @Override
            public void onCacheComplete(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onNext(Controller controller, UserWalletInfo result) {
                mWalletInfo = result;
                updateUserWalletInfo(mWalletInfo);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(),error.getDetail());
            }
        });

        UserController.getInstance().getUserInfo(getLoginAccount(), isNeedCache, mUserId, new Listener<UserInfoBean>() {
            @Override
            public void onCacheComplete(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, UserInfoBean result) {
                mUserInfoBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());
            }
        });

        GiftController.getInstance().userFansRank(getLoginAccount(), true, mUserId, new Listener<GiftFansRankListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onNext(Controller controller, GiftFansRankListBean result) {
                mRankListBean = result;
                mGiftInfoHeadItem.onUpdateViews();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(),error.getDetail());
            }
        });
    }

    /**
     * Adapter whose rows are gifts and whose single head item is mGiftInfoHeadItem, so the head
     * redraws along with the list.
     */
    private class GiftInfoAdapter extends CommonRcvAdapter<GiftBean> {

        protected GiftInfoAdapter(List<GiftBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftBean> onCreateItem(int itemViewType) {
            return new GiftInfoItem(itemViewType) {
                @Override
                public void onClickItem(GiftBean model, int position) {
                    // Gifts that fail canSend ignore taps. A sendable gift becomes the selection
                    // and opens the send window immediately.
                    if (model.canSend()) {
                        mSelectGiftBean = model;
                        showGiftSendDialog();
                    }
                }
            };
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mGiftInfoHeadItem;
        }

        @Override
        public boolean hasFootView() {
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The load-more footer is used only when loading more is enabled, rows exist and a
            // load is running. Otherwise an empty footer with a flag height of 64 is used.
            return (mGiftListPageLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGiftListPageLoader.isLoadingData()) ? new LoadMoreFootItem(getActivity(), mGiftInfoListView) : new GiftEmptyFootItem(getActivity(),mGiftInfoListView){
                @Override
                public int getFlagHeight() {
                    return 64;
                }
            };
        }

        @Override
        public int getItemType(int position, GiftBean giftBean) {
            // The column index runs from 0 to 3, and discount gifts add 4, giving eight view
            // types. For example, position 6 holding a discount gift gives 6 % 4 + 4 = 6.
            int viewType = position % 4;

            if (giftBean.isDisCountGift()) {
                viewType = viewType + 4;
            }

            return viewType;
        }
    }

    /**
     * OnNotFastClickListener is shared by the clickable views. A send with nothing selected shows
     * a prompt toast instead of opening the window.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.gold_add:
                    CoinTasksActivity.launch(getActivity());
                    break;
                case R.id.diamond_add:
                    DiamondChargeActivity.launch(getActivity());
                    break;
                case R.id.send_gift:
                    if (mSelectGiftBean == null) {
                        ToastUtils.show(getContext(),R.string.pet_text_2045);
                    } else {
                        showGiftSendDialog();
                    }
                    break;
            }
        }
    };

    private void initTitleBar() {
        // The title bar's back view calls onBackPressed, and its right view opens
        // GiftRankActivity.
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.send_gift));
        titleBar.setRightView(getString(R.string.pet_text_2034));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                GiftRankActivity.launch(getActivity());
            }
        });
    }
}
