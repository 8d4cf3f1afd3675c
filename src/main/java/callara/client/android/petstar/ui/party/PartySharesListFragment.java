/*
 * Shows one party's detail header above a paged list of its shares, which can be ordered by newest
 * or by most liked. A load always starts with the party detail in loadDetailData, and its onNext
 * then asks the loader that matches mCurrType for the first share page, so the share list always
 * follows a detail response. There are two PageDataLoader objects, one per ordering; both are
 * built on the same RecyclerView, scroll listener, pull-to-refresh view and header item, and
 * mLastSharesController tracks only the latest share request. Each loader has its own delegate
 * listener, which fills the single SharesListAdapter and turns paging on or off from the server's
 * total count. Subscribers on the common event bus patch the loaded ShareBean objects when likes,
 * reviews, follows, notes, publishes or deletions happen elsewhere.
 */
package callara.client.android.petstar.ui.party;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetPartyShareListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.main.share.adapteritem.ShareItem;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.petstar.ui.party.adapteritem.PartyDetailItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.ShareTitleView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be set up in order: the header item and adapter first, then the loaders that use them. The
 * safe lifecycle callbacks inherited from PetstarFragment drive creation, data checks and release.
 */
public class PartySharesListFragment extends PetstarFragment {
    /**
     * Values of mCurrType; the matching loaders pass the same numbers, 1 and 2, as the ordering
     * argument to getPartyShares.
     */
    public static final int ACTIVITY_TYPE_NEW = 1;
    public static final int ACTIVITY_TYPE_HOT = 2;

    /**
     * Starts from the serialized argument and is replaced by every detail or cached detail
     * response. The header item reads it through getPartyBean.
     */
    private PartyBean mPartyBean;
    /**
     * One header instance serves as the adapter's head row and as the loading view of both
     * loaders, so its load-failed and loading states are shared by both orderings.
     */
    private PartyDetailItem mPartyDetailItem;
    private RecyclerView mShareListView;
    private SharesListAdapter mSharesListAdapter;
    private PullToRefreshView mPullToRefreshView;
    private PageDataLoader<GetPartyShareListBean> mGetNewPartySharePageDataLoader;
    private PageDataLoader<GetPartyShareListBean> mGetHotPartySharePageDataLoader;
    /**
     * Each new detail or share request first cancels the controller held here, so only callbacks
     * from the latest request of each kind reach the listeners.
     */
    private Controller mLastDetailController;
    private Controller mLastSharesController;
    private long mPartyId;
    private StickyRecyclerHeadersDecoration mDecoration;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Ids of shares whose follow button was tapped in this list. When a follow event arrives for
     * one of them, that share is marked to show the special-care prompt. The list is cleared once
     * the user scrolls more than 30 px.
     */
    private final List<Long> mShowSpecialShareList = new ArrayList<>();
    private AutoPlayCalculator mAutoPlayCalculator;
    /**
     * Picks which loader loadFirstShareData, onSafeCheckData and hasFootView use, and which
     * listener may refresh the sticky headers.
     */
    private int mCurrType = ACTIVITY_TYPE_NEW;
    /**
     * True only while the list is idle. ShareListItem.isLoadFull returns it, so items bound while
     * the list is moving see false.
     */
    private boolean mBindFull = true;
    /**
     * Receives the party bean after each detail response, and the scroll start and end signals.
     */
    private OnPartyShareListFragmentListener mOnPartyShareListFragmentListener;

    /**
     * Same as the three-argument factory with autoInitData set to false.
     */
    public static PartySharesListFragment newInstance(long partyId, PartyBean party) {
        return newInstance(partyId, party, false);
    }

