/*
 * Loads shares of nearby pets page by page into a two-column RecyclerView and keeps those rows in
 * step with likes made elsewhere in the app. A PageDataLoader drives the paging: its two overrides
 * call ServicesController.getNearPets with the current filter fields, and mDataListener fills the
 * adapter and turns load-more on or off. Pull to refresh, a result from the filter screen and an
 * empty screen on check all restart from the first page. Each request is kept in mLastController
 * so the next one can cancel it. Like and unlike events from the common EventBus patch the
 * matching row in place while the screen is registered.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearPetShareBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.NearPetListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.NearPetItem;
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
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two-column grid of the latest shares of pets near the user, nearest first, which can be
 * narrowed by gender and breed (NearPetFilterActivity). Opening one pages through the loaded
 * shares in ShareListDetailActivity, which asks for more through loadMore.
 */
public class NearPetsActivity extends PetstarActivity implements IShareLoadMore {

    /**
     * Passed to NearPetFilterActivity.launch and matched in onSafeActivityResult to pick out that
     * screen's result.
     */
    private static final int REQUEST_CODE_FILTER = 12289;

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private NearPetsAdapter mAdapter;
    private PageDataLoader<NearPetListBean> mPageDataLoader;
    /**
     * Most recent getNearPets request, kept so that the next load and onSafeRelease can pass it to
     * cancelController.
     */
    private Controller mLastController;
    /**
     * Shared by every row: any like tap cancels whatever unlike animation is still running, even
     * one in another row.
     */
    private AnimatorSet mUnLikeAnimatorSet;

