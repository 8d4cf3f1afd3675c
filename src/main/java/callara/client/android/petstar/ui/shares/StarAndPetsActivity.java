/*
 * Shows a paged list of star users and their pets, fetched through ShareController and fed into a
 * RecyclerView by a PageDataLoader. The loader hands each result to mDataRespListener, which
 * decides whether a page replaces or extends the adapter data and whether more pages may be
 * loaded. Row clicks open user, pet or share screens, follow or unfollow users and record
 * statistics events. Attention events from the common event bus, registered after creation and
 * unregistered on release, patch matching rows in place and move a one-row special attention
 * prompt that the next scroll clears.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.StarPetBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetStarPetBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ShowStatisticEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.shares.adapteritem.StarAndPetItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarAndPetsActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private RecycleAdapter mAdapter;
    /**
     * The list request currently in flight; each new page request and the release step cancel it
     * first, so at most one request feeds the loader's listener.
     */
    private Controller mLastController;
    private PageDataLoader<GetStarPetBean> mStarPetPageDataLoader;
    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, StarAndPetsActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_star_pets);
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        // Runs the first load, cache allowed, only when nothing is shown and no request is
        // running, so a repeated data check does not restart or duplicate a load.
        if (mAdapter.isDataEmpty() && !mStarPetPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    private void initData(boolean isNeedCache) {
        mStarPetPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initView() {
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.divider_bg));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, the updateItem and notifyDataSetChanged calls below redraw rows
        // without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll after a follow clears the prompt on the row stored in
                // showSpecialAttentionPosition, redraws the list and resets the position to -1, so
                // this runs once per prompt; a stored position at or past the current data count
                // is left as is.
                if(showSpecialAttentionPosition > -1){
                    if(showSpecialAttentionPosition < mAdapter.getDataCount()){
                        StarPetBean psb = mAdapter.getItem(showSpecialAttentionPosition);
                        if(psb != null){
                            psb.isNeedShowSpecialAttention = false;
                            mAdapter.notifyDataSetChanged();
                            showSpecialAttentionPosition = -1;
                        }

                    }
                }
            }
        });
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the first page with cache turned off.
                initData(false);
            }
        });

        initPageDataLoader(loadingView, pullToRefreshView);

        mAdapter = new RecycleAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // The loader gets the RecyclerView, true, 20 and a last argument of 5 on Wi-Fi and 2
        // otherwise; getPageSize() is read back from the loader in onNext.
        mStarPetPageDataLoader = new PageDataLoader<GetStarPetBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetStarPetBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Both overrides cancel the previous request before starting a new one; only the
                // first page may be served from cache, later pages always pass false.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getStarPetsList(getLoginAccount(), needCache,
                        pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetStarPetBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getStarPetsList(getLoginAccount(), false,
                        pageNum, pageSize, listener);
            }
        };
        mStarPetPageDataLoader.setDepositLoadingView(loadingView);
        // mDataRespListener is set as the delegate that receives every page result from the
        // loader.
        mStarPetPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mStarPetPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.star_hot_people));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Rows are StarPetBean items; the footer check and the click handlers all read state held by
     * the activity.
     */
    private class RecycleAdapter extends CommonRcvAdapter<StarPetBean> {
        protected RecycleAdapter(List<StarPetBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while more pages are enabled, a request is running
            // and at least one row exists, so an empty list during the first load shows no footer.
            return mStarPetPageDataLoader.isLoadMoreEnabled() && mStarPetPageDataLoader.isLoadingData() && getDataCount() > 0;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<StarPetBean> onCreateItem(int itemViewType) {
            return new StarAndPetItem() {
                @Override
                protected void onClickSpecialAttention(StarPetBean model) {
                    // The first special attention tap shows a dialog and stores that it was seen;
                    // later taps send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(getDialogModule(), model.user, getLoginAccount(), getApplicationContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(
                                getLoginAccount(), model.user, getApplicationContext());
                    }
                }

                @Override
                protected void onClickUser(StarPetBean model, int position) {
                    if(model.user != null ){
                        UserSpaceActivity.launch(StarAndPetsActivity.this, model.user.uid, model.user);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_PERSONAL_HOME));
                    }
                }

                @Override
                protected void onClickPet(StarPetBean model, int position) {
                    // Opens the first pet in the user's pet list; users without pets do nothing
                    // and log no statistic.
                    if (model.user != null && model.user.pets != null && !model.user.pets.isEmpty()) {
                        PetSpaceActivity.launch(StarAndPetsActivity.this, model.user.pets.get(0).id,
                                model.user.pets.get(0).uid, null);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_PET_HOME));
                    }
                }

                @Override
                protected void onClickAttention(StarPetBean model, int position) {
                    changeAttention(model);
                }

                @Override
                protected void onClickContent(StarPetBean model, int position, int index) {
                    // An index outside model.shares, or a null list, ends in the empty catch, so
                    // the tap opens nothing and logs nothing.
                    try {
                        ShareBean shareBean = model.shares.get(index);
                        ShareDetailActivity.launch(getActivity(), shareBean.id, shareBean);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_SHARE_LIST));
                    } catch (Exception e) {

                    }
                }

                // Chooses between follow and unfollow from the user's current state and records
                // the choice as statistic type 1 or 2.
                private void changeAttention(StarPetBean model) {
                    if (model.user != null) {
                        int type;
                        // A user who is neither special nor followed or a friend gets a follow,
                        // but only with at least one pet and when InterceptUtils.interceptAvatar()
                        // returns false; otherwise the method returns with no request and no
                        // statistic.
                        if (!model.user.isSpecial() && !model.user.isAttentionOrFriend()) {
                            if (model.user.pets != null && !model.user.pets.isEmpty()) {
                                if (InterceptUtils.interceptAvatar()) {
                                    return;
                                }

                                MainUtils.getInstance().addAttentionRequest(
                                        getLoginAccount(), model.user, getApplicationContext());
                            } else {
                                return;
                            }
                            type = 1;
                        } else {
                            // Any user already followed, a friend or special gets
                            // cancelFriendRelationRequest, so a special attention user is
                            // unfollowed through this button too.
                            MainUtils.getInstance().cancelFriendRelationRequest(
                                    getLoginAccount(), model.user, getApplicationContext());
                            type = 2;
                        }
                        Map<String,Object> params = new HashMap<>();
                        params.put("type", type);
                        StatisticsController.getInstance()
                                .onStatisticsEvent(CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_ATTENTION, params));
                    }
                }
            };
        }
    }

    /**
     * Receives cached and network pages from the loader and keeps the adapter, the load-more flag
     * and the empty or failure views in step.
     */
    private Listener<GetStarPetBean> mDataRespListener = new Listener<GetStarPetBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetStarPetBean result) {
            // Cached data is applied only when non-empty, so an empty cache leaves the list as is
            // until the network result arrives.
            if (result.starPets != null && !result.starPets.isEmpty()) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.starPets);
                } else {
                    mAdapter.addDatas(result.starPets);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetStarPetBean result) {
            // On the first page a non-null list, even an empty one, replaces the data so a refresh
            // can clear stale rows; later pages are appended only when they hold items.
            if (result.starPets != null && (mStarPetPageDataLoader.isLoadFirstData() || !result.starPets.isEmpty())) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.starPets);
                } else {
                    mAdapter.addDatas(result.starPets);
                }
            }
            // More pages stay enabled while this page had items and the adapter holds fewer rows
            // than result.count. Example: with a page size of 20, a first page of 12 rows and
            // count 50 gives 12 < 50, enabling load more, and 12 < 20, fetching the next page at
            // once.
            if (result.starPets != null && !result.starPets.isEmpty()
                    && mAdapter.getDataCount() < result.count) {
                if (!mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                if (mStarPetPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mStarPetPageDataLoader.getPageSize()) {
                    // 首次加载的数目不足一页时，继续加载下一页。
                    mStarPetPageDataLoader.loadNextPageData();
                }
            } else {
                // An empty page, a null list or a reached count turns load more off and refreshes
                // the footer.
                if (mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Skips UI work once the activity is gone.
            if (getActivity() == null) {
                return;
            }
            // The no-data view is shown only when the request ends with no rows at all.
            if (mAdapter.isDataEmpty()) {
                mStarPetPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows the failure goes to the loader's failure view; with rows already shown
            // it appears only as a toast and the list stays.
            if (mAdapter.isDataEmpty()) {
                mStarPetPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Row index that currently shows the special attention prompt, or -1 for none; set by
     * updateAttention and cleared by the scroll listener.
     */
    private int showSpecialAttentionPosition = -1;

    /**
     * Follow and unfollow events both go through updateAttention with the user's new state;
     * main-thread delivery lets the adapter be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        updateAttention(event.user.uid, event.user.isAttentionOrFriend());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        updateAttention(event.user.uid, event.user.isAttentionOrFriend());
    }

    /**
     * Updates the first row whose user has this uid and stops; any later row for the same user
     * keeps the old state.
     */
    private void updateAttention(long uid, boolean isAttention) {
        List<StarPetBean> starPetBeans = mAdapter.getData();
        for(int i = 0; i < starPetBeans.size(); i++){
            StarPetBean psb = starPetBeans.get(i);
            if((psb.user != null) && (psb.user.uid == uid)){
                psb.user.setAttention(isAttention);
                // A new follow moves the prompt: the previous prompt row, if still in range, is
                // cleared, this row is flagged and its index stored; an unfollow leaves the prompt
                // where it is.
                if(isAttention){
                    if(showSpecialAttentionPosition > -1 && showSpecialAttentionPosition < starPetBeans.size()){
                        starPetBeans.get(showSpecialAttentionPosition).isNeedShowSpecialAttention = false;
                    }
                    psb.isNeedShowSpecialAttention = true;
                    showSpecialAttentionPosition = i;
                }
                // Only this row is redrawn; the previous prompt row's cleared flag shows when that
                // row is next bound.
                mAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // Ignores the event once the activity is gone.
        if (getActivity() != null) {
            updateSpecialAttention(event.user.uid, event.user.isSpecial());
        }
    }

    /**
     * Sets the special flag on the first row with this uid and redraws that row only.
     */
    private void updateSpecialAttention(long uid, boolean isAttention) {
        List<StarPetBean> datas = mAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            StarPetBean psb = datas.get(i);
            if((psb.user != null) && (psb.user.uid == uid)){
                psb.user.setSpecial(isAttention);
                mAdapter.updateItem(i);
                break;
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // Unregisters from the bus, cancels the pending list request and closes any open dialog so
        // no callback reaches this screen after release.
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        getDialogModule().dismissDialog();
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();

        // Guarded because the adapter is only built in initView.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }
}
