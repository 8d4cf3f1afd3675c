/*
 * Shows one list of users tied to the logged-in account (fans, attentions or friends), picked by
 * the "type" argument that the factory methods store. onSafeViewCreated reads that type, builds
 * the views and the matching PageDataLoader, and creates the adapter. onSafeCheckData or initData
 * then starts the first page load. The loader asks UserController for a page, and the type's
 * listener turns each result into UserBean rows and turns load-more on or off. EventBus
 * subscribers, registered in onSafePostCreate and removed in onSafeRelease, patch rows and mCount
 * in place when another screen changes a relation, a note or the blacklist.
 */
package callara.client.android.petstar.ui.users;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.MessageContactUserItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every branch in this class compares mType against the three type codes below, so adding a list
 * type means touching each of those chains.
 */
public class MessageUserListFragment extends PetstarFragment {
    /**
     * Values stored under the "type" argument; they select the loader, the listener, the count-row
     * text and the flag passed to each row item.
     */
    private static final int TYPE_FANS       = 1;
    private static final int TYPE_ATTENTIONS = 2;
    private static final int TYPE_FRIENDS = 3;

    /**
     * Created once per view and used in two ways: the adapter returns it as the head view, and the
     * active loader receives it as its deposited loading view to show loading, failure and no-data
     * states.
     */
    private WithLoadingViewHeadItem    mHeadItem;

    private RecyclerView               mRecyclerView;

    /**
     * Read from the arguments in onSafeViewCreated; a value other than the three codes leaves
     * every loader null and hasFootView/hasCountView return false.
     */
    private int                        mType;
    /**
     * Total taken from the server's count field and then adjusted by the event handlers; it is
     * what the count row shows, not the number of rows held by the adapter.
     */
    private int                        mCount;

    /**
     * Handle of the latest request; every load cancels it before issuing a new one, so at most one
     * page request per fragment stays tracked, and it is cancelled again on release.
     */
    private Controller                 mLastController;
    /**
     * Only the loader matching mType is created; the other two stay null, so any access must first
     * branch on mType.
     */
    private PageDataLoader<GetUserFansesBean> mFansUsersPageDataLoader;
    private PageDataLoader<GetUserFriendsBean> mFriendUsersPageDataLoader;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private CommonRcvAdapter<UserBean> mUsersRecyclerAdapter;
    /**
     * Becomes true once initData runs, which lets onSafeCheckData reload an empty list even when
     * autoInitData was false.
     */
    private boolean isInitData = false;

    public static MessageUserListFragment newAttentionsInstance() {
        return newAttentionsInstance(true);
    }

    /**
     * With autoInitData false, nothing loads on its own; the list stays empty until a caller
     * invokes initData. The settings live in the argument Bundle, so they come back when the
     * fragment is recreated.
     */
    public static MessageUserListFragment newAttentionsInstance(boolean autoInitData) {
        MessageUserListFragment instance = new MessageUserListFragment();
        Bundle extras = new Bundle();
        extras.putInt("type", TYPE_ATTENTIONS);
        extras.putBoolean("autoInitData", autoInitData);
        instance.setArguments(extras);
        return instance;
    }

    public static MessageUserListFragment newFriendsInstance() {
        return newFriendsInstance(true);
    }

    public static MessageUserListFragment newFriendsInstance(boolean autoInitData) {
        MessageUserListFragment instance = new MessageUserListFragment();
        Bundle extras = new Bundle();
        extras.putInt("type", TYPE_FRIENDS);
        extras.putBoolean("autoInitData", autoInitData);
        instance.setArguments(extras);
        return instance;
    }

    public static MessageUserListFragment newFansInstance() {
        return newFansInstance(true);
    }

    public static MessageUserListFragment newFansInstance(boolean autoInitData) {
        MessageUserListFragment instance = new MessageUserListFragment();
        Bundle extras = new Bundle();
        extras.putInt("type", TYPE_FANS);
        extras.putBoolean("autoInitData", autoInitData);
        instance.setArguments(extras);
        return instance;
    }

