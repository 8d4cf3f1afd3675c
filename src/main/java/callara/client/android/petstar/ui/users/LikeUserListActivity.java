/*
 * Lists the users who liked shares of the user whose uid came in the launch intent, each row with
 * the shares that user liked. A PageDataLoader calls the two page callbacks, which ask the share
 * service for likes by uid, cursor and page size, and mDataListener moves each page into
 * LikesListAdapter. The adapter picks a single-share or multi-share row per entry; tapping an
 * avatar or a row opens the liker's space, and tapping a share opens that share. A screen launched
 * without a positive uid closes at once.
 */
package callara.client.android.petstar.ui.users;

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

/**
 * The users who liked a user's shares, newest first, each with the shares they liked (as in the
 * like messages), paged by time.
 */
public class LikeUserListActivity extends PetstarActivity {

    /**
     * Must be positive; onSafeCreate closes the screen otherwise.
     */
    private long mUid;
    private RecyclerView mRecyclerView;
    private LikesListAdapter mAdapter;
    private PageDataLoader<GetLikeUsersBean> mPageDataLoader;
    private Controller mLastController;

    /**
     * The uid is the only extra; 0 or a negative uid makes the screen close itself.
     */
    public static void launch(Activity activity, long uid) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LikeUserListActivity.class).putExtra("uid", uid));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mUid = getIntent().getLongExtra("uid", 0);
        // A missing extra reads as 0 and fails this check; returning here skips the layout and
        // loader setup entirely.
        if (mUid <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_black_user);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.like_user_list_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise, read once at creation.
        mPageDataLoader = new PageDataLoader<GetLikeUsersBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetLikeUsersBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Pages by pageNextNo and pageSize, and pageNum is not sent; only the first page
                // may come from the cache.
                mLastController = ShareController.getInstance().getLikeUsers(getLoginAccount(), needCache, mUid, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetLikeUsersBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getLikeUsers(getLoginAccount(), false, mUid, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDelegateLoadListener(mDataListener);

        mAdapter = new LikesListAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and nothing is loading, allowing the cache.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the latest request, the only one mLastController keeps.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released only at destroy.
        releaseCommonAdapter(mAdapter);
    }

    private Listener<GetLikeUsersBean> mDataListener = new Listener<GetLikeUsersBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetLikeUsersBean result) {
            // A cached first page replaces the rows only when it has entries, so an empty cache
            // does not clear the screen.
            if (result.likes != null && !result.likes.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.likes);
            }
        }

        @Override
        public void onNext(Controller controller, GetLikeUsersBean result) {
            // A first page, as after pull-to-refresh, replaces all rows; a later page appends.
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.likes);
            } else {
                mAdapter.addDatas(result.likes);
            }
            // With count 30 and pages of 20, 20 rows keep paging on and 30 turn it off; an empty
            // page turns it off whatever the count.
            boolean hasMore = result.likes != null && !result.likes.isEmpty() && mAdapter.getDataCount() < result.count;
            // The footer reads this flag, so head and foot are refreshed only when it flips.
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after each request; the empty message appears only when no row is shown.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With nothing shown the failure fills the screen; otherwise only a toast appears and
            // the rows stay.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    private class LikesListAdapter extends CommonRcvAdapter<LikeUserBean> {

        protected LikesListAdapter(List<LikeUserBean> data) {
            super(data);
        }

        /**
         * One liked share shows large, several as a row of thumbnails.
         */
        @Override
        public int getItemType(int position, LikeUserBean likeUserBean) {
            // Three shares give type 1, while one share, none or a null list give type 0.
            return likeUserBean.shares != null && likeUserBean.shares.size() > 1 ? 1 : 0;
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

        @Override
        public AdapterItem onCreateItem(int itemType) {
            // Any type other than 1 falls through to the single-share row.
            if (itemType == 1) {
                return new ShareLikeMultiMessageItem() {
                    @Override
                    public void onClickIcon(LikeUserBean message) {
                        // The avatar and the row both open the liker's space, passing the uid and
                        // the bean.
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }

                    @Override
                    public void onClickShare(LikeUserBean message, ShareBean share) {
                        // Opens the tapped share by its id.
                        ShareDetailActivity.launch(getActivity(), share.id);
                    }

                    @Override
                    public void onClickItem(LikeUserBean message, int position) {
                        UserSpaceActivity.launch(getActivity(), message.user.uid, message.user);
                    }
                };
            }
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
        }
    }
}
