/*
 * Shows a paged, pull-to-refresh list of shares filtered by the selected tag. A header holds ads
 * and the tag bar, each share row has its own sticky title header, and a recommended-attention row
 * can be inserted at index 1. A PageDataLoader issues ShareController.getChoiceShares requests
 * with mTagType and routes results to mGetChoiceSharesListener, which fills SharesListAdapter and
 * turns the load-more footer on or off. The scroll listener switches mBindFull and drives
 * AutoPlayCalculator, which activates ShareListItem rows for video playback. Event-bus handlers,
 * registered in onSafePostCreate and unregistered in onSafeRelease, edit the shown ShareBeans in
 * place and refresh only the matching visible rows. initView must run before onSafeCheckData,
 * because the adapter and loader it builds are used there without null checks.
 */
package callara.client.android.petstar.ui.main.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.InvalidateShareTileViewEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UnSubscribeEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareDeleteEvent;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.ChoiceSharesBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.main.ShowFragment;
import callara.client.android.petstar.ui.main.share.adapteritem.ChoiceRecommendItem;
import callara.client.android.petstar.ui.main.share.adapteritem.ShareItem;
import callara.client.android.petstar.ui.main.share.autoplay.AutoPlayCalculator;
import callara.client.android.petstar.ui.main.share.autoplay.ListItem;
import callara.client.android.petstar.ui.party.SharePartyDetailAcivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.HorizonTagView;
import callara.client.android.uilibrary.publicview.ShareTitleView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoiceShareListFragment extends PetstarFragment implements ShowFragment.ITitleFragment {

    /**
     * Every first-page and next-page request reads this value. It stays 1 until a tag is tapped in
     * the header, which sets it before reloading the first page.
     */
    private int mTagType = 1; // 当前选中的标签id
    private PullToRefreshView mPullToRefreshView;
    private RecyclerView mShareListView;
    private SharesListAdapter mSharesListAdapter;
    private StickyRecyclerHeadersDecoration mDecoration;
    private ChoiceRecommendItem mChoiceRecommendItem;
    private Controller mGetRecommendListController;
    private ShareListAdapterHeadItem mShareListAdapterHeadItem;

    /**
     * The only page request this fragment tracks. Each new first-page or next-page request cancels
     * the previous one, and onSafeRelease cancels it too.
     */
    private Controller mLastController;
    /**
     * Created on the first share and then reused; each call to share() overwrites all of its
     * per-channel parameters before building.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Rebuilt on every share() call and kept so that onBackKeyDown can dismiss its view and
     * onSafeRelease can release it.
     */
    private ThirdSharePannel mThirdSharePannel;
    /**
     * Gets scrolling and idle signals from the scroll listener and onComplete, but only while
     * AutoPlayCalculator.canAutoPlay() is true.
     */
    private AutoPlayCalculator mAutoPlayCalculator;
    private PageDataLoader<ChoiceSharesBean> mChoiceSharesPageDataLoader;

    /**
     * ShareListItem.isLoadFull returns this flag, so rows bound during a scroll see false. When
     * the list goes idle the flag is set back to true and loadAllFullShareBean is called on the
     * visible rows.
     */
    private boolean mBindFull = true;
    /**
     * Set only by pull-to-refresh; cleared by next-page loads and onComplete. onNext auto-fetches
     * the recommendation row only while it is set.
     */
    private boolean isRefreshData = false;
    /**
     * True between the recommendation request's onStart and its onNext or onError. While true, the
     * change button and the auto-fetch after refresh do nothing.
     */
    private boolean isRequestingRecommendData = false;

    /**
     * Handed to the PageDataLoader constructor in initView rather than added directly to the
     * RecyclerView.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Sum of the negated dy values since the last reset; only the special-care clearing block
        // resets it.
        private int scrollDY = 0;
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            // Idle restores full binding first, then loads full data and refreshes likes for the
            // visible rows, and finally lets auto-play pick a row. Any other scroll state turns
            // full binding off.
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                mBindFull = true;
                mSharesListAdapter.loadAllFullShareBean();
                mSharesListAdapter.updateAllItemLikes();
                if (AutoPlayCalculator.canAutoPlay()) {
                    mAutoPlayCalculator.idle();
                }
            } else {
                mBindFull = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (AutoPlayCalculator.canAutoPlay()) {
                mAutoPlayCalculator.scrolling();
            }
            // With pending special-care hints, four scroll callbacks of dy=10 bring scrollDY to
            // -40; abs(-40) > 30, so every hint flag is cleared, the list and headers are redrawn,
            // and the pending id list is emptied.
            scrollDY -= dy;
            if (!mShowSpecialAttentionList.isEmpty() && Math.abs(scrollDY) > 30) {
                for (ShareBean sb : mSharesListAdapter.getData()) {
                    sb.isNeedShowSpecialCare = false;
                }
                mSharesListAdapter.notifyDataSetChanged();
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
                scrollDY = 0;
                mShowSpecialAttentionList.clear();
            }
        }
    };

    /**
     * Set as the PageDataLoader's delegate listener, so it receives cached and network results for
     * both first and next pages.
     */
    private Listener<ChoiceSharesBean> mGetChoiceSharesListener = new Listener<ChoiceSharesBean>() {
        @Override
        public void onCacheComplete(Controller controller, ChoiceSharesBean result) {
            // If the fragment is no longer attached to an activity, the result is dropped.
            if (getActivity() == null) {
                return;
            }
            if (result.shares != null && !result.shares.isEmpty()) {
                // A cached first page only fills an empty adapter, so it never replaces rows
                // already shown; a cached later page is appended.
                if (mChoiceSharesPageDataLoader.isLoadFirstData()) {
                    if (mSharesListAdapter.isDataEmpty()) {
                        mSharesListAdapter.setData(result.shares);
                        mDecoration.invalidateHeaders();
                        mShareListView.invalidate();
                    }
                } else {
                    mSharesListAdapter.addDatas(result.shares);
                    mDecoration.invalidateHeaders();
                    mShareListView.invalidate();
                }
            }
        }

        @Override
        public void onNext(Controller controller, ChoiceSharesBean result) {
            if (getActivity() == null) {
                return;
            }
            // A first page is applied even if it is empty, so an empty result clears the list; a
            // later page is applied only if it has items.
            if (result.shares != null && (mChoiceSharesPageDataLoader.isLoadFirstData() || !result.shares.isEmpty())) {
                if (mChoiceSharesPageDataLoader.isLoadFirstData()) {
                    mSharesListAdapter.setData(result.shares);

                    // Right after a pull-to-refresh, with a non-empty list and matching first ids,
                    // the recommendation row is fetched with isAutoRefresh true so it is put at
                    // index 1.
                    if (!mSharesListAdapter.isDataEmpty() && result.shares.get(0).id == mSharesListAdapter.getData().get(0).id
                            && isRefreshData && !isRequestingRecommendData) {
                        getRecommendListRequest(true);
                    }
                } else {
                    mSharesListAdapter.addDatas(result.shares); // 把数据添加到列表当中
                }
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
            }
            // Load-more stops on a null or empty page or once the adapter holds result.count
            // items. For example, with count 45 the pages 20, 20 and 5 reach 45 and the footer is
            // turned off.
            if (result.shares == null || result.shares.isEmpty() || mSharesListAdapter.getDataCount() >= result.count) {  // 没有更多数据
                // updateHeaderAndFooter runs only when the load-more flag actually changes, not on
                // every page.
                if (mChoiceSharesPageDataLoader.isLoadMoreEnabled()) {
                    mChoiceSharesPageDataLoader.setLoadMoreEnabled(false);
                    mSharesListAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mChoiceSharesPageDataLoader.isLoadMoreEnabled()) {
                    mChoiceSharesPageDataLoader.setLoadMoreEnabled(true);
                    mSharesListAdapter.updateHeaderAndFooter();
                }

                // A first page shorter than the page size while more data remains triggers the
                // next page at once. For example, 12 items of count 50 gives 12 < 20, so page two
                // is requested.
                if (mChoiceSharesPageDataLoader.isLoadFirstData() && (mSharesListAdapter.getDataCount() < mChoiceSharesPageDataLoader.getPageSize())) { // 页面不够,继续加载下一页
                    mChoiceSharesPageDataLoader.loadNextPageData();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() == null) {
                return;
            }

            // Clearing the flag here means a later next-page result cannot trigger the
            // recommendation auto-fetch.
            isRefreshData = false;
            if (mSharesListAdapter.isDataEmpty()) {
                mShareListAdapterHeadItem.setNoDataView(PetStringUtil.getString(R.string.loading_no_data));
            }

            // Auto-play is evaluated 300 ms after the load ends, posted on the list view's queue.
            if (AutoPlayCalculator.canAutoPlay()) {
                mShareListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAutoPlayCalculator.idle();
                    }
                }, 300);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if (getActivity() == null) {
                return;
            }
            // With nothing shown, the failure goes into the header's loading view, whose retry
            // calls loadFirstPageData(true). With rows shown, only a toast appears.
            if (mSharesListAdapter.isDataEmpty()) {
                if (mShareListAdapterHeadItem != null)
                    mShareListAdapterHeadItem.setLoadedFailed(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    public static ChoiceShareListFragment newInstance() {
        return new ChoiceShareListFragment();
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        registerModule(ThirdShareModule.class);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choice_share, null);
    }

    @Override
    public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; every onEventMainThread handler below needs
        // this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Refreshes the tag bar, then loads the first page with cache only if the list is empty
        // and no load is in progress, so repeated checks do not stack requests.
        if (mShareListAdapterHeadItem != null) mShareListAdapterHeadItem.checkData();
        if (mSharesListAdapter.isDataEmpty() && !mChoiceSharesPageDataLoader.isLoadingData()) {
            loadFirstPageData(true);
        }
    }

    /**
     * Scrolls to the top and puts the pull-to-refresh view into its refreshing state; this method
     * itself sends no request.
     */
    public void refreshData() {
        if (mShareListView != null) {
            mShareListView.scrollToPosition(0);
        }
        if (mPullToRefreshView != null) {
            mPullToRefreshView.setRefreshing();
        }
    }

    @Override
    protected void onSafeRelease() {
        // Unregisters from events, resets full binding, stops the recommendation spinner, cancels
        // both tracked requests and releases the share panel.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        mBindFull = true;
        if (mChoiceRecommendItem != null) {
            mChoiceRecommendItem.stopRotateView();
        }
        cancelController(mLastController);
        cancelController(mGetRecommendListController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();

        // Releases the header's ads view and the adapter; the header can be null if initView never
        // built it.
        if (mShareListAdapterHeadItem != null) mShareListAdapterHeadItem.release();
        releaseCommonAdapter(mSharesListAdapter);
    }

    /**
     * Builds the list in dependency order: the header item before the adapter (onCreateHeadItem
     * returns it), the adapter before the sticky decoration, and the loader last because it needs
     * the header and pull view. If there is no root view, the activity is finished and nothing is
     * built.
     */
    private void initView() {
        View view = getRootView();
        if (null == view) {
            getActivity().finish();
        } else {
            mShareListView = (RecyclerView) view.findViewById(R.id.choice_shares_list_view);
            mShareListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mShareListView.addItemDecoration(new DividerDecoration(getActivity()));
            mShareListAdapterHeadItem = new ShareListAdapterHeadItem(getContext(), mShareListView);
            // One shared instance serves every recommendation row, because onCreateItem returns
            // this same object for TYPE_RECOMMEND.
            mChoiceRecommendItem = new ChoiceRecommendItem() {
                @Override
                public void onClickChange() {
                    super.onClickChange();

                    // A tap on change is ignored while a recommendation request is running or a
                    // page is loading. Otherwise the spinner starts and a non-auto request updates
                    // this item in place.
                    if (isRequestingRecommendData) {
                        return;
                    }

                    if (mChoiceSharesPageDataLoader != null && !mChoiceSharesPageDataLoader.isLoadingData()) {
                        startRotateView();

                        ChoiceShareListFragment.this.getRecommendListRequest(false);
                    }
                }

                @Override
                public void onClickAttention(AttentionBean attentionBean) {
                    super.onClickAttention(attentionBean);

                    // Opens the recommended user's space with the uid and bean from the tapped
                    // attention entry.
                    UserSpaceActivity.launch(ChoiceShareListFragment.this.getActivity(), attentionBean.user.uid, attentionBean.user);
                }
            };
            mSharesListAdapter = new SharesListAdapter(null);
            mDecoration = new StickyRecyclerHeadersDecoration(mSharesListAdapter);
            // Added at index 1, after the DividerDecoration at index 0, so the sticky headers are
            // drawn after the dividers.
            mShareListView.addItemDecoration(mDecoration, 1);
            final StickyRecyclerHeadersTouchListener touchListener =
                    new StickyRecyclerHeadersTouchListener(mShareListView, mDecoration);
            mShareListView.addOnItemTouchListener(touchListener);
            mShareListView.setAdapter(mSharesListAdapter);
            mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marks the load as a refresh so onNext may insert the recommendation row,
                    // refreshes the tag bar, and reloads page one without cache.
                    isRefreshData = true;
                    if (mShareListAdapterHeadItem != null) {
                        mShareListAdapterHeadItem.checkData();
                    }
                    loadFirstPageData(false);
                }
            });
            mAutoPlayCalculator = new AutoPlayCalculator(mShareListView);

            // Page size is 20; the last argument is 5 on Wi-Fi and 2 otherwise. It is checked once
            // here and not updated if the network changes.
            mChoiceSharesPageDataLoader = new PageDataLoader<ChoiceSharesBean>(mShareListView,
                    mOnScrollListener, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<ChoiceSharesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Only the newest first-page request stays tracked; the needCache flag from
                    // the caller decides whether cached data is delivered first.
                    cancelController(mLastController);
                    mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), needCache, mTagType, pageNextNo, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<ChoiceSharesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    // Next pages never use cache and clear the refresh flag, so only the first
                    // page of a refresh can trigger the recommendation auto-fetch.
                    isRefreshData = false;
                    cancelController(mLastController);
                    mLastController = ShareController.getInstance().getChoiceShares(getLoginAccount(), false, mTagType, pageNextNo, pageSize, listener);
                }
            };
            // The loader updates the header's loading view and the pull-to-refresh state itself,
            // then forwards results to mGetChoiceSharesListener.
            mChoiceSharesPageDataLoader.setDepositLoadingViewHeadItem(mShareListAdapterHeadItem);
            mChoiceSharesPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mChoiceSharesPageDataLoader.setDelegateLoadListener(mGetChoiceSharesListener);
        }
    }

    /**
     * Pauses the ad banner paging; startViewpagerScroll resumes it. Both do nothing until the
     * header exists.
     */
    public void stopViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) mShareListAdapterHeadItem.stopScrollView();
    }

    public void startViewpagerScroll() {
        if (mShareListAdapterHeadItem != null) mShareListAdapterHeadItem.starScrollView();
    }

    /**
     * Stops video in the visible share rows only.
     */
    public void setStopVideoPlaying() {
        if (mSharesListAdapter != null) {
            mSharesListAdapter.setStopVideoPlaying();
        }
    }

    public void jumpToListHead() {
        if (mShareListView != null) {
            // From far down the list (first visible position above 3, for example 10) it jumps
            // instantly; from near the top (for example 2) it scrolls smoothly.
            if (((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
                mShareListView.scrollToPosition(0);
            } else {
                mShareListView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Does nothing before initView has created the loader.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mChoiceSharesPageDataLoader != null) {
            mChoiceSharesPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    @Override
    public String getTitle() {
        return PetStringUtil.getString(R.string.pet_text_533);
    }

    /**
     * Share ids whose title follow button was just tapped. When a UserAttentionEvent arrives for
     * that user, those shares get the special-care hint. The list is cleared after 30 px of
     * scrolling.
     */
    private final List<Long> mShowSpecialAttentionList = new ArrayList<>();

    /**
     * The first button sends the special-attention request and the second only dismisses the
     * dialog.
     */
    private void showSpecialAttentionDialog(final UserBean userBean) {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.pet_text_1223),
                PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802),
                false,
                new MaterialDialog.SingleButtonCallback() {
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

    /**
     * Only failures are handled here, with a toast. Row state changes only when a
     * SpecialAttentionEvent is received.
     */
    private void specialAttentionRequest(UserBean userBean) {
        UserController.getInstance().specialAdd(getLoginAccount(), userBean, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
    }

    /**
     * Without a stored location, lat and lng stay 0. Any earlier recommendation request is
     * cancelled before the new one is sent.
     */
    private void getRecommendListRequest(final boolean isAutoRefresh) {
        long lat = 0;
        long lng = 0;
        ClientLocation mLastClientLocation = ClientLocationStore.getInstance().getLastClientLocation();
        if (mLastClientLocation != null) {
            lat = mLastClientLocation.getLat();
            lng = mLastClientLocation.getLng();
        }
        cancelController(mGetRecommendListController);
        // The listener's onStart sets the in-flight flag; onNext and onError clear it and stop the
        // spinner.
        mGetRecommendListController = ShareController.getInstance().getRecommendAttentions(getLoginAccount(), true, lat, lng, new Listener<AttentionsBean>() {
            @Override
            public void onStart(Controller controller) {
                super.onStart(controller);
                isRequestingRecommendData = true;
            }

            @Override
            public void onNext(Controller controller, AttentionsBean result) {
                if (mChoiceRecommendItem != null) {
                    mChoiceRecommendItem.stopRotateView();
                }
                // An empty or missing result, or an empty share list, changes no rows, but the
                // in-flight flag is still cleared below.
                if (result != null && result.attentions != null && !result.attentions.isEmpty() && !mSharesListAdapter.isDataEmpty()) {
                    List<ShareBean> mShareBeans = mSharesListAdapter.getData();

                    // A ShareBean with mRecommendAttentionBean set has type TYPE_RECOMMEND and a
                    // hidden sticky header. User, address and pet are copied from the first share.
                    ShareBean shareBean = new ShareBean();
                    shareBean.user = mShareBeans.get(0).user;
                    shareBean.address = mShareBeans.get(0).address;
                    shareBean.pet = mShareBeans.get(0).pet;
                    shareBean.mRecommendAttentionBean = result;

                    if (isAutoRefresh) {
                        // An older recommendation at index 1 is removed first so repeated
                        // refreshes do not stack rows. For example, [A, R_old, B] becomes [A, B]
                        // and then [A, R_new, B].
                        if (mShareBeans.size() > 1 && mShareBeans.get(1).mRecommendAttentionBean != null) {
                            mShareBeans.remove(1);
                        }
                        mShareBeans.add(1, shareBean);

                        // The list passed here comes from getData and was changed in place above.
                        mSharesListAdapter.setData(mShareBeans);

                        mDecoration.invalidateHeaders();
                        mShareListView.invalidate();
                    } else {
                        // A manual change refreshes the existing recommendation item's view
                        // instead of inserting a row.
                        if (mChoiceRecommendItem != null) {
                            mChoiceRecommendItem.updateView(shareBean);
                        }
                    }
                }
                isRequestingRecommendData = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                isRequestingRecommendData = false;
                if (mChoiceRecommendItem != null) {
                    mChoiceRecommendItem.stopRotateView();
                }
            }
        });
    }

    /**
     * Resets the tag bar, updates the header views, then rebinds every row and redraws the sticky
     * headers.
     */
    public void onSkinChange() {
        LogUtils.e("choiceShareListFragment : onSkinChange");
        if (mShareListAdapterHeadItem != null) {
            mShareListAdapterHeadItem.notifyTagDataChangeInvalidate();
            mShareListAdapterHeadItem.onUpdateViews();
        }
        if (mSharesListAdapter != null) {
            mSharesListAdapter.notifyDataSetChanged();
            mDecoration.invalidateHeaders();
            mShareListView.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Only the first share linked to that party gets isSubscribe set; no row is rebound here.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.activity != null && sb.activity.id == event.partyBean.id) {
                sb.activity.isSubscribe = 1;
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnSubscribeEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Mirrors the subscribe handler: the first matching share's party gets isSubscribe 0, and
        // no view is refreshed.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.activity != null && sb.activity.id == event.partyBean.id) {
                sb.activity.isSubscribe = 0;
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareReviewEvent event) {
        if (getActivity() == null) {
            return;
        }
        // The count goes up by one and the new review is put first in the list. Only a matching
        // visible row is refreshed; the loop stops at the first matching share.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.reviewNum += 1;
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
    public void onEventMainThread(InvalidateShareTileViewEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Only redraws the list; no data or sticky headers are changed.
        mShareListView.invalidate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDelReviewEvent event) {
        if (getActivity() == null) {
            return;
        }
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                // The count is floored at 0. The review is removed by equals only when both the
                // list and the event review are present, and the row is refreshed either way.
                sb.reviewNum = Math.max(0, sb.reviewNum - 1);
                if (sb.reviews != null && !sb.reviews.isEmpty()) {
                    if (event.review != null) {
                        sb.reviews.remove(event.review);
                    }
                }
                mSharesListAdapter.updateItemReviews(sb);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        if (getActivity() == null) {
            return;
        }
        // isLike and likeNum are always updated. The current user is put first in likes only if
        // their uid is not already there, and only then is the visible row refreshed.
        Account account = getLoginAccount();
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.id == event.share.id) {
                sb.isLike = 1;
                sb.likeNum += 1;
                boolean isLike = false;
                if (sb.likes == null) {
                    sb.likes = new LinkedList<>();
                }
                for (UserBean userBean : sb.likes) {
                    if (userBean.uid == getLoginAccount().getUid()) {
                        isLike = true;
                        break;
                    }
                }
                if (!isLike) {
                    sb.likes.addFirst(account.makeUserBean());
                    mSharesListAdapter.updateItemLikes(sb);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Every like entry with the current uid is removed, the count is floored at 0, and the row
        // is refreshed even if nothing was removed.
        Account account = getLoginAccount();
        for (ShareBean sb : mSharesListAdapter.getData()) {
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
    public void onEventMainThread(UserAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // No break: every share by the followed user is updated. Shares whose id is in the pending
        // list also get the special-care hint before the redraw.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setAttention(true);

                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mDecoration.invalidateHeaders();
                if (mShowSpecialAttentionList.contains(sb.id)) {
                    sb.isNeedShowSpecialCare = true;
                }
                mShareListView.invalidate();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Unfollowing clears attention and any pending special-care hint on all of that user's
        // shares.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setAttention(false);
                sb.isNeedShowSpecialCare = false;
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Special attention is set and the special-care hint is cleared on all of that user's
        // shares.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setSpecialAttention(true);
                sb.isNeedShowSpecialCare = false;
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Removes special attention from all of the user's shares and refreshes their visible
        // headers.
        for (ShareBean sb : mSharesListAdapter.getData()) {
            if (sb.user.uid == event.user.uid) {
                sb.setSpecialAttention(false);
                mSharesListAdapter.updateItemHeaderAttentionStatus(sb);
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Checks each share's author and every reviewer, so one row can be updated several times
        // for the same event.
        for (int i = 0; i < mSharesListAdapter.getDataCount(); i++) {
            ShareBean shareBean = mSharesListAdapter.getData().get(i);

            //ShareBean
            checkUserNote(i, shareBean.user, event);
            //Reviews
            if (shareBean.reviews != null && shareBean.reviews.size() > 0) {
                for (ShareReviewBean reviewBean : shareBean.reviews) {
                    checkUserNote(i, reviewBean.user, event);
                }
            }
        }
    }

    /**
     * Copies note and nickName onto the matching UserBean in place, then rebinds item i and
     * redraws the headers.
     */
    private void checkUserNote(int i, UserBean user, UserNoteEvent event) {
        if (user.uid == event.user.uid) {
            user.note = event.user.note;
            user.nickName = event.user.nickName;
            mSharesListAdapter.updateItem(i);
            mDecoration.invalidateHeaders();
            mShareListView.invalidate();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareDeleteEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Removes only the first share with the deleted id, then returns.
        for (int i = 0; i < mSharesListAdapter.getDataCount(); i++) {
            ShareBean shareBean = mSharesListAdapter.getData().get(i);
            if (shareBean.id == event.share.id) {
                mSharesListAdapter.removeData(i);
                mDecoration.invalidateHeaders();
                mShareListView.invalidate();
                return;
            }
        }
    }

    /**
     * Builds per-channel share data from the bean. The title uses the video or photo template with
     * the author's nickname. Content is "#party#text" when the share has a party title; for
     * example, party "Cats" with text "nap" gives "#Cats#nap". Otherwise it is the text, or the
     * default slogan.
     */
    private void share(ShareBean shareBean) {
        final String imageUrl = shareBean.getImageUrl();
        String title;
        if (shareBean.isVideo()) {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_video), shareBean.user.nickName);
        } else {
            title = String.format(PetStringUtil.getString(R.string.third_share_share_user_photo), shareBean.user.nickName);
        }
        String content;
        if (shareBean.activity != null && !TextUtils.isEmpty(shareBean.activity.title)) {
            if (!TextUtils.isEmpty(shareBean.content)) {
                content = "#" + shareBean.activity.title + "#" + shareBean.content;
            } else {
                content = "#" + shareBean.activity.title + "#";
            }
        } else if (!TextUtils.isEmpty(shareBean.content)) {
            content = shareBean.content;
        } else {
            content = PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community);
        }
        String weiboContent = content;
        // Weibo gets a generic photo or video line instead of the default slogan.
        if (TextUtils.isEmpty(weiboContent) || weiboContent.equals(PetStringUtil.getString(R.string.third_share_love_pet_most_interesting_community))) {
            weiboContent = shareBean.isImage() ? PetStringUtil.getString(R.string.third_share_share_photo) : PetStringUtil.getString(R.string.third_share_share_video);
        }
        // Every channel's URL is built from the share id, the author uid and a channel-specific
        // source constant.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(weiboContent,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WEIBO),
                imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QQ));
        // Qzone gets a single space as its first argument, and WeChat Moments gets a single space
        // as its second.
        mThirdShareBuilder.setQzoneParams(" ", title, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT),
                4);
        mThirdShareBuilder.setWechatMomentsParams(title, " ", imageUrl,
                WebUrlConfig.getShareWebUrl(shareBean.id, shareBean.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS),
                4);
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Returns true only when it dismissed a showing share panel, so the caller can consume the
     * back press.
     */
    public boolean onBackKeyDown() {
        boolean ret = false;
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            ret = true;
        }
        return ret;
    }

    /**
     * Adapter for shares and recommendation rows, with an always-present header item and a
     * conditional load-more footer. It also provides one sticky title header per row.
     */
    private class SharesListAdapter extends CommonRcvAdapter<ShareBean> implements StickyRecyclerHeadersAdapter<ShareTitleViewHolder> {
        private static final int TYPE_SHARE = 1;
        private static final int TYPE_RECOMMEND = 2;

        protected SharesListAdapter(List<ShareBean> data) {
            super(data);
        }

        @Override
        public long getHeaderId(int position) {
            // Using the position as the header id gives every row its own sticky header, and no
            // two rows share one.
            return position;
        }

        @Override
        public ShareTitleViewHolder onStickyCreateHeaderViewHolder(ViewGroup parent) {
            return new ShareTitleViewHolder(new ShareTitleView(ChoiceShareListFragment.this.getActivity()));
        }

        @Override
        public void onBindStickyHeaderViewHolder(ShareTitleViewHolder viewHolder, int position) {
            // Header and footer positions and recommendation rows bind a header view set to GONE;
            // share rows show the author title.
            if (!isDataPosition(position) || isRecommendPosition(position)) {
                viewHolder.shareTitleView.rootView.setVisibility(View.GONE);
            } else {
                viewHolder.shareTitleView.rootView.setVisibility(View.VISIBLE);
                ShareBean shareBean = getItem(position);
                if (shareBean != null) {
                    viewHolder.bindData(shareBean);
                }
            }
        }

        /**
         * Positions outside 0 to getItemCount-1, or positions whose getItem is null, are not
         * treated as recommendations.
         */
        public boolean isRecommendPosition(int position) {
            if (position >= 0 && position < getItemCount()) {
                ShareBean shareBean = getItem(position);
                if (shareBean != null && shareBean.mRecommendAttentionBean != null) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int getItemType(int position, ShareBean shareBean) {
            return shareBean.mRecommendAttentionBean != null ? TYPE_RECOMMEND : TYPE_SHARE;
        }

        /**
         * Maps child index i to adapter position firstVisible + i and acts only on data rows whose
         * item is a ShareItem.
         */
        private void loadAllFullShareBean() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder != null && holder instanceof RcvAdapterItem) {
                        AdapterItem item = ((RcvAdapterItem) holder).getItem();
                        // The ShareListItem cast holds because onCreateItem creates every
                        // ShareItem in this adapter as a ShareListItem.
                        if (item instanceof ShareItem) {
                            ((ShareListItem) item).loadFullShareBean();
                        }
                    }
                }
            }
        }

        /**
         * Deactivates every visible share row, which stops its video and clears its active flag.
         */
        private void setStopVideoPlaying() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder != null && holder instanceof RcvAdapterItem) {
                        AdapterItem item = ((RcvAdapterItem) holder).getItem();
                        if (item instanceof ShareItem) {
                            ((ShareListItem) item).deactivate();
                        }
                    }
                }
            }
        }

        /**
         * Called on scroll idle to refresh the like section of each visible share row.
         */
        private void updateAllItemLikes() {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                    if (holder != null && holder instanceof RcvAdapterItem) {
                        AdapterItem item = ((RcvAdapterItem) holder).getItem();
                        if (item instanceof ShareItem) {
                            ((ShareListItem) item).updateLikeData();
                        }
                    }
                }
            }
        }

        /**
         * Only a visible row whose bean id matches is refreshed.
         */
        private void updateItemLikes(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                        if (holder != null && holder instanceof RcvAdapterItem) {
                            AdapterItem item = ((RcvAdapterItem) holder).getItem();
                            if (item instanceof ShareItem) {
                                ((ShareItem) item).updateLikeData();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same lookup as updateItemLikes, but it refreshes the review section of the matching
         * visible row.
         */
        private void updateItemReviews(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        RecyclerView.ViewHolder holder = mShareListView.getChildViewHolder(mShareListView.getChildAt(i));
                        if (holder != null && holder instanceof RcvAdapterItem) {
                            AdapterItem item = ((RcvAdapterItem) holder).getItem();
                            if (item instanceof ShareItem) {
                                ((ShareItem) item).updateReviewData();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Gets the sticky header view for the matching visible position from the decoration and
         * refreshes its follow state with the current uid. Callers invalidate the headers
         * afterwards so the change is drawn.
         */
        private void updateItemHeaderAttentionStatus(ShareBean sb) {
            int firstPosition = ((LinearLayoutManager) mShareListView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mShareListView.getChildCount(); i++) {
                int position = firstPosition + i;
                if (isDataPosition(position)) {
                    ShareBean shareBean = getItem(position);
                    if (shareBean != null && sb.id == shareBean.id) {
                        ShareTitleView titleView = (ShareTitleView) mDecoration.getHeaderView(mShareListView, position);
                        titleView.refreshShareAttentionData(shareBean, ChoiceShareListFragment.this.getLoginAccount().getUid());
                    }
                }
            }
        }

        @Override
        public boolean hasHeadView() {
            // The header item is always present; it holds the ads, the tag bar and the loading,
            // no-data and failed views.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mShareListAdapterHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while load-more is enabled, rows exist and a load is running.
            return mChoiceSharesPageDataLoader != null && mChoiceSharesPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mChoiceSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(ChoiceShareListFragment.this.getContext(), mShareListView);
        }

        @Override
        public AdapterItem<ShareBean> onCreateItem(int type) {
            // Each share row gets a new ShareListItem, and recommendation rows share
            // mChoiceRecommendItem. Any other type gets null, but getItemType returns only these
            // two.
            return type == TYPE_SHARE ? new ShareListItem()
                    : type == TYPE_RECOMMEND ? mChoiceRecommendItem : null;
        }
    }

    /**
     * The click listener is set once in the constructor and reads the shareBean field, so each tap
     * acts on the share last passed to bindData.
     */
    private class ShareTitleViewHolder extends RecyclerView.ViewHolder {
        public ShareTitleView shareTitleView;
        public OnNotFastClickListener listener;
        public ShareBean shareBean;

        public ShareTitleViewHolder(View view) {
            super(view);
            shareTitleView = (ShareTitleView) view;
            shareTitleView.setShareTitleClickListener(new ShareTitleView.OnShareTitleViewListener() {
                @Override
                public void onClickShareTitle(View v) {
                    // Taps before the first bindData do nothing.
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
                public void onClickSpecialAttention(View v) {
                    // The first special-attention tap shows a confirm dialog and saves that it was
                    // shown; later taps send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(getContext())) {
                        showSpecialAttentionDialog(shareBean.user);
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    } else {
                        specialAttentionRequest(shareBean.user);
                    }
                }

                @Override
                public void onClickAttention(View v) {
                    // Following or specially following removes the friend. Otherwise, unless
                    // intercepted, the share id is recorded first so the following
                    // UserAttentionEvent can show the special-care hint, and then the friend is
                    // added.
                    if (shareBean.isSpecialAttention() || shareBean.isAttention()) {
                        UserController.getInstance().delFriend(getLoginAccount(), shareBean.user, new Listener<Boolean>() {
                            @Override
                            public void onError(Controller controller, ClientException error) {
                                ToastUtils.show(getContext(), error.getDetail());
                            }
                        });
                    } else {
                        if (!InterceptUtils.interceptAvatar()) {
                            mShowSpecialAttentionList.add(shareBean.id);
                            UserController.getInstance().addFriend(getLoginAccount(), shareBean.user, shareBean.pet, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException error) {
                                    ToastUtils.show(getContext(), error.getDetail());
                                }
                            });
                        }
                    }
                }
            });
        }

        public void bindData(ShareBean shareBean) {
            this.shareBean = shareBean;
            shareTitleView.setUp(shareBean, getLoginAccount().getUid(), false);
        }
    }

    /**
     * List header with the ad banner and tag bar; its base class adds the loading, no-data and
     * failed views.
     */
    private class ShareListAdapterHeadItem extends WithLoadingViewHeadItem {
        private AdsView mAdsView;
        private HorizonTagView mTagView;

        public ShareListAdapterHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getContentLayoutResId() {
            return R.layout.adview_item_choice;
        }

        @Override
        public void onBindViews(View root) {
            super.onBindViews(root);
            mAdsView = (AdsView) root.findViewById(R.id.ad_view);
            mTagView = (HorizonTagView) root.findViewById(R.id.horizontal_list);
        }

        @Override
        public void onSetViews() {
            super.onSetViews();

            // A tag tap logs the tag id, clears the rows, sets mTagType and reloads with cache.
            // mTagType must be set before the reload because onLoadFirstPageData reads it.
            mTagView.setOnClickTagListener(new HorizonTagView.OnClickTagListener() {
                @Override
                public void onClickItem(int position, TagBean tagBean) {
                    // 标签统计(type=标签id)
                    ShowStatisticEvent.sendStatisticEvent(ShowStatisticEvent.MOMENT_CHOICE_NAVIGATION, "type", tagBean.tagId);
                    mSharesListAdapter.clearDatas();

                    mTagType = tagBean.tagId;
                    ChoiceShareListFragment.this.loadFirstPageData(true);
                }

                @Override
                public void onUpdateDate() {
                }

                @Override
                public void onTouchView(boolean isTouch) {
                    // Pull-to-refresh is disabled while the tag bar is touched and enabled again
                    // when the touch ends.
                    mPullToRefreshView.setPullEnable(!isTouch);
                }
            });

            // Ad clicks are logged with the ad id, then opened by openType: 1 in the in-app web
            // view, 2 as an app command, 3 as an external link if an app can handle it (otherwise
            // a toast). Other values do nothing.
            mAdsView.loadData(AdBean.ADS_TYPE_CHOICE, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("type", adBean.id);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                            .newCommonStatistics(ShowStatisticEvent.MOMENT_CHOICE_BANNER, params));
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(ChoiceShareListFragment.this.getActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        new YourPetCommandHandlers(ChoiceShareListFragment.this.getActivity()).executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                        if (IntentUtils.isIntentAvailable(ChoiceShareListFragment.this.getActivity(), intent)) {
                            ChoiceShareListFragment.this.startActivity(intent);
                        } else {
                            ToastUtils.show(ChoiceShareListFragment.this.getContext(), PetStringUtil.getString(R.string.pet_text_714));
                        }
                    }
                }
            });

            // Tags are requested once the views are set up.
            mTagView.loadTagData(true);
        }

        @Override
        public void onClickLoadFailView() {
            ChoiceShareListFragment.this.loadFirstPageData(true);
        }

        /**
         * The loading view height is the list's measured height converted from px to dp; it is 0
         * before the list has been measured.
         */
        @Override
        public int getLoadingViewHeight() {
            return ScreenUtils.px2dp(ChoiceShareListFragment.this.getContext(), mShareListView.getMeasuredHeight());
        }


        /**
         * Resumes banner paging if the ads view is bound.
         */
        public void starScrollView() {
            if (mAdsView != null) {
                mAdsView.startViewpagerScroll();
            }
        }

        public void stopScrollView() {
            if (mAdsView != null) {
                mAdsView.stopViewpagerScroll();
            }
        }

        public void release() {
            if (mAdsView != null) {
                mAdsView.release();
            }
        }

        /**
         * Lets the tag bar check its data again; called on data checks and on pull-to-refresh.
         */
        public void checkData() {
            if (mTagView != null) {
                mTagView.onCheckData();
            }
        }

        public void notifyTagDataChangeInvalidate() {
            if (mTagView != null) {
                mTagView.resetView();
            }
        }
    }

    /**
     * Share row that implements ListItem so AutoPlayCalculator can measure how visible it is and
     * activate or deactivate its video.
     */
    private class ShareListItem extends ShareItem implements ListItem {
        private boolean isActive;
        private final Rect mCurrentViewRect = new Rect();
        private final Rect mCurrentGlobalRect = new Rect();

        public ShareListItem() {
            super();
        }

        /**
         * Measures the content view. For a fully visible local rect it returns 100 only if the
         * global top > 0 and the global bottom > height, otherwise 0. A clipped top with height
         * 400 and top 100 gives (400-100)*100/400 = 75. A clipped bottom at 100 gives 25. Any
         * other case returns 0.
         */
        @Override
        public int getVisibilityPercents() {
            int percents = 0;

            content.getLocalVisibleRect(mCurrentViewRect);
            content.getGlobalVisibleRect(mCurrentGlobalRect);

            final int height = content.getHeight();

            if (mCurrentViewRect.top == 0 && mCurrentViewRect.bottom == height) {
                if (mCurrentGlobalRect.top > 0 && mCurrentGlobalRect.bottom > height) {
                    percents = 100;
                } else {
                    percents = 0;
                }
            } else if (mCurrentViewRect.top > 0) {
                percents = (height - mCurrentViewRect.top) * 100 / height;
            } else if (mCurrentViewRect.bottom < height) {
                percents = mCurrentViewRect.bottom * 100 / height;
            }

            return percents;
        }

        @Override
        public boolean isActive() {
            return isActive;
        }

        @Override
        public void setActive() {
            // Acts only when going from inactive to active: it resumes a paused video, starts a
            // stopped one, and leaves a playing one alone.
            if (!isActive) {
                isActive = true;
                if (!content.isVideoPlaying()) {
                    if (content.isVideoPausing()) {
                        content.resumeVideo();
                    } else {
                        content.playVideo();
                    }
                }
            }
        }

        @Override
        public void deactivate() {
            // Always stops the video, even when the row was not active.
            isActive = false;
            content.stopPlayVideo();
        }

        @Override
        public void onUpdateViews(ShareBean model, int position) {
            super.onUpdateViews(model, position);

            // Rebinding a recycled row stops any video that was left over from its previous bean,
            // and marks the row inactive so auto-play can start it again.
            deactivate();
        }

        @Override
        public boolean isLoadFull() {
            // Reads the fragment's scroll-state flag, so a row bound during a scroll is told not
            // to load fully.
            return mBindFull;
        }

        /**
         * Rows in this list never show a time.
         */
        @Override
        public boolean isShowTime() {
            return false;
        }

        @Override
        public void onClickContent(ShareBean model) {
            // Opens the share detail and logs the choice share-detail event, the same as
            // onClickItem.
            ShareDetailActivity.launch(getActivity(), model.id, model);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_CHOICE_SHARE_DETAIL));
        }

        @Override
        public void onClickLike(ShareBean model) {
            // Both like calls pass a null listener; the rows change only through the
            // ShareLikeEvent and ShareUnLikeEvent handlers.
            ShareController.getInstance().likeShare(ChoiceShareListFragment.this.getLoginAccount(), model, null);
        }

        @Override
        public void onClickUnLike(ShareBean model) {
            ShareController.getInstance().unlikeShare(ChoiceShareListFragment.this.getLoginAccount(), model, null);
        }

        @Override
        public void onShowShareView(ShareBean model) {
            ChoiceShareListFragment.this.share(model);
        }

        @Override
        public void onClickParty(ShareBean model, PartyBean party) {

            // When already hosted in the party detail activity for this same party, a tap does not
            // open it again.
            if ((getActivity() instanceof SharePartyDetailAcivity)) {
                if (((SharePartyDetailAcivity) getActivity()).getPartyId() != model.activity.id) {
                    SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
                }
            } else {
                SharePartyDetailAcivity.launch(getActivity(), model.activity.id, model.activity);
            }
        }

        @Override
        public void onClickComment(ShareBean model) {
            // Unless intercepted, opens the detail at the comment input and logs a review event
            // with type 4.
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
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.MOMENT_CHOICE_SHARE_DETAIL));
        }

        /**
         * Returns the fragment's activity, so it is null once the fragment is detached.
         */
        @Override
        public Activity getActivity() {
            return ChoiceShareListFragment.this.getActivity();
        }
    }
}
