/*
 * Shows the logged-in user's blacklist as a paged, pull-to-refresh list and keeps that list in
 * step with blacklist and follow events from elsewhere in the app. A PageDataLoader drives paging:
 * for each page it calls UserController.getBlackList and passes the result to a delegate listener,
 * which replaces or extends the adapter data and turns load-more on or off. Data is fetched from
 * onSafeCheckData only while the adapter is empty. The EventBus registration made in
 * onSafePostCreate is undone in onSafeRelease, which also cancels the pending request.
 * Long-pressing a row offers to remove that user from the blacklist, and the row is removed
 * locally at once.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.BlackUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBlackUserListActivity extends PetstarActivity {
    private RecyclerView mRecyclerView;
    private PageDataLoader<GetBlackUserList> mBlackUsersPageDataLoader;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Holds the most recent page request so that the next page request or release can cancel it,
     * which leaves at most one request in flight.
     */
    private Controller mLastController;
    private LoadingView mLoadingView;

    /**
     * Delegate callbacks forwarded by the loader. onStart shows the loading UI only when no rows
     * are shown yet, so a refresh over existing rows does not blank the list.
     */
    private Listener<GetBlackUserList> mGetBlackUserListListener = new Listener<GetBlackUserList>() {
        @Override
        public void onStart(Controller controller) {
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoading();
            }
        }

        @Override
        public void onNext(Controller controller, GetBlackUserList result) {
            if (result != null) {
                // The first page replaces the adapter contents, and any later page is appended.
                if (mBlackUsersPageDataLoader.isLoadFirstData()) {//加载的为第一页，清空并设置数据
                    mUsersRecyclerAdapter.setData(result.blackList);
                } else {//加载更多，添加数据
                    mUsersRecyclerAdapter.addDatas(result.blackList);
                }
                // Load-more stays enabled only while the last page returned rows and the adapter
                // still holds fewer than the server's total count. Example: with count 100 and 40
                // rows shown it is enabled; an empty page or 100 rows shown disables it.
                // updateHeaderAndFooter is needed because hasFootView reads this flag.
                if (result.blackList != null && !result.blackList.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mBlackUsersPageDataLoader.isLoadMoreEnabled()) {//开启加载更多
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page left fewer rows than the loader's page size, the next page
                    // is requested at once. Example: count 60 and a first page of 25 rows makes 25
                    // < 40, so page two loads without a scroll.
                    if (mBlackUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mBlackUsersPageDataLoader.getPageSize()) {//是第一页，并且加载的数据行数小于一页的行数
                        //自动加载下一页
                        mBlackUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mBlackUsersPageDataLoader.isLoadMoreEnabled()) {
                        mBlackUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The empty picture and text appear only after a load that ends with no rows at all.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUINoDataDrawable(PetStringUtil.getString(R.string.pet_text_968), R.drawable.default_empty_black_user);
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing on screen the failure replaces the list. Otherwise a toast reports it
            // and the existing rows stay.
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mBlackUsersPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    public static void launch(Activity activity) {
        // A null activity makes this a no-op.
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyBlackUserListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_black_user);

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);

        initTitleBar();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        // With no item animator, removals and full resets redraw immediately.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page and skips the cache.
                loadFirstPageData(false);
            }
        });

        // Arguments are the list, a flag, 40, and a value fixed once at creation: 5 on Wi-Fi and 2
        // otherwise.
        mBlackUsersPageDataLoader = new PageDataLoader<GetBlackUserList>(mRecyclerView, true, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetBlackUserList> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request first keeps a late answer for an older page from
                // reaching the listener.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetBlackUserList> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Pages after the first are always fetched without cache.
                mLastController = UserController.getInstance().getBlackList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        // The loader drives the pull-to-refresh and loading views itself, and passes results on to
        // the delegate listener.
        mBlackUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mBlackUsersPageDataLoader.setDepositLoadingView(mLoadingView);
        mBlackUsersPageDataLoader.setDelegateLoadListener(mGetBlackUserListListener);

        // The adapter starts with no list. Rows arrive through setData or addDatas in the
        // listener, or through the event handlers.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);

    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Event handlers below receive nothing until this registration.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling the pending request keeps its callbacks from touching the adapter after
        // release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    /**
     * 取消加入黑名单
     */
    private void cancelBlack(int position, UserBean userBean) {
        // The removal request is sent with no listener. The row is removed at once, without
        // waiting for the server result.
        UserController.getInstance().cancelBlack(getLoginAccount(), userBean, null);
        mUsersRecyclerAdapter.removeData(position);

        // No loader callback follows this local removal, so the empty state is set directly on the
        // loading view.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataDrawable(R.drawable.default_empty_black_user);
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty, so returning to the screen keeps the rows already
        // shown.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    public void initData() {
        // The initial load may be served from cache.
        loadFirstPageData(true);
    }

    /**
     * 加载第一页数据
     *
     * @param isNeedCache 是否需要缓存
     */
    private void loadFirstPageData(boolean isNeedCache) {
        mBlackUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setRightViewIsGone();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_931));
        // Back in the title bar closes the screen, using the click listener's not-fast guard.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent event) {
        if (this.getActivity() != null) {
            // Adds the newly blacklisted user only when the adapter does not already hold them.
            if (!mUsersRecyclerAdapter.contains(event.user)) {
                mUsersRecyclerAdapter.addNoRepeatData(event.user);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserUnSetEvent event) {
        if (getActivity() != null) {
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            // Finds the first row with the same uid, removes it and stops.
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        if (this.getActivity() != null) {
            // Following a user removes them from this list by uid. When that empties the list, the
            // no-data text is shown.
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent event) {
        if (this.getActivity() != null) {
            // Same handling as the follow event: remove the first row with the matching uid and
            // show the no-data text if the list becomes empty.
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean bean = users.get(i);
                if (bean.uid == event.user.uid) {
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_968));
            }
        }
    }

    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while load-more is enabled, at least one row is
            // shown and a page load is running.
            return mBlackUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mBlackUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new BlackUserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    // Tapping a row opens that user's space.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onLongClickItem(final UserBean model, final int position) {
                    // Long press opens a dialog with a single option. Choosing index 0 calls
                    // cancelBlack with this row's position and user.
                    new YourPetDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_659)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    if (which == 0) {
                                        cancelBlack(position, model);
                                    }
                                }
                            }).show();
                }
            }

                    ;
        }
    }
}
