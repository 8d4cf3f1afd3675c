/*
 * Shows a pull-to-refresh, paged list of parties in one of two modes, all parties or the
 * subscribed feed, picked by the "type" argument that the factory methods store. onSafeViewCreated
 * reads that type and wires up the views. onSafePostCreate then builds a PageDataLoader whose
 * callbacks ask PartyController for pages; the results go to one of two listeners, which fill
 * PartiesListAdapter and toggle load-more and the empty or failed states. Subscribe and
 * unsubscribe events from the common event bus change the loaded rows in place. onSafeViewCreated
 * must run before onSafePostCreate, and refreshData needs the loader that onSafePostCreate
 * creates.
 */
package callara.client.android.petstar.ui.party;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PartyBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.PartyController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SubscribeEvent;
import callara.client.android.library.events.UnSubscribeEvent;
import callara.client.android.library.http.bean.AllPartyListBean;
import callara.client.android.library.http.bean.FeedPartyListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SharePartyListFragment extends PetstarFragment {
    /**
     * Values stored under "type" in the arguments; onSafeViewCreated treats any other value as
     * TYPE_ALL_PARTY.
     */
    public static final int TYPE_ALL_PARTY = 0;
    public static final int TYPE_FEED_PARTY = 1;

    private int mType = TYPE_ALL_PARTY;
    private RecyclerView mSharePartyListView;
    private PullToRefreshView mPullToRefreshView;
    private LoadingView mLoadingView;
    private PartiesListAdapter mPartiesListAdapter;
    /**
     * Ensures initData starts the first load only once per fragment instance, whether it is called
     * from onSafePostCreate or by the host.
     */
    private boolean isInitData = false;
    /**
     * Set by a subscribe event in feed mode when the party has no shares; onSafeCheckData clears
     * it and reloads the feed.
     */
    private boolean hasNewMySubEvent = false;
    /**
     * Kept so the item views can take their custom typeface from the inflater's context.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * The latest page request. Each new first-page or next-page request cancels it before
     * replacing it, and onSafeRelease cancels it too.
     */
    private Controller mLastController;
    private PageDataLoader mPageDataLoader;

    /**
     * When autoInitData is false, onSafePostCreate does not start loading, and the first load
     * waits for initData or for onSafeCheckData finding the list empty.
     */
    public static SharePartyListFragment newAllPartiesInstance(boolean autoInitData) {
        SharePartyListFragment shareListFragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_ALL_PARTY);
        bundle.putBoolean("autoInitData", autoInitData);
        shareListFragment.setArguments(bundle);
        return shareListFragment;
    }
    
    /**
     * Same as the factory above with autoInitData set to true.
     */
    public static SharePartyListFragment newAllPartiesInstance() {
        return newAllPartiesInstance(true);
    }

    public static SharePartyListFragment newFeedPartiesInstance(boolean autoInitData) {
        SharePartyListFragment shareListFragment = new SharePartyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_FEED_PARTY);
        bundle.putBoolean("autoInitData", autoInitData);
        shareListFragment.setArguments(bundle);
        return shareListFragment;
    }
    
    public static SharePartyListFragment newFeedPartiesInstance() {
        return newFeedPartiesInstance(true);
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        return mLayoutInflater.inflate(R.layout.fragment_share_party_list,null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Needs the arguments set by one of the factory methods, because getArguments is
        // dereferenced without a null check.
        mType = getArguments().getInt("type");
        if(mType != TYPE_ALL_PARTY && mType != TYPE_FEED_PARTY) {
            mType = TYPE_ALL_PARTY;
        }
        mLoadingView = (LoadingView) view.findViewById(R.id.loadingView);
        mSharePartyListView = (RecyclerView) view.findViewById(R.id.share_party_list_view);
        mSharePartyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, updateItem and insertData redraw rows without change animations.
        mSharePartyListView.setItemAnimator(null);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull always reloads the first page without cache.
                refreshData(false);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        if(mType == TYPE_ALL_PARTY) {
            // Wi-Fi state is read once, when the loader is built, so a later network change does
            // not alter the last constructor argument (5 on Wi-Fi, 2 otherwise).
            mPageDataLoader = new PageDataLoader<AllPartyListBean>(mSharePartyListView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<AllPartyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancels any request still pending before the new first-page request replaces
                    // it in mLastController.
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getAllPartyList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<AllPartyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    // Only first-page loads pass needCache through; following pages always ask
                    // with false.
                    mLastController = PartyController.getInstance().getAllPartyList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                }
            };
            // The loader gets the refresh and loading views, and this mode's listener receives its
            // results.
            mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mPageDataLoader.setDepositLoadingView(mLoadingView);
            mPageDataLoader.setDelegateLoadListener(mGetAllPartyBeanListener);
        } else {
            // Feed mode mirrors the branch above but calls getFeedPartyList and routes results to
            // mGetFeedPartyBeanListener.
            mPageDataLoader = new PageDataLoader<FeedPartyListBean>(mSharePartyListView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<FeedPartyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getFeedPartyList(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<FeedPartyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    mLastController = PartyController.getInstance().getFeedPartyList(getLoginAccount(), false, pageNextNo, pageSize, listener);
                }
            };
            mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mPageDataLoader.setDepositLoadingView(mLoadingView);
            mPageDataLoader.setDelegateLoadListener(mGetFeedPartyBeanListener);
        }

        // Starts with no data; the listeners and event handlers fill it later.
        mPartiesListAdapter = new PartiesListAdapter(null);
        mSharePartyListView.setAdapter(mPartiesListAdapter);


        if (getArguments().getBoolean("autoInitData")) {
            initData();
        }

        // Registered only after the adapter and loader exist, because both event handlers use
        // them; onSafeRelease unregisters.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // A subscribe event that added a party without shares makes the feed reload from the
        // server (no cache) the next time data is checked.
        if(mType == SharePartyListFragment.TYPE_FEED_PARTY && hasNewMySubEvent) {
            hasNewMySubEvent = false;
            refreshData(false);
        }
        // An empty list that is not already loading is reloaded with cache allowed, which also
        // covers fragments created with autoInitData false.
        if(mPartiesListAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            refreshData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Unregisters from the bus and cancels the pending request.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        // Hands the adapter to releaseCommonAdapter when the fragment is destroyed.
        releaseCommonAdapter(mPartiesListAdapter);
    }

    public void gotoListTop() {
        if(mSharePartyListView != null) {
            // Far from the top, it jumps instead of animating. With item 40 as the first visible
            // row it calls scrollToPosition(0); with item 3 it smooth-scrolls. The cast relies on
            // the LinearLayoutManager set in onSafeViewCreated.
            if(((LinearLayoutManager)mSharePartyListView.getLayoutManager()).findFirstVisibleItemPosition() > 5) {
                mSharePartyListView.scrollToPosition(0);
            } else {
                mSharePartyListView.smoothScrollToPosition(0);
            }
        }
    }
    
    public void initData() {
        // Later calls do nothing, even if the first load failed; pull-to-refresh, retry and
        // onSafeCheckData reload after that.
        if(!isInitData) {
            isInitData = true;
            refreshData(true);
        }
    }
    
    /**
     * true lets the first page be served from cache (onCacheComplete) before the network result;
     * pull-to-refresh, retry and the subscribe-driven reload pass false.
     */
    private void refreshData(boolean isNeedCache) {
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SubscribeEvent event) {
        // Events arriving while the fragment has no activity are ignored.
        if (getActivity() != null) {
            // Marks the event's own bean as subscribed, so the object inserted into the feed below
            // already carries the flag.
            event.partyBean.isSubscribe = 1;

            // In feed mode the new party goes to the top of the list, and the loading view is
            // switched off because the list now has a row.
            if(mType == TYPE_FEED_PARTY) {
                mPartiesListAdapter.insertData(0, event.partyBean);
                mLoadingView.setLoading(false);
                if(event.partyBean.shares == null || event.partyBean.shares.isEmpty()) {
                    hasNewMySubEvent = true;
                }
            } else {
                // In all-parties mode only the first row with a matching id is marked subscribed
                // and redrawn; the loop stops there.
                List<PartyBean> partyBeanList = mPartiesListAdapter.getData();
                PartyBean party;
                int count = partyBeanList.size();
                for(int i = 0; i < count; i++) {
                    party = partyBeanList.get(i);
                    if(party.id == event.partyBean.id) {
                        party.isSubscribe = 1;
                        mPartiesListAdapter.updateItem(i);
                        break;
                    }
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnSubscribeEvent event) {
        if (getActivity() != null) {
            PartyBean party;
            // Clears the subscribed flag on the first row with a matching id. In feed mode that
            // row is also removed, and removing the last row shows the empty-feed text.
            List<PartyBean> partyBeanList = mPartiesListAdapter.getData();
            int count = partyBeanList.size();
            for (int i = 0; i < count; i++) {
                party = partyBeanList.get(i);
                if (party.id == event.partyBean.id) {
                    party.isSubscribe = 0;
                    if(mType == TYPE_FEED_PARTY) {
                        mPartiesListAdapter.removeData(i);
                        if(mPartiesListAdapter.isDataEmpty()) {
                            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_341));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Handles all-parties results. Cached data replaces the list, and network pages replace or
     * extend it depending on whether the loader is on its first page.
     */
    private Listener<AllPartyListBean> mGetAllPartyBeanListener = new Listener<AllPartyListBean>() {
        @Override
        public void onCacheComplete(Controller controller, AllPartyListBean result) {
            // A cached result replaces the list outright, and the network result that follows
            // replaces it again through onNext.
            if(getActivity() == null || result == null) { return ; }
            mPartiesListAdapter.setData(result.activitys);
        }

        @Override
        public void onNext(Controller controller, AllPartyListBean result) {
            if(getActivity() == null || result == null) { return ; }

            if (mPageDataLoader.isLoadFirstData()) {
                mPartiesListAdapter.setData(result.activitys);
            } else {
                mPartiesListAdapter.addDatas(result.activitys);
            }

            // More pages remain while the last page was non-empty and fewer rows are loaded than
            // result.count. With count 45 and pages of 20, load-more is enabled after 20 rows and
            // after 40, and disabled once all 45 are in. The footer is refreshed only when the
            // flag flips.
            if(result.activitys != null && !result.activitys.isEmpty() && mPartiesListAdapter.getDataCount() < result.count) {
                if(!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mPartiesListAdapter.updateHeaderAndFooter();
                }
                // Fills a short first page at once. If the first response holds 12 rows while
                // count is 45 and the page size is 20, the next page is requested right away
                // instead of waiting for a scroll.
                if(mPageDataLoader.isLoadFirstData() && mPartiesListAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                // A page that is empty, or that brings the total up to result.count, turns
                // load-more off.
                if(mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mPartiesListAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if(getActivity() == null) { return; }
            // Runs after the load ends; an empty list shows the no-data message for the current
            // mode.
            if(mPartiesListAdapter.isDataEmpty()) {
                if(mType == TYPE_ALL_PARTY) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1470));
                } else if(mType == TYPE_FEED_PARTY) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_341));
                }
            }

        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if(getActivity() == null) { return ; }
            // With nothing on screen, the failure view appears and a tap on it reloads without
            // cache. When rows are already shown, only a toast with the error detail appears, and
            // the rows stay.
            if(mPartiesListAdapter.isDataEmpty()) {
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        refreshData(false);
                    }
                });
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Same flow as the all-parties listener, for feed pages. Here an empty feed shows
     * pet_text_1102, while emptying the feed by unsubscribing shows pet_text_341.
     */
    private Listener<FeedPartyListBean> mGetFeedPartyBeanListener = new Listener<FeedPartyListBean>() {
        @Override
        public void onCacheComplete(Controller controller, FeedPartyListBean result) {
            if(getActivity() == null || result == null) { return ; }
            mPartiesListAdapter.setData(result.activitys);
        }

        @Override
        public void onNext(Controller controller, FeedPartyListBean result) {
            if(getActivity() == null || result == null) { return ; }

            if (mPageDataLoader.isLoadFirstData()) {
                mPartiesListAdapter.setData(result.activitys);
            } else {
                mPartiesListAdapter.addDatas(result.activitys);
            }

            if(result.activitys != null && !result.activitys.isEmpty() && mPartiesListAdapter.getDataCount() < result.count) {
                if(!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mPartiesListAdapter.updateHeaderAndFooter();
                }
                if(mPageDataLoader.isLoadFirstData() && mPartiesListAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                if(mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mPartiesListAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if(getActivity() == null) { return; }
            if(mPartiesListAdapter.isDataEmpty()) {
                if(mType == TYPE_ALL_PARTY) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1470));
                } else if(mType == TYPE_FEED_PARTY) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_1102));
                }
            }

        }

        @Override
        public void onError(Controller controller, ClientException error) {
            if(getActivity() == null) { return ; }
            if(mPartiesListAdapter.isDataEmpty()) {
                mLoadingView.setLoadFailVisible(true);
                mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                    @Override
                    public void onClickFailView() {
                        refreshData(false);
                    }
                });
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Row type depends on the party's shares: type 0 for none, type 1 for a row with up to three
     * share thumbnails.
     */
    private class PartiesListAdapter extends CommonRcvAdapter<PartyBean> {

        protected PartiesListAdapter(List<PartyBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer is shown only while load-more is enabled, the list has rows and
            // a page request is running.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mSharePartyListView);
        }

        @Override
        public AdapterItem<PartyBean> onCreateItem(int itemViewType) {
            // Only types 0 and 1 build an item, and getItemType below returns nothing else.
            AdapterItem item = null;

            if(itemViewType == 0) {
                item = new AdapterItem<PartyBean>() {
                    private FrescoImageView icon;
                    private TextView title;
                    private TextView summary;
                    private View emptyView;
                    private TextView emptyTextView;

                    @Override
                    public int getLayoutResId() {
                        return R.layout.share_party_item_empty;
                    }

                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        icon = (FrescoImageView) view.findViewById(R.id.icon);
                        title = (TextView) view.findViewById(R.id.title);
                        summary = (TextView) view.findViewById(R.id.summary);
                        emptyView = view.findViewById(R.id.empty_view);
                        emptyTextView = (TextView) view.findViewById(R.id.empty_text_view);


                        // Height of the placeholder area: screen width minus 4dp, divided by
                        // three. A 1080px-wide screen at 3x density gives (1080 - 12) / 3 = 356px.
                        int itemHeight = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 4.0F)) / 3;
                        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                        // Creates RelativeLayout params when the view has none yet; otherwise only
                        // the height changes.
                        if (lp == null) {
                            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                        } else {
                            lp.height = itemHeight;
                        }
                        emptyView.setLayoutParams(lp);

                        emptyTextView.setTypeface(Helper.getCustomTypeface(mLayoutInflater.getContext()));
                    }

                    @Override
                    public void onUpdateViews(PartyBean model, int position) {
                        super.onUpdateViews(model, position);
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                        title.setText(model.title);
                        // This row prefers body over content, and both are rendered as HTML.
                        if(!StringUtils.isEmpty(model.body)) {
                            summary.setText(Html.fromHtml(model.body));
                        } else if(!StringUtils.isEmpty(model.content)) {
                            summary.setText(Html.fromHtml(model.content));
                        }
                    }

                    @Override
                    public void onClickItem(PartyBean model, int position) {
                        // Tapping the row opens the party detail with the party's id and bean.
                        SharePartyDetailAcivity.launch(getActivity(), model.id, model);
                    }

                    @Override
                    public void onLongClickItem(PartyBean model, int position) {

                    }
                };

            } else if(itemViewType == 1) {
                item = new AdapterItem<PartyBean>() {
                    private FrescoImageView icon;
                    private TextView title;
                    private TextView summary;
                    private FrescoImageView icon1;
                    private ImageView play1;
                    private FrescoImageView icon2;
                    private ImageView play2;
                    private FrescoImageView icon3;
                    private ImageView play3;

                    // model is the bound item held by AdapterItem
                    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            if (v.getId() == R.id.subscribe) {
                                if (model != null) {
                                    PartyController.getInstance().subscribe(getLoginAccount(), model, null);
                                }
                            } else if (v.getId() == R.id.icon1 || v.getId() == R.id.icon2 || v.getId() == R.id.icon3) {
                                // The tag holds the share index (0 to 2) set in onUpdateViews, or
                                // -1 for an empty slot. The bounds check skips taps whose index is
                                // no longer in shares.
                                int position = (Integer) v.getTag();
                                if ( position >= 0 && model.shares != null && model.shares.size() > position) {
                                    ShareDetailActivity.launch(getActivity(), model.shares.get(position).id);
                                }
                            }
                        }
                    };

                    @Override
                    public int getLayoutResId() {
                        return R.layout.share_party_item;
                    }

                    @Override
                    public void onBindViews(View view) {
                        super.onBindViews(view);
                        icon = (FrescoImageView) view.findViewById(R.id.icon);
                        title = (TextView) view.findViewById(R.id.title);
                        summary = (TextView) view.findViewById(R.id.summary);
                        icon1 = (FrescoImageView) view.findViewById(R.id.icon1);
                        play1 = (ImageView) view.findViewById(R.id.play1);
                        icon2 = (FrescoImageView) view.findViewById(R.id.icon2);
                        play2 = (ImageView) view.findViewById(R.id.play2);
                        icon3 = (FrescoImageView) view.findViewById(R.id.icon3);
                        play3 = (ImageView) view.findViewById(R.id.play3);
                    }

                    @Override
                    public void onUpdateViews(PartyBean model, int position) {
                        super.onUpdateViews(model, position);
                        icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
                        title.setText(model.title);

                        // This row prefers content as plain text and falls back to body rendered
                        // as HTML, the reverse of the type 0 row.
                        if(!StringUtils.isEmpty(model.content)) {
                            summary.setText(model.content);
                        } else if(!StringUtils.isEmpty(model.body)) {
                            summary.setText(Html.fromHtml(model.body));
                        }

                        // Slot i is filled when shares has more than i entries. With two shares,
                        // icon1 and icon2 show their images and play badges, and icon3 is emptied.
                        if (model.shares != null && model.shares.size() > 0) {
                            ShareBean shareBean = model.shares.get(0);
                            icon1.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
                            play1.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                            icon1.setTag(0);
                            icon1.setOnClickListener(mOnClickListener);
                            icon1.setVisibility(View.VISIBLE);
                        } else {
                            play1.setVisibility(View.GONE);
                            // An empty slot is INVISIBLE rather than GONE, so it keeps its space,
                            // and it gets tag -1 with no click listener, so it cannot open a
                            // share.
                            icon1.setVisibility(View.INVISIBLE);
                            icon1.setTag(-1);
                            icon1.setOnClickListener(null);
                        }

                        if (model.shares != null && 1 < model.shares.size()) {
                            ShareBean shareBean = model.shares.get(1);
                            icon2.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
                            play2.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                            icon2.setTag(1);
                            icon2.setOnClickListener(mOnClickListener);
                            icon2.setVisibility(View.VISIBLE);
                        } else {
                            play2.setVisibility(View.GONE);
                            icon2.setVisibility(View.INVISIBLE);
                            icon2.setTag(-1);
                            icon2.setOnClickListener(null);
                        }

                        if (model.shares != null && 2 < model.shares.size()) {
                            ShareBean shareBean = model.shares.get(2);
                            icon3.setImageURI(UriUtils.parseUri(shareBean.getSmallImageUrl()));
                            play3.setVisibility(shareBean.isVideo() ? View.VISIBLE : View.GONE);
                            icon3.setTag(2);
                            icon3.setOnClickListener(mOnClickListener);
                            icon3.setVisibility(View.VISIBLE);
                        } else {
                            play3.setVisibility(View.GONE);
                            icon3.setVisibility(View.INVISIBLE);
                            icon3.setTag(-1);
                            icon3.setOnClickListener(null);
                        }
                    }

                    @Override
                    public void onClickItem(PartyBean model, int position) {
                        // Tapping anywhere else on the row opens the party detail, as for type 0
                        // rows.
                        SharePartyDetailAcivity.launch(getActivity(), model.id, model);
                    }

                    @Override
                    public void onLongClickItem(PartyBean model, int position) {

                    }
                };
            }

            return item;
        }

        @Override
        public int getItemType(int position, PartyBean party) {
            // A null or empty shares list gives the plain type 0 row.
            return party.shares != null && !party.shares.isEmpty() ? 1 : 0;
        }
    }
}
