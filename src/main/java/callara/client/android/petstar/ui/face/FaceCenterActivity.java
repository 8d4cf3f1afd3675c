/*
 * Shows a paged list of faces under an ad banner, and lets the user buy and download a face from
 * the list. A PageDataLoader fetches pages through FaceController, and CommonPageDataListener puts
 * each page's faces into FaceListAdapter. The adapter also listens to the shared
 * DownloadController, so progress and results reach the matching visible row. The download
 * listener is added in onSafePostCreate and removed in onSafeRelease, which also cancels any
 * pending list request. The banner scrolls between onSafeResume and onSafeStop.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.FaceBean;
import callara.client.android.library.bean.FaceCenterListBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.CommonPageDataListener;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.YourPetCommandHandlers;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceCenterHeadItem;
import callara.client.android.petstar.ui.face.adapteritem.FaceListItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.CommonAdapterUtils;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.DividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.IntentUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceCenterActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private RecyclerView mFaceRecyclerView;
    private PageDataLoader<FaceCenterListBean> mFacesPageDataLoader;
    private FaceCenterHeadItem mFaceCenterHeadItem;
    private FaceListAdapter mFaceListAdapter;

    /**
     * The most recent list request. Each new page request cancels it before starting another, and
     * release cancels it, so only one list request is tracked at a time.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored, so nothing is launched.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, FaceCenterActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_center);
        // Order matters: initView must run before initPageLoader and initFaceAdapter, because both
        // pass mFaceRecyclerView to their constructors.
        initTitleBar();
        initView();
        initPageLoader();
        initFaceAdapter();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1133));
        titleBar.setRightView(R.drawable.selector_ic_setting);
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
        // The right settings icon opens the face management screen and records a statistics event.
        titleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                FaceManageActivity.launch(FaceCenterActivity.this);
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_SETTING));
            }
        });
    }

    public void initView() {
        mFaceRecyclerView = (RecyclerView) findViewById(R.id.face_list);
        mFaceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFaceRecyclerView.addItemDecoration(new DividerDecoration(getContext(), ContextCompat.getColor(
                BaseApplication.app, R.color.cccccc)));
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    private void initPageLoader() {
        // Preloads 5 items on Wi-Fi and 2 otherwise, for pages of 20 items.
        int preLoadingCount = NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
        mFacesPageDataLoader = new PageDataLoader<FaceCenterListBean>(mFaceRecyclerView, true, 20, preLoadingCount) {

            @Override
            protected void onLoadFirstPageData(Listener<FaceCenterListBean> listener, boolean refreshRequest,
                    long pageNextNo, int pageNum, int pageSize) {
                // The first page passes refreshRequest through, so a pull-to-refresh can ask the
                // controller for fresh data.
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), refreshRequest,
                        pageNum, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<FaceCenterListBean> listener, long pageNextNo, int pageNum,
                    int pageSize) {
                // Next pages always pass false for refresh; only pageNum and pageSize select the
                // page.
                cancelController(mLastController);
                mLastController = FaceController.getInstance().getFaceCenterList(getLoginAccount(), false, pageNum,
                        pageSize, listener);
            }
        };
        mFacesPageDataLoader.setDepositLoadingView(mLoadingView);
        mFacesPageDataLoader.setDelegateLoadListener(new CommonPageDataListener<FaceCenterListBean, FaceBean>() {

            @Override
            public PageDataLoader<FaceCenterListBean> getPageDataLoader() {
                // These callbacks read the fields when they are called, not when they are built.
                // So mFaceListAdapter, which is set later in initFaceAdapter, is seen once data
                // arrives.
                return mFacesPageDataLoader;
            }

            @Override
            public IAdapter<FaceBean> getAdapter() {
                return mFaceListAdapter;
            }

            @Override
            public List<FaceBean> getListData(FaceCenterListBean pageData) {
                // The page's maps field is used as the list of rows for the adapter.
                return pageData.maps;
            }

            @Override
            public int getNoDataTipRes() {
                return R.string.loading_no_data;
            }
        });
    }

    private void initFaceAdapter() {
        mFaceCenterHeadItem = new FaceCenterHeadItem(getContext(), mFaceRecyclerView) {
            @Override
            public void onClickAd(AdBean ad) {
                // Dispatches on openType: 1 opens redirectUrl in the in-app web view titled with
                // content, 2 runs redirectUrl as a command, and 3 opens it as an external link.
                // Any other value opens nothing. The banner statistics event, with the ad id as
                // "type", is sent in every case.
                if (ad.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, ad.content);
                } else if (ad.openType == 2) {
                    YourPetCommandHandlers commandHandlers = new YourPetCommandHandlers(getActivity());
                    commandHandlers.executeCommand(ad.redirectUrl);
                } else if (ad.openType == 3) {
                    Intent intent = IntentUtils.openLink(ad.redirectUrl);
                    // When no app can handle the link, a toast is shown instead of starting it.
                    if (IntentUtils.isIntentAvailable(getActivity(), intent)) {
                        startActivity(intent);
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_714));
                    }
                }

                Map<String, Object> params = new HashMap<>();
                params.put("type", ad.id);
                StatisticsController.getInstance().onStatisticsEvent(
                        CommonStatistics.newCommonStatistics(CommonStatistics.FACE_MAIN_PAGE_BANNER, params));
            }
        };
        // Starts with no data; rows arrive only through the page loader's delegate listener.
        mFaceListAdapter = new FaceListAdapter(null);
        mFaceRecyclerView.setAdapter(mFaceListAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Lets download callbacks from DownloadController reach the adapter; the listener is
        // removed again in onSafeRelease.
        DownloadController.getInstance().addListener(mFaceListAdapter);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads the first page only when the list is empty and no load is running, so coming back
        // to a filled list doesn't reload it.
        if (mFaceListAdapter.isDataEmpty() && !mFacesPageDataLoader.isLoadingData()) {
            mFacesPageDataLoader.loadFirstPageData(true);
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // The banner auto-scrolls only while the activity is resumed and stops in onSafeStop.
        startViewpagerScroll();
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        stopViewpagerScroll();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mFaceListAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Null checks cover a destroy that happens before initFaceAdapter ran.
        if (mFaceListAdapter != null) {
            mFaceListAdapter.release();
        }
        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.release();
        }
    }

    public void stopViewpagerScroll() {
        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll() {
        if (mFaceCenterHeadItem != null) {
            mFaceCenterHeadItem.startViewpagerScroll();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Rebinds every row for any request or result code, so each row's item type is recomputed
        // when another screen returns.
        mFaceListAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter with the banner as a fixed header, face rows, and an optional load-more footer. As a
     * download listener, it maps each face download task to its visible row by URL.
     */
    private class FaceListAdapter extends CommonRcvAdapter<FaceBean> implements DownloadController.DownloadListener {

        protected FaceListAdapter(List<FaceBean> dataList) {
            super(dataList);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mFaceCenterHeadItem;
        }

        @Override
        public int getItemType(int position, FaceBean faceBean) {
            // Downloaded or locally available faces use a separate item type
            if (faceBean.download == 1
                    || getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), faceBean)) {
                // Type 17 is returned when the download flag is 1 or the files exist locally;
                // otherwise the parent's default type is used. onCreateItem ignores viewType, so
                // both types build the same FaceListItem.
                return 17;
            }
            return super.getItemType(position, faceBean);
        }

        @Override
        public AdapterItem<FaceBean> onCreateItem(int viewType) {
            return new FaceListItem() {

                @Override
                public void onClickDownloadButton(FaceBean faceBean) {
                    // With no network, only a toast is shown and no purchase or download starts.
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        // A face with a gold price that isn't bought yet first asks for
                        // confirmation, showing the price; confirming calls buyFace. Free or
                        // already-bought faces go straight to buyFace, so the server buy call is
                        // made for them too.
                        if (faceBean.gold > 0 && faceBean.buyStatus == 0) {
                            getDialogModule().showTwoButtonDialog(
                                    String.format(PetStringUtil.getString(R.string.pet_text_292), faceBean.gold),
                                    PetStringUtil.getString(R.string.pet_text_136),
                                    PetStringUtil.getString(R.string.pet_text_802),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                @NonNull DialogAction which) {
                                            buyFace();
                                        }
                                    }, null);
                        } else {
                            buyFace();
                        }
                    }
                }

                @Override
                public void onClickItem(FaceBean faceBean, int position) {
                    FaceDetailActivity.launch(FaceCenterActivity.this, faceBean.id);
                }

                private void buyFace() {
                    // Uses the row's bound model. On success, buyStatus is set to 1 locally so
                    // later clicks skip the confirm dialog, and then the download starts. On
                    // failure, the error detail is shown as a toast.
                    FaceController.getInstance().buyFace(getLoginAccount(), model, new Listener<Boolean>() {
                        @Override
                        public void onNext(Controller controller, Boolean hasBuy) {
                            model.buyStatus = 1;
                            downloadFace();
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            ToastUtils.show(FaceCenterActivity.this, error.getDetail());
                        }
                    });
                }

                private void downloadFace() {
                    // If the face's files are already stored locally, no download is started.
                    if (!getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), model)) {
                        FaceController.getInstance().downloadFace(getLoginAccount(), model, new Listener<Boolean>() {

                            @Override
                            public void onStart(Controller controller) {
                                // Resets the row to 0 before any bytes arrive and records a
                                // download statistics event.
                                faceProgress(0);
                                StatisticsController.getInstance().onStatisticsEvent(
                                        CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                            }

                            @Override
                            public void onComplete(Controller controller) {
                                // Completion and failure both rebind the whole list, so
                                // getItemType picks the downloaded or not-downloaded type again.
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
        public boolean hasFootView() {
            // The footer shows only while more pages may exist, at least one row is present, and a
            // load is in progress.
            return mFacesPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0
                    && mFacesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getContext(), mFaceRecyclerView);
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // DownloadController is shared, so only tasks tagged with a FaceDownloadEvent are
            // handled. Rows that are off screen are not updated here; they show the current state
            // when they are bound again.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    item.faceProgress(0);
                }
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    // Guards against dividing by zero before the size is known. Otherwise the
                    // fraction is scaled to a whole percent, for example 3,000 of 12,000 bytes
                    // gives 0.25 × 100 = 25.
                    if (totalBytes == 0 || soFarBytes == 0) {
                        item.faceProgress(0);
                    } else {
                        int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                        item.faceProgress(progress);
                    }
                }
            }
        }

        /**
         * Only pending, progress, completed and error update rows; the other callbacks are left
         * empty.
         */
        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    // Success marks the row as downloaded; error marks it as failed.
                    item.faceDownload(true);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                FaceListItem item = getFaceListItem(task.getUrl());
                if (item != null) {
                    item.faceDownload(false);
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        /**
         * Searches only the rows currently visible in the RecyclerView and returns the first one
         * whose face has the same downloadUrl. Returns null when no visible row matches or the URL
         * is null.
         */
        private FaceListItem getFaceListItem(String downloadUrl) {
            FaceListItem ret = null;
            List<FaceListItem> faceListItems = CommonAdapterUtils.getVisibleItems(mFaceRecyclerView, mFaceListAdapter,
                    FaceListItem.class);
            for (FaceListItem item : faceListItems) {
                FaceBean faceBean = item.getModel();
                if (faceBean != null && faceBean.downloadUrl != null && faceBean.downloadUrl.equals(downloadUrl)) {
                    ret = item;
                    break;
                }
            }
            return ret;
        }

    }

}
