/*
 * Builds the find-friends screen: a fixed head row of entry points sits above a paged list of
 * recommended users, each with a follow toggle. A PageDataLoader drives the requests through
 * onLoadFirstPageData and onLoadNextPageData and hands each result to mUsersListener, which fills
 * UsersAdapter and turns paging off once the list is complete. Only the newest request is kept in
 * mLastController, and each new one cancels the one before it. Follow changes arrive as bus events
 * between post-create and release and update matching rows in place.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.setting.invite.InviteContactFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteFriendActivity;
import callara.client.android.petstar.ui.setting.invite.InviteSinaFriendActivity;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Finds people to follow: a search box, the friends from the phone's contacts and from Weibo,
 * the users nearby, inviting friends, and under them users the app recommends, each with a
 * follow button.
 */
public class AddFriendActivity extends PetstarActivity {

    private RecyclerView mRecyclerView;
    private UsersAdapter mAdapter;
    /**
     * Queried by the listener and the adapter for first-page, load-more and in-flight state.
     */
    private PageDataLoader<GetRecommendUsersBean> mPageDataLoader;
    /**
     * The latest recommended-users request; each new page request and the release step pass it to
     * cancelController first, so only the newest is kept.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored rather than failing.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AddFriendActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.add_friend_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed grey colour; position 0 is the head row, so it gets no divider and the base rule
        // decides every other row.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC) {
            @Override
            public boolean isNeedDivider(int position) {
                return position != 0 && super.isNeedDivider(position);
            }
        });
        // Item animations are off, so rows refreshed by updateItem redraw in place.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads from the first page with needCache false, and onNext then
                // replaces the rows with the fresh answer.
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise, read once when the screen is created.
        mPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Both page callbacks send only pageNum and pageSize; pageNextNo and needCache are
                // not passed on for this list.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(getLoginAccount(), pageNum, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Page results reach mUsersListener through the loader.
        mPageDataLoader.setDelegateLoadListener(mUsersListener);

        // Starts with no data; onSafeCheckData starts the first load when it finds the adapter
        // empty.
        mAdapter = new UsersAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and unregistered in onSafeRelease; the two calls must stay
        // paired.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and nothing is loading, with the cache allowed, so
        // coming back to a filled list does not refetch it.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops the last request and leaves the bus, undoing what onSafePostCreate started.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released only at destroy, after release has already cancelled the
        // request.
        releaseCommonAdapter(mAdapter);
    }

    /**
     * Shared by both page requests; isLoadFirstData tells a first page, which replaces the rows,
     * from a later page, which appends them.
     */
    private Listener<GetRecommendUsersBean> mUsersListener = new Listener<GetRecommendUsersBean>() {
        @Override
        public void onNext(Controller controller, GetRecommendUsersBean result) {
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.users);
            } else {
                mAdapter.addDatas(result.users);
            }
            // More pages exist while the last page was not empty and fewer rows are shown than the
            // server count: with count 45 and pages of 20, 20 and 40 rows keep paging on, 45 turns
            // it off, and an empty page turns it off whatever the count.
            boolean hasMore = result.users != null && !result.users.isEmpty() && mAdapter.getDataCount() < result.count;
            // The footer depends on isLoadMoreEnabled, so head and foot are refreshed only when
            // the flag actually flips.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // Errors only show a toast; rows already loaded stay as they are.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    /**
     * Scans every row, so each copy of the same uid is updated; rows already in the wanted state
     * are skipped, so an event for a change already shown causes no redraw.
     */
    private void updateUser(UserBean user, boolean attention) {
        List<UserBean> users = mAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean bean = users.get(i);
            if (bean.uid == user.uid && bean.isAttentionOrFriend() != attention) {
                bean.setAttention(attention);
                mAdapter.updateItem(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Delivered on the main thread; ignored once the screen is destroyed, because the adapter
        // is released at destroy.
        if (!isDestroyedActivity()) {
            updateUser(event.user, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        if (!isDestroyedActivity()) {
            updateUser(event.user, false);
        }
    }

    /**
     * The ways to find friends, above the recommended users.
     */
    private class EntriesHeadItem extends AdapterHeadItem {

        EntriesHeadItem(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.add_friend_head;
        }

        @Override
        public void onBindViews(View root) {
            root.findViewById(R.id.search_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    SearchUserActivity.launch(getActivity(), SearchUserActivity.CLICK_ITEM_ACTION_SPACE);
                }
            });
            root.findViewById(R.id.contact_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    InviteContactFriendActivity.launch(getActivity());
                }
            });
            root.findViewById(R.id.sina_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // The Weibo entry passes the logged-in account's invite code along.
                    InviteSinaFriendActivity.launch(getActivity(), getLoginAccount().getInviteCode());
                }
            });
            root.findViewById(R.id.near_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    NearUsersActivity.launch(getActivity());
                }
            });
            root.findViewById(R.id.invite_layout).setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    InviteFriendActivity.launch(getActivity());
                }
            });
        }
    }

    /**
     * Holds UserBean rows; the head item is always present, and the footer appears only while a
     * next page loads.
     */
    private class UsersAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new EntriesHeadItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasFootView() {
            // True only while paging is on, at least one row exists and a load is running.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            return new AddFriendItem() {
                @Override
                public void onClickAttention(UserBean user) {
                    // The flag flips before the request, so the row shows the new state at once; a
                    // failure goes to mErrorListener, which only shows a toast.
                    user.setAttention(true);
                    UserController.getInstance().addFriend(getLoginAccount(), user, mErrorListener);
                }

                @Override
                public void onClickUnAttention(UserBean user) {
                    // Same order for unfollow: the local flag first, then the request.
                    user.setAttention(false);
                    UserController.getInstance().delFriend(getLoginAccount(), user, mErrorListener);
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    // Opens the user's space, passing both the uid and the bean.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }
    }

    /**
     * Follow and unfollow requests report only their errors here; success needs no handling.
     */
    private Listener<Boolean> mErrorListener = new Listener<Boolean>() {
        @Override
        public void onError(Controller controller, ClientException error) {
            ToastUtils.show(getContext(), error.getDetail());
        }
    };
}
