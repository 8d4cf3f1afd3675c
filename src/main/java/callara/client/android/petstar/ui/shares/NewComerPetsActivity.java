/*
 * Lists shares from recent users in one column, loaded by a PageDataLoader whose overrides call
 * ShareController.getNewComerPets with the loader's pageNextNo cursor. mDataListener replaces the
 * rows on a first page and appends later pages, pushing their share ids to a detail screen on top.
 * It then turns load-more on or off by comparing the rows held with the server count. Refresh and
 * an empty screen on check restart from the first page, and each request cancels the one kept in
 * mLastController. Like and unlike events from the common EventBus patch the matching row while
 * the screen is registered.
 */
package callara.client.android.petstar.ui.shares;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NewComerBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.share.ShareLikeEvent;
import callara.client.android.library.events.share.ShareUnLikeEvent;
import callara.client.android.library.http.bean.GetNewComerPetsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.NewComerPetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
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
 * The shares of users who joined lately, newest first, paged by time. Opening one pages through
 * the loaded shares in ShareListDetailActivity, which asks for more through loadMore.
 */
public class NewComerPetsActivity extends PetstarActivity implements IShareLoadMore {

    private RecyclerView mRecyclerView;
    private NewComerAdapter mAdapter;
    private PageDataLoader<GetNewComerPetsBean> mPageDataLoader;
    /**
     * Latest getNewComerPets request, passed to cancelController by each new load and by
     * onSafeRelease.
     */
    private Controller mLastController;
    /**
     * One animator set for all rows; each like tap cancels any unlike animation still playing.
     */
    private AnimatorSet mUnLikeAnimatorSet;