    /**
     * The id and the serialized party go into the arguments bundle, and onSafeViewCreated reads
     * them back. Because the party travels as Serializable, the bean the caller holds and the one
     * the fragment reads back from its arguments may be different objects.
     */
    public static PartySharesListFragment newInstance(long partyId, PartyBean party, boolean autoInitData) {
        PartySharesListFragment shareListFragment = new PartySharesListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoInitData", autoInitData);
        bundle.putLong("partyId", partyId);
        bundle.putSerializable("party", party);
        shareListFragment.setArguments(bundle);
        return shareListFragment;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not applied against the container.
        return inflater.inflate(R.layout.fragment_party_share, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // The arguments must hold these keys, which newInstance always sets. The party bean may be
        // null, and the detail callbacks check for that.
        mPartyId = getArguments().getLong("partyId");
        mPartyBean = (PartyBean) getArguments().getSerializable("party");
        // Header item callbacks: retry, loading height, current party bean, host activity, and the
        // two ordering buttons that swap loaders.
        mPartyDetailItem = new PartyDetailItem(getContext(), mShareListView) {
            @Override
            public void onClickLoadFailView() {
                // Retry after a failed detail load; it allows the cache and, on success, chains
                // into the first share page.
                loadDetailData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }

            @Override
            public PartyBean getPartyBean() {
                return mPartyBean;
            }

            @Override
            public Activity getActivity() {
                return PartySharesListFragment.this.getActivity();
            }

            // Returns true only when the ordering actually switched to newest. Clicking the
            // ordering that is already shown returns false and does nothing. Clicking while a
            // refresh is running returns false and shows a "too quick" toast.
            @Override
            public boolean onClickOrderByTime() {
                // A switch is refused while a pull or auto refresh runs, so a refresh of the old
                // ordering cannot finish into the new one.
                if (mCurrType != ACTIVITY_TYPE_NEW
                        && !mPullToRefreshView.isRefreshing()
                        && !mPullToRefreshView.isAutoRefresh()) {
                    // Both in-flight requests are cancelled so late callbacks for the old ordering
                    // cannot write into the cleared adapter.
                    cancelController(mLastDetailController);
                    cancelController(mLastSharesController);
                    mCurrType = ACTIVITY_TYPE_NEW;
                    // Ends the refresh indicator before the new first page starts loading.
                    mPullToRefreshView.setRefreshComplete();
                    // A new loader is built on every switch, so paging state and the Wi-Fi check
                    // start fresh.
                    initNewSharePageDataLoader();
                    // The hot loader was built on the same list view and scroll listener; turning
                    // its load-more off keeps it from paging into the list that now shows the
                    // newest ordering.
                    if (mGetHotPartySharePageDataLoader != null) {
                        mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
                    }
                    // Emptying the adapter first makes isDataEmpty true, so the listener's no-data
                    // and load-fail views can show if the new ordering returns nothing.
                    mSharesListAdapter.replaceDatas(new ArrayList<>());
                    // Loads only the share page, not the detail, because the party header is
                    // unchanged by the ordering.
                    loadFirstShareData(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PARTY_NEW));
                    return true;
                } else if (mCurrType != ACTIVITY_TYPE_NEW
                        && (mPullToRefreshView.isRefreshing() || mPullToRefreshView.isAutoRefresh())) {
                    ToastUtils.show(PartySharesListFragment.this.getContext(), PetStringUtil.getString(R.string.click_too_quick));
                }
                return false;
            }

            // Mirror of onClickOrderByTime for the most-liked ordering: it cancels both requests,
            // builds a new hot loader, turns off the newest loader's paging, clears the list and
            // loads the first page.
            @Override
            public boolean onClickOrderByLikeNum() {
                if (mCurrType != ACTIVITY_TYPE_HOT
                        && !mPullToRefreshView.isRefreshing()
                        && !mPullToRefreshView.isAutoRefresh()) {
                    cancelController(mLastDetailController);
                    cancelController(mLastSharesController);
                    mCurrType = ACTIVITY_TYPE_HOT;
                    mPullToRefreshView.setRefreshComplete();
                    initHotSharePageDataLoader();
                    if (mGetNewPartySharePageDataLoader != null) {
                        mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
                    }
                    mSharesListAdapter.replaceDatas(new ArrayList<>());
                    loadFirstShareData(true);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PARTY_HOT));
                    return true;
                } else if (mCurrType != ACTIVITY_TYPE_HOT
                        && (mPullToRefreshView.isRefreshing() || mPullToRefreshView.isAutoRefresh())) {
                    ToastUtils.show(PartySharesListFragment.this.getContext(), PetStringUtil.getString(R.string.click_too_quick));
                }
                return false;
            }
        };
        // The RecyclerView is assigned only here, so anything that reads mShareListView runs after
        // this point.
        mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
        mShareListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mShareListView.addItemDecoration(new DividerDecoration(getActivity()));
        mSharesListAdapter = new SharesListAdapter(null);
        // Sticky headers are drawn from the adapter's header view holders by this decoration, not
        // as list rows. That is why attention changes must call invalidateHeaders as well as
        // update the data.
        mDecoration = new StickyRecyclerHeadersDecoration(mSharesListAdapter);
        // Index 1 places the sticky header decoration after the divider decoration added at index
        // 0.
        mShareListView.addItemDecoration(mDecoration, 1);
        // Sends taps that land on a drawn sticky header to that header view, so its follow and
        // avatar buttons can be clicked.
        StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(mShareListView, mDecoration);
        mShareListView.addOnItemTouchListener(touchListener);
        mShareListView.setAdapter(mSharesListAdapter);
        // Works on the same RecyclerView; the scroll listener and the load listeners feed it
        // scrolling and idle signals.
        mAutoPlayCalculator = new AutoPlayCalculator(mShareListView);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        // A pull always reloads the detail without cache; onNext then loads the first share page
        // with the same false flag.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetailData(false);
            }
        });
        // Only the newest loader exists at start, matching the initial value of mCurrType; the hot
        // loader is first built when the user switches.
        initNewSharePageDataLoader();
        mShareListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running vertical offset since the last reset; it is subtracted, but only its
            // absolute value is checked.
            private int scrollDY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtils.e("onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LogUtils.e("onScrolled");
                scrollDY -= dy;
                // Runs only while some share was followed from this list. Example: scrolls of dy
                // 10, 15 and 10 take scrollDY to -35; since 35 > 30, every share's special-care
                // flag is cleared and the counter resets to 0.
                if (!mShowSpecialShareList.isEmpty() && Math.abs(scrollDY) > 30) {
                    for (ShareBean sb : mSharesListAdapter.getData()) {
                        sb.isNeedShowSpecialCare = false;
                    }
                    // Rows are rebound through notifyDataSetChanged, and the headers are rebuilt
                    // through the decoration, because the special-care prompt may sit in either
                    // one.
                    mSharesListAdapter.notifyDataSetChanged();
                    mDecoration.invalidateHeaders();
                    mShareListView.invalidate();
                    scrollDY = 0;
                    // Clearing the ids stops later follow events from marking these shares again
                    // and stops this block from running until the next follow tap.
                    mShowSpecialShareList.clear();
                    LogUtils.e("invalidate recyclerView");
                }
            }
        });
    }

    /**
     * Paging loader for the most-liked ordering, with ordering value 2. The Wi-Fi state is read
     * once, when the loader is built, so a network change only takes effect on the next ordering
     * switch.
     */
    private void initHotSharePageDataLoader() {
        mGetHotPartySharePageDataLoader = new PageDataLoader<GetPartyShareListBean>(mShareListView, mOnScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyShareListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps a single share request in flight, whichever loader or
                // page started it.
                cancelController(mLastSharesController);
                mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), needCache, mPartyId, 2, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyShareListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastSharesController);
                // Later pages are always fetched without cache; only the first page honors
                // needCache.
                mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), false, mPartyId, 2, pageNextNo, pageNum, pageSize, listener);
            }
        };
        // The loader reports loading, failure and no-data states through the shared header item
        // and the pull-to-refresh view.
        mGetHotPartySharePageDataLoader.setDepositLoadingViewHeadItem(mPartyDetailItem);
        mGetHotPartySharePageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        // The delegate listener is where results reach the adapter and where paging is turned on
        // or off.
        mGetHotPartySharePageDataLoader.setDelegateLoadListener(getLoadHotShareListListener());
        // Paging starts enabled; the delegate listener turns it off when a page is empty or the
        // total count has been reached.
        mGetHotPartySharePageDataLoader.setLoadMoreEnabled(true);
    }

    /**
     * Paging loader for the newest ordering, with ordering value 1, wired the same way as the hot
     * loader.
     */
    private void initNewSharePageDataLoader() {
        mGetNewPartySharePageDataLoader = new PageDataLoader<GetPartyShareListBean>(mShareListView, mOnScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetPartyShareListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastSharesController);
                mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), needCache, mPartyId, 1, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetPartyShareListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastSharesController);
                mLastSharesController = ShareController.getInstance().getPartyShares(getLoginAccount(), false, mPartyId, 1, pageNextNo, pageNum, pageSize, listener);
            }
        };
        mGetNewPartySharePageDataLoader.setDepositLoadingViewHeadItem(mPartyDetailItem);
        mGetNewPartySharePageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mGetNewPartySharePageDataLoader.setDelegateLoadListener(getLoadNewShareListListener());
        mGetNewPartySharePageDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is undone in onSafeRelease; the subscribers below all read
        // mSharesListAdapter and mShareListView.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts a cached detail load, which chains into the share page, only when the current
        // ordering's list is empty and its loader is idle, so existing rows and running loads are
        // left alone.
        if (mCurrType == ACTIVITY_TYPE_HOT) {
            if (mSharesListAdapter.isDataEmpty() && !mGetHotPartySharePageDataLoader.isLoadingData()) {
                loadDetailData(true);
            }
        } else if (mCurrType == ACTIVITY_TYPE_NEW) {
            if (mSharesListAdapter.isDataEmpty() && !mGetNewPartySharePageDataLoader.isLoadingData()) {
                loadDetailData(true);
            }
        }
    }

    @Override
    public void onSafeRelease() {
        super.onSafeRelease();
        // Unregistering first stops event-bus callbacks before the controllers are cancelled and
        // the loaders dropped.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastDetailController);
        cancelController(mLastSharesController);
        // With the loaders null, loadFirstShareData and hasFootView skip them.
        mGetNewPartySharePageDataLoader = null;
        mGetHotPartySharePageDataLoader = null;
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        // The header's web view is destroyed here, at release, instead of waiting for
        // onSafeDestroy.
        if (mPartyDetailItem != null && mPartyDetailItem.getWebView() != null) {
            mPartyDetailItem.getWebView().onDestroy();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released only at destroy, after onSafeRelease has already stopped the
        // requests and events that feed it.
        releaseCommonAdapter(mSharesListAdapter);
    }

    /**
     * Opens the third-party share panel for the party, with one set of parameters per target.
     * Content falls back to a fixed string when the party has no text. The Qzone title and the
     * WeChat Moments description are a single space.
     */
    private void share(PartyBean partyBean) {
        String imageUrl = partyBean.icon;
        String title = partyBean.title;
        String content;
        if (!TextUtils.isEmpty(partyBean.content)) {
            content = partyBean.content;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        // The builder is made once and reused by both share overloads. Each call sets all five
        // targets again before build, so the previous share's parameters are overwritten.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPartyWebUrl(partyBean.id,
            WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getPartyWebUrl(partyBean.id,
            WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
            WebUrlConfig.getPartyWebUrl(partyBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getPartyWebUrl(partyBean.id,
            WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        // Completion and error both record the same statistic, so the count covers attempts, not
        // only successes.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int position) {
                addShareStatisticsEvent(position);
            }

            @Override
            public void onShareError(int position) {
                addShareStatisticsEvent(position);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps the panel position to a statistics type: 0→3, 1→1, 2→2, 3→4, 4→5. Any other position
     * leaves shareType at 0, and no event is sent.
     */
    private void addShareStatisticsEvent(int position) {
        int shareType = 0;
        if (position == 0) {
            shareType = 3;
        } else if (position == 1) {
            shareType = 1;
        } else if (position == 2) {
            shareType = 2;
        } else if (position == 3) {
            shareType = 4;
        } else if (position == 4) {
            shareType = 5;
        }
        if (shareType > 0) {
            Map<String, Object> statisticsParamsMap = new HashMap<String, Object>();
            statisticsParamsMap.put("type", shareType);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.PARTY_SHARE, statisticsParamsMap));
        }
    }

    /**
     * When the first visible position is beyond 3, the list jumps straight to 0 instead of
     * animating through many rows. From position 3 or nearer it scrolls smoothly.
     */
    public void gotoListTop() {
        if (mShareListView != null) {
            if (((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                mShareListView.scrollToPosition(0);
            } else {
                mShareListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Does nothing once onSafeRelease has nulled the loaders, or if the hot loader has not been
     * built yet.
     */
    private void loadFirstShareData(boolean isNeedCache) {
        if (mCurrType == ACTIVITY_TYPE_HOT) {
            if (mGetHotPartySharePageDataLoader != null) {
                mGetHotPartySharePageDataLoader.loadFirstPageData(isNeedCache);
            }
        } else if (mCurrType == ACTIVITY_TYPE_NEW) {
            if (mGetNewPartySharePageDataLoader != null) {
                mGetNewPartySharePageDataLoader.loadFirstPageData(isNeedCache);
            }
        }
    }

    /**
     * Adapter updates for the newest ordering. Each callback first checks that the fragment is
     * still attached to an activity.
     */
    private Listener<GetPartyShareListBean> getLoadNewShareListListener() {
        return new Listener<GetPartyShareListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPartyShareListBean result) {
                if (getActivity() != null) {
                    // An empty or missing cached page is ignored so it cannot wipe rows. A
                    // non-empty one replaces the list on a first load and is appended otherwise.
                    if (result.shares != null && !result.shares.isEmpty()) {
                        if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadFirstData()) {
                            mSharesListAdapter.replaceDatas(result.shares);
                        } else {
                            mSharesListAdapter.addDatas(result.shares);
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyShareListBean result) {
                if (getActivity() != null) {
                    // On the first page even an empty list replaces the adapter, which clears
                    // stale rows. On later pages an empty response adds nothing.
                    if (result.shares != null && (mGetNewPartySharePageDataLoader.isLoadFirstData() || !result.shares.isEmpty())) {
                        if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadFirstData()) {
                            mSharesListAdapter.replaceDatas(result.shares);
                        } else {
                            mSharesListAdapter.addDatas(result.shares);
                        }
                    }
                    // More pages are assumed only when this response had rows and the adapter
                    // holds fewer than the server count. Example: count 45, first page of 20 →
                    // load-more on; after the third page the adapter holds 45, so paging turns
                    // off.
                    if (result.shares != null && !result.shares.isEmpty() && mSharesListAdapter.getDataCount() < result.count) {
                        if (mGetNewPartySharePageDataLoader != null && !mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetNewPartySharePageDataLoader.setLoadMoreEnabled(true);
                        }
                        // A short first page is followed up at once. Example: page size 20, first
                        // page 12, count 30 → loadNextPageData runs without waiting for a scroll.
                        if (mGetNewPartySharePageDataLoader.isLoadFirstData() && mSharesListAdapter.getDataCount() < mGetNewPartySharePageDataLoader.getPageSize()) {
                            mGetNewPartySharePageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
                        }
                        if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null) {
                    // Checked after every completion, so an ordering with no shares shows the
                    // no-data text in the loader's view.
                    if (mSharesListAdapter.isDataEmpty()) {
                        mGetNewPartySharePageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                    }
                    // Only the ordering currently shown refreshes the sticky headers; a late
                    // completion from the other loader leaves them alone.
                    if (mCurrType == ACTIVITY_TYPE_NEW) {
                        mDecoration.invalidateHeaders();
                    }
                    // Auto-play is re-evaluated 300 ms later, posted on the list, after the new
                    // rows have been handed to the adapter.
                    if (AutoPlayCalculator.canAutoPlay()) {
                        mShareListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAutoPlayCalculator.idle();
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // A full failure view replaces an empty list; when rows are already shown, the
                    // error is a toast and the rows stay.
                    if (mSharesListAdapter.isDataEmpty()) {
                        mGetNewPartySharePageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Adapter updates for the most-liked ordering, with the same rules as the newest listener but
     * applied to the hot loader.
     */
    private Listener<GetPartyShareListBean> getLoadHotShareListListener() {
        return new Listener<GetPartyShareListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetPartyShareListBean result) {
                if (getActivity() != null) {
                    // Cached rows replace the list only on a first load; an empty cache changes
                    // nothing.
                    if (result.shares != null && !result.shares.isEmpty()) {
                        if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadFirstData()) {
                            mSharesListAdapter.replaceDatas(result.shares);
                        } else {
                            mSharesListAdapter.addDatas(result.shares);
                        }
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetPartyShareListBean result) {
                if (getActivity() != null) {
                    // An empty first page clears the adapter; an empty later page is ignored.
                    if (result.shares != null && (mGetHotPartySharePageDataLoader.isLoadFirstData() || !result.shares.isEmpty())) {
                        if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadFirstData()) {
                            mSharesListAdapter.replaceDatas(result.shares);
                        } else {
                            mSharesListAdapter.addDatas(result.shares);
                        }
                    }
                    // As with the newest list, more pages are assumed only when this response was
                    // non-empty and the adapter still holds fewer items than the total count.
                    if (result.shares != null && !result.shares.isEmpty() && mSharesListAdapter.getDataCount() < result.count) {
                        if (mGetHotPartySharePageDataLoader != null && !mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetHotPartySharePageDataLoader.setLoadMoreEnabled(true);
                        }
                        // A first page shorter than the page size, with more rows reported by
                        // count, triggers the next page at once.
                        if (mGetHotPartySharePageDataLoader.isLoadFirstData() && mSharesListAdapter.getDataCount() < mGetHotPartySharePageDataLoader.getPageSize()) {
                            mGetHotPartySharePageDataLoader.loadNextPageData();
                        }
                    } else {
                        // Paging ends for both loaders when this page is empty or the total is
                        // reached.
                        if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetHotPartySharePageDataLoader.setLoadMoreEnabled(false);
                        }
                        if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled()) {
                            mGetNewPartySharePageDataLoader.setLoadMoreEnabled(false);
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (getActivity() != null) {
                    // No-data view when the hot ordering finished with nothing in the adapter.
                    if (mSharesListAdapter.isDataEmpty()) {
                        mGetHotPartySharePageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                    }
                    // Sticky headers are refreshed only if the hot ordering is still the one
                    // shown.
                    if (mCurrType == ACTIVITY_TYPE_HOT) {
                        mDecoration.invalidateHeaders();
                    }
                    // Auto-play check is posted 300 ms after completion, as in the newest
                    // listener.
                    if (AutoPlayCalculator.canAutoPlay()) {
                        mShareListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAutoPlayCalculator.idle();
                            }
                        }, 300);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // Failure view for an empty list; otherwise a toast, and the current rows
                    // stay.
                    if (mSharesListAdapter.isDataEmpty()) {
                        mGetHotPartySharePageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Cancels any earlier detail request, then fetches the party. The cache flag is passed on to
     * the share load that onNext starts, so a pull refresh bypasses the cache for both requests.
     */
    private void loadDetailData(boolean isNeedCache) {
        cancelController(mLastDetailController);
        mLastDetailController = PartyController.getInstance().getPartyDetail(getLoginAccount(), isNeedCache, mPartyId, new Listener<PartyBean>() {
            @Override
            public void onNext(Controller controller, PartyBean result) {
                if (getActivity() != null) {
                    // A detail response without shares keeps the shares of the previous bean.
                    // Example: old bean with 3 preview shares, new one with an empty list → the
                    // new bean gets those 3.
                    if ((result.shares == null || result.shares.isEmpty()) && mPartyBean != null) {
                        result.shares = mPartyBean.shares;
                    }
                    mPartyBean = result;
                    // The header redraws from mPartyBean, so the field is assigned before this
                    // call.
                    mPartyDetailItem.onUpdateViews();
                    if (mOnPartyShareListFragmentListener != null) {
                        mOnPartyShareListFragmentListener.onGetPartyBean(mPartyBean);
                    }
                    // The share list is loaded only after a live detail response, not after a
                    // cached one.
                    loadFirstShareData(isNeedCache);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, PartyBean result) {
                if (getActivity() != null) {
                    mPartyBean = result;
                    mPartyDetailItem.onUpdateViews();
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                if (getActivity() != null) {
                    // With no party to show, the header shows the failure. With a party already
                    // known, only a toast appears and the share list still loads, from cache
                    // allowed.
                    if (mPartyBean == null) {
                        mPartyDetailItem.setLoadedFailed(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                        loadFirstShareData(true);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (getActivity() != null) {
                    // A cache miss shows the header's loading state only when there is no party
                    // yet, so a known party stays visible.
                    if (mPartyBean == null) {
                        mPartyDetailItem.setLoading(true);
                    }
                }
            }
        });
    }

    public void shareParty() {
        // Does nothing until a party bean is known from the arguments or a detail response.
        if (mPartyBean != null) {
            share(mPartyBean);
        }
    }

    /**
     * Confirmation dialog shown before the first special-attention request; confirming sends the
     * request and cancelling only dismisses the dialog.
     */
    private void showSpecialAttentionDialog(final UserBean userBean) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802),
                false, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        specialAttentionRequest(userBean);
                    }
                }, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getDialogModule().dismissDialog();
                    }
                });
    }

    private void specialAttentionRequest(UserBean userBean) {
        // Only failures are handled here, as a toast.
        UserController.getInstance().specialAdd(getLoginAccount(), userBean, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        updateAddShareReview(event, mSharesListAdapter.getData());
    }

    /**
     * Updates only the first share whose id matches. The count goes up by one, and the review goes
     * to the front of a list that is created when missing; then the visible row, if any, is
     * rebound.
     */
    private void updateAddShareReview(ShareReviewEvent event, List<ShareBean> list) {
        for (ShareBean sb : list) {
            if (sb.id == event.share.id) {
                sb.reviewNum++;
                if (sb.reviews == null) {
                    sb.reviews = new LinkedList<>();
                }
                sb.reviews.add(0, event.review);
                mSharesListAdapter.updateItemReviews(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        // Events missing the share or the review are ignored, so the loop below can read them
        // without checks.
        if (event != null && event.share != null && event.review != null) {
            updateDelShareReview(event, mSharesListAdapter.getData());
        }
    }

    private void updateDelShareReview(ShareDelReviewEvent event, List<ShareBean> list) {
        for (ShareBean sb : list) {
            if (sb.id == event.share.id) {
                // The count never drops below 0. The review is removed by equals, so only an equal
                // review object leaves the preview list.
                sb.reviewNum = Math.max(0, sb.reviewNum - 1);
                if (sb.reviews != null && !sb.reviews.isEmpty()) {
                    sb.reviews.remove(event.review);
                }
                mSharesListAdapter.updateItemReviews(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        Account account = getLoginAccount();
        updateLikeNum(event, account, mSharesListAdapter.getData());
    }

    /**
     * Marks the first matching share as liked, adds one to the count and puts the current
     * account's user bean first in the likers list. Only a row that is on screen is rebound.
     */
    private void updateLikeNum(ShareLikeEvent event, Account account, List<ShareBean> list) {
        for (ShareBean sb : list) {
            if (sb.id == event.share.id) {
                sb.isLike = 1;
                sb.likeNum++;
                if (sb.likes == null) {
                    sb.likes = new LinkedList<>();
                }
                sb.likes.addFirst(account.makeUserBean());
                mSharesListAdapter.updateItemLikes(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        Account account = getLoginAccount();
        updateUnlikeView(event, account, mSharesListAdapter.getData());
    }

    /**
     * Clears the like flag and lowers the count, but not below 0. Every liker entry with the
     * current account's uid is removed through the iterator, so duplicates go too.
     */
    private void updateUnlikeView(ShareUnLikeEvent event, Account account, List<ShareBean> list) {
        for (ShareBean sb : list) {
            if (sb.id == event.share.id) {
                sb.isLike = 0;
                sb.likeNum = Math.max(0, sb.likeNum - 1);
                if (sb.likes != null) {
                    Iterator<UserBean> likes = sb.likes.iterator();
                    while (likes.hasNext()) {
                        UserBean like = likes.next();
                        if (like.uid == account.getUid()) {
                            likes.remove();
                        }
                    }
                }
                mSharesListAdapter.updateItemLikes(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InvalidateShareTileViewEvent event) {
        // Only redraws the list; no data changes.
        mShareListView.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        updateAttentionStatus(event.user, true, mSharesListAdapter.getData());
    }

    /**
     * Applies to every share by that user, because no loop exits early. The special-care flag is
     * set only when the event is a follow and this share's id was recorded by a follow tap here;
     * otherwise it is cleared.
     */
    private void updateAttentionStatus(UserBean user, boolean isAttention, List<ShareBean> list) {
        for (ShareBean sb : list) {
            if (sb.user.uid == user.uid) {
                sb.user.setAttention(isAttention);
                mDecoration.invalidateHeaders();
                // Example: follow tapped on share 7, then a UserAttentionEvent for its author
                // arrives → share 7 shows the prompt, while other shares by the same author get
                // false.
                if (mShowSpecialShareList.contains(sb.id) && isAttention) {
                    sb.isNeedShowSpecialCare = true;
                } else {
                    sb.isNeedShowSpecialCare = false;
                }
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttentionStatus(event.user, false, mSharesListAdapter.getData());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        updateUserNote(event, mSharesListAdapter.getData());
    }

    /**
     * Copies the new note and nickname onto each share's author and onto each review author with
     * the same uid, then hands the same list back to the adapter so the rows rebind.
     */
    private void updateUserNote(UserNoteEvent event, List<ShareBean> list) {
        for (ShareBean sb : list) {
            checkUserNote(sb.user, event);
            if (sb.reviews != null && sb.reviews.size() > 0) {
                for (ShareReviewBean reviewBean : sb.reviews) {
                    checkUserNote(reviewBean.user, event);
                }
            }
        }
        mSharesListAdapter.setData(list);
    }

    private void checkUserNote(UserBean user, UserNoteEvent event) {
        // Matches on uid only, and overwrites both fields even if the event carries empty values.
        if (user.uid == event.user.uid) {
            user.note = event.user.note;
            user.nickName = event.user.nickName;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SharePublishEvent event) {
        // Builds a separate ShareBean for the list from the published one. The likes and reviews
        // are copied into new LinkedLists, so the event's lists must not be null, since the
        // LinkedList copy constructor throws on null.
        ShareBean share = new ShareBean();
        share.id = event.share.id;
        share.user = event.share.user;
        share.pet = event.share.pet;
        share.type = event.share.type;
        share.content = event.share.content;
        share.url = event.share.getImageUrl();
        share.attachment = event.share.attachment;
        share.createTime = event.share.createTime;
        share.lat = event.share.lat;
        share.lng = event.share.lng;
        share.address = event.share.address;
        share.reviewNum = event.share.reviewNum;
        share.likeNum = event.share.likeNum;
        share.isLike = event.share.isLike;
        share.recommend = event.share.recommend;
        share.activity = event.share.activity;
        share.likes = new LinkedList<>(event.share.likes);
        share.reviews = new LinkedList<>(event.share.reviews);

        // The share is placed into the adapter at once, even when the hot ordering is showing,
        // before any refresh.
        insertShareInNew(share);
        // In the newest ordering a refresh is started; in the hot ordering the header's new-shares
        // button is clicked, which goes through onClickOrderByTime.
        if (mCurrType == ACTIVITY_TYPE_NEW) {
            if (mGetNewPartySharePageDataLoader != null) {
                mPullToRefreshView.setRefreshing();
            }
        } else {
            mPartyDetailItem.clickNewSharesButton();
        }
    }

    /**
     * Inserts before the first share that is not recommended, so recommended shares stay on top.
     * Example: [rec, rec, normal] → index 2. An empty list, or one holding only recommended
     * shares, appends instead.
     */
    private void insertShareInNew(ShareBean share) {
        int insertPosition = -1;
        List<ShareBean> shareBeanList = mSharesListAdapter.getData();
        final int count = shareBeanList.size();
        for (int i = 0; i < count; ++i) {
            final ShareBean shareBean = shareBeanList.get(i);
            if (!shareBean.isRecommend()) {
                insertPosition = i;
                break;
            }
        }

        if (insertPosition < 0) {
            mSharesListAdapter.addData(share);
        } else {
            mSharesListAdapter.insertData(insertPosition, share);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        // Removes only the first share with the deleted id; the loop exits right after removing so
        // the index stays valid.
        List<ShareBean> shareBeanList = mSharesListAdapter.getData();
        final int count = shareBeanList.size();
        for (int i = 0; i < count; ++i) {
            final ShareBean sb = shareBeanList.get(i);
            if (sb.id == event.share.id) {
                mSharesListAdapter.removeData(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() != null) {
            for (ShareBean sb : mSharesListAdapter.getData()) {
                if (sb.user.uid == event.user.uid) {
                    sb.setSpecialAttention(true);
                    mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                    mDecoration.invalidateHeaders();
                    mShareListView.invalidate();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() != null) {
            for (ShareBean sb : mSharesListAdapter.getData()) {
                if (sb.user.uid == event.user.uid) {
                    sb.setSpecialAttention(false);
                    sb.isNeedShowSpecialCare = false;
                    mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                    mDecoration.invalidateHeaders();
                    mShareListView.invalidate();
                }
            }
        }
    }

    /**
     * Builds share texts for one share. Title: the photo or video template with the author's
     * nickname. Content: "#party title#" plus the text when the share has a party title, for
     * example "#Cats#hello"; otherwise the text, or the fallback string.
     */
    private void share(ShareBean shareBean) {
        String title;
        if (shareBean.isVideo()) {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_video), shareBean.user.nickName);
        } else {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo), shareBean.user.nickName);
        }
        String imageUrl = shareBean.getImageUrl();
        String content;
        if (shareBean.activity != null && !TextUtils.isEmpty(shareBean.activity.title)) {
            if (!TextUtils.isEmpty(shareBean.content)) {
                content = "#" + shareBean.activity.title + "#" + shareBean.content;
            } else {
                content = "#" + shareBean.activity.title + "#";
            }
        } else {
            if (!TextUtils.isEmpty(shareBean.content)) {
                content = shareBean.content;
            } else {
                content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
            }
        }
        String weiboTitle;
        // Weibo gets the content as its title unless the content is the fallback string. Then it
        // gets a generic label: photo for image shares, video for all others.
        if (!TextUtils.isEmpty(content) && !content.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
            weiboTitle = content;
        } else {
            if (shareBean.isImage()) {
                weiboTitle = PetStringUtil.getString(R.string.third_share_share_photo);
            } else {
                weiboTitle = PetStringUtil.getString(R.string.third_share_share_video);
            }
        }
        // Same builder as the party share. No callback is set here, so this method records no
        // share statistics.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(weiboTitle, WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid,
            WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid,
            WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
            WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid,
            WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Given to both loaders through their constructors, so it sees every scroll of the list.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // When idle, full binding is allowed again. Visible rows load their full beans and
            // refresh likes, and auto-play picks a video. Any other state turns full binding off.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mBindFull = true;
                mSharesListAdapter.loadAllFullShareBean();
                mSharesListAdapter.updateAllItemLikes();
                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            } else {
                mBindFull = false;
            }
            // Idle reports onScrollEnd; dragging reports onScrolling; settling reports neither.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mOnPartyShareListFragmentListener != null) {
                    mOnPartyShareListFragmentListener.onScrollEnd();
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (mOnPartyShareListFragmentListener != null) {
                    mOnPartyShareListFragmentListener.onScrolling();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The auto-play calculator is told about every scroll step while auto-play is allowed.
            if (AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
        }
    };

    /**
     * List row that can also take part in auto-play: the calculator reads its visibility and
     * starts or stops its video.
     */
    private class ShareListItem extends ShareItem implements ListItem {
        /**
         * Changed only through setActive(boolean); setActive() reads it but does not write it.
         */
        private boolean isActive;
        private final Rect mCurrentViewRect = new Rect();
        private final Rect mCurrentGlobalRect = new Rect();

        /**
         * Share of the content view on screen, from 0 to 100, using integer math. Example: height
         * 400 and local top 100 → (400-100)*100/400 = 75; local bottom 100 → 25. A view that is
         * not clipped scores 100 only when its global rect has top > 0 and bottom > height;
         * otherwise 0.
         */
        @Override
        public int getVisibilityPercents() {
            int percents;
            content.getLocalVisibleRect(mCurrentViewRect);
            content.getGlobalVisibleRect(mCurrentGlobalRect);
            int height = content.getHeight();
            if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                    percents = 100;
                } else {
                    percents = 0;
                }
            } else if (mCurrentViewRect.top > 0) {
                percents = (height - mCurrentViewRect.top) * 100 / height;
            } else if (mCurrentViewRect.bottom < height) {
                percents = (mCurrentViewRect.bottom * 100) / height;
            } else {
                percents = 0;
            }
            return percents;
        }

        @Override
        public boolean isActive() {
            return isActive;
        }

        @Override
        public void setActive() {
            // Playback starts unless the row is already marked active and its video is playing. A
            // paused video is resumed rather than started from the beginning.
            if (!isActive || !content.isVideoPlaying()) {
                if (content.isVideoPausing()) {
                    content.resumeVideo();
                } else {
                    content.playVideo();
                }
            }
        }

        @Override
        public void deactivate() {
            content.stopPlayVideo();
        }

        /**
         * Sets the flag that isActive reports and that setActive() checks.
         */
        public void setActive(boolean isPlaying) {
            this.isActive = isPlaying;
        }

        @Override
        public void onUpdateViews(ShareBean model, int position) {
            super.onUpdateViews(model, position);
            // Stops any playback left over when the view is rebound to a different share.
            content.stopPlayVideo();
        }

        @Override
        public boolean isLoadFull() {
            // Rows bound while the list is moving see false; once scrolling stops,
            // loadAllFullShareBean is called for the visible rows.
            return mBindFull;
        }

        @Override
        public boolean isShowTime() {
            return true;
        }

        @Override
        public void onClickContent(ShareBean model) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_CHOICE_SHARE_DETAIL));
        }

        @Override
        public void onClickLike(ShareBean model) {
            // No listener is passed, so the result arrives, if at all, through the like events
            // handled above.
            ShareController.getInstance().likeShare(PartySharesListFragment.this.getLoginAccount(), model, null);
        }

        @Override
        public void onClickUnLike(ShareBean model) {
            ShareController.getInstance().unlikeShare(PartySharesListFragment.this.getLoginAccount(), model, null);
        }

        @Override
        public void onShowShareView(ShareBean model) {
            if (model != null) {
                PartySharesListFragment.this.share(model);
            }
        }

        @Override
        public void onClickParty(ShareBean model, PartyBean party) {
            // Opens the share's party unless the host is already that party's detail activity
            // showing the same party id.
            if (!(getActivity() instanceof SharePartyDetailAcivity)) {
                SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
            } else if (((SharePartyDetailAcivity) getActivity()).getPartyId() != model.activity.id) {
                SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
            }
        }

        @Override
        public void onClickComment(ShareBean model) {
            // Opens the detail screen at the comment box and records the statistic only when
            // interceptAvatar returns false.
            if (!InterceptUtils.interceptAvatar()) {
                ShareDetailActivity.launchToComment(getActivity(), model.id, model, true);
                ShowStatisticEvent.sendStatisticEvent(ShowStatisticEvent.MOMENT_SHARE_DETAIL_REVIEW, "type", 4);
            }
        }

        @Override
        public void onClickMoreComment(ShareBean model) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
        }

        @Override
        public void onClickItem(ShareBean model, int position) {
            ShareDetailActivity.launch(getActivity(), model.id, model);
        }

        @Override
        public Activity getActivity() {
            return PartySharesListFragment.this.getActivity();
        }
    }

    /**
     * Holder for one sticky header. Its click handlers read shareBean, which bindData sets, so
     * they always act on the share most recently bound.
     */
    private class ShareTitleViewHolder extends RecyclerView.ViewHolder {
        public ShareTitleView shareTitleView;
        public ShareBean shareBean;
        public OnNotFastClickListener listener;

        public ShareTitleViewHolder(View view) {
            super(view);
            shareTitleView = (ShareTitleView) view;
            shareTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {
                @Override
                public void onClickShareTitle(View v) {
                    // Skipped when the header was bound with no share.
                    if (shareBean != null) {
                        UserSpaceActivity.launch(getActivity(), shareBean.user.uid, shareBean.user);
                    }
                }

                @Override
                public void onClickPet(View v) {
                    if (shareBean != null) {
                        PetSpaceActivity.launch(getActivity(), shareBean.pet.id, shareBean.user.uid, shareBean.user);
                    }
                }

                @Override
                public void onClickAttention(View v) {
                    if (!InterceptUtils.interceptAvatar()) {
                        // A special or normal follow leads to an unfollow request; otherwise a
                        // follow request. Only failures are handled, as toasts.
                        if (shareBean.isSpecialAttention() || shareBean.isAttention()) {
                            UserController.getInstance().delFriend(getLoginAccount(), shareBean.user, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                        } else {
                            // The id is recorded before the request so the UserAttentionEvent that
                            // follows can show the special-care prompt on this share.
                            mShowSpecialShareList.add(shareBean.id);
                            UserController.getInstance().addFriend(getLoginAccount(), shareBean.user, shareBean.pet, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                        }
                    }
                }

                @Override
                public void onClickSpecialAttention(View v) {
                    // The first time, the confirmation dialog is shown and the flag is saved;
                    // later taps send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(getContext())) {
                        showSpecialAttentionDialog(shareBean.user);
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    } else {
                        specialAttentionRequest(shareBean.user);
                    }
                }
            });
        }

        public void bindData(ShareBean shareBean) {
            this.shareBean = shareBean;
            // A null share hides the whole title view.
            if (shareBean == null) {
                shareTitleView.rootView.setVisibility(View.GONE);
            } else {
                shareTitleView.rootView.setVisibility(View.VISIBLE);
                // The logged-in uid is passed so the title view can compare it with the author.
                shareTitleView.setUp(shareBean, AccountManager.getInstance().getLoginAccount().getUid(), false);
            }
        }
    }

    /**
     * Rows of ShareBean with a head item and an optional footer; it also supplies one sticky
     * header per row.
     */
    private class SharesListAdapter extends CommonRcvAdapter<ShareBean> implements StickyRecyclerHeadersAdapter<ShareTitleViewHolder> {
        protected SharesListAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public long getHeaderId(int position) {
            // Each position is its own header id, so every share row gets its own sticky title.
            return position;
        }

        @Override
        public ShareTitleViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            return new ShareTitleViewHolder(new ShareTitleView(getActivity()));
        }

        @Override
        public void onBindStickyHeaderViewHolder(ShareTitleViewHolder viewHolder, int position) {
            // Head and foot positions get a hidden header; a data row with a null item keeps its
            // old binding, but stays visible.
            if (isDataPosition(position)) {
                viewHolder.shareTitleView.rootView.setVisibility(View.VISIBLE);
                ShareBean shareBean = getItem(position);
                if (shareBean != null) {
                    viewHolder.bindData(shareBean);
                }
            } else {
                viewHolder.shareTitleView.rootView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            // Returns the existing header instance each time instead of a new one.
            return mPartyDetailItem;
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int itemViewType) {
            // Every data row is a ShareListItem, which the casts below depend on.
            return new ShareListItem();
        }

        @Override
        public boolean hasFootView() {
            // A footer shows only while the current ordering's loader exists, has load-more
            // enabled, and is loading, and the adapter holds data. In every other case there is no
            // footer.
            boolean hasFoot = true;
            if (mCurrType == ACTIVITY_TYPE_NEW) {
                if (mGetNewPartySharePageDataLoader != null && mGetNewPartySharePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetNewPartySharePageDataLoader.isLoadingData()) {
                    hasFoot = true;
                } else {
                    hasFoot = false;
                }
            } else if (mCurrType == ACTIVITY_TYPE_HOT) {
                if (mGetHotPartySharePageDataLoader != null && mGetHotPartySharePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mGetHotPartySharePageDataLoader.isLoadingData()) {
                    hasFoot = true;
                } else {
                    hasFoot = false;
                }
            } else {
                hasFoot = false;
            }
            return hasFoot;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mShareListView);
        }

        /**
         * Maps child index i to adapter position firstVisible + i and rebinds the likes of each
         * visible share row.
         */
        private void updateAllItemLikes() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                        if (adapterItem instanceof ShareItem) {
                            ShareListItem listItem = (ShareListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                            listItem.updateLikeData();
                        }
                    }
                }
            }
        }

        /**
         * Asks each visible share row to load its full bean; the idle scroll state calls this.
         */
        private void loadAllFullShareBean() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                        if (((CommonRcvAdapter.RcvAdapterItem) holder).getItem() instanceof ShareItem) {
                            ShareListItem listItem = (ShareListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                            listItem.loadFullShareBean();
                        }
                    }
                }
            }
        }

        /**
         * Redraws the follow state on the sticky header of each visible row showing that share id.
         * The header view comes from the decoration's cache, not from a list child.
         */
        private void updateItemHeaderAttentionStatus(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        ShareTitleView titleView = (ShareTitleView) mDecoration.getHeaderView(mShareListView, position);
                        titleView.refreshShareAttentionData(shareBean, getLoginAccount().getUid());
                        mShareListView.invalidate();
                    }
                }
            }
        }

        /**
         * Rebinds likes only for a matching share that is on screen; rows off screen pick up the
         * change from the bean when they are next bound.
         */
        public void updateItemLikes(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                        if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                            AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                            if (adapterItem instanceof ShareItem) {
                                ShareListItem listItem = (ShareListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                                listItem.updateLikeData();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Rebinds the review preview of a matching share that is on screen; other rows read the
         * updated bean when they are next bound.
         */
        public void updateItemReviews(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                        if (holder != null && holder instanceof CommonRcvAdapter.RcvAdapterItem) {
                            AdapterItem adapterItem = ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                            if (adapterItem instanceof ShareItem) {
                                ShareListItem listItem = (ShareListItem) ((CommonRcvAdapter.RcvAdapterItem) holder).getItem();
                                listItem.updateReviewData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnPartyShareListFragmentListener(OnPartyShareListFragmentListener listener) {
        mOnPartyShareListFragmentListener = listener;
    }

    /**
     * Scroll callbacks come from mOnScrollListener; onGetPartyBean follows every live detail
     * response, not cached ones.
     */
    public interface OnPartyShareListFragmentListener extends ScrollerUtils.ScrollListener {

        void onGetPartyBean(PartyBean partyBean);

    }
}
