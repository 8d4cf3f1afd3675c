/*
 * Shows the logged-in user's own posts (help requests, adoptions, mates and moments) in one paged,
 * pull-to-refresh list. onSafeCreate wires a PageDataLoader to UserController.getMyPosts, and
 * every page result passes through mGetMyPostsListener into PostersRecyclerAdapter.
 * onSafeCheckData starts the first load only while the list is empty. Event-bus subscribers
 * registered in onSafePostCreate remove deleted posts or update an adoption's status in place, and
 * onSafeRelease cancels the pending request and unregisters. The adapter turns each poster's type,
 * plus whether it has images, into one of six row views.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.MomentsPostBean;
import callara.client.android.library.bean.PosterBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MomentsPostDeleteEvent;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMomentImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyPosterMomentItem;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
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

public class MyPosterListActivity extends PetstarActivity {
    /**
     * Holds the one request in flight; each load cancels it before replacing it, and onSafeRelease
     * cancels it on teardown.
     */
    private Controller mLastController;
    private PageDataLoader<GetMyPostsBean> mPostersPageDataLoader;
    private RecyclerView mRecyclerView;
    private PostersRecyclerAdapter mPostersRecyclerAdapter;

    /**
     * Receives results forwarded by the page loader. Both cache and network results replace the
     * list when the loader is on its first page and append otherwise, so a cached first page is
     * overwritten by the fresh one.
     */
    private Listener<GetMyPostsBean> mGetMyPostsListener = new Listener<GetMyPostsBean>() {
        @Override
        public void onCacheComplete(Controller controller, GetMyPostsBean result) {
            // A null cached result is ignored and leaves the current rows as they are.
            if (result != null) {
                if (mPostersPageDataLoader.isLoadFirstData()) {
                    mPostersRecyclerAdapter.setData(result.postList);
                } else {
                    mPostersRecyclerAdapter.addDatas(result.postList);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetMyPostsBean posts) {
            if (posts != null) {
                if (mPostersPageDataLoader.isLoadFirstData()) {
                    mPostersRecyclerAdapter.setData(posts.postList);
                } else {
                    mPostersRecyclerAdapter.addDatas(posts.postList);
                }
                // Paging stops when a page is empty or the adapter already holds the server's
                // total count. Example: count 45 with page size 40 gives 40 rows after page one
                // (more enabled), then 45 after page two, and 45 >= 45 turns load-more off.
                if (posts.postList == null || posts.postList.isEmpty() || mPostersRecyclerAdapter.getDataCount() >= posts.count) {
                    // The footer is rebuilt only when the flag actually flips, not on every page.
                    if (mPostersPageDataLoader.isLoadMoreEnabled()) {
                        mPostersPageDataLoader.setLoadMoreEnabled(false);
                        mPostersRecyclerAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if (!mPostersPageDataLoader.isLoadMoreEnabled()) {
                        mPostersPageDataLoader.setLoadMoreEnabled(true);
                        mPostersRecyclerAdapter.updateHeaderAndFooter();
                    }
                    // If the first page came back short yet the total isn't reached, the next page
                    // is fetched at once. Example: 30 rows of count 50 with page size 40 triggers
                    // a second request without waiting for a scroll.
                    if (mPostersPageDataLoader.isLoadFirstData() && mPostersRecyclerAdapter.getDataCount() < mPostersPageDataLoader.getPageSize()) {
                        mPostersPageDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // Runs after the request finishes, so the no-data view appears only once every result
            // has been applied.
            if (mPostersRecyclerAdapter.isDataEmpty()) {
                mPostersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_888));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            // With nothing on screen the failure replaces the list with the loader's failure view;
            // with rows already shown they stay and only a toast reports the error.
            if (mPostersRecyclerAdapter.isDataEmpty()) {
                mPostersPageDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    public static void launch(Activity activity) {
        // A null activity silently skips the launch.
        if (activity != null) {
            Intent intent = new Intent(activity, MyPosterListActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posters);
        initTitleBar();
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh passes false, so it skips the cache and reloads page one from
                // the network.
                loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.poster_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(), 0xFFCCCCCC));
        // With no item animator, notifyItemChanged and removals redraw rows immediately without
        // animation.
        mRecyclerView.setItemAnimator(null);
        // Page size 40; prefetch further ahead on Wi-Fi than on mobile data
        mPostersPageDataLoader = new PageDataLoader<GetMyPostsBean>(mRecyclerView, false, 40, (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2)) {
            @Override
            protected void onLoadFirstPageData(Listener<GetMyPostsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a slower earlier response can't land after this one; the
                // new controller then becomes mLastController.
                MyPosterListActivity.this.cancelController(mLastController);
                mLastController = UserController.getInstance().getMyPosts(MyPosterListActivity.this.getLoginAccount(), needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetMyPostsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                MyPosterListActivity.this.cancelController(mLastController);
                // Later pages never read the cache, only the first page may.
                mLastController = UserController.getInstance().getMyPosts(MyPosterListActivity.this.getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };
        // The loader drives the refresh spinner and the loading view itself, then forwards each
        // result to mGetMyPostsListener.
        mPostersPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPostersPageDataLoader.setDepositLoadingView(loadingView);
        mPostersPageDataLoader.setDelegateLoadListener(mGetMyPostsListener);
        // Starts with no data, so isDataEmpty() is true and onSafeCheckData triggers the first
        // load.
        mPostersRecyclerAdapter = new PostersRecyclerAdapter(null);
        mRecyclerView.setAdapter(mPostersRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered after creation and paired with unregister in onSafeRelease; the delete and
        // status handlers below only fire while registered.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mLastController != null) {
            mLastController.cancelController();
        }
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mPostersRecyclerAdapter != null) {
            mPostersRecyclerAdapter.release();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only while empty, so returning to a screen that already has rows doesn't refetch
        // them.
        if (mPostersRecyclerAdapter.isDataEmpty()) {
            initData();
        }
    }

    public void initData() {
        // The initial load may show cached posts first, before network results replace them.
        loadFirstPageData(true);
    }

    private void loadFirstPageData(boolean isNeedCache) {
        mPostersPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_621));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Each subscriber runs on the main thread because it edits the adapter's list and notifies the
     * RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExpertHelpDeleteEvent event) {
        deleteData(event.helpId, PostersRecyclerAdapter.TYPE_HELP_POST);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptDeleteEvent event) {
        deleteData(event.adoptId, PostersRecyclerAdapter.TYPE_ADOPT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MateDeleteEvent event) {
        deleteData(event.mateId, PostersRecyclerAdapter.TYPE_MATE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MomentsPostDeleteEvent event) {
        deleteData(event.momentsPostId, PostersRecyclerAdapter.TYPE_MOMENT_POST);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdoptUpdateStatusEvent event) {
        if (mPostersRecyclerAdapter.isDataEmpty()) {
            return;
        }
        List<PosterBean> posters = mPostersRecyclerAdapter.getData();
        for (int i = 0; i < posters.size(); i++) {
            PosterBean bean = posters.get(i);
            if (bean.getAdoptDetailBean() != null) {
                // Only adopt posters are compared, so an id shared with another kind of
                // poster is not touched.
                if (bean.type == PostersRecyclerAdapter.TYPE_ADOPT) {
                    if (bean.getAdoptDetailBean().id == event.adoptId) {
                        AdoptDetailBean adoptDetailBean = bean.getAdoptDetailBean();
                        if (event.type == AdoptUpdateStatusEvent.TYPE_NOT_ADOPT) {
                            adoptDetailBean.status = 2;
                        } else if (event.type == AdoptUpdateStatusEvent.TYPE_ADOPTED) {
                            adoptDetailBean.status = 4;
                        }
                        // Only the matching row is rebound, and returning stops the scan after the
                        // first match.
                        mPostersRecyclerAdapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scans for the first poster whose stored type equals the given type and whose inner bean of
     * that kind has the given id, and removes only that one. A type outside the four known values
     * removes nothing. An empty list returns before the loop, so the no-data view is set only when
     * this removal emptied the list.
     */
    private void deleteData(long deleteId, int type) {
        if (mPostersRecyclerAdapter.isDataEmpty()) {
            return;
        }
        List<PosterBean> posters = mPostersRecyclerAdapter.getData();
        for (int i = 0; i < posters.size(); i++) {
            PosterBean bean = posters.get(i);
            if (type == PostersRecyclerAdapter.TYPE_HELP_POST) {
                if (bean.type == PostersRecyclerAdapter.TYPE_HELP_POST) {
                    if (bean.getExpertHelpBean() != null) {
                        if (bean.getExpertHelpBean().id == deleteId) {
                            mPostersRecyclerAdapter.removeData(i);
                            break;
                        }
                    }
                }
            } else if (type == PostersRecyclerAdapter.TYPE_ADOPT) {
                if (bean.type == PostersRecyclerAdapter.TYPE_ADOPT) {
                    if (bean.getAdoptDetailBean() != null) {
                        if (bean.getAdoptDetailBean().id == deleteId) {
                            mPostersRecyclerAdapter.removeData(i);
                            break;
                        }
                    }
                }
            } else if (type == PostersRecyclerAdapter.TYPE_MATE) {
                if (bean.type == PostersRecyclerAdapter.TYPE_MATE) {
                    if (bean.getMateDetailBean() != null) {
                        if (bean.getMateDetailBean().id == deleteId) {
                            mPostersRecyclerAdapter.removeData(i);
                            break;
                        }
                    }
                }
            } else if (type == PostersRecyclerAdapter.TYPE_MOMENT_POST) {
                if (bean.type == PostersRecyclerAdapter.TYPE_MOMENT_POST) {
                    if (bean.getMomentsPostBean() != null) {
                        if (bean.getMomentsPostBean().id == deleteId) {
                            mPostersRecyclerAdapter.removeData(i);
                            break;
                        }
                    }
                }
            }
        }
        if (mPostersRecyclerAdapter.isDataEmpty()) {
            mPostersPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_888));
        }
    }

    /**
     * Types 1 to 4 are compared with PosterBean.type from the server; 10 and 11 are view types
     * only, produced by getItemType for posts that carry images.
     */
    private class PostersRecyclerAdapter extends CommonRcvAdapter<PosterBean> {
        static final int TYPE_HELP_POST = 1;
        static final int TYPE_ADOPT = 2;
        static final int TYPE_MATE = 3;
        static final int TYPE_MOMENT_POST = 4;

        /**
         * These two values never appear in PosterBean.type, so deleteData and the status update,
         * which compare bean.type, work against types 1 to 4 only.
         */
        static final int TYPE_MOMENT_IMAGE_POST = 10;
        static final int TYPE_HELP_IMAGE_POST = 11;

        protected PostersRecyclerAdapter(List<PosterBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while paging is enabled, at least one row exists,
            // and a load is running; otherwise the list has no footer.
            return mPostersPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostersPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(MyPosterListActivity.this.getContext(), mRecyclerView);
        }

        @Override
        public int getItemType(int position, PosterBean posterBean) {
            // A positive type chooses the view type directly. Example: a moment post (4) with
            // images becomes 10, a help post (1) with images becomes 11, and an adopt post (2)
            // stays 2. A type of zero or less falls back to the base adapter's choice.
            if (posterBean.type > 0) {
                if (posterBean.type == TYPE_MOMENT_POST) {
                    MomentsPostBean data = posterBean.getMomentsPostBean();
                    if (data.hasImage()) {
                        return TYPE_MOMENT_IMAGE_POST;
                    }
                } else if (posterBean.type == TYPE_HELP_POST) {
                    ExpertHelpBean data = posterBean.getExpertHelpBean();
                    if (data.hasImage()) {
                        return TYPE_HELP_IMAGE_POST;
                    }
                }
                return posterBean.type;
            }
            return super.getItemType(position, posterBean);
        }

        @Override
        public AdapterItem<PosterBean> onCreateItem(int itemViewType) {
            if (itemViewType == TYPE_HELP_POST) {
                return new MyPosterHelpItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        ExpertHelpBean data = model.getExpertHelpBean();
                        if (data != null) {
                            ExpertHelpDetailActivity.launch(MyPosterListActivity.this.getActivity(), data.id);
                            // Only this plain help row records the help-detail statistics event;
                            // the image help row opens the same screen without it.
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_HELP_DETAIL));
                        }
                    }
                };
            } else if (itemViewType == TYPE_ADOPT) {
                return new MyPosterAdoptItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        AdoptDetailBean data = model.getAdoptDetailBean();
                        if (data != null) {
                            AdoptDetailActivity.launch(MyPosterListActivity.this.getActivity(), data.id);
                        }
                    }
                };
            } else if (itemViewType == TYPE_MATE) {
                return new MyPosterMateItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        if (model.getMateDetailBean() != null) {
                            MateDetailActivity.launch(MyPosterListActivity.this.getActivity(), model.getMateDetailBean().id);
                        }
                    }
                };
            } else if (itemViewType == TYPE_MOMENT_POST) {
                return new MyPosterMomentItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        MomentsPostBean data = model.getMomentsPostBean();
                        if (data != null) {
                            // Moment detail needs the post's circle id as well as the post id, so
                            // both are passed along with false.
                            MomentsPostDetailActivity.launch(MyPosterListActivity.this.getActivity(), data.circle.id, data.id, false);
                        }
                    }
                };
            } else if (itemViewType == TYPE_MOMENT_IMAGE_POST) {
                return new MyPosterMomentImageItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        MomentsPostBean data = model.getMomentsPostBean();
                        if (data != null) {
                            // Same target as the plain moment row; only the row layout differs for
                            // posts with images.
                            MomentsPostDetailActivity.launch(MyPosterListActivity.this.getActivity(), data.circle.id, data.id, false);
                        }
                    }
                };
            } else if (itemViewType == TYPE_HELP_IMAGE_POST) {
                return new MyPosterHelpImageItem() {
                    @Override
                    public void onClickItem(PosterBean model, int position) {
                        ExpertHelpBean data = model.getExpertHelpBean();
                        if (data != null) {
                            // Opens the same help detail screen as the plain help row, keyed by
                            // the help id.
                            ExpertHelpDetailActivity.launch(MyPosterListActivity.this.getActivity(), data.id);
                        }
                    }
                };
            } else {
                return null;
            }
        }
    }
}
