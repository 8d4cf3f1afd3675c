/*
 * Shows a paged list of the gifts that one user has received and reloads it on pull-to-refresh or
 * retry. launch passes the user id as an Intent extra, and onSafeCreate rejects ids that are not
 * positive before it builds the views, the title bar and the page loader. Whenever the list is
 * empty and no load is running, onSafeCheckData starts a first-page load. The page loader calls
 * back into its two overrides, which request a page from GiftController and keep the request in
 * mLastController. The delegate listener then fills the adapter and switches load-more on or off
 * by comparing the number of rows with the server's total count.
 */
package callara.client.android.petstar.ui.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.GiftReceiveBean;
import callara.client.android.library.bean.GiftReceiveListBean;
import callara.client.android.library.controller.GiftController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.gift.adapteritem.GiftReceiveItem;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class GiftReceiveActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private PullToRefreshView mPullToRefreshView;
    private FixedRecyclerView mGiftReceiveListView;

    private GiftReceiveAdapter mAdapter;
    private PageDataLoader<GiftReceiveListBean> mPageLoader;
    /**
     * Holds the latest gift request; it is cancelled before each new request and again in
     * onSafeRelease.
     */
    private Controller mLastController;
    
    /**
     * Id of the user whose received gifts are listed; it comes from the "userId" extra and must be
     * positive.
     */
    private long mUserId;

    public static void launch(Activity activity, long userId) {
        Intent intent = new Intent(activity, GiftReceiveActivity.class);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        
        // The default of 0 stands for a missing extra, so a missing or non-positive id finishes
        // the activity before any layout is set.
        mUserId = getIntent().getLongExtra("userId", 0l);
        if (mUserId <= 0l) {
            finish();
            return;
        }
        
        setContentView(R.layout.activity_gift_receive);
        // initView must run before initPageLoader, because the loader is built with the list view
        // and given the loading and pull-to-refresh views.
        initView();
        initTitleBar();
        initPageLoader();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when there are no rows and nothing is in flight, and allows the cache so that
        // cached rows can appear first through onCacheComplete.
        if(mAdapter.isDataEmpty() && !mPageLoader.isLoadingData()){
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void loadData(boolean needCache) {
        mPageLoader.loadFirstPageData(needCache);
    }

    private Listener<GiftReceiveListBean> getGiftReceiveListener() {
        return new Listener<GiftReceiveListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GiftReceiveListBean result) {
                if(result != null){
                    // A cached result replaces the rows rather than adding to them.
                    mAdapter.setData(result.receives);
                }
            }

            @Override
            public void onNext(Controller controller, GiftReceiveListBean result) {
                if (result != null) {
                    // A null or empty later page leaves the adapter as it is; an empty first page
                    // clears the rows already shown.
                    if(result.receives != null && (mPageLoader.isLoadFirstData() || !result.receives.isEmpty())) {
                        if(mPageLoader.isLoadFirstData()){
                            mAdapter.setData(result.receives);
                        }else{
                            mAdapter.addDatas(result.receives);
                        }
                    }
                    // Load-more stays on only while the last page had rows and there are fewer
                    // rows than the total, for example 20 of 45 after the first page; it turns off
                    // at 45 of 45 or after an empty page.
                    if (result.receives != null && !result.receives.isEmpty() && mAdapter.getDataCount() < result.count) {
                        if (!mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(true);
                            // The header and footer are refreshed only when the flag actually
                            // changes.
                            mAdapter.updateHeaderAndFooter();
                        }
                        // First page came back short of a full page: fetch the next one right away
                        if(mPageLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageLoader.getPageSize()){
                            mPageLoader.loadNextPageData();
                        }    
                    } else {
                        if (mPageLoader.isLoadMoreEnabled()) {
                            mPageLoader.setLoadMoreEnabled(false);
                            mAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs once loading finishes, so an empty adapter at this point means the user has
                // no received gifts.
                if (mAdapter.isDataEmpty()) {
                    mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With no rows, the failure view offers a retry that skips the cache; with rows
                // already shown, a toast reports the error and keeps them visible.
                if (mAdapter.isDataEmpty()) {
                    mLoadingView.setLoadFailVisible(error.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener(){
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mGiftReceiveListView = (FixedRecyclerView) findViewById(R.id.gift_receive_list);
        mGiftReceiveListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page without the cache, so the rows come from
                // a fresh request.
                loadData(false);
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                GiftReceiveActivity.this.onBackPressed();
            }
        });

        titleBar.setTitleView(getString(R.string.pet_text_2050));
    }

    private void initPageLoader() {
        // The first-page override may read the cache, while next pages always call receives with
        // caching off; both send the page number and page size supplied by the loader.
        mPageLoader = new PageDataLoader<GiftReceiveListBean>(mGiftReceiveListView, true, 20, NetworkUtils.isWifiConnected(getContext())?5:2) {
            @Override
            protected void onLoadFirstPageData(Listener<GiftReceiveListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // The previous request is cancelled before its reference is replaced, so
                // mLastController always refers to the latest request.
                cancelController(mLastController);
                mLastController = GiftController.getInstance().receives(getLoginAccount(), needCache, mUserId, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GiftReceiveListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = GiftController.getInstance().receives(getLoginAccount(), false, mUserId, pageNum, pageSize, listener);
            }
        };

        mPageLoader.setDepositLoadingView(mLoadingView);
        // The delegate listener handles the rows and load-more state, while the loading view and
        // pull-to-refresh view are handed to the loader.
        mPageLoader.setDelegateLoadListener(getGiftReceiveListener());
        mPageLoader.setDepositPullToRefreshView(mPullToRefreshView);

        // The adapter starts with no data; rows arrive only through setData and addDatas in the
        // listener.
        mAdapter = new GiftReceiveAdapter(null);
        mGiftReceiveListView.setAdapter(mAdapter);
    }

    /**
     * Builds one GiftReceiveItem per row and routes a tap on the sender's name to that user's
     * space.
     */
    private class GiftReceiveAdapter extends CommonRcvAdapter<GiftReceiveBean>{

        protected GiftReceiveAdapter(List<GiftReceiveBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<GiftReceiveBean> onCreateItem(int itemViewType) {
            return new GiftReceiveItem(){
                @Override
                public void onClickUserName() {
                    // Passes both the uid and the user object from the row's model to
                    // UserSpaceActivity.
                    UserSpaceActivity.launch(GiftReceiveActivity.this.getActivity(), getModel().user.uid, getModel().user);
                }
            };
        }
        
    } 
}