    /**
     * Starts the screen only for a non-null activity.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, NewComerPetsActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.new_comer_pets_title));
        // Back closes the screen; unlike the nearby grid, this list has no filter button.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        // Without an item animator, updateItem redraws a liked row with no change animation.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        // Refresh reloads from the first page without cache.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Paging here follows pageNextNo, the cursor the loader passes, not pageNum; only the
        // first-page call can take cached data.
        mPageDataLoader = new PageDataLoader<GetNewComerPetsBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetNewComerPetsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getNewComerPets(getLoginAccount(), pageNextNo, needCache, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetNewComerPetsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getNewComerPets(getLoginAccount(), pageNextNo, false, pageSize, listener);
            }
        };
        // The loader is given the pull-to-refresh and loading views, and mDataListener receives
        // its results.
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        // Empty until onSafeCheckData starts the first load.
        mAdapter = new NewComerAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and unregistered in onSafeRelease; the like handlers below only fire in
        // between.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches, with cache allowed, only when the list is empty and nothing is loading, so a
        // list that is already filled is left alone.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the pending request before unregistering from the bus.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    @Override
    public void loadMore(int position) {
        if (position > mAdapter.getItemCount() / 2 && !mPageDataLoader.isLoadingData()
                && mPageDataLoader.isLoadMoreEnabled()) {
            mPageDataLoader.loadNextPageData();
        }
    }

    /**
     * Handles cache and network results; isLoadFirstData separates a first page from a later one.
     */
    private Listener<GetNewComerPetsBean> mDataListener = new Listener<GetNewComerPetsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetNewComerPetsBean result) {
            // Cached rows are shown only for a first-page load and only when nonempty, so a
            // missing cache leaves the screen as it is.
            if (result.newPets != null && !result.newPets.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.newPets);
            }
        }

        @Override
        public void onNext(Controller controller, GetNewComerPetsBean result) {
            if (mPageDataLoader.isLoadFirstData()) {
                // A first page always replaces the rows, so a refresh discards what was loaded
                // before.
                mAdapter.setData(result.newPets);
            } else if (result.newPets != null && !result.newPets.isEmpty()) {
                mAdapter.addDatas(result.newPets);
                // A detail screen paging through this list gets the new shares too.
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                // Rows whose share is null are left out, so the pushed list may be shorter than
                // the page.
                if (activity instanceof ISharePushMore) {
                    List<Long> shareIds = new ArrayList<>();
                    for (NewComerBean bean : result.newPets) {
                        if (bean.share != null) {
                            shareIds.add(bean.share.id);
                        }
                    }
                    ((ISharePushMore) activity).pushMore(shareIds);
                }
            }
            // Example: with count 25, pages of 20 and then 5 give 20 rows (more) and then 25 rows
            // (no more). An empty page also ends paging even when the count is larger.
            boolean hasMore = result.newPets != null && !result.newPets.isEmpty() && mAdapter.getDataCount() < result.count;
            // Only a change touches the loader and the header and footer, since the footer depends
            // on the flag.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // A finished load with no rows shows the no-data view, unless getActivity() returns
            // null.
            if (getActivity() != null && mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // An error with no rows fills the screen; with rows showing it becomes a toast and the
            // rows remain.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareLikeEvent event) {
        List<NewComerBean> data = mAdapter.getData();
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
        List<NewComerBean> data = mAdapter.getData();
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
     * Adapter of NewComerBean rows, with a loading foot item shown only while load-more is on,
     * rows exist and a page is loading.
     */
    private class NewComerAdapter extends CommonRcvAdapter<NewComerBean> {

        protected NewComerAdapter(List<NewComerBean> data) {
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
         * Builds one id per row, with 0 for a row without a share, so array indexes match adapter
         * positions for the detail pager.
         */
        private long[] getShareIds() {
            List<NewComerBean> data = getData();
            long[] ids = new long[data.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = data.get(i).share == null ? 0 : data.get(i).share.id;
            }
            return ids;
        }

        @Override
        public AdapterItem<NewComerBean> onCreateItem(int itemViewType) {
            return new NewComerPetItem() {
                @Override
                protected void onClickUser(NewComerBean model, int position) {
                    // Opens the user's space, passing the loaded user along with its uid.
                    if (model.user != null) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                }

                @Override
                protected void onClickPet(NewComerBean model, int position) {
                    // Opens the space of the user's first pet only; rows with no user or no pets
                    // ignore the tap.
                    if (model.user != null && model.user.pets != null && !model.user.pets.isEmpty()) {
                        PetBean pet = model.user.pets.get(0);
                        PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
                    }
                }

                @Override
                protected void onClickLike(NewComerBean model, int position) {
                    ShareBean share = model.share;
                    // Returns when there is no share or InterceptUtils.interceptAvatar() returns
                    // true; the row's like fields are changed only by the event handlers.
                    if (share == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    if (mUnLikeAnimatorSet != null) {
                        mUnLikeAnimatorSet.cancel();
                    }
                    // Liked shares get the unlike animation and request, and others the heart
                    // animation and like request, both without a listener.
                    if (share.isLike()) {
                        mUnLikeAnimatorSet = SharesUtil.getUnLikeAnim(heartLeft, heartRight, tvShareLike, null);
                        mUnLikeAnimatorSet.start();
                        ShareController.getInstance().unlikeShare(getLoginAccount(), share, null);
                    } else {
                        heart.starLikeAnim();
                        ShareController.getInstance().likeShare(getLoginAccount(), share, null);
                    }
                }

                @Override
                protected void onClickContent(NewComerBean model, int position) {
                    if (model.share != null) {
                        // Opens the detail pager over all loaded shares, starting at the tapped
                        // row.
                        ShareListDetailActivity.launch(getActivity(), getShareIds(), position);
                    }
                }

                @Override
                protected void OnSingleClickShare(NewComerBean model, int position) {
                    // A single tap counts as a content tap.
                    onClickContent(model, position);
                }

                @Override
                protected void OnDoubleClickShare(NewComerBean model, int position) {
                    ShareBean share = model.share;
                    if (share == null || InterceptUtils.interceptAvatar()) {
                        return;
                    }
                    // The centre heart shows on every double tap. A like request is sent only if
                    // the share is not already liked, so a double tap never unlikes.
                    SharesUtil.showLikeAnim(centerHeartLike);
                    if (!share.isLike()) {
                        ShareController.getInstance().likeShare(getLoginAccount(), share, null);
                    }
                }
            };
        }
    }
}
