/*
 * Shows the list of users that another user follows, fetched page by page through a
 * PageDataLoader. Both of its hooks call UserController.getUserAttentions for mUid and keep only
 * the newest request in mLastUserAttentionController. Every result goes through one listener,
 * which fills the sticky-header adapter, updates mCount, mCommonCount and mCommonTotalCount, and
 * turns load-more on or off. The adapter reads those counters to split common entries from the
 * others under headers, to place the "more common" link and to show a total-count footer. Nickname
 * and note changes arrive over the common event bus and redraw the matching rows.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.CountItem;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.petstar.ui.users.UsersListActivity;
import callara.client.android.petstar.ui.users.adapteritem.AttentionSystemUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserItem;
import callara.client.android.petstar.ui.users.adapteritem.AttentionUserStickyItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvStickyHeaderAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterCountItem;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherAttentionListActivity extends PetstarActivity {

    /**
     * Routes by uid: the signed-in user's own uid opens UsersListActivity with mode 0, and any
     * other uid opens this screen with the "uid" extra. A null activity does nothing.
     */
    public static void launch(Activity activity, long uid){
        if(activity != null) {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (uid == account.getUid()) {
                UsersListActivity.launch(activity,uid,0);
            } else {
                Intent intent = new Intent(activity, OtherAttentionListActivity.class)
                        .putExtra("uid", uid);
                activity.startActivity(intent);
            }
        }
    }

    private long mUid;
    private UsersRecyclerAdapter mUsersRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private int mCount;
    private int mCommonCount;
    private int mCommonTotalCount;
    private PageDataLoader<GetUserAttentionsBean> mAttentionUsersPageDataLoader;
    private Controller mLastUserAttentionController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default is -1, so a missing extra fails the check below. The screen finishes for any
        // uid that is not positive or that equals the login uid, so everything after this point
        // works on another user's id.
        mUid = getIntent().getLongExtra("uid",-1);
        if(mUid > 0 && mUid != getLoginAccount().getUid()){
        } else {
            finish();
            return;
        }

        setContentView(R.layout.activity_other_attention_user_list);
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.users_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFirstPageData(false);
            }
        });
        // The loader is built before the adapter exists. Its listener only touches
        // mUsersRecyclerAdapter when results arrive, and loading starts from onSafeCheckData or a
        // pull, after the adapter has been assigned below. A null load-more view is deposited.
        initAttentionUsersPageDataLoader(pullToRefreshView, null, loadingView);

        mUsersRecyclerAdapter = new UsersRecyclerAdapter(null);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mUsersRecyclerAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        // Index 1 puts the divider after the sticky header decoration, which stays first in the
        // decoration chain.
        mRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), ContextCompat.getColor(BaseApplication.app,R.color.cccccc)), 1);
        mRecyclerView.setAdapter(mUsersRecyclerAdapter);
    }

    private void initAttentionUsersPageDataLoader(PullToRefreshView pullToRefreshView, LoadMoreView loadMoreView, LoadingView loadingView) {
        // The page size is 40. The last argument is chosen once, when the loader is built: 5 if
        // Wi-Fi is connected then, otherwise 2.
        mAttentionUsersPageDataLoader = new PageDataLoader<GetUserAttentionsBean>(mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetUserAttentionsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Both hooks share mLastUserAttentionController, so a refresh cancels an
                // unfinished next-page request and the reverse. Only the latest request can
                // deliver into the list.
                cancelController(mLastUserAttentionController);
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), needCache, true, true, mUid, pageNextNo, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetUserAttentionsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastUserAttentionController);
                // Unlike the first page, this call never asks for cache and passes false where the
                // first page passes true.
                mLastUserAttentionController = UserController.getInstance().getUserAttentions(getLoginAccount(), false, false, true, mUid, pageNextNo, pageNum, pageSize, listener);
            }
        };
        mAttentionUsersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAttentionUsersPageDataLoader.setDepositLoadMoreView(loadMoreView);
        mAttentionUsersPageDataLoader.setDepositLoadingView(loadingView);
        mAttentionUsersPageDataLoader.setDelegateLoadListener(getGetUserAttentionsListener());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens here and is undone in onSafeRelease. Until then, UserNoteEvent
        // updates are not received.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache allowed only when the list is still empty, so returning to a filled
        // screen does not reload it. A pull-to-refresh goes through the same method with cache
        // off.
        if (mUsersRecyclerAdapter.isDataEmpty()) {
            loadFirstPageData(true);
        }

    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        // Cancels any pending attention request, so no page result is delivered to a released
        // screen.
        cancelController(mLastUserAttentionController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if(mUsersRecyclerAdapter != null){
            mUsersRecyclerAdapter.release();
        }
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mAttentionUsersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_300));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AddFriendActivity.launch(getActivity());
            }
        });
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * One listener serves every page. onCacheComplete and onNext both replace the list on a
     * first-page load and merge without duplicates on later pages. Only onNext sets
     * mCommonTotalCount and adjusts load-more.
     */
    private Listener<GetUserAttentionsBean> getGetUserAttentionsListener() {
        return new Listener<GetUserAttentionsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetUserAttentionsBean result) {
                if (null != result) {
                    mCount = result.count;
                    mCommonCount = result.commonAttentionCount;
                    if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                        mUsersRecyclerAdapter.setData(result.attentions);
                    } else {
                        mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetUserAttentionsBean result) {
                // Results that arrive after the activity is gone are dropped.
                if (null != getActivity()) {
                    if (null != result) {
                        mCount = result.count;
                        mCommonCount = result.commonAttentionCount;
                        mCommonTotalCount = result.commonAttentionTotalCount;
                        if (mAttentionUsersPageDataLoader.isLoadFirstData()) {
                            mUsersRecyclerAdapter.setData(result.attentions);
                        } else {
                            mUsersRecyclerAdapter.addNoRepeatDatas(result.attentions);
                        }
                        // Load-more stays on while the page was non-empty and the adapter holds
                        // fewer rows than result.count. For example, count 100 with 40 rows keeps
                        // it on. An empty page, or 100 of 100 rows, turns it off, which makes
                        // hasCountView true. Headers and footers are refreshed only when the flag
                        // actually changes.
                        if (result.attentions != null && !result.attentions.isEmpty() && mUsersRecyclerAdapter.getDataCount() < result.count) {
                            if (!mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(true);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                            // If the first page leaves fewer rows than the page size while more
                            // exist, the next page is requested at once. For example, 30 rows
                            // against a page size of 40 with count 60 triggers another request.
                            if(mAttentionUsersPageDataLoader.isLoadFirstData() && mUsersRecyclerAdapter.getDataCount() < mAttentionUsersPageDataLoader.getPageSize()){
                                mAttentionUsersPageDataLoader.loadNextPageData();
                            }
                        } else {
                            if (mAttentionUsersPageDataLoader.isLoadMoreEnabled()) {
                                mAttentionUsersPageDataLoader.setLoadMoreEnabled(false);
                                mUsersRecyclerAdapter.updateHeaderAndFooter();
                            }
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The no-data state is shown only when nothing was loaded, so an empty later page
                // leaves existing rows visible.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_371));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen, the failure state replaces the list. Otherwise a toast
                // is shown and the loaded rows stay.
                if (mUsersRecyclerAdapter.isDataEmpty()) {
                    mAttentionUsersPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /**
     * Every row whose user uid matches takes the new nickname and note and is redrawn. If the same
     * user appears more than once, all of those rows are updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        List<AttentionUserBean> users = mUsersRecyclerAdapter.getData();
        for (int i = 0; i < users.size(); i++) {
            AttentionUserBean au = users.get(i);
            if (au.user.uid == event.user.uid) {
                au.user.nickName = event.user.nickName;
                au.user.note = event.user.note;
                mUsersRecyclerAdapter.updateItem(i);
            }
        }
    }

    /**
     * Adapter over AttentionUserBean rows. Its footer choice depends on the loader's load-more and
     * loading flags, and its headers depend on the counters set by the listener.
     */
    private class UsersRecyclerAdapter extends CommonRcvStickyHeaderAdapter<AttentionUserBean> {

        protected UsersRecyclerAdapter(List<AttentionUserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The loading footer appears only while load-more is enabled, the list is non-empty
            // and a request is in progress.
            return mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAttentionUsersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public boolean hasCountView() {
            // The total-count footer appears once load-more is off, meaning every row has been
            // loaded, and the list is non-empty. It shows mCount followed by a resource string.
            return !mAttentionUsersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }

        @Override
        public AdapterCountItem onCreateCountItem() {
            return new CountItem(getContext(), mRecyclerView) {
                @Override
                public void onUpdateViews() {
                    count.setText(String.valueOf(mCount) + PetStringUtil.getString(R.string.pet_text_1205));
                }
            };
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateItem(int itemViewType) {

            // Type 0 is used for users that UserController marks as special, and type 1 for all
            // others (see getItemType). Any other type gets a null item.
            if (itemViewType == 0) {
                return new AttentionSystemUserItem() {
                    @Override
                    public void onClickIcon(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickItem(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }
                };
            } else if (itemViewType == 1) {
                return new AttentionUserItem() {
                    @Override
                    public void onClickItem(AttentionUserBean model, int position) {
                        UserSpaceActivity.launch(getActivity(), model.user.uid, model.user);
                    }

                    @Override
                    public void onClickPet(AttentionUserBean model, PetBean pet, int position) {
                        // A pet tap reporting position 3 opens the user's full pet list. Any other
                        // position opens that single pet's space.
                        if (position == 3) {
                            OtherPetListActivity.launch(getActivity(), model.user.uid, model.user.nickName);
                        } else {
                            PetSpaceActivity.launch(getActivity(), pet.id, model.user.uid, model.user);
                        }
                    }

                    @Override
                    public boolean isShowClickMoreCommon(int position) {
                        // The link appears only on the row whose position equals mCommonCount - 1.
                        // For example, with mCommonCount 10 and mCommonTotalCount 25, position 9
                        // shows it, and with a total of 8 no row does.
                        return mCommonTotalCount > 10 && // 大于10个共同好友
                                position == mCommonCount - 1;
                    }

                    @Override
                    public void onClickMoreCommon() {
                        // Opens the user list for mUid in mode 3.
                        UsersListActivity.launch(getActivity(),mUid, 3);
                    }
                };
            }
            return null;
        }

        @Override
        public int getItemType(int position, AttentionUserBean attentionUserBean) {
            // A null bean gets type 1, because the special-user check is skipped.
            return attentionUserBean != null && UserController.getInstance().isSpecialUser(attentionUserBean.user.uid) ? 0 : 1;
        }

        @Override
        public AdapterItem<AttentionUserBean> onCreateStickyHeaderItem() {
            return new AttentionUserStickyItem();
        }

        @Override
        public long getHeaderItemId(AttentionUserBean model) {
            // Non-common rows get header id 1 and common rows get 0, so the two groups fall under
            // separate sticky headers. For a null model, the id is 1 only when the adapter holds
            // more rows than mCommonCount, for example 50 rows against 10 common.
            if (model != null) {
                if (!model.isCommon) {
                    return 1;
                }
            } else {
                if (getDataCount() > mCommonCount) {
                    return 1;
                }
            }

            return 0;
        }
    }
}
