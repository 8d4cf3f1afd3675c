/*
 * Shows the experts of one category as a paged, pull-to-refresh list and opens an expert's space
 * when a row is tapped. The category type comes from the launch Intent, and a type of 0 closes the
 * screen at once. A PageDataLoader drives the paging. Its first-page and next-page hooks call
 * ExpertHelpController with the page number and size, and only the latest request is kept in
 * mLastController so it can be cancelled. Results pass through the listener from
 * getExpertListListener. That listener replaces or appends adapter rows and turns loading more on
 * or off by comparing the row count with the server's total.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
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
 * 专家列表
 */
public class ExpertListActivity extends PetstarActivity {

    /**
     * Intent extra keys for the category type and name set by launch.
     */
    private static final String CATEGORY_TYPE = "category_type";
    private static final String CATEGORY_NAME = "category_name";

    private int mCategoryType;
    private PageDataLoader<ExpertListBean> mExpertsPageDataLoader;
    /**
     * The most recent list request. Each new request cancels the one before it, and onSafeRelease
     * cancels the last one.
     */
    private Controller mLastController;
    private ExpertAdapter mExpertsAdapter;

    /**
     * Does nothing for a null activity. categoryType must be nonzero, because 0 makes the new
     * screen close itself.
     */
    public static void launch(Activity activity, int categoryType, String categoryName){
        if(activity != null){
            Intent intent = new Intent(activity, ExpertListActivity.class)
                    .putExtra(CATEGORY_TYPE, categoryType)
                    .putExtra(CATEGORY_NAME, categoryName);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mCategoryType = intent.getIntExtra(CATEGORY_TYPE, 0);
        intent.getStringExtra(CATEGORY_NAME);
        // 0 is both the default for a missing extra and the rejected value, so the layout, loader
        // and adapter are built only for a real type.
        if(mCategoryType == 0){
            finish();
        }else {
            setContentView(R.layout.activity_expert);
            initTitleBar();
            LoadingView mLoadingView = (LoadingView) findViewById(R.id.loadingView);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerDecoration(getContext(), Color.LTGRAY));
            recyclerView.setItemAnimator(null);

            PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh reloads from the first page and skips the cache.
                    mExpertsPageDataLoader.loadFirstPageData(false);
                }
            });
            // Page size is 20. The last argument depends on the connection: 5 when Wi-Fi is
            // connected, 2 otherwise.
            mExpertsPageDataLoader = new PageDataLoader<ExpertListBean>(recyclerView, false, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
                @Override
                protected void onLoadFirstPageData(Listener<ExpertListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                    // Cancels the previous request before starting a new one, so only one list
                    // request is tracked at a time.
                    cancelController(mLastController);
                    mLastController = ExpertHelpController.getInstance().getExpertList(getLoginAccount(), mCategoryType, pageNum, pageSize, needCache, listener);
                }

                @Override
                protected void onLoadNextPageData(Listener<ExpertListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                    cancelController(mLastController);
                    // Next pages always pass needCache as false, unlike the first page.
                    mLastController = ExpertHelpController.getInstance().getExpertList(getLoginAccount(), mCategoryType, pageNum, pageSize, false, listener);
                }
            };
            // The loader takes over the pull-to-refresh view, the loading view and the result
            // listener built below.
            mExpertsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
            mExpertsPageDataLoader.setDepositLoadingView(mLoadingView);
            mExpertsPageDataLoader.setDelegateLoadListener(getExpertListListener());
            mExpertsAdapter = new ExpertAdapter(null);
            recyclerView.setAdapter(mExpertsAdapter);
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the first page only when there are no rows and the loader is not already loading,
        // which avoids duplicate first-page requests.
        if(mExpertsAdapter.isDataEmpty()) {
            if(!mExpertsPageDataLoader.isLoadingData()){
                mExpertsPageDataLoader.loadFirstPageData(true);
            }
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
        // Null when the screen closed for category type 0, because the adapter was never created
        // then.
        if(mExpertsAdapter != null){
            mExpertsAdapter.release();
        }
    }

    private Listener<ExpertListBean> getExpertListListener(){
        return new Listener<ExpertListBean>() {

            @Override
            public void onCacheComplete(Controller controller, ExpertListBean result) {
                // A cached page replaces the rows during a first-page load and is appended
                // otherwise. A null or empty list is ignored.
                if (result.expertList != null && !result.expertList.isEmpty()) {
                    if(mExpertsPageDataLoader.isLoadFirstData()){
                        mExpertsAdapter.setData(result.expertList);
                    }else {
                        mExpertsAdapter.addDatas(result.expertList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, ExpertListBean result) {
                if (result != null) {
                    if (result.expertList != null && !result.expertList.isEmpty()) {
                        if(mExpertsPageDataLoader.isLoadFirstData()){
                            mExpertsAdapter.setData(result.expertList);
                        }else {
                            mExpertsAdapter.addDatas(result.expertList);
                        }
                    }
                    // Paging stops when a page is empty or the adapter already holds result.count
                    // rows. For example, with count 45 and pages of 20, the third page brings the
                    // total to 45, so load-more is turned off. updateHeaderAndFooter runs only
                    // when the flag actually changes.
                    if (result.expertList == null || result.expertList.isEmpty() || mExpertsAdapter.getDataCount() >= result.count) {
                        if (mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(false);
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                    } else {
                        if (!mExpertsPageDataLoader.isLoadMoreEnabled()) {
                            mExpertsPageDataLoader.setLoadMoreEnabled(true);
                            mExpertsAdapter.updateHeaderAndFooter();
                        }
                        // If the first page left fewer rows than the page size but more exist, the
                        // next page is requested at once. For example, with count 30, a first page
                        // of 12 rows (12 < 20) triggers loadNextPageData.
                        if (mExpertsPageDataLoader.isLoadFirstData() && mExpertsAdapter.getDataCount() < mExpertsPageDataLoader.getPageSize()) {
                            mExpertsPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // The empty message is shown only after completion leaves no rows.
                if(mExpertsAdapter.isDataEmpty()) {
                    mExpertsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_600));
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The full failure view appears only when the list is empty. Otherwise a toast is
                // shown and the loaded rows stay.
                if(mExpertsAdapter.isDataEmpty()) {
                    mExpertsPageDataLoader.setUILoadFail(error.getDetail());
                }else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_753));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Each row opens ExpertSpaceActivity with only the expert's uid, and that screen loads the
     * details itself.
     */
    private class ExpertAdapter extends CommonRcvAdapter<ExpertBean> {

        protected ExpertAdapter(List<ExpertBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<ExpertBean> onCreateItem(int itemViewType) {
            return new ExpertItem(){
                @Override
                public void onClickItem(ExpertBean model, int position) {
                    ExpertSpaceActivity.launch(getActivity(),model.uid);
                }
            };
        }
    }
}
