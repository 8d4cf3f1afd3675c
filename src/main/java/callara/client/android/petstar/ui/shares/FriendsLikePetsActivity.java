/*
 * Shows friends' liked shares in a two-column grid, fetched page by page through a PageDataLoader
 * whose callbacks start ShareController requests and keep the latest one in mLastController.
 * Results reach mDateResponseListener, which replaces the adapter data for a first page and
 * appends for later pages. It also switches load-more on or off by comparing the loaded count with
 * the total the server reports. Like and unlike events from the common event bus patch the
 * matching item in place, so the grid reflects likes made on other screens. Grid item callbacks
 * open detail, user or pet screens, toggle likes and log statistics events.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.FriendLikePetBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetFriendsLikePetsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.FriendLikePetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridItemDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IShareLoadMore so that a caller can report a reached position through loadMore and
 * trigger the next page.
 */
public class FriendsLikePetsActivity extends PetstarActivity implements IShareLoadMore {

    /**
     * Created in initView and used for every fetch: it owns the pull-to-refresh view, the loading
     * view, page numbering and the load-more flag.
     */
    private PageDataLoader<GetFriendsLikePetsBean> mFriendLikePageDataLoader;
    private FriendsLikePetAdapter mFriendsAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Request most recently started by either loader callback. It is cancelled before a new
     * request starts and again in onSafeRelease, so at most one tracked request runs at a time.
     */
    private Controller mLastController;
    /**
     * Kept so that a running unlike animation can be cancelled when another like or unlike
     * animation starts on any item.
     */
    private AnimatorSet unLikeAnimatorSet = null;

    /**
     * A null activity starts nothing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, FriendsLikePetsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must provide the loadingView, recycler_view, pull_to_refresh and titleBar ids
        // that are looked up below.
        setContentView(R.layout.activity_near_pet);
        initView();
    }

    private void initView() {
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mRecyclerView.addItemDecoration(new GridItemDecoration(ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_bg),
                ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_vertical)));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, updateItem redraws a cell after a like or unlike without the
        // default change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page and skips the cache, unlike the
                // initial load in initData.
                mFriendLikePageDataLoader.loadFirstPageData(false);
            }
        });

        // The last constructor argument is fixed once, when the loader is built: 5 if Wi-Fi is
        // connected at that moment, otherwise 2.
        mFriendLikePageDataLoader = new PageDataLoader<GetFriendsLikePetsBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetFriendsLikePetsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first keeps an older page request from finishing after the refresh
                // and feeding stale data to the listener.
                if (mLastController != null) {
                    mLastController.cancelController();
                }
                // Paging goes by pageNum and pageSize; pageNextNo is not passed on.
                mLastController = ShareController.getInstance().getFriendsLikePets(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetFriendsLikePetsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                if (mLastController != null) {
                    mLastController.cancelController();
                }
                // Later pages never ask for cached data.
                mLastController = ShareController.getInstance().getFriendsLikePets(getLoginAccount(), false, pageNum, pageSize, listener);
            }

        };

        mFriendLikePageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendLikePageDataLoader.setDepositLoadingView(loadingView);
        // Every result, cache hit, completion and error from the loader is forwarded to
        // mDateResponseListener.
        mFriendLikePageDataLoader.setDelegateLoadListener(mDateResponseListener);

        // Starts with no data; the listener fills it.
        mFriendsAdapter = new FriendsLikePetAdapter(null);

        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mFriendsAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);

        mRecyclerView.setAdapter(mFriendsAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registration happens after creation, and onSafeRelease undoes it. Both subscriber
        // methods run on the main thread, so they can touch the adapter directly.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no request is running, so returning to the screen
        // does not refetch data that is already displayed.
        if (mFriendsAdapter.isDataEmpty() && !mFriendLikePageDataLoader.isLoadingData()) {
            initData();
        }
    }

    /**
     * Scans the loaded items for the first one whose share id matches the event and marks it liked
     * (isLike 1). It adds one to likeNum and puts the current user at the front of likes, creating
     * the list if it is null. Only that single cell is refreshed, and the scan stops at the first
     * match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        Account account = getLoginAccount();
        List<FriendLikePetBean> datas = mFriendsAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            FriendLikePetBean psb = datas.get(i);
            if (psb.share.id == event.share.id) {
                psb.share.isLike = 1;
                psb.share.likeNum++;
                if (psb.share.likes == null) {
                    psb.share.likes = new LinkedList<UserBean>();
                }
                psb.share.likes.addFirst(account.makeUserBean());
                mFriendsAdapter.updateItem(i);
                return;
            }
        }
    }

    /**
     * Marks the first matching share as not liked (isLike 2) and subtracts one from likeNum. It
     * then removes every like entry whose uid equals the current user's, comparing the two as
     * strings. The backward loop keeps removals from shifting indexes that are still to be
     * checked: for likes [A, me, B, me], j=3 and j=1 are removed, leaving [A, B].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        Account account = getLoginAccount();
        List<FriendLikePetBean> datas = mFriendsAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            FriendLikePetBean psb = datas.get(i);
            if (psb.share.id == event.share.id) {
                psb.share.isLike = 2;
                psb.share.likeNum--;
                if (psb.share.likes != null) {
                    String uid = String.valueOf(account.makeUserBean().uid);
                    for (int j = psb.share.likes.size() - 1; j >= 0; j--) {
                        if (uid.equals(String.valueOf(psb.share.likes.get(j).uid))) {
                            psb.share.likes.remove(j);
                        }
                    }
                }
                mFriendsAdapter.updateItem(i);
                return;
            }
        }
    }

    /**
     * The first load may serve cached data before the network answer arrives.
     */
    private void initData() {
        mFriendLikePageDataLoader.loadFirstPageData(true);
    }

