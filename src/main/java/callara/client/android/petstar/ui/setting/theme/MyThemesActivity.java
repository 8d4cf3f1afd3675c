/*
 * Screen that lists the signed-in account's themes in a two-column paged grid and lets the user
 * preview, download and apply them. A PageDataLoader requests pages through SettingController, and
 * mDataRespListener fills the adapter and decides whether load-more stays on. The adapter is also
 * registered with DownloadController; its callbacks find rows by download URL to update progress
 * and status, and a finished download is moved into place and applied. changeTheme is the only
 * path into SkinManager, and on leaving, RESULT_CHANGE is set only when the skin plugin path
 * differs from the one captured at creation.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ThemeBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.SettingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.event.SkinChangeEvent;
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
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.util.List;

public class MyThemesActivity extends PetstarActivity implements ThemePreviewFragment.OnFragmentInteractionListener {

    private RecycleAdapter mAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Holds the request for the latest page so each new page load cancels it before starting
     * another, keeping a single list request in flight.
     */
    private Controller mLastController;

    private PageDataLoader<GetThemeList> mPageDataLoader;

    /**
     * Result code returned to the caller when the active theme changed while this screen was open.
     */
    public static final int RESULT_CHANGE = 1011;

    /**
     * Skin plugin path captured when the views are built. Both exit paths compare it with the
     * current path to decide whether to report RESULT_CHANGE.
     */
    private String mCurrThemePath;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MyThemesActivity.class));
        }
    }

    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MyThemesActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_theme);
        initTitleBar();
        initView();
    }

    private void initView() {
        final LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecoration(ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_hori), ContextCompat.getDrawable(BaseApplication.app, R.drawable.divider_vertical_11)));
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Animations are turned off, presumably so the frequent notifyItemChanged calls made while
        // progress ticks don't flash the cells.
        mRecyclerView.setItemAnimator(null);
        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page without cache, so the server list
                // replaces what is shown.
                initData(false);
            }
        });

        mAdapter = new RecycleAdapter(null);
        // The span lookup is given the adapter so header and footer rows can take their own span
        // in the two-column grid.
        final CommonHeaderSpanSizeLookup headerSpanSizeLookup = new CommonHeaderSpanSizeLookup(mAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);

        mRecyclerView.setAdapter(mAdapter);
        initPageDataLoader(loadingView, pullToRefreshView);

        // Read after the loader is set up but before any theme can be applied here, so it reflects
        // the theme active on entry.
        mCurrThemePath = SkinManager.getInstance().getCurPluginPath();

    }

    private void initTitleBar() {
        TitleBar titleBar = ((TitleBar) findViewById(R.id.titleBar));
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(getString(R.string.my_theme));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Same check as onBackPressed. The title-bar back arrow and the system back key
                // must both report the change, or the caller would not learn that the skin was
                // switched.
                if (!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())) {
                    setResult(RESULT_CHANGE);
                }
                MyThemesActivity.this.finish();
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration happens after creation; onSafeRelease removes it, so download callbacks
        // reach the adapter only between these two points.
        DownloadController.getInstance().addListener(mAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads only when the list is empty and no load is already running. This avoids a
        // duplicate first-page request when the check runs again, and it allows cached data on
        // this first load.
        if (mAdapter.isDataEmpty()) {
            if (!mPageDataLoader.isLoadingData()) {
                initData(true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the theme changed, finish is called directly so the result set just before it is
        // delivered. Otherwise the default back handling runs.
        if (!mCurrThemePath.equals(SkinManager.getInstance().getCurPluginPath())) {
            setResult(RESULT_CHANGE);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mAdapter);
    }

    /**
     * isNeedCache is true only for the initial empty-screen load; pull-to-refresh passes false.
     */
    private void initData(boolean isNeedCache) {
        mPageDataLoader.loadFirstPageData(isNeedCache);
    }

    private void initPageDataLoader(LoadingView loadingView, PullToRefreshView pullToRefreshView) {
        // Pages of 20. The last argument is 5 on Wi-Fi and 2 otherwise, evaluated once when the
        // loader is built, so a later network change doesn't alter it.
        mPageDataLoader = new PageDataLoader<GetThemeList>(mRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetThemeList> delegateListener, boolean needCache,
                                               long pageNextNo, int pageNum, int pageSize) {
                // Cancelling the previous request first means a late response from an earlier
                // refresh can't overwrite the rows of a newer one.
                cancelController(mLastController);
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), needCache, pageNextNo, pageSize, delegateListener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetThemeList> delegateListener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Later pages never use the cache, so appended rows always come from the server.
                mLastController = SettingController.getInstance().getMyThemeList(getLoginAccount(), false, pageNextNo, pageSize, delegateListener);
            }
        };

        mPageDataLoader.setDepositLoadingView(loadingView);
        mPageDataLoader.setDelegateLoadListener(mDataRespListener);
        mPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
    }

    /**
     * Grid adapter for ThemeBean rows that also receives DownloadController callbacks. Every
     * callback that touches a row finds it by comparing the task URL with each bean's downloadUrl,
     * so all rows sharing a URL are updated together.
     */
    private class RecycleAdapter extends CommonRcvAdapter<ThemeBean> implements DownloadController.DownloadListener {

        protected RecycleAdapter(List<ThemeBean> data) {
            super(data);
        }

        @Override
        public boolean hasFootView() {
            // Footer spinner shows only while load-more is on, at least one row exists and a load
            // is in progress. An empty list or an idle loader shows no footer.
            return mPageDataLoader != null && mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<ThemeBean> onCreateItem(int viewType) {
            return new ThemeItem() {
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
                    // Rows without a download URL can't be fetched, so the tap is ignored.
                    if (themeBean == null || StringUtils.isEmpty(themeBean.downloadUrl)) {
                        return;
                    }
                    // Themes not marked default must pass the account's version check on
                    // lessVersion before downloading; otherwise only a toast is shown.
                    if (themeBean.isDefault != 1 && !getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                        ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                        return;
                    }
                    updateListDownload(themeBean);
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
            // Checked before touching the adapter, since callbacks can arrive after the screen has
            // been destroyed.
            if (isDestroyedActivity()) {
                return;
            }
            final String url = task.getUrl();
            if (!StringUtils.isEmpty(url)) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    final ThemeBean themeBean = mAdapter.getItem(i);
                    if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                        // Percent from bytes. For example, 512 of 2048 bytes gives 512 / 2048.0 =
                        // 0.25, times 100 = 25. Float division keeps it from truncating to 0
                        // before the cast to int.
                        themeBean.downloadProgress = (int) (soFarBytes / (float) totalBytes * 100f);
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
            final String url = task.getUrl();
            // A task without a URL can't be matched to a row or file, so the toast reports a
            // failed skin change and nothing is applied.
            if (StringUtils.isEmpty(url)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            if (isDestroyedActivity()) {
                return;
            }
            // The file rename runs off the UI thread. Only the adapter scan and the theme switch
            // are posted back to the UI thread.
            runOnAsyncThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the local theme file and the temporary download file for the same URL
                    // to FileUtils.fileRename, so the downloaded file ends up where changeTheme
                    // later reads it by getLocalThemePath.
                    FileUtils.fileRename(getLoginAccount().getThemeStoreManager().getLocalThemeFile(url),
                            getLoginAccount().getThemeStoreManager().getTempDownloadFile(url));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                final ThemeBean themeBean = mAdapter.getItem(i);
                                // Applies only the first row with this URL; the break stops a
                                // second theme switch if the URL appears more than once.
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
            if (isDestroyedActivity()) {
                return;
            }
            final String url = task.getUrl();
            if (!StringUtils.isEmpty(url)) {
                for (int i = 0; i < mAdapter.getDataCount(); i++) {
                    final ThemeBean themeBean = mAdapter.getItem(i);
                    if (themeBean != null && url.equals(themeBean.downloadUrl)) {
                        // A paused download resets the row to DOWNLOAD_STATUS_NONE, so the row no
                        // longer shows as downloading; its progress value is left as it was.
                        themeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_NONE;
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LogUtils.e("error  ");
            // The toast and stack trace come before the null and destroyed checks, so the user is
            // told of any failed download even when no row can be updated.
            ToastUtils.show(getContext(), getString(R.string.file_download_error));
            e.printStackTrace();
            // Without a URL there is no row to match, so the function returns after reporting.
            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }
            if (isDestroyedActivity()) {
                return;
            }
            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                final ThemeBean themeBean = mAdapter.getItem(i);
                if (themeBean != null && task.getUrl().equals(themeBean.downloadUrl)) {
                    // The matching rows return to DOWNLOAD_STATUS_NONE so the user can tap
                    // download again.
                    themeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_NONE;
                    mAdapter.notifyItemChanged(i);
                }
            }
        }

        @Override
        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
            LogUtils.e("retry ");
        }

        @Override
        public void warn(BaseDownloadTask task) {
            LogUtils.e("warn");
        }
    }

    /**
     * Receives cached and network results for both first and later pages. isLoadFirstData decides
     * whether rows are replaced or appended.
     */
    private Listener<GetThemeList> mDataRespListener = new Listener<GetThemeList>() {

        @Override
        public void onCacheComplete(Controller controller, GetThemeList results) {
            super.onCacheComplete(controller, results);
            // A cached result is used only when it has themes; an empty cache leaves the current
            // rows alone.
            if (results.themes != null && !results.themes.isEmpty()) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(results.themes);
                } else {
                    mAdapter.addDatas(results.themes);
                }
            }
        }

        @Override
        public void onNext(Controller controller, GetThemeList results) {
            super.onNext(controller, results);
            // On the first page, any non-null list replaces the rows, even an empty one, so a
            // refresh that returns nothing clears stale rows. Later pages append only when
            // non-empty.
            if (results.themes != null && (mPageDataLoader.isLoadFirstData() || !results.themes.isEmpty())) {
                if (mPageDataLoader.isLoadFirstData()) {
                    mAdapter.setData(results.themes);
                } else {
                    mAdapter.addDatas(results.themes);
                }
            }


            // Load-more stays on while the page had themes and fewer rows are shown than the
            // server's count. For example, with count 45 and a first page of 20, 20 < 45 enables
            // load-more.
            if (results.themes != null && !results.themes.isEmpty() && mAdapter.getDataCount() < results.count) {
                if (!mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(true);
                    mAdapter.updateHeaderAndFooter();
                }
                // A short first page fetches the next page at once. For example, 8 rows with page
                // size 20 gives 8 < 20, so another page is requested; a full page of 20 waits for
                // scrolling.
                if (mPageDataLoader.isLoadFirstData() && mAdapter.getDataCount() < mPageDataLoader.getPageSize()) {
                    mPageDataLoader.loadNextPageData();
                }
            } else {
                // An empty or missing page, or having reached count, turns load-more off, and the
                // footer is refreshed to drop the spinner.
                if (mPageDataLoader.isLoadMoreEnabled()) {
                    mPageDataLoader.setLoadMoreEnabled(false);
                    mAdapter.updateHeaderAndFooter();
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            super.onComplete(controller);
            // Stops here if the activity reference is gone, so the no-data view is never shown on
            // a closed screen.
            if (MyThemesActivity.this.getActivity() == null) {
                return;
            }
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException exception) {
            super.onError(controller, exception);
            // A full-screen failure view appears only when nothing is shown; with existing rows,
            // the error is a toast and the rows stay visible.
            if (mAdapter.isDataEmpty()) {
                mPageDataLoader.setUILoadFail(exception.getDetail());
            } else {
                ToastUtils.show(getContext(), exception.getDetail());
            }
        }
    };

    /**
     * Asks DownloadController for a task already tied to this URL; a null result means no such
     * task exists.
     */
    public BaseDownloadTask getRunningTask(final String url) {
        return DownloadController.getInstance().getRunningDownloadTask(url);
    }


    private void showDialog(ThemeBean themeBean) {
        final ThemePreviewFragment themePreviewFragment = ThemePreviewFragment.newInstance(themeBean);
        themePreviewFragment.show(getSupportFragmentManager(), "fragment_preview");
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onDownLoadTheme(ThemeBean themeBean) {
        // Default themes need no URL; any other theme without one is ignored.
        if (themeBean == null || (themeBean.isDefault != 1 && StringUtils.isEmpty(themeBean.downloadUrl))) {
            return;
        }
        // Choosing the theme already in use does nothing.
        if (SkinManager.getInstance().isCurrTheme(themeBean)) {
            return;
        }

        // The version check applies only to non-default themes. Default themes, and themes whose
        // download is complete, are applied at once.
        if (themeBean.isDefault != 1 && !getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
            ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
            return;
        } else if (themeBean.isDefault == 1 || themeBean.downloadStatus == ThemeBean.DOWNLOAD_STATUS_COMPLETE) {
            changeTheme(themeBean);
        } else {
            // Otherwise a download starts only when status is 1; any other status makes the choice
            // do nothing.
            if (themeBean.status == 1) {
                updateListDownload(themeBean);
            }
        }

    }

    /**
     * Marks every row with this URL as running at 5% so feedback shows before the first progress
     * callback. It then starts a new download, or restarts an existing task that is in use but not
     * running; a task already running is left alone.
     */
    public void updateListDownload(ThemeBean themeBean) {
        for (int i = 0; i < mAdapter.getDataCount(); i++) {
            final ThemeBean tempThemeBean = mAdapter.getItem(i);
            if (tempThemeBean != null && themeBean.downloadUrl.equals(tempThemeBean.downloadUrl)) {
                // Starting at 5 rather than 0 gives the row a visible bit of progress straight
                // away.
                tempThemeBean.downloadProgress = 5;
                tempThemeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_RUNNING;
                mAdapter.notifyItemChanged(i);
            }
        }

        final BaseDownloadTask task = getRunningTask(themeBean.downloadUrl);

        LogUtils.e("task is running : " + (task != null ? task.isRunning() : "task is null"));
        if (task == null) {
            getLoginAccount().getThemeStoreManager().downloadTheme(themeBean.downloadUrl);
        } else if (task.isUsing() && !task.isRunning()) {
            task.reuse();
            task.start();

        }
    }

    private void changeTheme(final ThemeBean themeBean) {
        // Default themes are applied by removing any skin. No file or version check is needed, and
        // the grid is redrawn and a SkinChangeEvent posted at once.
        if (themeBean.isDefault == 1) {
            SkinManager.getInstance().removeAnySkin();
            mAdapter.notifyDataSetChanged();
            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
        } else {
            if (StringUtils.isEmpty(themeBean.downloadUrl)) {
                ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                return;
            }
            // A theme that fails the version check is refused, and any local file for its URL is
            // deleted so it can't be applied later.
            if (!getLoginAccount().getThemeStoreManager().isThemeVersionEnable(themeBean.lessVersion)) {
                ToastUtils.show(getApplicationContext(), getString(R.string.curr_theme_is_deprecated));
                getLoginAccount().getThemeStoreManager().delThemeFileIfExits(themeBean.downloadUrl);
                return;
            }
            // The skin is loaded from the local path derived from the download URL, the same place
            // the completed download was moved to.
            String skinPath = getLoginAccount().getThemeStoreManager().getLocalThemePath(themeBean.downloadUrl);
            SkinManager.getInstance().changeSkin(skinPath, themeBean.packageName, themeBean.lessVersion, themeBean.themeName,
                    new ISkinChangingCallback() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onError(Exception e) {
                            ToastUtils.show(getContext(), getString(R.string.skin_change_failure));
                        }

                        @Override
                        public void onComplete() {
                            // Only the first row with this URL is marked complete at 100%. The
                            // full redraw afterwards refreshes every row, including the one for
                            // the theme that was previously active.
                            for (int i = 0; i < mAdapter.getDataCount(); i++) {
                                final ThemeBean tempThemeBean = mAdapter.getItem(i);
                                if (tempThemeBean != null && !StringUtils.isEmpty(tempThemeBean.downloadUrl)
                                        && tempThemeBean.downloadUrl.equals(themeBean.downloadUrl)) {
                                    tempThemeBean.downloadProgress = 100;
                                    tempThemeBean.downloadStatus = ThemeBean.DOWNLOAD_STATUS_COMPLETE;
                                    break;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // The SkinChangeEvent is posted only after SkinManager reports
                            // success; a failed change shows a toast and posts nothing.
                            EventBusUtil.getInstance().getCommonEventBus().post(new SkinChangeEvent());
                        }
                    });
        }

    }
}
