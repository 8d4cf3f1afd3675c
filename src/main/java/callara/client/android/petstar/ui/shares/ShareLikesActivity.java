/*
 * Lists the users who liked one share and lets each row open that user's space or one of their
 * pets. The share arrives as an intent extra; a PageDataLoader drives paging and hands every
 * result to mLikesListener, which fills UsersAdapter and tells the loader whether more pages
 * exist. Loading starts from onSafeCheckData once the screen is created, while a pull to refresh
 * reloads the first page without cache. At most one request is kept in mLastController, and it is
 * cancelled on release.
 */
package callara.client.android.petstar.ui.shares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ShareController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetShareLikesBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.users.adapteritem.UserItem;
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
 * The users who liked a share, newest first, paged by time.
 */
public class ShareLikesActivity extends PetstarActivity {

    private ShareBean mShareBean;
    private RecyclerView mRecyclerView;
    private UsersAdapter mAdapter;
    private PageDataLoader<GetShareLikesBean> mPageDataLoader;
    private Controller mLastController;

    /**
     * Gets each page result from the loader as its delegate. The first page replaces the rows and
     * later pages append to them, so the loader's first-page flag must still hold for the request
     * that produced the result.
     */
    private Listener<GetShareLikesBean> mLikesListener = new Listener<GetShareLikesBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetShareLikesBean result) {
            // A cached page is shown only when it has rows and the first page is still what is
            // loading, so an empty cache never blanks the list and a late cache never overwrites a
            // later page.
            if (result.likes != null && !result.likes.isEmpty() && mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.likes);
            }
        }

        @Override
        public void onNext(Controller controller, GetShareLikesBean result) {
            if (mPageDataLoader.isLoadFirstData()) {
                mAdapter.setData(result.likes);
            } else {
                mAdapter.addDatas(result.likes);
            }
            // More pages while the page was not empty and fewer rows are held than the count.
            boolean hasMore = result.likes != null && !result.likes.isEmpty() && mAdapter.getDataCount() < result.count;
            if (mPageDataLoader.isLoadMoreEnabled() != hasMore) {
                mPageDataLoader.setLoadMoreEnabled(hasMore);
                // The footer depends on isLoadMoreEnabled, so it has to be rebuilt whenever that
                // flag flips.
                mAdapter.updateHeaderAndFooter();
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data view appears only when nothing is shown after the load ends, so an empty
            // later page keeps the existing rows.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException error) {
            // With no rows, the loader shows a full failure view; with rows already shown, a toast
            // reports the error and the list stays.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(error.getDetail());
            } else {
                ToastUtils.show(getContext(), error.getDetail());
            }
        }
    };

    /**
     * Does nothing when either argument is null; the share goes in as the "share" extra that
     * onSafeCreate reads.
     */
    public static void launch(Activity activity, ShareBean share) {
        if (activity != null && share != null) {
            activity.startActivity(new Intent(activity, ShareLikesActivity.class).putExtra("share", share));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mShareBean = (ShareBean) getIntent().getSerializableExtra("share");
        // Without the share there is nothing to ask for, so the activity closes before any layout
        // is set.
        if (mShareBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_common);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        // The count comes from the likeNum of the share passed in, so the title keeps its launch
        // value even when result.count differs.
        titleBar.setTitleView(String.format(PetStringUtil.getString(R.string.share_likes_title), mShareBean.likeNum));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xffcccccc));
        mRecyclerView.setItemAnimator(null);

        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageDataLoader.loadFirstPageData(false);
            }
        });

        // Both callbacks hand the previous controller to cancelController before starting a new
        // one and keep only the newest in mLastController, so onSafeRelease has just one request
        // to cancel.
        mPageDataLoader = new PageDataLoader<GetShareLikesBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetShareLikesBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Only the first page can be served from cache, when needCache is set; the
                // next-page request below always passes false.
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), needCache, mShareBean.id, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetShareLikesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = ShareController.getInstance().getShareLikes(getLoginAccount(), false, mShareBean.id, pageNextNo, pageSize, listener);
            }
        };
        mPageDataLoader.setDepositLoadingView((LoadingView) findViewById(R.id.loadingView));
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPageDataLoader.setDelegateLoadListener(mLikesListener);

        // The adapter starts with no data, which is what makes onSafeCheckData start the first
        // load.
        mAdapter = new UsersAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads, with cache allowed, only when no rows are shown and no load is running, so a
        // repeated call neither reloads a filled list nor starts a second request.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    private class UsersAdapter extends CommonRcvAdapter<UserBean> {
        protected UsersAdapter(List<UserBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer appears only while paging is enabled, at least one row exists
            // and a load is running. The null check covers calls made before the loader is
            // assigned.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }

        @Override
        public AdapterItem<UserBean> onCreateItem(int itemViewType) {
            return new UserItem() {
                @Override
                public void onClickItem(UserBean model, int position) {
                    UserSpaceActivity.launch(getActivity(), model.uid, model);
                }

                @Override
                public void onClickPet(UserBean userBean, PetBean petBean, int position) {
                    PetSpaceActivity.launch(getActivity(), petBean.id, userBean.uid, userBean);
                }
            };
        }
    }
}
