/*
 * Shows a paged, pull-to-refresh list of StarPetBean rows, each a user with pets and shares,
 * fetched through ShareController.getBoysAndGirlsList. initView builds the RecyclerView, then a
 * PageDataLoader with page size 20, then the adapter. onSafeCheckData starts the first load when
 * the list is empty. The loader's two load hooks cancel the previous request and start a new one.
 * Responses go to mDataRespListener, which replaces the rows on the first page, appends them on
 * later pages and switches load-more on or off against the server's total count. Follow and
 * special-follow events from the common event bus update the matching row in place. The one row
 * showing the special-follow hint is tracked in showSpecialAttentionPosition and cleared on the
 * next scroll. The bus is registered in onSafePostCreate and unregistered in onSafeRelease, where
 * the pending request is also cancelled.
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
import callara.client.android.library.http.bean.GetBoysGirlsBean;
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoysAndGirlsActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private RecycleAdapter mAdapter;
    private PageDataLoader<GetBoysGirlsBean> mStarPetPageDataLoader;
    /**
     * Index of the row whose isNeedShowSpecialAttention flag is set, or -1 when none is.
     * updateAttention clears the previous row before flagging a new one.
     */
    private int showSpecialAttentionPosition = -1;
    
    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BoysAndGirlsActivity.class);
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
        // Paired with the unregister call in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache only when there are no rows and no request is running, so coming back
        // to a filled list does not reload it.
        if (mAdapter.isDataEmpty() && !mStarPetPageDataLoader.isLoadingData()) {
            initData(true);
        }
    }

    /**
     * Shared by first-page and next-page loads. isLoadFirstData tells the callbacks whether to
     * replace the rows or append to them.
     */
    private Listener<GetBoysGirlsBean> mDataRespListener = new Listener<GetBoysGirlsBean>(){

        @Override
        public void onCacheComplete(Controller controller, GetBoysGirlsBean result) {
            // An empty cached result is ignored, so a cache hit never clears rows already shown.
            if (result.boysGirls != null && !result.boysGirls.isEmpty()) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.boysGirls);
                } else {
                    mAdapter.addDatas(result.boysGirls);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetBoysGirlsBean result) {
            // On the first page even an empty list replaces the rows, so a refresh that returns
            // nothing clears stale rows. An empty later page adds nothing.
            if (result.boysGirls != null && (mStarPetPageDataLoader.isLoadFirstData() || !result.boysGirls.isEmpty())) {
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.boysGirls);
                } else {
                    mAdapter.addDatas(result.boysGirls);
                }
            }
            
            // Load-more stays on while the last page was non-empty and the adapter holds fewer
            // rows than result.count. Example: with count 45, after 20 rows it is on; after 45
            // rows 45 < 45 fails and it is switched off. updateHeaderAndFooter is called because
            // hasFootView reads this flag.
            if (result.boysGirls != null && !result.boysGirls.isEmpty() && mAdapter.getDataCount() < result.count) {
                if (!mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                if (mStarPetPageDataLoader.isLoadFirstData()) {
                    // If the first page brought fewer rows than a page although the total says
                    // more exist, the next page is requested at once. Example: 12 rows with count
                    // 30 leads to loadNextPageData.
                    if (mAdapter.getDataCount() < mStarPetPageDataLoader.getPageSize()) {
                        mStarPetPageDataLoader.loadNextPageData();
                    }
                }
            } else {
                // Reached on a null or empty page or once every counted row is loaded.
                if (mStarPetPageDataLoader.isLoadMoreEnabled()) {
                    mStarPetPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data view is shown only if the list is still empty when the request ends.
            if (getActivity() != null) {
                if (mAdapter.isDataEmpty()) {
                    mStarPetPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows, the failure is shown in the loader's view. Otherwise the current rows
            // stay and the error detail is only toasted.
            if (mAdapter.isDataEmpty()) {
                mStarPetPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
        
    };
    
    /**
     * Request started most recently; each load hook cancels it before issuing the next, and
     * onSafeRelease cancels it too.
     */
    private Controller mLastController;
    
    /**
     * Passed true from onSafeCheckData and false from pull-to-refresh, so a refresh asks for no
     * cached result.
     */
    private void initData(boolean isNeedCache) {
        mStarPetPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initView() {
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(this, 1, R.drawable.divider_bg));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no item animator, single-row updates from the event handlers redraw without change
        // animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The bounds check covers a list that was replaced or shortened since the index
                // was stored. Any scroll ends the hint and redraws the list.
                if (showSpecialAttentionPosition > -1
                        && showSpecialAttentionPosition < mAdapter.getDataCount()) {
                    mAdapter.getItem(showSpecialAttentionPosition).isNeedShowSpecialAttention = false;
                    mAdapter.notifyDataSetChanged();
                    showSpecialAttentionPosition = -1;
                }
            }
        });

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData(false);
            }
        });

        // The loader must exist before the adapter is created, because the adapter's hasFootView
        // reads mStarPetPageDataLoader.
        initPageDataLoader(loadingView, pullToRefreshView);

        // Starts with no data; rows arrive through mDataRespListener.
        mAdapter = new RecycleAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // The last constructor argument is 5 when Wi-Fi is connected and 2 otherwise, checked once
        // when the loader is built.
        final int pageSize = 20;
        mStarPetPageDataLoader = new PageDataLoader<GetBoysGirlsBean>(mRecyclerView, true,
                pageSize, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            
            @Override
            protected void onLoadFirstPageData(Listener<GetBoysGirlsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // needCache comes from loadFirstPageData, so it is true for the initial load and
                // false for a refresh.
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getBoysAndGirlsList(getLoginAccount(),
                        needCache, pageNum, pageSize, listener);
            }
            
            @Override
            protected void onLoadNextPageData(Listener<GetBoysGirlsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never request cached data.
                mLastController = ShareController.getInstance().getBoysAndGirlsList(getLoginAccount(),
                        false, pageNum, pageSize, listener);
            }
            
        };
        // The loader drives the loading view and the pull-to-refresh view, and forwards every
        // response to mDataRespListener.
        mStarPetPageDataLoader.setDepositLoadingView(loadingView);
        mStarPetPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mStarPetPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.pet_text_2435));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Follow and unfollow both pass the user's current state from the event, so one method handles
     * both.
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
     * Only the first row whose user has the given uid is changed. On a follow, the hint moves to
     * that row: with the hint on row 3 and user at row 7 followed, row 3's flag is cleared, row 7
     * is flagged and 7 is stored. updateItem is then called only for the matched row.
     */
    private void updateAttention(long uid, boolean isAttention) {
        List<StarPetBean> starPetBeans = mAdapter.getData();
        for (int i = 0; i < starPetBeans.size(); i++) {
            StarPetBean psb = starPetBeans.get(i);
            if (psb.user != null && psb.user.uid == uid) {
                psb.user.setAttention(isAttention);
                if (isAttention) {
                    if (showSpecialAttentionPosition > -1 && showSpecialAttentionPosition < starPetBeans.size() ) {
                        starPetBeans.get(showSpecialAttentionPosition).isNeedShowSpecialAttention = false;
                    }
                    psb.isNeedShowSpecialAttention = true;//需要显示特别关注提醒
                    showSpecialAttentionPosition = i;
                }
                mAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        // Events can arrive while the activity is going away; they are dropped when getActivity
        // returns null.
        if (getActivity() != null) {
            updateSpecialAttention(event.user.uid, event.user.isSpecial());
        }
    }

    /**
     * Same first-match search by uid, updating the user's special flag and redrawing just that
     * row.
     */
    private void updateSpecialAttention(long uid, boolean isAttention) {
        List<StarPetBean> datas = mAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            StarPetBean psb = datas.get(i);
            if (psb.user!=null && psb.user.uid == uid) {
                psb.user.setSpecial(isAttention);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancelling here stops the last request from delivering results after release.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if(mAdapter != null){
            mAdapter.release();
        }
    }

    private class RecycleAdapter extends CommonRcvAdapter<StarPetBean> {

        protected RecycleAdapter(List<StarPetBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while load-more is on, at least one row exists and a
            // load is running.
            return mStarPetPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 &&
                    mStarPetPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(BoysAndGirlsActivity.this.getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<StarPetBean> onCreateItem(int itemViewType) {
            return new StarAndPetItem() {

                @Override
                protected void onClickSpecialAttention(final StarPetBean model) {
                    // The first tap on special follow shows the explanatory dialog and records
                    // that it was shown. Later taps send the request directly.
                    if (MainUtils.getInstance().isFirstSpecialAttention(BoysAndGirlsActivity.this.getContext())) {
                        MainUtils.getInstance().showSpecialAttentionDialog(getDialogModule(),
                                model.user, getLoginAccount(), getApplicationContext());
                        MainUtils.getInstance().saveSpecialAttentionStatus(BoysAndGirlsActivity.this.getContext());
                    } else {
                        MainUtils.getInstance().specialAttentionRequest(getLoginAccount(), model.user,
                                getApplicationContext());
                    }
                }

                @Override
                protected void onClickUser(StarPetBean model, int position) {
                    if (model.user != null) {
                        UserSpaceActivity.launch(BoysAndGirlsActivity.this, model.user.uid, model.user);
                        StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_PERSONAL_HOME));
                    }
                }

                @Override
                protected void onClickPet(StarPetBean model, int position) {
                    // Opens the space of the user's first pet, and only when the user has at least
                    // one pet.
                    if (model.user != null && model.user.pets != null && !model.user.pets.isEmpty()) {
                        PetSpaceActivity.launch(BoysAndGirlsActivity.this, model.user.pets.get(0).id, model.user.pets.get(0).uid, null);
                        StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_PET_HOME));
                    }
                }

                @Override
                protected void onClickAttention(StarPetBean model, int position) {
                    changeAttention(model);
                }

                @Override
                protected void onClickContent(StarPetBean model, int position, int index) {
                    // index picks which of the row's shares was tapped.
                    ShareBean shareBean = model.shares.get(index);
                    ShareDetailActivity.launch(BoysAndGirlsActivity.this.getActivity(), shareBean.id, shareBean);
                    StatisticsController.getInstance().onStatisticsEvent(
                            CommonStatistics.newCommonStatistics(ShowStatisticEvent.STAR_HOT_SHARE_LIST));
                }

                private void changeAttention(final StarPetBean model) {
                    if (model.user != null ) {
                        // A user who is already followed or special-followed gets the relation
                        // cancelled. Otherwise a follow is sent only if the user has at least one
                        // pet and InterceptUtils.interceptAvatar returns false.
                        if (model.user.isSpecial() || model.user.isAttentionOrFriend()) {
                            MainUtils.getInstance().cancelFriendRelationRequest(getLoginAccount(),
                                    model.user, getApplicationContext());
                        } else {
                            if (model.user.pets != null
                                    && !model.user.pets.isEmpty()
                                    && !InterceptUtils.interceptAvatar()) {
                                MainUtils.getInstance().addAttentionRequest(getLoginAccount(),
                                        model.user, getApplicationContext());
                            }
                        }
                    }
                }
            };
        }
    }

}
