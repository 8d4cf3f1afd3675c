/*
 * Shows the logged-in user's invite code and coin reward in a list header with invite and share
 * actions, above a paged list of recommended users that can be followed or unfollowed.
 * onSafeCreate builds the views and a PageDataLoader whose two load callbacks request pages from
 * UserController. Both first and later pages are delivered to mGetUserAttentionsListener, which
 * fills UsersRecyclerAdapter and turns paging on or off. onSafeCheckData requests the coin count
 * and starts the first load when the list is empty. Between onSafePostCreate and onSafeRelease the
 * activity listens on the common event bus, so follow and note changes made on other screens are
 * copied into matching rows.
 */
package callara.client.android.petstar.ui.setting.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShopController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.setting.invite.adapteritem.InviteFriendHeadItem;
import callara.client.android.petstar.ui.users.adapteritem.AddFriendItem;
import callara.client.android.sharelib.ShareUtils;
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
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendActivity extends PetstarActivity {
    /**
     * Read from the login account in onSafeCreate; the header shows it, the copy button puts it on
     * the clipboard, and every share text has it formatted in.
     */
    private String mInviteCode;
    
    /**
     * Coin reward shown in the header; it is set to 20 in onSafeCreate and replaced by the server
     * value once the task info request succeeds.
     */
    private int mCoinCount;
    /**
     * Set only in the success callback, so each call to onSafeCheckData requests the task info
     * again until one response has arrived.
     */
    private boolean isRequestServerCoinCount;

    private RecyclerView mRecyclerView;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    /**
     * Drives paging; its load callbacks issue the requests and the results come back through the
     * delegate listener set in onSafeCreate.
     */
    private PageDataLoader<GetRecommendUsersBean> mUsersPageDataLoader;

    /**
     * The latest recommend-users request; it is cancelled before every new request and in
     * onSafeRelease.
     */
    private Controller mLastController;
    
    /**
     * A null activity starts nothing.
     */
    public static void launch(final Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, InviteFriendActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Registered before the header is built so the QQ and WeChat share handlers can reach it
        // through getThirdShareModule().
        registerModule(ThirdShareModule.class);
        setContentView(R.layout.activity_setting_invite_friend);
        initTitleBar();

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page with needCache false, while the initial
                // load in onSafeCheckData passes true.
                mUsersPageDataLoader.loadFirstPageData(false);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.search_listview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC) {
            @Override
            public boolean isNeedDivider(int position) {
                // Position 0 is always the header, so no divider is drawn for it; user rows keep
                // the default decision.
                return position == 0 ? false : super.isNeedDivider(position);
            }
        });
        // With no item animator, updateItem from the event handlers redraws a row in place without
        // a change animation.
        mRecyclerView.setItemAnimator(null);
        
        mInviteCode = getLoginAccount().getInviteCode();
        // Default shown in the header until the task info response gives the real count.
        mCoinCount = 20;

        // Both callbacks page by pageNum and pageSize and ignore pageNextNo, so first and next
        // pages hit the same recommend-users request.
        mUsersPageDataLoader = new PageDataLoader<GetRecommendUsersBean>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetRecommendUsersBean> listener, boolean needCache, long pageNextNo,
                    int pageNum, int pageSize) {
                // Cancelling first means a refresh started while a later page is still loading
                // replaces that request instead of racing it.
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(
                        getLoginAccount(), pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetRecommendUsersBean> listener,
                    long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = UserController.getInstance().getRecommendUsers(
                        getLoginAccount(), pageNum, pageSize, listener);
            }
        };
        mUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        // First-page and next-page results, cached or from the network, all arrive at this
        // listener.
        mUsersPageDataLoader.setDelegateLoadListener(mGetUserAttentionsListener);

        // The adapter starts with no rows, so isDataEmpty is true on the first onSafeCheckData and
        // the first page is loaded there.
        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }
    
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Paired with the unregister in onSafeRelease; the three onEventMainThread handlers
        // receive follow, unfollow and note changes.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();

        if (!isRequestServerCoinCount) {
            ShopController.getInstance().getTaskInfo(getLoginAccount(), false, 5, new Listener<ScoreTaskBean>() {
                @Override
                public void onNext(Controller controller, ScoreTaskBean result) {
                    isRequestServerCoinCount = true;
                    mCoinCount = result.coinCount;
                    // Rebuilding the header re-runs onUpdateViews, which formats the new coin
                    // count into the text.
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            });
        }
        
        // Loads only when no rows exist and nothing is in flight, so coming back to the screen
        // keeps rows already shown.
        if (mUsersRecyclerAdapter.isDataEmpty() && !mUsersPageDataLoader.isLoadingData()) {
            mUsersPageDataLoader.loadFirstPageData(true);
        }
    }

    /**
     * Receives cached and network pages and decides between replacing rows, appending rows and
     * switching load-more.
     */
    private Listener<GetRecommendUsersBean> mGetUserAttentionsListener = new Listener<GetRecommendUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetRecommendUsersBean result) {
            // A cached page is applied only when it has users: it replaces the rows for the first
            // page and is appended otherwise.
            if (result.users != null && !result.users.isEmpty()) {
                if (mUsersPageDataLoader.isLoadFirstData()) {
                    mUsersRecyclerAdapter.setData(result.users);
                } else {
                    mUsersRecyclerAdapter.addDatas(result.users);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetRecommendUsersBean result) {
            // A null result or an empty later page never clears rows already shown; an empty
            // first page does.
            if (result != null) {
                if (result.users != null && (mUsersPageDataLoader.isLoadFirstData() || !result.users.isEmpty())) {
                    if (mUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.users);
                    } else {
                        mUsersRecyclerAdapter.addDatas(result.users);
                    }
                }

                // More rows exist when this page had users and the adapter holds fewer than the
                // server total; with count 45 and 20 rows after the first page, load-more is
                // switched on.
                if (result.users != null && !result.users.isEmpty() &&
                        mUsersRecyclerAdapter.getDataCount() < result.count) {
                    // The header and footer are rebuilt only when the flag actually changes, since
                    // hasFootView reads it.
                    if (!mUsersPageDataLoader.isLoadMoreEnabled()) {
                        mUsersPageDataLoader.setLoadMoreEnabled(true);
                        mUsersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // A short first page is followed at once by the next page: with a page size of
                    // 20, a first page of 12 users out of 50 triggers loadNextPageData straight
                    // away.
                    if (mUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mUsersPageDataLoader.getPageSize()) {
                        mUsersPageDataLoader.loadNextPageData();
                    }
                } else if (mUsersPageDataLoader.isLoadMoreEnabled()){
                    mUsersPageDataLoader.setLoadMoreEnabled(false);
                    mUsersRecyclerAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // A failed page only shows the error text; rows already shown stay as they are.
            ToastUtils.show(getContext(), error.getDetail());
        }
    };

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_69));
        titleBar.setRightViewIsGone();
        // The back arrow only finishes this activity.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // The pending page request is cancelled here, after the bus is unregistered.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mUsersRecyclerAdapter != null) {
            // The adapter is released when the activity is destroyed.
            mUsersRecyclerAdapter.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserAttentionEvent event) {
        // Finds the first row whose uid matches, marks it followed and redraws only that row; an
        // event for a user not in the list changes nothing.
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int size = data.size();
        for (int i = 0 ; i < size ; i++) {
            UserBean user = data.get(i);
            if (event.user.uid == user.uid) {
                // Only the local flag changes here; the event reports a follow that was already
                // made.
                user.setAttention(true);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnAttentionEvent event) {
        // Mirror of the follow handler: the first matching row is marked unfollowed and redrawn.
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int size = data.size();
        for (int i = 0 ; i < size ; i++) {
            UserBean user = data.get(i);
            if (event.user.uid == user.uid) {
                user.setAttention(false);
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // Copies both note and nickName from the event user into the first matching row, then
        // redraws that row.
        List<UserBean> data = mUsersRecyclerAdapter.getData();
        int size = data.size();
        for (int i = 0 ; i < size ; i++) {
            UserBean user = data.get(i);
            if (event.user.uid == user.uid) {
                user.note = event.user.note;
                user.nickName = event.user.nickName;
                mUsersRecyclerAdapter.updateItem(i);
                break;
            }
        }
    }

    /**
     * Holds the recommended users; adds a header that is always present and a load-more footer
     * that is shown only while a page is loading.
     */
    private class UsersRecyclerAdapter extends CommonRcvAdapter<UserBean>{

        protected UsersRecyclerAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasHeadView() {
            // The header always occupies position 0, which is why the divider decoration skips
            // that position.
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return new InviteFriendHeadItem(InviteFriendActivity.this.getContext(), mRecyclerView) {

                @Override
                public void onUpdateViews() {
                    super.onUpdateViews();
                    // Runs each time the header is rebuilt, so the coin count is re-formatted
                    // after the task info arrives.
                    mCoinCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_1257), mCoinCount));
                    mInviteCodeView.setText(mInviteCode);
                }

                @Override
                public void onClickInviteCode() {
                    // Copies the invite code to the clipboard, then confirms with a toast.
                    Helper.setPrimaryClip(InviteFriendActivity.this.getContext(), mInviteCode);
                    ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1067));
                }

                @Override
                public void onClickInviteContactFriend() {
                    // Contact and Weibo invites open their own screens; only the Weibo screen is
                    // given the invite code.
                    InviteContactFriendActivity.launch(getActivity());
                }

                @Override
                public void onClickInviteWeiboFriend() {
                    InviteSinaFriendActivity.launch(getActivity(), mInviteCode);
                }

                @Override
                public void onClickInviteQQFriend() {
                    // Each of the three share handlers checks the network first and only shows a
                    // toast when it is unavailable.
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }

                    String title = PetStringUtil.getString(R.string.pet_text_839);
                    // The invite code is formatted into the shared summary so the receiver sees
                    // it.
                    String summary = String.format(PetStringUtil.getString(R.string.third_share_invite_friends_content), mInviteCode);
                    String imagePath = ThirdShareModule.LOGO_IMAGE_PATH;
                    // The landing URL carries the QQ source constant, so each share target links
                    // with its own source tag.
                    String titleURL = WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ);

                    // Cancel shows nothing; completion and error each show their own toast.
                    getThirdShareModule().shareToQQ(title, summary, imagePath, titleURL, true, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {

                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        }

                        @Override
                        public void onError(String platform, Throwable error) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }
                    });
                }

                @Override
                public void onClickInviteWechatFriend() {
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    String title = PetStringUtil.getString(R.string.pet_text_839);
                    String summary = String.format(PetStringUtil.getString(R.string.third_share_invite_friends_content), mInviteCode);
                    String imagePath = ThirdShareModule.LOGO_IMAGE_PATH;

                    // Same text and logo as the QQ share, but the landing URL carries the WeChat
                    // source tag.
                    String titleURL = WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT);

                    getThirdShareModule().shareToWechat(title, summary, imagePath, titleURL, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {

                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        }

                        @Override
                        public void onError(String platform, Throwable error) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }
                    });
                }

                @Override
                public void onClickInviteWechatMonmentFriend() {
                    if (!NetworkUtils.isNetworkAvailable(InviteFriendActivity.this.getContext())) {
                        ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    String summary = String.format(PetStringUtil.getString(R.string.third_share_invite_friends_content), mInviteCode);
                    String imagePath = ThirdShareModule.LOGO_IMAGE_PATH;

                    String titleURL = WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);

                    // Unlike the other shares, the formatted summary is passed first and a single
                    // space is passed second.
                    getThirdShareModule().shareToWechatMoments(summary, " ", imagePath, titleURL, 4, new ShareUtils.PlatformShareListener() {
                        @Override
                        public void onCancel(String platform) {

                        }

                        @Override
                        public void onComplete(String platform) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1395));
                        }

                        @Override
                        public void onError(String platform, Throwable error) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_5));
                        }
                    });
                }
            };
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int type) {
            return new AddFriendItem() {
                @Override
                public void onClickAttention(UserBean user) {
                    // The row is marked followed before the server answers; the error callback
                    // only shows the error text.
                    user.setAttention(true);
                    UserController.getInstance().addFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), error.getDetail());
                        }
                    });

                    //===============================统计数据 Start==============================//
                    HashMap<String, Object> params = new HashMap<>();
                    // Statistics event INTEREST_FRIEND_ATTENTION takes type 1 for a follow here and type 2 for an
                    // unfollow.
                    params.put("type", 1);
                    // Logged right after the request is sent, whatever its result.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INTEREST_FRIEND_ATTENTION, params));
                    //===============================统计数据 End================================//
                }

                @Override
                public void onClickUnAttention(UserBean user) {
                    // The row is marked unfollowed before the server answers; a failure only shows
                    // a toast.
                    user.setAttention(false);
                    UserController.getInstance().delFriend(getLoginAccount(), user, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(InviteFriendActivity.this.getContext(), error.getDetail());
                        }
                    });

                    //===============================统计数据 Start==============================//
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("type", 2);
                    // Same statistics event as a follow, with type 2.
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.INTEREST_FRIEND_ATTENTION, params));
                    //===============================统计数据 End================================//
                }

                @Override
                public void onClickItem(UserBean model, int position) {
                    // Opens the tapped user's space, passing both the uid and the row's bean.
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while paging is on, at least one row exists and a page is
            // loading, so the load-more item appears just during a fetch.
            return mUsersPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0
                    && mUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The footer is a load-more item bound to the same RecyclerView.
            return new LoadMoreFootItem(InviteFriendActivity.this.getContext(), mRecyclerView);
        }
    }

}