    /**
     * -1 is no gender filter; 0 and the breed ids are no breed filter.
     */
    private int mGender = -1;
    /**
     * Breed and race filters as returned by the filter screen, sent unchanged with every page
     * request; both fall back to 0 when the result lacks them.
     */
    private long mBreedId;
    private long mRaceId;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NearPetsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_near_pet);
        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_bg),
                ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_vertical)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Without an item animator, updateItem after a like or unlike redraws the row with no
        // change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Pulling reloads page one with needCache false, so the server list replaces the grid
        // instead of a cached copy.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Both overrides cancel the previous request and send the same filter fields. Only the
        // first-page call may be served from cache, and paging here uses pageNum, not pageNextNo.
        mPageDataLoader = new PageDataLoader<NearPetListBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<NearPetListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearPets(getLoginAccount(), needCache, pageNum, pageSize,
                        mGender, mBreedId, mRaceId, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<NearPetListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getNearPets(getLoginAccount(), false, pageNum, pageSize,
                        mGender, mBreedId, mRaceId, listener);
            }
        };
        // The loader is given the pull-to-refresh and loading views, and mDataListener receives
        // its results.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        // Starts with no data; onSafeCheckData starts the first load. The span lookup takes the
        // adapter, so it is set only once the adapter exists.
        mAdapter = new NearPetsAdapter(null);
        gridLayoutManager.setSpanSizeLookup(new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; the two @Subscribe handlers get like events
        // only between these calls.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is running, so coming back to a filled
        // screen does not fetch again; this load may use cache.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request before leaving the bus.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Ignores cancelled results and other request codes. Example: breed id 0 with a breed name
        // still shows the default title, because the name is used only when it is nonempty and the
        // id is positive.
        if (requestCode == REQUEST_CODE_FILTER && resultCode == RESULT_OK && data != null) {
            mGender = data.getIntExtra(NearPetFilterActivity.GENDER_TYPE, -1);
            mBreedId = data.getLongExtra(NearPetFilterActivity.BREED_ID, 0);
            mRaceId = data.getLongExtra(NearPetFilterActivity.RACE_ID, 0);
            String breedName = data.getStringExtra(NearPetFilterActivity.BREED_NAME);
            mTitleBar.setTitleView(TextUtils.isEmpty(breedName) || mBreedId <= 0
                    ? PetStringUtil.getString(R.string.near_pets_title) : breedName);
            // Clearing first leaves the adapter empty, so if the filtered load fails or returns
            // nothing, the full-screen fail or no-data view shows instead of stale rows; the
            // reload skips the cache.
            mAdapter.clearDatas();
            mPageDataLoader.loadFirstPageData(false);
        }
    }

    /**
     * Called by ShareListDetailActivity with the position it has reached. The next page is fetched
     * only past half the adapter's item count, while the loader is idle and load-more is on.
     * Example: with 40 items, position 20 does nothing and 21 loads.
     */
    @Override
    public void loadMore(int position) {
        if (position > mAdapter.getItemCount() / 2 && !mPageDataLoader.isLoadingData()
                && mPageDataLoader.isLoadMoreEnabled()) {
            mPageDataLoader.loadNextPageData();
        }
    }

    /**
     * Back closes the screen; the right-hand button opens the filter screen for a result under
     * REQUEST_CODE_FILTER.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.near_pets_title));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_0));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                NearPetFilterActivity.launch(getActivity(), REQUEST_CODE_FILTER);
            }
        });
    }

    /**
     * Handles cache and network results from mPageDataLoader; isLoadFirstData tells a first page
     * from a later one.
     */
    private Listener<NearPetListBean> mDataListener = new Listener<NearPetListBean>() {
        @Override
        public void onCacheComplete(Controller controller, NearPetListBean result) {
            // Cache fills the grid only during a first-page load and only when it has rows, so an
            // empty cache never blanks the screen.
            if (result.nearPets != null && !result.nearPets.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.nearPets);
            }
        }

        @Override
        public void onNext(Controller controller, NearPetListBean result) {
            // A first page replaces the whole list, even when it is empty or null, so a refresh or
            // filter change drops the old rows.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.nearPets);
            } else if (result.nearPets != null && !result.nearPets.isEmpty()) {
                mAdapter.addDatas(result.nearPets);
                // A detail screen paging through this grid gets the new shares too.
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                // Rows without a share are skipped here, so the pushed ids can be fewer than the
                // rows appended.
                if (activity instanceof ISharePushMore) {
                    List<Long> shareIds = new ArrayList<>();
                    for (NearPetShareBean bean : result.nearPets) {
                        if (bean.share != null) {
                            shareIds.add(bean.share.id);
                        }
                    }
                    ((ISharePushMore) activity).pushMore(shareIds);
                }
            }
            // More remains while the last page was nonempty and fewer rows are held than the
            // server's count. Example: with count 45, pages of 20 and 20 leave 40 rows, so
            // load-more stays on; a third page of 5 makes 45 and turns it off.
            boolean hasMore = result.nearPets != null && !result.nearPets.isEmpty() && mAdapter.getDataCount() < result.count;
            // The loader and the header and footer are touched only when the flag changes, because
            // hasFootView reads it.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // When a load ends with nothing to show, the no-data view replaces the grid; this is
            // skipped when getActivity() returns null.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows the failure takes the whole screen; with rows already showing it is
            // only a toast, and the rows stay visible.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Runs on the main thread because it changes adapter data. Only the first row whose share id
     * matches is updated, and the current user is put at the head of likes, which is created when
     * null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        List<NearPetShareBean> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ShareBean share = data.get(i).share;
            if (share != null && share.id == event.share.id) {
                share.isLike = 1;
                share.likeNum++;
                if (share.likes == null) {
                    share.likes = new LinkedList<>();
                }
                share.likes.addFirst(getLoginAccount().makeUserBean());
                mAdapter.updateItem(i);
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareUnLikeEvent event) {
        List<NearPetShareBean> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            ShareBean share = data.get(i).share;
            if (share != null && share.id == event.share.id) {
                share.isLike = 0;
                share.likeNum = Math.max(0, share.likeNum - 1);
                mAdapter.updateItem(i);
                return;
            }
        }
    }

    /**
     * Rows are NearPetShareBean entries. The foot item shows only while load-more is on, rows
     * exist and a page is loading.
     */
    private class NearPetsAdapter extends CommonRcvAdapter<NearPetShareBean> {

        protected NearPetsAdapter(List<NearPetShareBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        /**
         * Builds one id per row, with 0 where a row has no share, so a row's position is also its
         * index in the array given to the detail screen.
         */
        private long[] getShareIds() {
            List<NearPetShareBean> data = getData();
            long[] ids = new long[data.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = data.get(i).share == null ? 0 : data.get(i).share.id;
            }
            return ids;
        }

        @Override
        public AdapterItem<NearPetShareBean> onCreateItem(int itemViewType) {
            return new NearPetItem() {
                @Override
                protected void onClickPet(NearPetShareBean model, int position) {
                    // Opens the pet's space only when the row has a pet.
                    if (model.pet != null) {
                        PetSpaceActivity.launch(getActivity(), model.pet.id, model.pet.uid, null);
                    }
                }

                @Override
                protected void onClickLike(NearPetShareBean model, int position) {
                    ShareBean share = model.share;
                    // Returns when the row has no share or InterceptUtils.interceptAvatar()
                    // returns true. The row's like fields are not changed here, only by the event
                    // handlers above.
                    if (share == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mUnLikeAnimatorSet != null) {
                        mUnLikeAnimatorSet.cancel();
                    }
                    // A liked share gets the unlike animation and request, and an unliked one the
                    // like animation and request; neither controller call gets a listener.
                    if (share.isLike()) {
                        mUnLikeAnimatorSet = SharesUtil.getUnLikeAnim(mHeartLeftView, mHeartRightView, mTvShareLike, null);
                        mUnLikeAnimatorSet.start();
                        ShareController.getInstance().unlikeShare(getLoginAccount(), share, null);
                    } else {
                        mHeartView.starLikeAnim();
                        ShareController.getInstance().likeShare(getLoginAccount(), share, null);
                    }
                }

                @Override
                protected void onClickContent(NearPetShareBean model, int position) {
                    if (model.share != null) {
                        // Opens the detail pager over every loaded share at the tapped position;
                        // later pages reach it through loadMore and pushMore.
                        ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                    }
                }

                @Override
                protected void OnSingleClickShare(NearPetShareBean model, int position) {
                    // A single tap on the share acts as a tap on its content.
                    onClickContent(model, position);
                }

                @Override
                protected void OnDoubleClickShare(NearPetShareBean model, int position) {
                    ShareBean share = model.share;
                    if (share == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // A double tap only ever likes.
                    SharesUtil.showLikeAnim(mCenterHeartLikeView);
                    // The centre heart plays on every double tap, but a request goes out only when
                    // the share is not yet liked, so a repeated double tap sends nothing.
                    if (!share.isLike()) {
                        ShareController.getInstance().likeShare(getLoginAccount(), share, null);
                    }
                }
            };
        }
    }
}