    /**
     * Cancels any unlike animation that is still running, then builds a new one from SharesUtil
     * for the given views and starts it.
     */
    private void showUnLikeAnim(View heartLeft, View heartRight, View like) {
        if (unLikeAnimatorSet != null) {
            unLikeAnimatorSet.cancel();
        }
        unLikeAnimatorSet = SharesUtil.getUnLikeAnim(heartLeft, heartRight, like, null);
        unLikeAnimatorSet.start();
    }

    /**
     * Stops a pending unlike animation so that the two do not overlap; with a null heart this only
     * cancels.
     */
    private void showLikeAnim(ShareLikeAnimView heart) {
        if (unLikeAnimatorSet != null) {
            unLikeAnimatorSet.cancel();
        }
        if (heart != null) {
            heart.starLikeAnim();
        }
    }

    /**
     * Asks for more only once the position passes half of the adapter's item count: with 40 items,
     * position 21 triggers and 20 does not. It also requires no load in progress and load-more
     * still enabled.
     */
    @Override
    public void loadMore(int position) {
        if (position > mFriendsAdapter.getItemCount() / 2) {
            if (!mFriendLikePageDataLoader.isLoadingData() && mFriendLikePageDataLoader.isLoadMoreEnabled()) {
                mFriendLikePageDataLoader.loadNextPageData();
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_2433));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Shared by the first-page and next-page requests; isLoadFirstData tells it which kind of page
     * the result belongs to.
     */
    private Listener<GetFriendsLikePetsBean> mDateResponseListener = new Listener<GetFriendsLikePetsBean>() {

        @Override
        public void onCacheComplete(Controller controller, GetFriendsLikePetsBean result) {
            // An empty or missing cached list is ignored, so it never clears data already on
            // screen.
            if (result.friendsLikes != null && !result.friendsLikes.isEmpty()) {
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    mFriendsAdapter.setData(result.friendsLikes);
                } else {
                    mFriendsAdapter.addDatas(result.friendsLikes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetFriendsLikePetsBean result) {
            // On a first page, an empty non-null list is still set, which clears the old items. On
            // later pages, only non-empty lists are appended.
            if (result.friendsLikes != null && (mFriendLikePageDataLoader.isLoadFirstData() || !result.friendsLikes.isEmpty())) {
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    mFriendsAdapter.setData(result.friendsLikes);
                } else {
                    mFriendsAdapter.addDatas(result.friendsLikes);
                    // After appending, the top activity, if it implements ISharePushMore, receives
                    // the ids of the new shares in list order.
                    Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                    if (activity != null && activity instanceof ISharePushMore) {
                        List<Long> shareIds = new ArrayList<>();
                        for (int i = 0, count = result.friendsLikes.size(); i < count; i++) {
                            shareIds.add(result.friendsLikes.get(i).share.id);
                        }
                        ((ISharePushMore) activity).pushMore(shareIds);
                    }
                }
            }

            // Load-more turns off when a page comes back null or empty, or when the adapter holds
            // at least result.count items. With count 45 and pages of 20, the third page brings
            // the total to 45 and switches it off. Header and footer are refreshed only when the
            // flag actually flips.
            if (result.friendsLikes == null || result.friendsLikes.isEmpty() || mFriendsAdapter.getDataCount() >= result.count) {
                if (mFriendLikePageDataLoader.isLoadMoreEnabled()) {
                    mFriendLikePageDataLoader.setLoadMoreEnabled(false);
                    mFriendsAdapter.updateHeaderAndFooter();
                }
            } else {
                if (!mFriendLikePageDataLoader.isLoadMoreEnabled()) {
                    mFriendLikePageDataLoader.setLoadMoreEnabled(true);
                    mFriendsAdapter.updateHeaderAndFooter();
                }
                // A first page shorter than the loader's page size, with more items still on the
                // server, fetches the next page at once to fill the grid. For example, 12 items
                // from a first page while 50 exist starts page two.
                if (mFriendLikePageDataLoader.isLoadFirstData()) {
                    if (mFriendsAdapter.getDataCount() < mFriendLikePageDataLoader.getPageSize()) {
                        mFriendLikePageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Stops when the activity is gone, so the no-data view is not touched after the screen
            // has closed.
            if (getActivity() == null) {
                return;
            }
            // Runs after the request ends; the no-data text appears only if no items were loaded
            // at all.
            if (mFriendsAdapter.isDataEmpty()) {
                mFriendLikePageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_866));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown, the error replaces the list area; otherwise the loaded items
            // stay and the error is only shown as a toast.
            if (mFriendsAdapter.isDataEmpty()) {
                mFriendLikePageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Cancels the running request and unregisters from the event bus, so no callback or event
     * reaches this screen after release.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The null check covers a destroy that happens before initView created the adapter.
        if (mFriendsAdapter != null) {
            mFriendsAdapter.release();
        }
    }

    /**
     * Binds FriendLikePetBean models to grid cells. Every view type gets the same item kind, whose
     * click callbacks are wired to this activity.
     */
    private class FriendsLikePetAdapter extends CommonRcvAdapter<FriendLikePetBean> {

        protected FriendsLikePetAdapter(List<FriendLikePetBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<FriendLikePetBean> onCreateItem(int itemViewType) {
            return new FriendLikePetItem() {

                // Opens the detail list with the ids of all loaded shares and the tapped position,
                // so the detail screen can page through the same items.
                @Override
                protected void OnSingleClickShare(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        ShareListDetailActivity.launch(FriendsLikePetsActivity.this.getActivity(), getShareIds(), position);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FRIEND_LIKE_SHARE_DETAIL));
                    }

                }

                // Nothing happens when InterceptUtils.interceptAvatar() returns true. Otherwise
                // the heart animation always plays, but a like request is sent only when the share
                // is not liked yet, so a double tap never unlikes.
                @Override
                protected void OnDoubleClickShare(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        }

                        SharesUtil.showLikeAnim(centerHeartLike);
                        if (!shareBean.isLike()) {
                            ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
                        }
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FRIEND_LIKE_SHARE_DOUBLE_CLICK));
                    }

                }

                @Override
                protected void onClickUser(FriendLikePetBean model, int position) {
                    UserBean userBean = model.user;
                    if (userBean != null) {
                        UserSpaceActivity.launch(FriendsLikePetsActivity.this, userBean.uid, userBean);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FRIEND_LIKE_PERSONAL_HOME_PAGE));
                    }
                }

                // Opens the space of the user's first pet in the pets list.
                @Override
                protected void onClickPet(FriendLikePetBean model, int position) {
                    UserBean userBean = model.user;
                    if (userBean != null) {
                        PetBean petBean = userBean.pets.get(0);
                        if (petBean != null) {
                            PetSpaceActivity.launch(FriendsLikePetsActivity.this, petBean.id, petBean.uid, userBean);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FRIEND_LIKE_PET_HOME_PAGE));
                        }
                    }
                }

                // A single tap toggles: a liked share plays the unlike animation and sends
                // unlikeShare, and any other share plays the like animation and sends likeShare.
                // The result listener is null.
                @Override
                protected void onClickLike(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        if (InterceptUtils.interceptAvatar()) {
                            return;
                        } else {
                            if (shareBean.isLike()) {
                                showUnLikeAnim(heartLeft, heartRight, tvShareLike);
                                ShareController.getInstance().unlikeShare(getLoginAccount(), shareBean, null);
                            } else {
                                showLikeAnim(heart);
                                ShareController.getInstance().likeShare(getLoginAccount(), shareBean, null);
                            }
                        }
                    }
                }

                @Override
                protected void onClickContent(FriendLikePetBean model, int position) {
                    ShareBean shareBean = model.share;
                    if (shareBean != null) {
                        ShareListDetailActivity.launch(FriendsLikePetsActivity.this.getActivity(), getShareIds(), position);
                        StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.FRIEND_LIKE_SHARE_DETAIL));
                    }
                }

            };
        }

        /**
         * The footer shows only while more pages remain, at least one item is loaded and a request
         * is running.
         */
        @Override
        public boolean hasFootView() {
            return mFriendLikePageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFriendLikePageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(FriendsLikePetsActivity.this.getContext(), mRecyclerView);
        }

        /**
         * Ids are copied in adapter order, so the position passed with them points at the same
         * share in the detail screen.
         */
        private long[] getShareIds() {
            List<FriendLikePetBean> datas = mFriendsAdapter.getData();
            long[] shareIds = new long[datas.size()];
            for (int i = 0; i < shareIds.length; i++) {
                long id = datas.get(i).share.id;
                shareIds[i] = id;
            }
            return shareIds;
        }

    }

}
