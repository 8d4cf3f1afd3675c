/*
 * Shows the theme store as a two-column paged grid and lets the user redeem, download and apply
 * themes. A PageDataLoader calls onLoadFirstPageData/onLoadNextPageData, which ask
 * SettingController for a page, and results flow into mDataRespListener, which fills
 * RecycleAdapter. The same adapter is registered with DownloadController and maps each download
 * callback to grid rows by URL; a finished download is applied through changeTheme. Rows are
 * ThemeBean objects mutated in place and then redrawn. The adapter is registered in
 * onSafePostCreate and removed in onSafeRelease, which also pauses this list's downloads and
 * cancels the pending list request.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
import callara.client.android.petstar.ui.setting.adapteritem.EmptyFootItem;
import callara.client.android.petstar.ui.setting.adapteritem.ThemeItem;
import callara.client.android.petstar.ui.skin.ISkinChangingCallback;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonHeaderSpanSizeLookup;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.GridItemDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ScrollerUtils;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also receives onDownLoadTheme/onBack from the preview dialog opened by showDialog, so a download
 * started from the preview goes through the same rules as one started from the grid.
 */
public class ThemeListActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener{
    private RecyclerView mRecyclerView;
    private RecycleAdapter mAdapter;

    private TextView mTvCoinCount;
    private PageDataLoader<GetThemeList> mPageDataLoader;
    /**
     * Holds the list request most recently started; each page load cancels it first, so at most
     * one list request is outstanding and a superseded page cannot land in the adapter.
     */
    private Controller mLastController;
    private View mBottomLayout;

    /**
     * Passed to MyThemesActivity.launchForResult; onSafeActivityResult reacts to the result code
     * only.
     */
    public final static int requestCode = 1;

