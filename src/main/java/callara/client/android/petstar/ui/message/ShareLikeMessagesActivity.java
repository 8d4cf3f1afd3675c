/*
 * Fetches like messages for the login account and shows them in a paged, pull-to-refresh list. A
 * PageDataLoader decides when to request pages, and its two hooks call ShareController. Only the
 * latest request is kept in mLastController, so each new load cancels the one before it. Every
 * result goes to one delegate listener, which fills LikesListAdapter, switches load-more on or off
 * and shows the empty or failure state. onSafeCheckData starts the first load. An event-bus
 * subscription, registered after creation and removed on release, copies nickname and note changes
 * into rows already on screen.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeMultiMessageItem;
import callara.client.android.petstar.ui.message.adapteritem.ShareLikeSingleMessageItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.shares.ShareDetailActivity;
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
import callara.client.android.utils.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareLikeMessagesActivity extends PetstarActivity {

    /** 独有的数据*/
    private RecyclerView mRecyclerView;

    private LikesListAdapter mLikeAdapter;

    private PageDataLoader<GetLikeUsersBean> mSharesPageDataLoader;

    private Controller mLastController;

    /** 基本功能 */

    public static void launch(Activity activity) {
        // A null activity makes this a silent no-op.
        if (activity != null) {
            Intent intent = new Intent(activity, ShareLikeMessagesActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_message_user_share_likes);

        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);

        mRecyclerView = (RecyclerView) findViewById(R.id.likes_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, setData, addDatas and updateItem redraw rows in place without
        // change animations.
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh reloads the first page with needCache false, while the initial load from
                // onSafeCheckData passes true.
                mSharesPageDataLoader.loadFirstPageData(false);
            }
        });
        // The last argument is 5 on Wi-Fi and 2 otherwise, read once when the activity is created.
        // The page size the loader reports is used in onNext to decide whether a short first page
        // needs an immediate follow-up.
        mSharesPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean needCache, long pageNextNo,
                    int pageNum, int pageSize) {
                // Cancelling the previous request first keeps a single request in flight, so a
                // late reply from an older page can't be mixed into the list.
                cancelController(mLastController);
                // The request is keyed by the pageNextNo cursor; pageNum is not used.
                mLastController = ShareController.getInstance().userLikesMessage(getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages always pass false for the cache flag, so only a first page can
                // produce onCacheComplete.
                mLastController = ShareController.getInstance().userLikesMessage(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        mSharesPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mSharesPageDataLoader.setDepositLoadingView(loadingView);
        // The listener reads mLikeAdapter, which is assigned just below. This works because
        // nothing is loaded until refresh or onSafeCheckData runs.
        mSharesPageDataLoader.setDelegateLoadListener(getGetLikeUsersBeanListener());
        //UI刷新
        mLikeAdapter = new LikesListAdapter(null);
        mRecyclerView.setAdapter(mLikeAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is paired with the unregister in onSafeRelease.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The load runs only when no rows are shown and no request is running, so repeated checks
        // neither restart a load nor wipe a list that is already filled.
        if (mLikeAdapter.isDataEmpty() && !mSharesPageDataLoader.isLoadingData()) {
            mSharesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling here stops a pending reply from updating the list after release.
        cancelController(mLastController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mLikeAdapter != null) {
            mLikeAdapter.release();
        }
    }

    private Listener<GetLikeUsersBean> getGetLikeUsersBeanListener() {
        return new Listener<GetLikeUsersBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
                // Cached data only fills rows. An empty cache changes nothing, and load-more state
                // is left for the network reply in onNext.
                if (result.likes != null && !result.likes.isEmpty()) {
                    if (mSharesPageDataLoader.isLoadFirstData()) {
                        mLikeAdapter.setData(result.likes);
                    } else {
                        mLikeAdapter.addDatas(result.likes);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetLikeUsersBean result) {
                if (result != null) {
                    // A first page replaces the rows even when it is empty, which clears stale
                    // rows after a refresh. An empty later page is ignored rather than appended.
                    if (result.likes != null && (mSharesPageDataLoader.isLoadFirstData() || !result.likes.isEmpty())) {
                        if (mSharesPageDataLoader.isLoadFirstData()) {
                            mLikeAdapter.setData(result.likes);
                        } else {
                            mLikeAdapter.addDatas(result.likes);
                        }
                    }
                    // Load-more stays on while the page brought rows and the adapter holds fewer
                    // than the server's total. For example, with count 45, 20 rows keep it on, and
                    // reaching 45 rows turns it off.
                    if (result.likes != null && !result.likes.isEmpty()
                            && mLikeAdapter.getDataCount() < result.count) {
                        // 可以继续加载更多数据
                        if (!mSharesPageDataLoader.isLoadMoreEnabled()) {
                            mSharesPageDataLoader.setLoadMoreEnabled(true);
                            // The footer has to be rebuilt because hasFootView depends on the
                            // load-more flag.
                            mLikeAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the page size, with more rows still remaining,
                        // fetches the next page at once to fill the screen. For example, 8 rows of
                        // 30 against a page size of 20 triggers loadNextPageData.
                        if (mSharesPageDataLoader.isLoadFirstData()
                                && mLikeAdapter.getDataCount() < mSharesPageDataLoader.getPageSize()) {
                            mSharesPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mSharesPageDataLoader.isLoadMoreEnabled()) {
                            mSharesPageDataLoader.setLoadMoreEnabled(false);
                            mLikeAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty-state message is shown only after the request has finished and no rows
                // remain.
                if (mLikeAdapter.isDataEmpty()) {
                    mSharesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_733));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows shown, the failure replaces the list. Otherwise the existing rows
                // stay and the error appears only as a toast.
                if (mLikeAdapter.isDataEmpty()) {
                    mSharesPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    /** UI */

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_966));
        titleBar.setRightViewIsGone();
        // The back button just closes the activity.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

    }

    /** 逻辑 */

    private class LikesListAdapter extends CommonRcvAdapter<LikeUserBean> {

        protected LikesListAdapter(List<LikeUserBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, LikeUserBean likeUserBean) {
            // Type 0 is a like on exactly one share and type 1 covers several. A null or empty
            // share list falls back to the base adapter's type.
            if (likeUserBean.shares != null && likeUserBean.shares.size() == 1) {
                return 0;
            } else if (likeUserBean.shares != null && likeUserBean.shares.size() > 1) {
                return 1;
            } else {
                return super.getItemType(position, likeUserBean);
            }
        }

        @Override
        public AdapterItem onCreateItem(int itemType) {
            if (itemType == 0) {
                // In both item kinds, tapping the icon or the row opens the liker's user space,
                // and tapping a share opens that share's detail page.
                return new ShareLikeSingleMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean message) {
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }

                    @Override
                    public void onClickShare(LikeUserBean message, ShareBean share) {
                        ShareDetailActivity.launch(getActivity(), share.id);
                    }

                    @Override
                    public void onClickItem(LikeUserBean message, int position) {
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }
                };
            } else if (itemType == 1) {
                return new ShareLikeMultiMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean message) {
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }

                    @Override
                    public void onClickShare(LikeUserBean message, ShareBean share) {
                        ShareDetailActivity.launch(getActivity(), share.id);
                    }

                    @Override
                    public void onClickItem(LikeUserBean message, int position) {
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }
                };
            }
            return null;
        }

        @Override
        public boolean hasFootView() {
            // The loading footer is shown only while load-more is on, at least one row exists and
            // a load is in progress, so an idle list ends without a footer.
            return mSharesPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mSharesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

    /**
     * 更新备注
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserNoteEvent event) {
        // This runs on the main thread because of the subscription mode, so the list can be read
        // and updated directly.
        List<LikeUserBean> list = mLikeAdapter.getData();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            LikeUserBean sb = list.get(i);
            // Rows with no user are skipped. Only the first row with the matching uid is updated
            // and redrawn, because the loop then stops.
            if (sb.user != null && sb.user.uid == event.user.uid) {
                sb.user.nickName = event.user.nickName;
                sb.user.note = event.user.note;
                mLikeAdapter.updateItem(i);
                break;
            }
        }
    }
}
