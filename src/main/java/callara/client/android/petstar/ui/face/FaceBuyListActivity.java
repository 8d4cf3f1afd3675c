/*
 * Shows the signed-in account's purchased faces in a paged list, opens a face's detail screen, and
 * buys and downloads a face from its row. onSafeCreate wires up the title bar, the list view, a
 * PageDataLoader and the adapter. onSafeCheckData asks the loader for the first page whenever the
 * list is empty and idle. The loader fetches pages through FaceController, and a
 * CommonPageDataListener hands each page's buyRecords to the adapter. Between onSafePostCreate and
 * onSafeRelease the adapter also listens to DownloadController and pushes download progress into
 * the visible row that has the same download URL.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.http.bean.FaceBuyListBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceBuyListItem;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

public class FaceBuyListActivity extends PetstarActivity {
    private RecyclerView mFaceRecyclerView;
    private FaceBuyListAdapter mFaceListAdapter;
    private LoadingView mLoadingView;
    private PageDataLoader<FaceBuyListBean> mFacesPageDataLoader;
    /**
     * Holds the latest list request. Each new page request passes it to cancelController first, so
     * only the newest request stays tracked here.
     */
    private Controller mLastController;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, FaceBuyListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_buy_list);

        // Order matters here: initView must run before initPageLoader, because the loader is built
        // around mFaceRecyclerView.
        initTitleBar();
        initView();
        initPageLoader();
        initFaceBuyAdapter();
    }

    private void initFaceBuyAdapter() {
        // The adapter starts with no data. Rows arrive only through the loader's delegate
        // listener, which reaches this adapter through getAdapter.
        mFaceListAdapter = new FaceBuyListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter is registered here and removed in onSafeRelease, so download callbacks reach
        // it only between these two lifecycle steps.
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        //检测数据是否为空
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The null check covers a destroy that happens before initFaceBuyAdapter has run.
        if (mFaceListAdapter != null){
            mFaceListAdapter.release();
        }
    }

    private void initView() {
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mFaceRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(BaseApplication.app, R.color.cccccc)));
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // The last constructor argument is fixed when the loader is created: 5 on Wi-Fi, 2
        // otherwise. It is not read again if the connection changes later.
        mFacesPageDataLoader = new PageDataLoader<FaceBuyListBean>(mFaceRecyclerView, true, 20, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadFirstPageData(Listener<FaceBuyListBean> listener, boolean needCache, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                // Only the first page may use cached data, when needCache is set. Next pages
                // always pass false.
                mLastController = FaceController.getInstance().getFaceBuyList(getLoginAccount(), needCache, pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceBuyListBean> listener, long pageNextNo, int pageNum, int pageSize) {
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceBuyList(getLoginAccount(), false, pageNum, pageSize, listener);
            }
        };
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceBuyListBean, FaceBean>() {

            @Override
            public PageDataLoader<FaceBuyListBean> getPageDataLoader() {
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceBuyListBean data) {
                // Each page's buyRecords list is the list of FaceBean rows the adapter receives.
                return data.buyRecords;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.pet_text_1293;
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_95));
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its codes, redraws every row. This makes getItemType and
        // the row views read bean state again, such as buyStatus and whether local files exist.
        mFaceListAdapter.notifyDataSetChanged();
    }

    /**
     * Row adapter for FaceBean that also receives download callbacks. Rows are bound through
     * FaceBuyListItem, and progress is routed to a row by its download URL.
     */
    private class FaceBuyListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceBuyListAdapter(List<FaceBean> data) {
            super(data);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int itemViewType) {
            return new FaceBuyListItem() {
                @Override
                public void onClickDownloadButton(FaceBean model) {
                    // With no network, only a toast is shown. With a network, a face whose local
                    // files already exist is left alone, and any other face goes through buy and
                    // then download.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else if (!getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), model)) {
                        buyFace();
                    }
                }

                @Override
                public void onClickItem(FaceBean model, int position) {
                    // Sets buyStatus to 1 on the bean before opening its detail screen by id.
                    model.buyStatus = 1;
                    FaceDetailActivity.launch(FaceBuyListActivity.this, model.id);
                }

                private void buyFace() {
                    // On success the bean gets buyStatus 1 and the download starts at once. On
                    // failure the error detail is shown in a toast and no download starts.
                    FaceController.getInstance().buyFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean result) {
                            ((FaceBean)model).buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            Toast.makeText(FaceBuyListActivity.this, error.getDetail(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                private void downloadFace() {

                    // Local files are checked again, so a face that is already stored is not
                    // downloaded a second time.
                    if (!getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), model)) {
                        FaceController.getInstance().downloadFace(getLoginAccount(), model, new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // When the download starts, the row's progress resets to 0 and a
                                // FACE_CENTER_DOWNLOAD statistics event is sent.
                                faceProgress(0);
                                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // Completion and error both redraw the whole list, so getItemType
                                // checks again whether the face now exists locally.
                                mFaceListAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Controller controller, ClientException error) {
                                mFaceListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };
        }

        @Override
        public int getItemType(int position, FaceBean faceBean) {
            // Faces with download == 1, or whose local files already exist, use view type 17.
            // Every other face uses the base adapter's type.
            if (faceBean.download == 1 || getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), faceBean)) {
                return 17;
            }
            return super.getItemType(position, faceBean);
        }

        @Override
        public boolean hasFootView() {
            // The load-more footer shows only while paging is enabled, the list already has rows
            // and a request is in flight. An empty list therefore never shows it.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with a FaceDownloadEvent are handled, and other downloads reported
            // by DownloadController are ignored. For a pending task, the matching row's progress
            // is set to 0.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // Zero bytes so far, or a total of 0, shows 0 and keeps totalBytes out of the
                    // divisor. Example: 512 of 2048 bytes gives 0.25 × 100 = 25. The int cast
                    // truncates, so 999 of 1000 gives 99.9, shown as 99.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        faceListItem.faceProgress(0);
                    } else {
                        int progress = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
                        faceListItem.faceProgress(progress);
                    }
                }
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    // On completion the matching row gets faceDownload(true); the error callback
                    // below passes false instead.
                    faceListItem.faceDownload(true);
                }
            }
        }

        /**
         * Block-complete, pause, warn, retry and connect callbacks leave every row unchanged.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceBuyListItem faceListItem = getFaceListItem(task.getUrl());
                if (faceListItem != null) {
                    faceListItem.faceDownload(false);
                }
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        private FaceBuyListItem getFaceListItem(String downloadUrl) {
            // Only rows currently visible in the RecyclerView are searched, so a face that is
            // off-screen gets null and misses progress updates while hidden. If several rows
            // match, the first one whose downloadUrl equals the task URL is used.
            List<FaceBuyListItem> visibleFaceBuyListItems = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter, FaceBuyListItem.class);
            for (FaceBuyListItem item : visibleFaceBuyListItems) {
                FaceBean faceBean = item.getModel();
                if (faceBean != null && faceBean.downloadUrl != null && faceBean.downloadUrl.equals(downloadUrl)) {
                    return item;
                }
            }
            return null;
        }
    }
}
