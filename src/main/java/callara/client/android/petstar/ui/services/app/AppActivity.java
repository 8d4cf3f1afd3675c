/*
 * Shows a paged, pull-to-refresh list of apps fetched through ServicesController, and lets the
 * user download or open apps not marked installed. initView builds a PageDataLoader whose
 * callbacks issue getAppList requests and keep the one in-flight request in mLastController. The
 * listener from getAppsListener feeds each result into AppAdapter, replacing the rows for the
 * first page and appending them for later pages, and switches load-more on or off. onSafeCheckData
 * either starts the first load or rechecks which listed apps are installed. Row clicks open a
 * summary window whose confirm action, like the row button, downloads the APK or opens the app's
 * url in a web view.
 */
package callara.client.android.petstar.ui.services.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AppBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetAppsBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.app.adapteritem.AppItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.AppSummaryWindow;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class AppActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private PageDataLoader<GetAppsBean> mAppsPageDataLoader;
    private CommonRcvAdapter<AppBean> mAppsRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The latest getAppList request; every page load cancels it before starting a new one, so at
     * most one list request from this screen is pending, and onSafeRelease cancels it too.
     */
    private Controller mLastController;

    /**
     * A null activity makes this a no-op.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, AppActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, since both look up views in it.
        setContentView(R.layout.activity_app);

        initTitleBar();
        initView();
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // The first page is loaded, with cache allowed, only when no rows are shown and no load is
        // running; otherwise the shown rows only get their install flags rechecked, e.g. on
        // returning from an installer.
        if(mAppsRecyclerAdapter.isDataEmpty() && !mAppsPageDataLoader.isLoadingData()){
            mAppsPageDataLoader.loadFirstPageData(true);
        }else{
            refreshInstallStatus();
        }
    }

    private void refreshInstallStatus(){
        // The loop below works on a copied list, so changes to the adapter's list don't disturb
        // it; the beans are shared, so their flags are written only in the UI-thread block.
        final List<AppBean> apps = new ArrayList<>(mAppsRecyclerAdapter.getData());
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // installed[i] belongs to apps.get(i); the package checks run off the UI thread,
                // and the results are applied in one pass followed by a single
                // notifyDataSetChanged.
                final boolean[] installed = new boolean[apps.size()];
                for (int i = 0; i < installed.length; i++) {
                    installed[i] = APKUtils.isInstall(BaseApplication.app, apps.get(i).packageName);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < installed.length; i++) {
                            apps.get(i).isInstall = installed[i];
                        }
                        mAppsRecyclerAdapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling the pending request keeps its listener from updating this screen after
        // release.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAppsRecyclerAdapter);
    }

    /**
     * Cache and network results both pick setData or addDatas by whether the loader is on its
     * first page; only network results change the load-more state.
     */
    private Listener getAppsListener(){
        return new Listener<GetAppsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetAppsBean result) {
                if(result != null) {
                    if(mAppsPageDataLoader.isLoadFirstData()) {
                        mAppsRecyclerAdapter.setData(result.apps);
                    } else {
                        mAppsRecyclerAdapter.addDatas(result.apps);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetAppsBean result) {
                if (result != null) {
                    if(mAppsPageDataLoader.isLoadFirstData()) {
                        mAppsRecyclerAdapter.setData(result.apps);
                    } else {
                        mAppsRecyclerAdapter.addDatas(result.apps);
                    }

                    // Paging stays on while the last page was non-empty and fewer rows are shown
                    // than the server's total count; e.g. count 45 with 20 rows enables load-more,
                    // while 45 rows or an empty page turns it off.
                    if (result.apps != null
                            && !result.apps.isEmpty()
                            && mAppsRecyclerAdapter.getDataCount() < result.count) {

                        // The header and footer are rebuilt only when the flag actually changes.
                        if(!mAppsPageDataLoader.isLoadMoreEnabled()) {
                            mAppsPageDataLoader.setLoadMoreEnabled(true);
                            mAppsRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // When the first page holds fewer than pageSize rows but the total says
                        // more exist, the next page is requested at once; e.g. pageSize 20, first
                        // page 12 rows, count 30 triggers loadNextPageData.
                        if(mAppsPageDataLoader.isLoadFirstData() && mAppsRecyclerAdapter.getDataCount()
                                < mAppsPageDataLoader.getPageSize()) {
                            mAppsPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if(mAppsPageDataLoader.isLoadMoreEnabled()) {
                            mAppsPageDataLoader.setLoadMoreEnabled(false);
                            mAppsRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // Errors arriving after the activity is gone are ignored.
                if(getActivity() != null) {
                    // With no rows, the failure is shown in the loading view; otherwise the rows
                    // stay and a toast reports the error.
                    if(mAppsRecyclerAdapter.isDataEmpty()) {
                        mAppsPageDataLoader.setUILoadFail(error.getDetail());
                    } else {
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }
            }
        };
    }
    private void initView(){
        LoadingView loadingView = findViewById(R.id.loadingView);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerDecoration(getContext(),
                ContextCompat.getColor(BaseApplication.app, R.color.cccccc)));
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page with cache turned off.
                mAppsPageDataLoader.loadFirstPageData(false);
            }
        });

        // App list loader; pages ahead further on wifi
        mAppsPageDataLoader = new PageDataLoader<GetAppsBean>(mRecyclerView, false,
                20, NetworkUtils.isWifiConnected(getContext())
                ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetAppsBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                // Cancelling first means a stale response can't overwrite the page being
                // requested.
                cancelController(mLastController);
                mLastController = ServicesController.getInstance().getAppList(getLoginAccount(),
                        needCache, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetAppsBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages are always requested without cache.
                mLastController = ServicesController.getInstance().getAppList(getLoginAccount(),
                        false, pageNextNo, pageSize, listener);
            }
        };
        // The loader drives these views and forwards results to the delegate listener.
        mAppsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mAppsPageDataLoader.setDepositLoadingView(loadingView);
        mAppsPageDataLoader.setDelegateLoadListener(getAppsListener());

        // The adapter starts with null data; the listener fills it.
        mAppsRecyclerAdapter = new AppAdapter(null);
        mRecyclerView.setAdapter(mAppsRecyclerAdapter);
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_906));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Rows are AppItem instances; the load-more footer is built by onCreateFootItem and shown only
     * under hasFootView's conditions.
     */
    private class AppAdapter extends CommonRcvAdapter<AppBean> {

        protected AppAdapter(List<AppBean> data) {
            super(data);
        }

        @Override
        public AdapterItem onCreateItem(int itemViewType) {
            return new AppItem() {
                @Override
                public void onClickItem(AppBean model, int position) {
                    super.onClickItem(model, position);
                    final AppSummaryWindow appSummaryWindow = new AppSummaryWindow(getActivity());
                    appSummaryWindow.show(mTitleBar, model, new AppSummaryWindow.OnDoneListener() {
                        @Override
                        public void onDone(AppSummaryWindow alertDialog, AppBean who) {
                            alertDialog.dismiss();
                            // Nothing happens for installed apps; downloadType 1 hands the url to
                            // the system download manager, and any other value opens the url in a
                            // web view titled with the app name.
                            if(who != null && !who.isInstall){
                                if(who.downloadType == 1){
                                    SystemDownloadManager.downloadApkFile(getContext(), who.url);
                                }else {
                                    PublicWebViewActivity.launch(getActivity(), who.url, who.name);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onClickOpen(AppBean model) {
                    // Same rule as the summary window's confirm action, applied without showing
                    // the window.
                    if(model != null && !model.isInstall){
                        if(model.downloadType == 1){
                            SystemDownloadManager.downloadApkFile(getContext(), model.url);
                        }else {
                            PublicWebViewActivity.launch(getActivity(), model.url, model.name);
                        }
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is enabled, rows exist and a page is being
            // loaded.
            return mAppsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mAppsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }
    }

}