    @Override
    public View onSafeCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_my_friends, null);
    }

    @Override
    public void onSafeViewCreated(View view, Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Must be read before the loader branch below, which depends on it.
        mType = getArguments().getInt("type");

        PullToRefreshView pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_myfriend);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh passes needCache false to the loader, while the first automatic
                // load and the retry button pass true.
                loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.listview_myfriend);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws dividers in the given colour but skips the count row's position, asking the
        // adapter on each call, so the position follows the row as the list grows or shrinks.
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC){
            @Override
            public boolean isNeedDivider(int position) {
                return position != mUsersRecyclerAdapter.getCounterPosition() && super.isNeedDivider(position);
            }
        });
        // With no item animator, updateItem, removeData and insertData redraw rows at once and
        // play no change animation.
        mRecyclerView.setItemAnimator(null);

        mHeadItem = new WithLoadingViewHeadItem(getContext(), mRecyclerView) {
            @Override
            public int getContentLayoutResId() {
                return R.layout.choice_attention_user_list_head;
            }

            @Override
            public void onBindViews(View root) {
                super.onBindViews(root);
            }

            @Override
            public void onSetViews() {
                super.onSetViews();
                getLoadingView().setProgressLoadingStyle(false);
                // The head content carries a layout that opens the add-friend screen;
                // OnNotFastClickListener is used so a quick double tap is not handled twice.
                root.findViewById(R.id.friend_layout).setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        AddFriendActivity.launch(MessageUserListFragment.this.getActivity());
                    }
                });
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view reloads the first page with the cache allowed.
                loadFirstPageData(true);
            }

            @Override
            public int getLoadingViewHeight() {
                // Converts the list's measured height to dp and takes 96 off; for example, if
                // px2dp returns 640 for the measured height, the loading view is given 544.
                return ScreenUtils.px2dp(MessageUserListFragment.this.getContext(), mRecyclerView.getMeasuredHeight()) - 96;
            }

            @Override
            public void onUpdateViews() {
                super.onUpdateViews();
            }
        };

        // Runs after mHeadItem exists, because each init method hands that head item to its
        // loader.
        if (mType == TYPE_ATTENTIONS) {
            initAttentionUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FANS) {
            initFansUsersPageDataLoader(pullToRefreshView);
        } else if (mType == TYPE_FRIENDS) {
            initFriendUsersPageDataLoader(pullToRefreshView);
        }

        // Built after the loader because hasFootView and hasCountView query the loader; it starts
        // with null data and is filled later by the listeners.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);

        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is paired with the unregister in onSafeRelease; every subscriber below runs
        // on the main thread because of ThreadMode.MAIN.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty, so returning to a filled fragment does not fetch it
        // again; autoInitData or an earlier initData call must have allowed loading.
        if (getArguments().getBoolean("autoInitData") || isInitData) {
            if (mUsersRecyclerAdapter.isDataEmpty()) {
                initData();
            }
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops tracking the pending page request before the view goes away, then detaches from
        // the event bus.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        if (mUsersRecyclerAdapter != null) {
            mUsersRecyclerAdapter.release();
        }
    }

    private void initFansUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        // The fourth constructor argument is 5 when Wi-Fi is connected and 2 otherwise; it is
        // computed once, here, so a later network change does not alter it.
        mFansUsersPageDataLoader = new PageDataLoader<GetUserFansesBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFansesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // First page: the previous request is cancelled and the caller's needCache is
                // passed through to the server call for the logged-in user's own uid.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), needCache, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFansesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                // Later pages always pass needCache false, so only the first page can be served
                // from cache.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFanses(getLoginAccount(), false, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }
        };
        mFansUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFansUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // Results reach the fragment through this delegate listener, which fills the adapter and
        // drives the load-more state.
        mFansUsersPageDataLoader.setDelegateLoadListener(getGetUserFansesListener());
    }

    private void initFriendUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mFriendUsersPageDataLoader = new PageDataLoader<GetUserFriendsBean>(mRecyclerView, false,
                40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserFriendsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), needCache, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserFriendsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserFriends(getLoginAccount(), false, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }
        };
        mFriendUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mFriendUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mFriendUsersPageDataLoader.setDelegateLoadListener(getGetUserFriendsListener());
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView) {
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Same shape as the fans and friends loaders; the attentions call takes two more
                // boolean flags, both false here.
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, false, false, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, false, getLoginAccount().getUid(), pageNextNo, pageNum, pageSize, listener);
            }
        };
        mAttentionUsersPageDataLoader.setDepositLoadingViewHeadItem(mHeadItem);
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    /**
     * Entry point for hosts that created the fragment with autoInitData false. It loads when it
     * has never run or when the list is empty, and marks the fragment so later onSafeCheckData
     * calls keep reloading an empty list.
     */
    public void initData() {
        if (!isInitData || mUsersRecyclerAdapter.isDataEmpty()) {
            isInitData = true;
            loadFirstPageData(true);
        }
    }

    /**
     * Sends the request to whichever loader was built for mType; for any other type it does
     * nothing.
     */
    private void loadFirstPageData(boolean isNeedCache) {
        if (mType == TYPE_ATTENTIONS) {
            mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FANS) {
            mFansUsersPageDataLoader.loadFirstPageData(isNeedCache);
        } else if (mType == TYPE_FRIENDS) {
            mFriendUsersPageDataLoader.loadFirstPageData(isNeedCache);
        }
    }

    /**
     * Friends listener: it maps each AttentionUserBean in result.friends to its user, fills the
     * adapter, then decides whether more pages exist.
     */
    private Listener<GetUserFriendsBean> getGetUserFriendsListener() {
        return new Listener<GetUserFriendsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFriendsBean result) {
                // A cached result only fills rows; it does not touch load-more, which is left to
                // onNext. Unlike onNext, it does not check result for null.
                if (getActivity() != null) {
                    mCount = result.count;
                    final List<UserBean> userBeans = new ArrayList<UserBean>();
                    if (result.friends != null && !result.friends.isEmpty()) {
                        for (AttentionUserBean attentionUserBean : result.friends) {
                            userBeans.add(attentionUserBean.user);
                        }
                    }
                    // During a first-page load the rows replace everything; for later pages they
                    // are appended, with users already in the list left out.
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFriendsBean result) {
                // Results that arrive after the fragment leaves its activity, or that are null,
                // are dropped without changing any state.
                if (getActivity() == null || result == null) {
                    return;
                }
                mCount = result.count;
                final List<UserBean> userBeans = new ArrayList<UserBean>();
                if (result.friends != null && !result.friends.isEmpty()) {
                    for (AttentionUserBean attentionUserBean : result.friends) {
                        userBeans.add(attentionUserBean.user);
                    }
                }
                if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
                // Load-more stays on while the page held users and the adapter still has fewer
                // rows than the server count; for example, with count 100 and 40 rows held it
                // stays on, while with 100 held or an empty page it goes off and the count row
                // replaces the footer. updateHeaderAndFooter is called only when the flag actually
                // flips.
                if (result.friends != null && !result.friends.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // After a short first page the next page is requested at once, with no scroll
                    // needed; for example, if the first page gives 30 users, getPageSize returns
                    // 40 and count is 100, loadNextPageData runs straight away.
                    if (mFriendUsersPageDataLoader.isLoadFirstData()) {
                        if (mUsersRecyclerAdapter.getDataCount() < mFriendUsersPageDataLoader.getPageSize())
                            mFriendUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mFriendUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFriendUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Once a request completes with nothing in the list, the loader shows the no-data
                // text in the head item; this runs whether or not the fragment is still attached.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFriendUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // With no rows shown, the error replaces the list as a failure view that offers
                // retry; with rows already shown they are kept and the error only appears as a
                // toast.
                if (getActivity() != null) {
                    if (mUsersRecyclerAdapter.isDataEmpty()) {
                        mFriendUsersPageDataLoader.setUILoadFail(exception.getDetail());
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Same flow as the friends listener, but it reads result.fans, whose entries are FansUserBean,
     * and uses the fans loader.
     */
    private Listener<GetUserFansesBean> getGetUserFansesListener() {
        return new Listener<GetUserFansesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserFansesBean result) {
                if (getActivity() != null) {
                    mCount = result.count;
                    final List<UserBean> userBeans = new ArrayList<UserBean>();
                    if (result.fans != null && !result.fans.isEmpty()) {
                        for (FansUserBean attentionUserBean : result.fans) {
                            userBeans.add(attentionUserBean.user);
                        }
                    }
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserFansesBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }
                mCount = result.count;
                final List<UserBean> userBeans = new ArrayList<UserBean>();
                if (result.fans != null && !result.fans.isEmpty()) {
                    for (FansUserBean attentionUserBean : result.fans) {
                        userBeans.add(attentionUserBean.user);
                    }
                }
                if (mFansUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
                if (result.fans != null && !result.fans.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    if (mFansUsersPageDataLoader.isLoadFirstData()) {
                        if (mUsersRecyclerAdapter.getDataCount() < mFansUsersPageDataLoader.getPageSize())
                            mFansUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mFansUsersPageDataLoader.isLoadMoreEnabled()) {
                        mFansUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mFansUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() != null) {
                    if (mUsersRecyclerAdapter.isDataEmpty()) {
                        mFansUsersPageDataLoader.setUILoadFail(exception.getDetail());
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Same flow as the friends listener, but it reads result.attentions and uses the attentions
     * loader.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() != null) {
                    mCount = result.count;
                    final List<UserBean> userBeans = new ArrayList<UserBean>();
                    if (result.attentions != null && !result.attentions.isEmpty()) {
                        for (AttentionUserBean attentionUserBean : result.attentions) {
                            userBeans.add(attentionUserBean.user);
                        }
                    }
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(userBeans);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                if (getActivity() == null || result == null) {
                    return;
                }
                mCount = result.count;
                final List<UserBean> userBeans = new ArrayList<UserBean>();
                if (result.attentions != null && !result.attentions.isEmpty()) {
                    for (AttentionUserBean attentionUserBean : result.attentions) {
                        userBeans.add(attentionUserBean.user);
                    }
                }
                if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(userBeans);
                } else {
                    mUsersRecyclerAdapter.addNoRepeatDatas(userBeans);
                }
                if (result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                    if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        if (mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize())
                            mAttentionUsersPageDataLoader.loadNextPageData();
                    }
                } else {
                    if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                        mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                if (getActivity() != null) {
                    if (mUsersRecyclerAdapter.isDataEmpty()) {
                        mAttentionUsersPageDataLoader.setUILoadFail(exception.getDetail());
                    } else {
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }
            }
        };
    }

    /**
     * Copies the new nickname and note into the row whose uid matches and redraws only that row;
     * only the first match is changed, and nothing happens if the user is not listed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent noteEvent) {
        List<UserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            UserBean userBean = users.get(i);
            if (userBean.uid == noteEvent.user.uid) {
                userBean.nickName = noteEvent.user.nickName;
                userBean.note = noteEvent.user.note;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent attentionEvent) {
        if (getActivity() != null) {
            // && binds tighter than ||: the friends list reacts only when the user is now a
            // friend, and the attentions list reacts when the user is an attention or a friend.
            if (attentionEvent.user.isFriend() && mType == TYPE_FRIENDS || attentionEvent.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) {
                // contains uses the adapter's own matching, while the loop below matches on uid; a
                // listed user has its row swapped for the event's bean.
                if (mUsersRecyclerAdapter.contains(attentionEvent.user)) {
                    List<UserBean> users = mUsersRecyclerAdapter.getData();
                    for (int i = 0; i < users.size(); i++) {
                        UserBean userBean = users.get(i);
                        if (userBean.uid == attentionEvent.user.uid) {
                            mUsersRecyclerAdapter.updateData(i, attentionEvent.user);
                            break;
                        }
                    }
                } else {
                    // A user not yet listed is appended at the end, and mCount is raised so the
                    // count row stays in step with the added row.
                    mCount++;
                    mUsersRecyclerAdapter.addData(attentionEvent.user);
                }
            }
            if (mType == TYPE_FANS) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == attentionEvent.user.uid) {
                        userBean.setAttention(true);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent unAttentionEvent) {
        if (getActivity() != null) {
            // Unfollowing removes the user from the attentions and friends lists and lowers
            // mCount, but only when a row with that uid is found.
            if (mType == TYPE_ATTENTIONS || mType == TYPE_FRIENDS) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == unAttentionEvent.user.uid) {
                        mCount--;
                        mUsersRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            }
            // In the fans list, someone who still follows the current user stays listed: an
            // existing row has its follow flag cleared, and a missing one is inserted at the top
            // with mCount raised. The inner isFans check repeats the outer one, so it is always
            // true there.
            if (mType == TYPE_FANS && unAttentionEvent.user.isFans()) {
                if (mUsersRecyclerAdapter.contains(unAttentionEvent.user)) {
                    List<UserBean> users = mUsersRecyclerAdapter.getData();
                    for (int i = 0; i < users.size(); i++) {
                        UserBean userBean = users.get(i);
                        if (userBean.uid == unAttentionEvent.user.uid) {
                            userBean.setAttention(false);
                            mUsersRecyclerAdapter.updateItem(i);
                            break;
                        }
                    }
                } else {
                    if (unAttentionEvent.user.isFans()) {
                        mCount++;
                        mUsersRecyclerAdapter.insertData(0, unAttentionEvent.user);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpecialAttentionEvent specialAttentionEvent) {
        if (getActivity() != null) {
            // Marking a user special in the friends or attentions list moves that row to the top;
            // a user not yet listed is inserted at the top and counted.
            if (specialAttentionEvent.user.isFriend() && mType == TYPE_FRIENDS || specialAttentionEvent.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) {
                if (mUsersRecyclerAdapter.contains(specialAttentionEvent.user)) {
                    List<UserBean> users = mUsersRecyclerAdapter.getData();
                    for (int i = 0; i < users.size(); i++) {
                        UserBean userBean = users.get(i);
                        if (userBean.uid == specialAttentionEvent.user.uid) {
                            userBean.setSpecial(true);
                            // Removing and then inserting at index 0 moves the same bean to the
                            // top; the loop ends at once because the list has shifted.
                            mUsersRecyclerAdapter.removeData(i);
                            mUsersRecyclerAdapter.insertData(0, userBean);
                            break;
                        }
                    }
                } else {
                    mCount++;
                    mUsersRecyclerAdapter.insertData(0, specialAttentionEvent.user);
                }
            }
            // In the fans list a special mark also means a follow, so both flags are set on the
            // matching fan and only that row is redrawn.
            if (mType == TYPE_FANS) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == specialAttentionEvent.user.uid) {
                        userBean.setSpecial(true);
                        userBean.setAttention(true);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AttentionUnSpecialEvent attentionUnSpecialEvent) {
        if (getActivity() != null) {
            // Clearing the special mark moves a listed row to the end of the friends or attentions
            // list; mCount is left alone and an unlisted user is ignored.
            if (attentionUnSpecialEvent.user.isFriend() && mType == TYPE_FRIENDS || attentionUnSpecialEvent.user.isAttentionOrFriend() && mType == TYPE_ATTENTIONS) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == attentionUnSpecialEvent.user.uid) {
                        userBean.setSpecial(false);
                        mUsersRecyclerAdapter.removeData(i);
                        mUsersRecyclerAdapter.addData(userBean);
                        break;
                    }
                }
            }
            if (mType == TYPE_FANS) {
                List<UserBean> users = mUsersRecyclerAdapter.getData();
                for (int i = 0; i < users.size(); i++) {
                    UserBean userBean = users.get(i);
                    if (userBean.uid == attentionUnSpecialEvent.user.uid) {
                        userBean.setSpecial(false);
                        mUsersRecyclerAdapter.updateItem(i);
                        break;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BlackUserSetEvent blackUserSetEvent) {
        if (getActivity() != null) {
            // Blacklisting removes the user from whichever list is shown and lowers mCount, but
            // only when a row with that uid is found.
            List<UserBean> users = mUsersRecyclerAdapter.getData();
            for (int i = 0; i < users.size(); i++) {
                UserBean userBean = users.get(i);
                if (userBean.uid == blackUserSetEvent.user.uid) {
                    mCount--;
                    mUsersRecyclerAdapter.removeData(i);
                    break;
                }
            }
        }
    }

    /**
     * Adapter holding UserBean rows: the head item is always present, and the load-more footer and
     * the count row never appear together, since the loader's load-more flag chooses between them
     * and both need at least one row.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean> {

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mHeadItem;
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while the active loader allows more pages and rows exist; with
            // mType outside the three codes the footer never shows.
            if (mType == TYPE_ATTENTIONS) {
                return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FANS) {
                return mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FRIENDS) {
                return mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(MessageUserListFragment.this.getContext(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            // Exact opposite of hasFootView for a non-empty list: once load-more is off, the total
            // count is shown in its place.
            if (mType == TYPE_ATTENTIONS) {
                return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FANS) {
                return !mFansUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            } else if (mType == TYPE_FRIENDS) {
                return !mFriendUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
            }
            return false;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            // The count row shows mCount followed by a string picked by the list type; it reads
            // mCount when redrawn, so event changes appear after the next update.
            return new CountItem(MessageUserListFragment.this.getContext(), mRecyclerView){
                @Override
                public void onUpdateViews() {
                    if (mType == TYPE_ATTENTIONS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                    } else if (mType == TYPE_FRIENDS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_65));
                    } else if (mType == TYPE_FANS) {
                        count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_692));
                    }
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemType) {
            // Rows get true for the attentions and friends lists and false for fans; tapping the
            // icon opens that user's space, and tapping the row opens a message screen with that
            // user.
            return new MessageContactUserItem(mType != TYPE_FANS){
                @Override
                public void onClickIcon(UserBean model, int position) {
                    UserSpaceActivity.launch(MessageUserListFragment.this.getActivity(), model.uid, model);
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    UserMessageActivity.launch(MessageUserListFragment.this.getActivity(), model);
                }
            };
        }
    }
}
