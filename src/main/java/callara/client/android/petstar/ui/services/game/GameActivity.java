/*
 * Runs a game-centre screen that lists a fine-game section above a paged list of other games,
 * under an ad banner header, and drives APK downloads, installs and launches from that list. Fine
 * games are fetched in one request and can be shown collapsed or expanded. The paged games come
 * through PageDataLoader, whose listener merges each page into the shared lists. GameAdapter shows
 * both lists joined together and also listens to DownloadController, so progress, completion and
 * pause update the matching GameBean and its row. A package broadcast receiver, registered in
 * onSafeCreate and unregistered in onSafeDestroy, moves items to installed or back to downloaded
 * state when apps are added or removed.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GetGamesBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.services.game.adapteritem.FineGameArrowItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameItem;
import callara.client.android.petstar.ui.services.game.adapteritem.GameTypeItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameActivity extends PetstarActivity {
    private PageDataLoader<GetGamesBean> mPageDataLoader;
    private RecyclerView mRecyclerView;
    private GameAdapter mGameAdapter;
    /**
     * Handle to the pending paged game-list request; it is cancelled before each new page request
     * and on release, so only the newest request can deliver into the list.
     */
    private Controller mLastGameController;
    private AdsView mAdsView;
    /**
     * Full fine-game list as the server returned it; mNativeGameBeanList is built from it and may
     * hold only part of it when the section is collapsed.
     */
    private List<GameBean> mAllNativeGameBeanList;
    private Controller mLastFineGameListController;
    /**
     * Type header bean followed by every paged game loaded so far, so its size minus one is the
     * number of real games loaded.
     */
    private List<GameBean> mWebGameBeanList = new ArrayList<>();
    /**
     * Fine-game section as currently shown: a type header, the games shown, and an arrow bean when
     * there are more than three games; it always comes before mWebGameBeanList in the adapter
     * data.
     */
    private List<GameBean> mNativeGameBeanList = new ArrayList<>();
    /**
     * Kept from onCreateItem so that pull-to-refresh can reset the arrow's state along with the
     * reload.
     */
    private FineGameArrowItem mFineGameArrowItem;

    public static void launch(Activity activity) {
        // A null activity is ignored, so nothing starts.
        if (activity != null) {
            Intent i = new Intent(activity, GameActivity.class);
            activity.startActivity(i);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        initTitleBar();

        LoadingView loadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the frequent notifyItemChanged calls from the download callbacks
        // rebind rows without running change animations.
        mRecyclerView.setItemAnimator(null);
        PullToRefreshView mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads both sections with cacheable false, so they come from the network
                // and not from the cache used on first load.
                getFineGameList(false);
                mPageDataLoader.loadFirstPageData(false);
                if (mFineGameArrowItem != null) {
                    mFineGameArrowItem.onRefresh();
                }
                if (mAdsView != null) {
                    mAdsView.refreshData();
                }
            }
        });

        // The last argument is 5 on Wi-Fi and 2 otherwise; the network state is read once, when
        // the screen is created.
        mPageDataLoader = new PageDataLoader<GetGamesBean>(mRecyclerView, null, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<GetGamesBean> listener, boolean cacheable,
                                               long pageNextNo, int pageNum, int pageSize) {
                // Any earlier page request is cancelled first, so a slow older response cannot
                // overwrite or append to the fresh first page.
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance()
                        .getGameList(getLoginAccount(), cacheable, pageNextNo, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetGamesBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastGameController);
                mLastGameController = ServicesController.getInstance()
                        .getGameList(getLoginAccount(), false, pageNextNo, pageSize, listener);
            }
        };

        mPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPageDataLoader.setDepositLoadingView(loadingView);
        // The delegate listener gets each page result and is where the paged games are merged into
        // the adapter data.
        mPageDataLoader.setDelegateLoadListener(getGameListListener());

        // The adapter starts with no data; rows appear only after onSafeCheckData or a refresh
        // brings results.
        mGameAdapter = new GameAdapter(null);
        mRecyclerView.setAdapter(mGameAdapter);
        // The receiver is registered here and unregistered in onSafeDestroy, so both calls must
        // stay paired.
        initApkInstallReceiver();
    }

    private void initApkInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a data URI with the package scheme; without this data scheme
        // the filter would not match them.
        intentFilter.addDataScheme("package");
        registerReceiver(apkInstallReceiver, intentFilter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter is registered for download callbacks only after creation, and onSafeRelease
        // removes it again.
        DownloadController.getInstance().addListener(mGameAdapter);
    }

    /**
     * Builds the listener that merges paged results: a first-page result rebuilds the paged
     * section and replaces the whole adapter data, while a later page is appended to both
     * mWebGameBeanList and the adapter.
     */
    private Listener<GetGamesBean> getGameListListener() {
        return new Listener<GetGamesBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetGamesBean result) {
                // The cached result only fills the list; turning load-more on or off is left to
                // onNext.
                if (result.games != null && !result.games.isEmpty()) {
                    // On the first page the paged section is rebuilt as a type header followed by
                    // the games, then joined after the fine-game section so the order stays fine
                    // games first.
                    if (mPageDataLoader.isLoadFirstData()) {

                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = GameBean.UI_TYPE_DEFAUL_GAME_TYPE_VIEW;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(result.games);

                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);

                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        // Only the new games are appended, since the rows already in the adapter
                        // match the older part of mWebGameBeanList.
                        mGameAdapter.addDatas(result.games);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetGamesBean result) {
                // Same merge as the cached pass; an empty or missing games list leaves the data
                // untouched and turns load-more off below.
                if (result.games != null && !result.games.isEmpty()) {
                    if (mPageDataLoader.isLoadFirstData()) {
                        mWebGameBeanList.clear();
                        GameBean typeBean = new GameBean();
                        typeBean.uiType = GameBean.UI_TYPE_DEFAUL_GAME_TYPE_VIEW;
                        mWebGameBeanList.add(typeBean);
                        mWebGameBeanList.addAll(result.games);

                        List<GameBean> allList = new ArrayList<>();
                        allList.addAll(mNativeGameBeanList);
                        allList.addAll(mWebGameBeanList);

                        mGameAdapter.setData(allList);
                    } else {
                        mWebGameBeanList.addAll(result.games);
                        mGameAdapter.addDatas(result.games);
                    }


                }

                // The header bean is not counted, so with count 50 and 21 entries there are 20
                // games loaded, 20 < 50, and more pages remain.
                if (result.games != null && !result.games.isEmpty() && mWebGameBeanList.size() - 1 < result.count) {
                    // The footer is updated only when the flag changes, so hasFootView is checked
                    // again at that point.
                    if (!mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mGameAdapter.updateFooter();
                    }

                    // If the first page came back shorter than the page size but the total says
                    // more exist, the next page is requested right away; for example, page size
                    // 20, 8 games loaded and count 50 triggers an immediate second request.
                    if (mPageDataLoader.isLoadFirstData() && (mWebGameBeanList.size() - 1 < mPageDataLoader.getPageSize())) {
                        mPageDataLoader.loadNextPageData();
                    }

                } else {

                    // No games came back, or every counted game is already loaded, so load-more is
                    // switched off and the footer can disappear.
                    if (mPageDataLoader.isLoadMoreEnabled()) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        mGameAdapter.updateFooter();
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With nothing on screen the loader shows its failure view with the error detail;
                // otherwise the loaded list stays and only a toast is shown.
                if (mGameAdapter.isDataEmpty()) {
                    mPageDataLoader.setUILoadFail(error.getDetail());
                } else {
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        };
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Each section is requested only while empty, with cacheable true, so returning to the
        // screen does not reload what is already shown.
        if (mNativeGameBeanList.isEmpty()) {
            getFineGameList(true);
        }
        if (mWebGameBeanList.isEmpty()) {
            mPageDataLoader.loadFirstPageData(true);
        }
    }

    private void getFineGameList(boolean cacheable) {
        cancelController(mLastFineGameListController);
        // The fine games come in a single request with fixed arguments 1 and 40 and are not paged;
        // the previous request is cancelled first.
        mLastFineGameListController = ServicesController.getInstance()
                .getFineGameList(getLoginAccount(), cacheable, 1, 40, new Listener<GetGamesBean>() {
                    @Override
                    public void onCacheComplete(Controller controller, GetGamesBean result) {
                        // Both the cached and the network result rebuild the section collapsed, so
                        // a reload always folds an expanded list back.
                        mAllNativeGameBeanList = result.games;
                        setGetFindGameList(false);
                    }

                    @Override
                    public void onNext(Controller controller, GetGamesBean result) {
                        mAllNativeGameBeanList = result.games;
                        setGetFindGameList(false);
                    }

                    // An error leaves the fine-game section as it was.
                    @Override
                    public void onError(Controller controller, ClientException error) {
                    }
                });
    }

    /**
     * Rebuilds the fine-game section from mAllNativeGameBeanList and replaces the adapter data
     * with it followed by the paged section; when the list is null or empty nothing changes.
     */
    private void setGetFindGameList(boolean isShowAll) {
        if (mAllNativeGameBeanList != null && !mAllNativeGameBeanList.isEmpty()) {
            mNativeGameBeanList.clear();
            GameBean typeBean = new GameBean();
            typeBean.uiType = GameBean.UI_TYPE_FINE_GAME_TYPE_VIEW;
            // The header bean is the first entry of the section and the fine-game rows come after
            // it.
            mNativeGameBeanList.add(typeBean);
            //存储数据
            if (isShowAll) {
                // Expanded view: every game is listed, and the arrow is kept when there are more
                // than three so the list can be folded back.
                mNativeGameBeanList.addAll(mAllNativeGameBeanList);
                if (mAllNativeGameBeanList.size() > 3) {
                    GameBean arrowBean = new GameBean();
                    arrowBean.uiType = GameBean.UI_TYPE_FIND_GAME_ARROW_VIEW;
                    mNativeGameBeanList.add(arrowBean);
                }
            } else {
                // Collapsed view: with 7 games the section becomes header, the first three games
                // and the arrow, five entries; with three or fewer all games are shown and there
                // is no arrow.
                if (mAllNativeGameBeanList.size() > 3) {
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(0));
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(1));
                    mNativeGameBeanList.add(mAllNativeGameBeanList.get(2));
                    GameBean arrowBean = new GameBean();
                    arrowBean.uiType = GameBean.UI_TYPE_FIND_GAME_ARROW_VIEW;
                    mNativeGameBeanList.add(arrowBean);
                } else {
                    mNativeGameBeanList.addAll(mAllNativeGameBeanList);
                }
            }

            List<GameBean> allList = new ArrayList<>();
            allList.addAll(mNativeGameBeanList);
            allList.addAll(mWebGameBeanList);
            // The whole data set is replaced, so the paged section is copied in again each time
            // the fine-game section changes.
            mGameAdapter.setData(allList);
        }
    }

    /**
     * Pauses the running download for this bean's URL, if any; the status change to paused happens
     * later in the paused callback, not here.
     */
    private void stopDownload(GameBean bean) {
        if (bean != null && !StringUtils.isEmpty(bean.downloadUrl)) {
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
            if (task != null) {
                if (task.isRunning()) {
                    task.pause();
                }
            }
        }
    }

    /**
     * Starts or resumes a download. With no task for the URL, the matching row is marked
     * downloading and refreshed first, then a new download goes to the account's temporary file
     * for that URL; with a task that is in use but stopped, that task is reused and started again.
     */
    private void downloadUpdateUi(GameBean bean) {
        if (bean != null && !StringUtils.isEmpty(bean.downloadUrl)) {
            BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(bean.downloadUrl);
            if (task == null) {
                // Only the first bean with this download URL is updated, then the loop stops.
                for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                    GameBean item = mGameAdapter.getItem(i);
                    if (item != null && bean.downloadUrl.equals(item.downloadUrl)) {
                        if (item.downloadProgress == 0) {
                            item.downloadProgress = 0;
                        }
                        item.status = GameBean.STATUS_DOWNLOADING;
                        mGameAdapter.notifyItemChanged(i);
                        break;
                    }
                }

                File file = getLoginAccount().getGameStoreManager().getTempDownloadFile(bean.downloadUrl);
                // With no temporary file from the game store manager the download is not started,
                // although the row already shows downloading.
                if (file != null) {
                    DownloadController.getInstance().download(bean.downloadUrl, file.getAbsoluteFile(), new GameDownloadEvent(bean));
                }

            } else {
                if (task.isUsing()) {
                    if (!task.isRunning()) {
                        task.reuse();
                        task.start();
                    }
                }
            }
        }
    }

    /**
     * Joins the two sections into one list and maps each bean's uiType to a row kind; it also gets
     * DownloadController callbacks and writes progress and status into the matching beans.
     */
    private class GameAdapter extends CommonRcvAdapter<GameBean> implements DownloadController.DownloadListener {

        protected GameAdapter(List<GameBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int pos, GameBean gameBean) {
            // Both section headers share item type 1, the arrow is type 2, and every other bean is
            // a game row of type 3.
            int itemType = 0;
            if (gameBean.uiType == GameBean.UI_TYPE_FINE_GAME_TYPE_VIEW || gameBean.uiType == GameBean.UI_TYPE_DEFAUL_GAME_TYPE_VIEW) {
                itemType = 1;
            } else if (gameBean.uiType == GameBean.UI_TYPE_FIND_GAME_ARROW_VIEW) {
                itemType = 2;
            } else {
                itemType = 3;
            }
            return itemType;
        }

        @Override
        public AdapterItem<GameBean> onCreateItem(int viewType) {
            if (viewType == 1) {
                return new GameTypeItem();
            }

            if (viewType == 2) {
                // The newest arrow item is stored so pull-to-refresh can reach it; its click
                // rebuilds the fine-game section as expanded or collapsed.
                mFineGameArrowItem = new FineGameArrowItem() {
                    @Override
                    public void onClickArrow(boolean isShowAll) {
                        setGetFindGameList(isShowAll);
                    }
                };
                return mFineGameArrowItem;
            }

            if (viewType == 3) {
                return new GameItem() {
                    @Override
                    public void onClickItem(GameBean model, int pos) {
                        GameDetailActivity.launch(getActivity(),model.id);
                    }

                    @Override
                    public boolean isShowLine() {
                        // Hides the divider under the last game of each section: the game just
                        // above the arrow, the last entry of the fine-game section, and the last
                        // entry of the whole list.
                        if (mAllNativeGameBeanList != null && !mAllNativeGameBeanList.isEmpty()) {
                            //如果有三个收起item
                            int showLinePostion = mNativeGameBeanList.size() - 2;
                            if (mAllNativeGameBeanList.size() > 3 && position == showLinePostion) {
                                return false;
                            }

                            if (position == mNativeGameBeanList.size() - 1) {
                                return false;
                            }
                        }

                        if (position == mNativeGameBeanList.size() + mWebGameBeanList.size() - 1) {
                            return false;
                        }

                        return true;
                    }

                    @Override
                    public void onClickDownloadButton(GameBean bean) {
                        // The button acts on the bean's current status: open an installed app,
                        // open a web game, resume a paused download, pause a running one, install
                        // a finished APK, or otherwise start a new download.
                        if (bean.status == GameBean.STATUS_INSTALLED) {
                            APKUtils.openApp(getContext(), bean.packageName);
                        } else if (bean.status == GameBean.STATUS_WEB_APP) {
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            // The statistics type is "2" for web games and "1", below, for
                            // starting a new download, so both are counted under the same event.
                            paramsMap.put("type", "2");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                                    .newCommonStatistics(ServicesStatistics.CLICK_GAME_DOWNLOAD, paramsMap));

                            PublicWebViewActivity.launchGame(getActivity(),bean.url,bean.icon, bean.name, bean.introduce);
                        } else if (bean.status == GameBean.STATUS_DOWNLOAD_PAUSE) {
                            downloadUpdateUi(bean);
                        } else if (bean.status == GameBean.STATUS_DOWNLOADING) {
                            stopDownload(bean);
                        } else if (bean.status == GameBean.STATUS_DOWNLOAD_COMPLETE) {
                            // The finished APK is taken from the game store manager's local file
                            // for the download URL, not from the temporary download file.
                            File file = getLoginAccount().getGameStoreManager().getLocalApkFile(bean.downloadUrl);
                            APKUtils.installApk(file, getApplicationContext());
                        } else {
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("type", "1");
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                                    .newCommonStatistics(ServicesStatistics.CLICK_GAME_DOWNLOAD, paramsMap));

                            downloadUpdateUi(bean);
                        }
                    }

                    @Override
                    public void onClickProgressBar(GameBean bean) {
                        // Tapping the progress bar only pauses; resuming goes through the button
                        // while the status is paused.
                        stopDownload(bean);
                    }
                };
            }

            // Not reached for the kinds from getItemType, which always returns 1, 2 or 3.
            return null;
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {

            return new AdapterHeadItem(getContext(), mRecyclerView) {
                @Override
                public int getLayoutResId() {
                    return R.layout.adview_item;
                }

                @Override
                public void onBindViews(View root) {
                    // mAdsView stays null until this header is bound, which is why the refresh and
                    // scroll helpers check it for null.
                    mAdsView = (AdsView) root.findViewById(R.id.ad_view);
                }

                @Override
                public void onSetViews() {
                    //显示广告页面
                    mAdsView.loadData(AdBean.ADS_TYPE_GAME_CENTER, new AdsView.OnAdsViewClickListener() {
                        @Override
                        public void onClick(AdBean adBean) {
                            //打开哪种类型1：URL 2:命令  3：其他应用程序
                            if (adBean.openType == 1) {
                                PublicWebViewActivity.launch(getActivity(), adBean.redirectUrl, adBean.content);
                            } else if (adBean.openType == 2) {
                                YourPetCommandHandlers handlers = new YourPetCommandHandlers(GameActivity.this.getActivity());
                                handlers.executeCommand(adBean.redirectUrl);
                            } else if (adBean.openType == 3) {
                                Intent intent = IntentUtils.openLink(adBean.redirectUrl);
                                // The link is started only when some app can handle the intent;
                                // otherwise a toast is shown.
                                if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                                    startActivity(intent);
                                } else {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                                }
                            }

                            // The ad id is sent as the statistics type, so clicks are counted per
                            // ad.
                            Map<String, Object> paramsMap = new HashMap<String, Object>();
                            paramsMap.put("type", adBean.id);
                            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics
                                    .newCommonStatistics(CommonStatistics.GAME_MAIN_PAGE_BANNER, paramsMap));
                        }
                    });
                }

                @Override
                public void onUpdateViews() {
                }
            };

        }

        @Override
        public boolean hasFootView() {
            // The load-more footer is shown only while more pages are enabled, some data exists
            // and the loader is loading.
            return mPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mRecyclerView);
        }


        /**
         * Writes progress into the bean at a visible position and updates only that row's GameItem
         * in place, without rebinding through the adapter. It walks the on-screen children from
         * the first visible position, skips header and footer positions, and stops at the first
         * match; rows off screen get their values from the bean when they are bound later.
         */
        public void updateItem(String url, int progress) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int pos = firstVisibleItemPosition + i;
                if (isDataPosition(pos)) {
                    // A position past the data means the rest of the children are the footer, so
                    // the scan ends.
                    if (pos >= mGameAdapter.getDataCount()) {
                        break;
                    }

                    GameBean item = mGameAdapter.getItem(pos);
                    if (item != null && url.equals(item.downloadUrl)) {
                        item.downloadProgress = progress;
                        item.status = GameBean.STATUS_DOWNLOADING;

                        View view = mRecyclerView.getChildAt(i);

                        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);

                        // Only a holder whose item is a GameItem can show progress; a match held
                        // by any other holder leaves the loop scanning on.
                        if (holder != null && holder instanceof RcvAdapterItem && ((RcvAdapterItem) holder).getItem() instanceof GameItem) {
                            ((GameItem) ((RcvAdapterItem) holder).getItem()).updateProgress(progress);
                            break;
                        }
                    }
                }

            }
        }


        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Callbacks can come after the screen is gone, so they return at once and touch no
            // views.
            if (isDestroyedActivity()) {
                return;
            }
            String url = task.getUrl();

            if (StringUtils.isEmpty(url)) {
                return;
            }

            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean item = mGameAdapter.getItem(i);
                if (item != null && url.equals(item.downloadUrl)) {
                    // Progress is a whole percentage: 512000 of 2048000 bytes gives 0.25 * 100 =
                    // 25; with a total of zero the result is 0 instead of dividing by zero.
                    int progress = totalBytes == 0 ? 0 : (int) ((float) soFarBytes / totalBytes * 100);
                    item.downloadProgress = progress;
                    item.status = GameBean.STATUS_DOWNLOADING;
                    // The bean was already updated above; updateItem writes the same values again
                    // and refreshes the row only if it is on screen.
                    mGameAdapter.updateItem(url, item.downloadProgress);
                    break;
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (isDestroyedActivity()) {
                return;
            }

            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }

            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean item = mGameAdapter.getItem(i);
                if (item != null && task.getUrl().equals(item.downloadUrl)) {
                    // A finished download is set to 100 percent and complete, so the button now
                    // installs the APK.
                    item.downloadProgress = 100;
                    item.status = GameBean.STATUS_DOWNLOAD_COMPLETE;
                    mGameAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (isDestroyedActivity()) {
                return;
            }

            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }

            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean item = mGameAdapter.getItem(i);
                if (item != null && task.getUrl().equals(item.downloadUrl)) {
                    // A paused download keeps its progress value, and its status lets the next
                    // button tap resume it through downloadUpdateUi.
                    item.status = GameBean.STATUS_DOWNLOAD_PAUSE;
                    mGameAdapter.notifyItemChanged(i);
                    break;
                }
            }

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // The toast is shown before the destroyed check, so it appears even when the screen is
            // gone.
            ToastUtils.show(getApplicationContext(), getString(R.string.game_net_work_bad));
            if (isDestroyedActivity()) {
                return;
            }

            if (task == null || StringUtils.isEmpty(task.getUrl())) {
                return;
            }

            for (int i = 0; i < mGameAdapter.getDataCount(); i++) {
                GameBean item = mGameAdapter.getItem(i);
                if (item != null && task.getUrl().equals(item.downloadUrl)) {
                    // A failed download is shown as paused, so the user can retry it from the same
                    // button.
                    item.status = GameBean.STATUS_DOWNLOAD_PAUSE;
                    mGameAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_674));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The back button only finishes this screen.
                GameActivity.this.finish();
            }
        });

    }


    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Both pending list requests are cancelled and the adapter stops getting download
        // callbacks, so no result or callback lands on a released screen.
        cancelController(mLastGameController);
        cancelController(mLastFineGameListController);
        DownloadController.getInstance().removeListener(mGameAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mGameAdapter);
        // Pairs with the registration in initApkInstallReceiver.
        unregisterReceiver(apkInstallReceiver);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // The ad pager scrolls only while the screen is in the foreground; the matching stop is in
        // onSafePause.
        startViewpagerScroll();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();
        stopViewpagerScroll();
    }

    private void stopViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    private void startViewpagerScroll() {
        if (mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    private BroadcastReceiver apkInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getData() != null) {
                // For a package broadcast the scheme-specific part of the data URI is the package
                // name, so "package:com.example" gives "com.example".
                final String packageName = intent.getData().getSchemeSpecificPart();
                final String action = intent.getAction();
                LogUtils.e("GameActivity action : " + intent.getAction() + "  packageName : " + packageName);
                // The list is scanned on a background thread and the adapter is refreshed on the
                // UI thread, and only when some bean changed.
                runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        if (updateGameList(packageName, action)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mGameAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    /**
     * Updates the first bean whose package name matches the broadcast and returns true if one was
     * found. Removal falls back to complete when the downloaded APK is still on disk, and
     * otherwise resets status and progress to 0; an added package becomes installed.
     */
    private boolean updateGameList(String packageName, String action) {
        boolean isNeedChange = false;
        if (!StringUtils.isEmpty(packageName)) {
            for (GameBean gameBean : mGameAdapter.getData()) {
                // The scan stops at the first web-app bean, so only beans before it are checked.
                if (gameBean.type == GameBean.TYPE_WEB_APP) {
                    break;
                }

                if (packageName.equals(gameBean.packageName)) {
                    isNeedChange = true;
                    if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                        File downloadApkFile = AccountManager.getInstance().getLoginAccount().getGameStoreManager()
                                .getLocalApkFile(gameBean.downloadUrl);
                        if (downloadApkFile != null && downloadApkFile.exists() && downloadApkFile.isFile()) {
                            gameBean.status = GameBean.STATUS_DOWNLOAD_COMPLETE;
                        } else {
                            // With no APK left the bean goes back to its starting state, so the
                            // next button tap starts a fresh download.
                            gameBean.status = 0;
                            gameBean.downloadProgress = 0;
                        }
                    } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                        gameBean.status = GameBean.STATUS_INSTALLED;
                    }
                    break;
                }
            }
        }
        return isNeedChange;
    }
}