    /**
     * A null activity makes this a no-op instead of a crash.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ThemeListActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // The title bar and views are built here; onSafeCheckData later relies on mAdapter and
        // mPageDataLoader already existing.
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_list);
        initTitleBar();
        initView();

    }

    private void initView() {
        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mBottomLayout =  findViewById(R.id.bottom_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(ContextCompat.getDrawable(BaseApplication.app,R.drawable.divider_hori),ContextCompat.getDrawable(BaseApplication.app,R.drawable.divider_vertical_11)));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // With no item animator, the many notifyItemChanged calls made by download progress redraw
        // rows in place rather than running a change animation each time.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh reloads the first page without the cache, unlike the initial
                // load in onSafeCheckData.
                initData(false);
            }
        });

        // Starts empty; rows arrive only through mDataRespListener.
        mAdapter = new RecycleAdapter(null);
        // The lookup consults the adapter to decide, per position, how many of the two grid
        // columns an item occupies.
        CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mRecyclerView.setAdapter(mAdapter);

        // Needs mRecyclerView configured first; until this runs mPageDataLoader is null, which is
        // why onCreateFootItem checks it for null.
        initPageDataLoader(loadingView, pullToRefreshView);

        mTvCoinCount = (TextView)findViewById(R.id.tv_balance_coin);
        // Shows the balance stored on the logged-in account right away; getWalletInfoRequest
        // replaces it with the server value.
        mTvCoinCount.setText(String.valueOf(getLoginAccount().getCoin()));

        findViewById(R.id.btn_do_task).setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_THEME_GOTO_TASK));
                CoinTasksActivity.launch(getActivity());
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.me_fragment_skin_title));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });

        titleBar.setRightView(getString(R.string.my_theme));
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.ME_MY_THEME));
                MyThemesActivity.launchForResult(ThemeListActivity.this,requestCode);
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter hears about every download, not just this list's, and filters each callback
        // by URL against its rows.
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when nothing is shown and no load is in flight, so returning to the screen
        // keeps the current list; this first load may be served from cache.
        if (mAdapter.isDataEmpty() && !mPageDataLoader.isLoadingData()) {
            initData(true);
        }
        // The coin balance is refreshed on every check, independent of the list load.
        getWalletInfoRequest();
    }


    private void getWalletInfoRequest(){
        UserController.getInstance().getWalletInfo(getLoginAccount(), new Listener<UserWalletInfo>(){
            @Override
            public void onNext(Controller controller, UserWalletInfo userWalletInfo) {
                super.onNext(controller, userWalletInfo);
                // The reply can arrive after the activity has been destroyed; the views are then
                // left alone.
                if(isDestroyedActivity()){
                    return;
                }
                if(userWalletInfo != null){
                    mTvCoinCount.setText(String.valueOf(userWalletInfo.coin));
                }
            }
        });
    }
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        {
            // Pauses any running download for a theme in this list so it does not continue after
            // the screen is released; rows without a URL have no task to look up.
            List<ThemeBean> themes = mAdapter.getData();
            for (ThemeBean themeBean : themes) {
                if (!StringUtils.isEmpty(themeBean.downloadUrl)) {

                    BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);
                    if (task != null) {
                        task.pause();
                    }
                }
            }
        }
        DownloadController.getInstance().removeListener(mAdapter);
        // Cancels the last list request so its callbacks do not touch the released adapter.
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    private void initData(boolean needCache) {
        mPageDataLoader.loadFirstPageData(needCache);
    }

    private void initPageDataLoader(final LoadingView loadingView, final PullToRefreshView pullToRefreshView) {
        // The scroll listener slides the bottom bar 300 pixels down while the list scrolls and
        // back when scrolling stops; the last constructor argument is 5 on Wi-Fi and 2 otherwise.
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, ScrollerUtils.getOnScrollListener(new ScrollerUtils.ScrollListener() {
            @Override
            public void onScrolling() {
               ObjectAnimator.ofFloat(mBottomLayout,"translationY",0,300).start();
            }

            @Override
            public void onScrollEnd() {
               ObjectAnimator.ofFloat(mBottomLayout,"translationY",300,0).start();
            }
        },null), true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> listener, boolean cacheController, long nextNo, int xCount, int xPage) {
                cancelController(mLastController);
                // The cache flag is passed through, so only the first page can come from cache.
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), cacheController, nextNo, xPage, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> listener, long nextNo, int xCount, int xPage) {
                cancelController(mLastController);
                // Later pages always go to the network.
                mLastController = SettingController.getInstance().getThemeList(getLoginAccount(), false, nextNo, xPage, listener);
            }
        };
        // The loader drives the loading view, the no-data/failure states and the pull-to-refresh
        // widget, and forwards every result to mDataRespListener.
        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {
        @Override
        public void onCacheComplete(Controller controller, GetThemeList result) {
            // An empty or missing cached list changes nothing, leaving the network result to
            // decide what is shown.
            if (result.themes != null && !result.themes.isEmpty()) {
                 if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
            }
        }

        @Override
        public void onCacheFail(Controller controller) {
            // Without a cache hit the loading state stays until the network answers.
            mPageDataLoader.setUILoading();
        }

        @Override
        public void onNext(Controller controller, GetThemeList result) {
            // Same replace-or-append rule as the cached path, except that an empty first network
            // page clears what is shown; an empty later page keeps it.
            if (result.themes!= null && (mPageDataLoader.isLoadFirstData() || !result.themes.isEmpty())) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(result.themes);
                } else {
                    mAdapter.addDatas(result.themes);
                }
            }
            // More pages are offered while the page just received was non-empty and fewer rows are
            // shown than the server's total count. Example: count 45 with 20 rows shown gives 20 <
            // 45, so load-more stays on; once 45 rows are shown it is switched off.
            if (result.themes != null && !result.themes.isEmpty() && mAdapter.getDataCount() < result.count) {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    // The footer is rebuilt because onCreateFootItem picks its footer from the
                    // load-more state.
                    mAdapter.updateHeaderAndFooter();
                }
                // A short first page with more data on the server triggers the next page at once.
                // Example: page size 20, first page of 8 rows, count 30 gives 8 < 20 and 8 < 30,
                // so the next page is requested.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            if (getActivity() != null) {
                if (mAdapter.isDataEmpty()) {
                    // The no-data state appears only once loading has finished and the adapter is
                    // still empty, so an empty cached result followed by a filled network page
                    // never shows it.
                    mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                }
            }
        }

        @Override
        public void onError(Controller controller, ClientException ex) {
            // With nothing on screen the error replaces the list area; with rows already shown it
            // is only a toast and the rows stay.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(ex.getDetail());
            } else {
                ToastUtils.show(getContext(), ex.getDetail());
            }
        }
    };

    public BaseDownloadTask getRunningTask(String url) {
        // Returns the download task that DownloadController holds for this URL, or null when it
        // holds none.
        return DownloadController.getInstance().getRunningDownloadTask(url);
    }

    private void showDialog(ThemeBean themeBean) {
        // The preview fragment reports back through onDownLoadTheme and onBack.
        ThemePreviewFragment.newInstance(themeBean).show(getSupportFragmentManager(), "fragment_preview");
    }

    private void showExchangeDialog(final ThemeBean themeBean) {
        // The confirm text is filled with the theme name and its display count; confirming sends
        // the exchange request, while cancelling does nothing.
        String exchangeTip = String.format(getString(R.string.download_theme_exchange_tip), themeBean.themeName, String.valueOf(themeBean.getDisplayCount()));
        getDialogModule().showTwoBtnDialog(exchangeTip, getString(R.string.sure), getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                exChangeThemeRequest(themeBean);
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

            }
        });
    }

    private void exChangeThemeRequest(final ThemeBean themeBean) {
        // Sends the theme id and its discount count. A progress dialog covers the request; a
        // non-null reply marks the theme as owned, starts its download and shows the new coin
        // balance from the reply, and a null reply only closes the dialog.
        SettingController.getInstance().exchangeTheme(getLoginAccount(), themeBean.themeId,
                themeBean.discountCount, new Listener<ExchangeBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(getString(R.string.data_requesting),true);
                    }

                    @Override
                    public void onNext(Controller controller, ExchangeBean exchangeBean) {
                        getDialogModule().dismissDialog();
                        if(exchangeBean != null){
                            // Status 1 is the value every other path here checks before
                            // downloading without an exchange.
                            themeBean.status = 1;
                            updateListDownload(themeBean);
                            mTvCoinCount.setText(String.valueOf(exchangeBean.coin));
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException ex) {
                        ToastUtils.show(ThemeListActivity.this,ex.getDetail());
                        getDialogModule().dismissDialog();
                    }
                });
    }

    /**
     * Marks every row with this URL as downloading, then either starts a new download through the
     * theme store manager or restarts an existing task that has stopped; a task that is still
     * running is left alone. The URL must be non-null because it is compared directly.
     */
    public void updateListDownload(ThemeBean themeBean) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            ThemeBean tempThemeBean = mAdapter.getItem(i);
            if (tempThemeBean != null && themeBean.downloadUrl.equals(tempThemeBean.downloadUrl)) {
                // The row shows 5 until the first progress callback overwrites it with the real
                // percentage.
                tempThemeBean.downloadProgress = 5;
                tempThemeBean.status = themeBean.status;
                tempThemeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_RUNNING;
                mAdapter.notifyItemChanged(i);
            }
        }

        BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);
        LogUtils.e("task is running : " + (task != null ? task.isRunning() : "task is null"));
        if (task == null) {
            getLoginAccount().getThemeStoreManager().downloadTheme(themeBean.downloadUrl);
        } else {
            // A task that was started before and is not running (for example after a pause) is
            // reset with reuse, which FileDownloader requires before the same task can be started
            // again.
            if (task.isUsing() && !task.isRunning()) {
                task.reuse();
                task.start();
            }
        }

    }


    @Override
    public void onDownLoadTheme(ThemeBean themeBean) {
        if (themeBean == null) {
            return;
        }
        if (!(themeBean.isDefault == 1 || !StringUtils.isEmpty(themeBean.downloadUrl))) {
            return;
        }
        if (!SkinManager.getInstance().isCurrTheme(themeBean)) {
            if (!(themeBean.isDefault == 1 || getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion))) {
                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            } else {
                if (themeBean.isDefault == 1 || (themeBean.status == 1 && themeBean.downloadStatus == ThemeBean.DOWNLOAD_STATUS_COMPLETE)) {
                    changeTheme(themeBean);
                } else {
                    if (themeBean.status == 1) {
                        updateListDownload(themeBean);
                    } else {
                        if (themeBean.consumeType != 1) {
                            showExchangeDialog(themeBean);
                        } else{
                             exChangeThemeRequest(themeBean);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBack() {

    }

    /**
     * The default theme removes any skin without a file; other themes need a URL and a supported
     * version, and are then applied from the locally stored file.
     */
    private void changeTheme(final ThemeBean themeBean) {

        if (themeBean.isDefault == 1) {
            // Redrawing the whole list and posting SkinChangeEvent let rows and other listeners
            // pick up the removed skin.
            SkinManager.getInstance().removeAnySkin();
            mAdapter.notifyDataSetChanged();
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
        } else {
            if (StringUtils.isEmpty(themeBean.downloadUrl)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            if (!(getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion))) {
                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                // The stored file of a theme whose version is no longer supported is deleted, so
                // it is not applied later.
                getLoginAccount().getThemeStoreManager().delThemeFileIfExits(themeBean.downloadUrl);
                return;
            }

            Map<String, Object> params = new HashMap<>();
            // The statistics event records which theme was enabled under the key "type".
            params.put("type",themeBean.themeId);
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.MY_THEME_ENABLE,params));
            String skinPath = getLoginAccount().getThemeStoreManager().getLocalThemePath(themeBean.downloadUrl);
            SkinManager.getInstance().changeSkin(skinPath, themeBean.packageName, themeBean.lessVersion,themeBean.themeName, new ISkinChangingCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(Exception e) {
                    ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                    // Only the first row with this URL is reset to not downloaded, with progress
                    // 0, so the grid no longer shows it as ready.
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean tempThemeBean = mAdapter.getItem(i);
                        if (tempThemeBean != null && !StringUtils.isEmpty(tempThemeBean.downloadUrl) && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                            tempThemeBean.downloadProgress = 0;
                            tempThemeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_NONE;
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onComplete() {
                    // The first matching row is marked complete at 100 before the whole list is
                    // redrawn, and the event then tells other listeners the skin changed.
                    for (int i = 0; i < mAdapter.getDataCount(); i++) {
                        ThemeBean tempThemeBean = mAdapter.getItem(i);
                        if (tempThemeBean != null && !StringUtils.isEmpty(tempThemeBean.downloadUrl) && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                            tempThemeBean.downloadProgress = 100;
                            tempThemeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_COMPLETE;
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                }
            });
        }
    }


    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // RESULT_CHANGE from the my-themes screen makes the list redraw, because the theme in
        // use may have changed there. Other result codes are ignored.
        if(resultCode == MyThemesActivity.RESULT_CHANGE){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves both as the grid adapter and as the DownloadController listener, so download
     * callbacks update the ThemeBean objects it holds and redraw the affected rows.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener{


        protected RecycleAdapter(List<ThemeBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasFootView() {
            // A footer is always present; onCreateFootItem decides which kind.
            return true;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            // The loading footer is used only while load-more is on, rows exist and a load is in
            // progress; in every other case, including before the loader exists, a blank footer
            // with flag height 53 is used.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData() ?
                    new LoadMoreFootItem(getActivity(), mRecyclerView) : new EmptyFootItem(getActivity(),mRecyclerView) {
                @Override
                public int getFlagHeight() {
                    return 53;
                }
            };
        }


        @Override
        public AdapterItem<ThemeBean> onCreateItem(int viewType) {
            // Each grid cell offers three actions: apply directly, open the preview, or download.
            return new ThemeItem(){
                @Override
                public void onClickChangeTheme(ThemeBean themeBean) {
                    changeTheme(themeBean);
                }

                @Override
                public void onClickImageTheme(ThemeBean themeBean) {
                    showDialog(themeBean);
                }

                @Override
                public void onClickDownloadTheme(ThemeBean themeBean) {
                    // Follows the same download rules as onDownLoadTheme, without its
                    // default-theme and current-theme checks; a null theme or empty URL does
                    // nothing.
                    if(themeBean != null) {
                        if(!StringUtils.isEmpty(themeBean.downloadUrl)){
                            if (!(getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion))) {
                                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                            } else {
                                if (themeBean.status == 1) {
                                    updateListDownload(themeBean);
                                } else {
                                    if (themeBean.consumeType != 1) {
                                        showExchangeDialog(themeBean);
                                    } else{
                                        exChangeThemeRequest(themeBean);
                                    }
                                }
                            }
                        }
                    }
                }
            };
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("pending   soFarBytes : " + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            LogUtils.e("connected eTag : " + etag + " isContinue : " + isContinue + " soFarBytes" + soFarBytes + "  total : " + totalBytes);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("progress  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            // Progress can arrive after the screen is destroyed; the rows are then not touched.
            if (isDestroyedActivity()) {
                return;
            }
            String url = task.getUrl();
            if(!StringUtils.isEmpty(url)){
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    ThemeBean themeBean = mAdapter.getItem(i);
                    if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                        // Integer percentage computed in float. Example: 3000 of 12000 bytes gives
                        // 0.25 * 100 = 25.
                        themeBean.downloadProgress = (int) (((float) soFarBytes) / totalBytes * 100);
                        themeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_RUNNING;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            LogUtils.e("blockComplete");
        }

        @Override
        public void completed(BaseDownloadTask task) {
            LogUtils.e("completed");
            // An empty URL shows the failure toast before the destroyed check, so it can appear
            // even after the screen is gone.
            final String url = task.getUrl();
            if(StringUtils.isEmpty(url)){
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            if (isDestroyedActivity()) {
                return;
            }

            // The file rename between the local theme file and the temporary download file runs
            // off the main thread; applying the theme then returns to the UI thread because it
            // touches views and the adapter.
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.fileRename(getLoginAccount().getThemeStoreManager().getLocalThemeFile(url), getLoginAccount().getThemeStoreManager().getTempDownloadFile(url));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                ThemeBean themeBean = mAdapter.getItem(i);
                                // Only the first row with this URL is applied, since applying
                                // changes the active skin once.
                                if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                                    changeTheme(themeBean);
                                    break;
                                }
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.e("paused :  soFarBytes" + soFarBytes + "  total : " + totalBytes);
            // The toast comes before the guards, so it is shown for any paused task, including one
            // paused while the screen is released.
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            if (isDestroyedActivity() || task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                    // The row no longer shows as running; its downloadProgress value is kept as
                    // is.
                    themeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_NONE;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            // As with paused, the toast appears before checking whether the task belongs to a live
            // row.
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            e.printStackTrace();
            if (isDestroyedActivity() || task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                    themeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_NONE;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void retry(final BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            LogUtils.e("retry ");

        }


        @Override
        public void warn(BaseDownloadTask task) {
            LogUtils.e("warn");
        }
    }
}
