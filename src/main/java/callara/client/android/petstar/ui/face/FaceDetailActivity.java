/*
 * Shows one face pack's details in a four-column grid: a header with the large image, price and
 * download button, a grid of face previews, and a footer with author info. The activity reads
 * faceId from its intent and asks FaceController for a FaceDetailBean, cache first and then fresh.
 * refreshUI pushes the result into the adapter, the title bar and the single header holder. That
 * header holder is also a DownloadController listener from post-create until release, so progress,
 * completion and error events for a task whose URL matches the loaded pack update its button.
 * Tapping the button runs buy then download, and a long press on a grid cell opens a shared popup
 * with an animated preview.
 */
package callara.client.android.petstar.ui.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.FaceDetailBean;
import callara.client.android.library.bean.FaceDetailMapsBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.FaceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.FaceDownloadEvent;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class FaceDetailActivity extends PetstarActivity {
    /**
     * Request code that launch passes to startActivityForResult, so the calling activity can tell
     * this screen's result apart in onActivityResult.
     */
    public static final int FACE_DETAIL_REQUEST = 1;

    /**
     * The in-flight detail request, cancelled before each new loadData and again in onSafeRelease.
     */
    private Controller mController;


    /**
     * Last detail that passed the mapsInfo check in refreshUI. A non-null value with mapsInfo
     * means content is on screen, which onSafeCheckData uses to skip reloading and onError uses to
     * choose a toast over the fail view.
     */
    private FaceDetailBean mFaceDetailBean;
    /**
     * Created lazily on the first long press and then reused for every grid cell. hidePop and
     * showPop both work on this one instance.
     */
    private PopupWindow mPopupWindow;
    private FaceGridAdapter mFaceGridAdapter;
    /**
     * Built once in initView. The adapter returns this same instance as the header view holder,
     * and the DownloadController registers it as a listener.
     */
    private FaceDetailHeaderHolder mFaceHeaderHolder;
    /**
     * Set from the "faceId" extra; -1 when the extra is missing.
     */
    private long mFaceId;
    private LoadingView mLoadingView;
    private TitleBar mTitleBar;
    /**
     * Adapter position of the cell that most recently got ACTION_DOWN. It is shared by all grid
     * holders so onLongPress can check that the press began on its own cell.
     */
    private int touchPosition = 0;

    public static void launch(Activity activity, long faceId) {
        // With a null activity nothing is launched.
        if (activity != null) {
            Intent intent = new Intent(activity, FaceDetailActivity.class);
            intent.putExtra("faceId", faceId);
            activity.startActivityForResult(intent, FACE_DETAIL_REQUEST);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detail);
        // A missing extra gives -1, so the check below finishes the screen before any views are
        // set up.
        mFaceId = getIntent().getLongExtra("faceId", -1);
        if (mFaceId < 0) {
            finish();
        } else {
            initTitleBar();
            initView();
        }
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        RecyclerView mFaceGrid = (RecyclerView) findViewById(R.id.face_detail_list);
        mFaceGridAdapter = new FaceGridAdapter();
        // Four columns. The span lookup from the header-aware adapter decides how many spans the
        // header and footer rows take.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        mFaceGrid.setLayoutManager(gridLayoutManager);
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mFaceGridAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);
        mFaceGrid.setAdapter(mFaceGridAdapter);
        // Inflated against the grid for its layout params but not attached; the adapter attaches
        // it when it asks for the header holder.
        mFaceHeaderHolder = new FaceDetailHeaderHolder(getLayoutInflater().inflate(R.layout.face_detail_head_layout, mFaceGrid, false));
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registered here and removed in onSafeRelease. The pairing keeps download callbacks from
        // reaching this holder after the screen is released.
        DownloadController.getInstance().addListener(mFaceHeaderHolder);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Loads with cache only while no usable detail exists, so returning to the screen after a
        // successful load does not fetch again.
        if (mFaceDetailBean == null || mFaceDetailBean.mapsInfo == null) {
            loadData(true);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        DownloadController.getInstance().removeListener(mFaceHeaderHolder);
        cancelController(mController);
    }

    /**
     * needCache is true for the first load and false for the retry from the fail view. Any request
     * still running is cancelled first, so only the newest listener drives the UI.
     */
    private void loadData(boolean needCache) {
        cancelController(mController);
        mController = FaceController.getInstance().getFaceDetail(getLoginAccount(), needCache, mFaceId, new Listener<FaceDetailBean>() {


            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // A cache miss switches the loading view to its loading text until onNext or
                // onError arrives.
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onCacheComplete(Controller controller, FaceDetailBean result) {
                // A cached result without mapsInfo is ignored here instead of showing the fail
                // view, leaving the decision to the later callbacks.
                if (result != null && result.mapsInfo != null) {
                    refreshUI(result);
                }
            }

            @Override
            public void onNext(Controller controller, FaceDetailBean result) {
                // Fresh data goes through refreshUI without a pre-check, so a result missing
                // mapsInfo shows the fail view there.
                refreshUI(result);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // With content already on screen, an error only toasts its detail. Otherwise the
                // fail view appears, and tapping it reloads with needCache false.
                if (mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null) {
                    ToastUtils.show(getContext(), error.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(false);
                        }
                    });
                }
            }

        });
    }

    private void refreshUI(FaceDetailBean result) {
        // Only a result with mapsInfo replaces mFaceDetailBean. Any other result shows the fail
        // view with a cache-bypassing retry.
        if (result != null && result.mapsInfo != null) {
            mFaceDetailBean = result;
            // The adapter keeps the same bean as both header and footer. Its header binding calls
            // bindLocalData, and its footer binding fills in the author fields.
            mFaceGridAdapter.setHeader(mFaceDetailBean);
            mFaceGridAdapter.setFooter(mFaceDetailBean);
            mTitleBar.setTitleView(result.mapsInfo.name);
            // When maps is null the grid keeps whatever items it had before.
            if (result.maps != null) {
                mFaceGridAdapter.update(result);
            }
            // bindDetail sets the big image and description directly on the holder, separately
            // from the adapter's bindLocalData pass.
            mFaceHeaderHolder.bindDetail(result);
            // Hides the loading view once content is bound.
            mLoadingView.setLoading(false);
        } else {
            mLoadingView.setLoadFailVisible(true);
            mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    loadData(false);
                }
            });
        }
    }


    private void hidePop() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Header row that also receives DownloadController callbacks. It is shared with the activity
     * through mFaceHeaderHolder, so faceDownload and faceProgress can restyle its button from any
     * callback.
     */
    class FaceDetailHeaderHolder extends RecyclerView.ViewHolder implements DownloadController.DownloadListener {
        public FaceDetailBean faceBean;
        public FrescoImageView faceIcon;
        public TextView faceName, faceDynamic, costs;
        public TextView faceContent;
        public TextView faceDownload;
        public ProgressBar downloadProgress;
        public TextView oldGold;

        public FaceDetailHeaderHolder(View itemView) {
            super(itemView);
            faceIcon = (FrescoImageView) itemView.findViewById(R.id.face_detail_icon);
            // The image spans the screen width at a 12:7 ratio. For example, a 1080 px wide screen
            // gives 1080 by 1080*7/12 = 630 px.
            faceIcon.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(FaceDetailActivity.this), ScreenUtils.getScreenWidth(FaceDetailActivity.this) * 7 / 12));
            faceName = (TextView) itemView.findViewById(R.id.face_name);
            faceDynamic = (TextView) itemView.findViewById(R.id.face_dynamic);
            costs = (TextView) itemView.findViewById(R.id.costs);
            faceContent = (TextView) itemView.findViewById(R.id.face_content);
            faceDownload = (TextView) itemView.findViewById(R.id.download_button);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.download_progress);
            oldGold = (TextView) itemView.findViewById(R.id.old_gold);
            // mOnClickListener is a field initializer, and Java runs those before the constructor
            // body, so it is already set here.
            faceDownload.setOnClickListener(mOnClickListener);
        }

        /**
         * Fills the name, type tag, price and download state from the bean. It runs each time the
         * adapter binds the header, for example after update calls notifyDataSetChanged.
         */
        public void bindLocalData(FaceDetailBean faceBean) {
            this.faceBean = faceBean;
            faceName.setText(faceBean.mapsInfo.name);
            // The extra tag shows only when mapsInfo.type is 2.
            faceDynamic.setVisibility(faceBean.mapsInfo.type == 2 ? View.VISIBLE : View.GONE);
            // download == 1 picks the same text size and string that faceDownload(true) applies;
            // anything else picks the pair faceDownload(false) applies.
            faceDownload.getPaint().setTextSize(faceBean.mapsInfo.download == 1 ? FaceDetailActivity.this.getResources().getDimension(R.dimen.text_size_face_download) : FaceDetailActivity.this.getResources().getDimension(R.dimen.txt_size_b3));
            faceDownload.setText(faceBean.mapsInfo.download == 1 ? PetStringUtil.getString(R.string.pet_text_946) : PetStringUtil.getString(R.string.pet_text_494));
            // Three price cases. gold > 0 shows the formatted price, plus a struck-through oldGold
            // when that is positive. gold 0 with oldGold > 0 shows one fixed string and the
            // struck-through old price. Both zero shows another fixed string and clears oldGold.
            // For example, gold 0 with oldGold 30 takes the middle branch.
            if (faceBean.mapsInfo.gold > 0) {
                costs.setTextColor(Color.parseColor("#ffb321"));
                costs.setText(String.format(PetStringUtil.getString(R.string.pet_text_1349), faceBean.mapsInfo.gold));
                if (faceBean.mapsInfo.oldGold > 0) {
                    oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                    // setFlags replaces every paint flag, so anti-aliasing is set again alongside
                    // the strike-through.
                    oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    // Cleared so a recycled bind does not keep an old price.
                    oldGold.setText("");
                }
            } else if (faceBean.mapsInfo.oldGold > 0) {
                costs.setText(PetStringUtil.getString(R.string.pet_text_897));
                costs.setTextColor(Color.parseColor("#f2473d"));
                oldGold.setText(String.format(PetStringUtil.getString(R.string.gold_num), faceBean.mapsInfo.oldGold));
                oldGold.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            } else {
                oldGold.setText("");
                costs.setText(PetStringUtil.getString(R.string.pet_text_1006));
                costs.setTextColor(Color.parseColor("#ffb321"));
            }
            // Button state follows this order: unpacked local source means downloaded. No zip file
            // and no running task means not downloaded. A running task shows that task's live
            // progress. A zip without a running task falls back to the download button, whatever
            // the stored byte counts say.
            if (getLoginAccount().getFaceMapStoreManager().isLocalSourceExist(getLoginAccount(), faceBean.mapsInfo)) {
                // The unpacked pack exists locally, so the button takes its done style without
                // looking at any download task.
                faceDownload(true, this);
            } else {
                File downloadFile = getLoginAccount().getFaceMapStoreManager().getLocalZip(faceBean.mapsInfo);
                // The running task is looked up by the pack's download URL. With neither zip nor
                // task, the plain download button is shown.
                if (!FileUtils.checkFile(downloadFile) && DownloadController.getInstance().getRunningDownloadTask(faceBean.mapsInfo.downloadUrl) == null) {//先判断文件是否存在
                    faceDownload(false, this);
                } else {
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(faceBean.mapsInfo.downloadUrl);
                    if (task != null) {
                        // The small-file getters return int byte counts, the same kind the
                        // progress callback receives.
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFarBytes = task.getSmallFileSoFarBytes();
                        // A zero total would make the division below give Infinity, which casts to
                        // Integer.MAX_VALUE. Zero counts therefore show 0 directly.
                        if (totalBytes == 0 || soFarBytes == 0) {
                            faceProgress(this, 0);
                        } else {
                            // Percentage from byte counts. For example, 300 of 1200 bytes gives
                            // 0.25 * 100 = 25.
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100f);
                            faceProgress(this, progress);
                        }
                    } else {
                        // The id is built from the URL and zip path, the same pair
                        // FileDownloadUtils uses to key the downloader's stored counts.
                        int downloadId = FileDownloadUtils.generateId(faceBean.mapsInfo.downloadUrl, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            faceDownload(false, this);
                        } else {
                            faceDownload(false, this);
                        }
                    }
                }
            }
        }

        public void bindDetail(FaceDetailBean result) {
            // The description and image are set only when the icon string is non-empty. The image
            // is then loaded only if its own string is non-empty too.
            if (!(TextUtils.isEmpty(result.mapsInfo.icon) || result.mapsInfo == null)) {
                if (!TextUtils.isEmpty(result.mapsInfo.image)) {
                    faceIcon.setImageURI(Uri.parse(result.mapsInfo.image));
                }
                faceContent.setText(result.mapsInfo.content);
            }
        }

        /**
         * Handles taps on the download button. Without a network it only toasts. Otherwise a paid
         * pack not yet bought (gold > 0, buyStatus 0) needs the dialog's confirming callback, and
         * every other pack goes straight to buyAndDownloadFace.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (v.getId() == faceDownload.getId()) {
                    if (NetworkUtils.isNetworkAvailable(getContext())) {
                        if (faceBean.mapsInfo.gold > 0 && faceBean.mapsInfo.buyStatus == 0) {
                            // The dialog text formats in the gold price. Only the first callback
                            // is supplied, and it starts the purchase.
                            getDialogModule().showTwoButtonDialog(String.format(PetStringUtil.getString(R.string.pet_text_292), faceBean.mapsInfo.gold), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    buyAndDownloadFace();
                                }
                            }, null);
                        } else {
                            buyAndDownloadFace();
                        }
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    }
                }
            }
        };

        /**
         * 购买表情，成功后下载
         */
        private void buyAndDownloadFace() {
            // Free and already-bought packs also pass through buyFace before downloading. onNext
            // marks buyStatus 1 locally, so a later tap skips the confirmation dialog without
            // reloading details.
            FaceController.getInstance().buyFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    faceBean.mapsInfo.buyStatus = 1;
                    downloadImg();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // A failed purchase only toasts, so no download starts.
                    ToastUtils.show(FaceDetailActivity.this, error.getDetail());
                }
            });
        }

        /**
         * 下載表情
         */

        private void downloadImg() {
            // onStart swaps the button for the bar at 0 and logs a statistics event. onComplete
            // and onError restore the button through faceDownload. This listener never moves the
            // bar past 0; the holder's progress callback does that for matching tasks.
            FaceController.getInstance().downloadFace(getLoginAccount(), faceBean.mapsInfo, new Listener<Boolean>() {

                @Override
                public void onStart(Controller controller) {
                    faceDownload.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgress.setProgress(0);
                    StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.FACE_CENTER_DOWNLOAD));
                }

                @Override
                public void onComplete(Controller controller) {
                    // mFaceHeaderHolder is this same holder instance, so the update lands on the
                    // visible header.
                    faceDownload(true, mFaceHeaderHolder);
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    faceDownload(false, mFaceHeaderHolder);
                }
            });
        }

        /**
         * Left empty: only progress, completed and error change the header.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only tasks tagged with FaceDownloadEvent whose URL equals the loaded pack's URL move
            // this bar; downloads for other packs are ignored. instanceof is already false for a
            // null tag.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                if (mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                    if (totalBytes == 0 || soFarBytes == 0) {
                        faceProgress(mFaceHeaderHolder, 0);
                    } else {
                        // Same percentage as bindLocalData. For example, 512 of 2048 bytes gives
                        // 25.
                        int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100f);
                        faceProgress(mFaceHeaderHolder, progress);
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            // Same tag and URL filter as progress, then switches the button to its done style.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                if (mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                    faceDownload(true, mFaceHeaderHolder);
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            // Same filter; a failed matching download puts the plain download button back.
            if (task.getTag() != null && task.getTag() instanceof FaceDownloadEvent) {
                if (mFaceDetailBean != null && mFaceDetailBean.mapsInfo != null && task.getUrl().equals(mFaceDetailBean.mapsInfo.downloadUrl)) {
                    faceDownload(false, mFaceHeaderHolder);
                }
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }
    }

    /**
     * Type parameters are the view holder, the header bean, the grid item bean and the footer
     * bean; header and footer both use FaceDetailBean.
     */
    private class FaceGridAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, FaceDetailBean, FaceDetailMapsBean, FaceDetailBean> {
        public void update(FaceDetailBean faceDetailBean) {
            // Replaces all grid items with the bean's maps and rebinds every row, including the
            // header, which runs bindLocalData again.
            super.setItems(faceDetailBean.maps);
            notifyDataSetChanged();
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            // Returns the holder built in initView instead of inflating a new one.
            return mFaceHeaderHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_grid_item, parent, false);
            // Square cells a quarter of the screen wide. For example, 1080 px gives 270 by 270.
            int width = ScreenUtils.getScreenWidth(FaceDetailActivity.this) / 4;
            view.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            return new FaceGridHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.face_detail_foot_layout, parent, false);
            return new FaceFootHolder(view);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceDetailHeaderHolder faceDetailHeaderHolder = (FaceDetailHeaderHolder) holder;
            // getHeader returns the bean that refreshUI passed to setHeader.
            faceDetailHeaderHolder.bindLocalData(getHeader());
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceGridHolder faceGridHolder = (FaceGridHolder) holder;
            // Each cell keeps its bean, which showPop later reads for the animated image URL.
            faceGridHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
            FaceFootHolder faceFootHolder = (FaceFootHolder) holder;
            faceFootHolder.bindData(getFooter());
        }
    }

    private class FaceGridHolder extends RecyclerView.ViewHolder {
        FrescoImageView imageView;
        /**
         * Each holder has its own detector, fed from the touch listener below, so long-press
         * timing is tracked per cell.
         */
        GestureDetector mGesture = new GestureDetector(FaceDetailActivity.this, new GestureListener());
        FaceDetailMapsBean faceDetailMapsBean;

        public FaceGridHolder(View itemView) {
            super(itemView);
            imageView = (FrescoImageView) itemView.findViewById(R.id.face_grid_preview);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event goes to the detector first, so it can time the press and call
                    // onLongPress.
                    mGesture.onTouchEvent(event);
                    //长按弹出对话框后，设置关闭
                    if (1 == event.getAction() || 3 == event.getAction()) {
                        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL. Lifting or cancelling the
                        // touch closes any open preview, so it shows only while the finger stays
                        // down.
                        hidePop();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Records which cell the gesture began on, for the check in onLongPress.
                        touchPosition = getAdapterPosition();
                    }
                    // Returning true for ACTION_DOWN makes the view receive the rest of the
                    // gesture, which the up and cancel handling above depends on.
                    return true;
                }
            });
        }


        public void bindData(FaceDetailMapsBean bean) {
            this.faceDetailMapsBean = bean;
            // The small icon fills the cell; the popup uses the bean's separate image field.
            imageView.setImageURI(Uri.parse(bean.icon));
        }

        class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // Opens the popup only when the pressed cell's adapter position still equals the
                // recorded down position.
                if (touchPosition == getAdapterPosition()) {
                    showPop(FaceGridHolder.this);
                }
            }
        }

        /**
         * Sizes a 90 dp square popup, loads the cell's animated image into it with a spinner until
         * Fresco reports success or failure, and places it just above the pressed cell.
         */
        public void showPop(FaceGridHolder holder) {
            final int width = ScreenUtils.dp2px(FaceDetailActivity.this, 90f);
            if (mPopupWindow == null) {
                View view = getLayoutInflater().inflate(R.layout.face_pop_layout, null);
                mPopupWindow = new PopupWindow(view, width, width);
                // Focusable lets the popup take input while it shows.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.face_pop_background));
            }
            FrescoImageView gifView = (FrescoImageView) mPopupWindow.getContentView().findViewById(R.id.face_grid_preview);
            final ProgressBar progressBar = (ProgressBar) mPopupWindow.getContentView().findViewById(R.id.progress);
            // The spinner is reset each time because the popup and its views are reused across
            // cells.
            progressBar.setVisibility(View.VISIBLE);
            final int[] location = new int[2];
            holder.imageView.getLocationOnScreen(location);

            Uri uri = Uri.parse(faceDetailMapsBean.image);
            if (uri != null) {
                gifView.setGifImageURI(uri, new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                progressBar.setVisibility(View.GONE);
            }

            // x is the cell's left edge minus 17 dp, and y is the cell's top minus the popup
            // height, so the popup sits above the cell. For example, at density 3 with the cell at
            // (270, 800), the popup goes at (219, 530).
            mPopupWindow.showAtLocation(holder.imageView, Gravity.NO_GRAVITY, location[0] - ScreenUtils.dp2px(FaceDetailActivity.this, 34f) / 2, location[1] - mPopupWindow.getHeight());
        }
    }


    /**
     * Footer row showing the pack author's icon, name and description from the same bean as the
     * header.
     */
    private class FaceFootHolder extends RecyclerView.ViewHolder {
        TextView authorName;
        TextView authorContent;
        FrescoImageView authorIcon;

        public FaceFootHolder(View itemView) {
            super(itemView);
            authorName = (TextView) itemView.findViewById(R.id.author_name);
            authorContent = (TextView) itemView.findViewById(R.id.author_content);
            authorIcon = (FrescoImageView) itemView.findViewById(R.id.author_icon);
        }


        public void bindData(FaceDetailBean faceBean) {
            // The icon loads only when its URL is non-empty; name and content are always set.
            if (!TextUtils.isEmpty(faceBean.mapsInfo.authorIcon)) {
                authorIcon.setImageURI(Uri.parse(faceBean.mapsInfo.authorIcon));
            }
            authorName.setText(faceBean.mapsInfo.authorName);
            authorContent.setText(faceBean.mapsInfo.authorContent);
        }
    }

    /**
     * 下载状态
     */
    public void faceDownload(boolean hasDownload, FaceDetailHeaderHolder faceDetailHeaderHolder) {
        // true gives the gray background, gray text, the larger size and the done string; false
        // gives the white-text background with the download string. Both branches show the button
        // and hide the bar, ending any progress display.
        if (hasDownload) {
            faceDetailHeaderHolder.faceDownload.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background_gray_2));
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#999999"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_946));
            faceDetailHeaderHolder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.text_size_face_download));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        } else {
            faceDetailHeaderHolder.faceDownload.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_download_background));
            faceDetailHeaderHolder.faceDownload.setTextColor(Color.parseColor("#ffffff"));
            faceDetailHeaderHolder.faceDownload.setText(PetStringUtil.getString(R.string.pet_text_494));
            faceDetailHeaderHolder.faceDownload.getPaint().setTextSize(getResources().getDimension(R.dimen.txt_size_b3));
            faceDetailHeaderHolder.faceDownload.setVisibility(View.VISIBLE);
            faceDetailHeaderHolder.downloadProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 下载进度
     */
    public void faceProgress(FaceDetailHeaderHolder faceDetailHeaderHolder, int progress) {
        // Hides the button and shows the bar at the given percentage. faceDownload is the only
        // shown call that reverses this.
        faceDetailHeaderHolder.faceDownload.setVisibility(View.GONE);
        faceDetailHeaderHolder.downloadProgress.setVisibility(View.VISIBLE);
        faceDetailHeaderHolder.downloadProgress.setProgress(progress);
    }

}
