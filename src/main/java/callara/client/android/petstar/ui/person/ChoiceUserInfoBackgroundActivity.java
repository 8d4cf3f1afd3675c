/*
 * Shows a three-column grid of profile cover backgrounds loaded page by page from the server, with
 * a header row for picking a photo from the gallery or the camera, and applies the user's choice
 * to the logged-in account. A first page puts a locally built default entry at the head of
 * mChatBackgroundBeans, and the adapter receives a fresh copy of that list on every setData.
 * Tapping a server background updates the account and the server right away, then downloads the
 * full image through DownloadController. The adapter is registered as that controller's listener,
 * so it redraws the progress of visible cells and closes the screen when the chosen image
 * finishes. A picked photo goes through crop, then preview, then upload, and the uploaded URL
 * becomes the cover. mLastChoiceBackground is shared by the click handler, the binder and the
 * completed callback; it decides which cell is checked and when the screen closes.
 */
package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.UserInfoBackgroundDownloadEvent;
import callara.client.android.library.events.person.CoverUpdateEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.photo.inside.PhotoCropActivity;
import callara.client.android.petstar.ui.message.theme.PreviewUserSpaceBackgroundActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.FrescoUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.decoration.GridItemDecorationWidthHead;
import callara.client.android.uilibrary.headerrecyclerview.HeaderRecyclerViewAdapter;
import callara.client.android.uilibrary.headerrecyclerview.HeaderSpanSizeLookup;
import callara.client.android.uilibrary.mugen.BaseAttacher;
import callara.client.android.uilibrary.mugen.Mugen;
import callara.client.android.uilibrary.mugen.MugenCallbacks;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.LoadMoreView;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * 个人资料背景选择界面
 */
public class ChoiceUserInfoBackgroundActivity extends PetstarActivity {

    /**
     * Passes the current cover URL under "cover", which onSafeCreate reads to mark the selected
     * cell; does nothing when activity is null.
     */
    public static void launchForResult(Activity activity, String currentCover) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoiceUserInfoBackgroundActivity.class);
            intent.putExtra("cover", currentCover);
            activity.startActivity(intent);
        }
    }

    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    private LoadMoreView mLoadMoreView;
    private BaseAttacher mLoadMoreAttacher;
    /**
     * Read by Mugen through isLoading() so no second page is requested while one is in flight; set
     * in onStart and cleared in onNext or onError.
     */
    private boolean isLoading;
    /**
     * Master list of entries shown in the grid; the adapter never holds this instance, only copies
     * made in setData.
     */
    private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<>();
    /**
     * One-based number of the next page to request; it advances only after a successful onNext, so
     * a failed page is asked for again.
     */
    private long mPageNextNo = 1;
    /**
     * Written to the saved state and read back from it so the value survives the activity being
     * recreated.
     */
    private String mLastCameraPicOutPath;
    /**
     * URL of the cover currently chosen; null or empty means the default entry is the selection.
     */
    private String mLastChoiceBackground;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Only a recreated activity has saved state to restore the camera path from.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }
        setContentView(R.layout.activity_choice_chat_background);
        initTitleBar();
        mLayoutInflater = LayoutInflater.from(this);
        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10),3, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3) ;
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // The span-size lookup is built from this adapter, so header and footer positions can be
        // sized apart from the image cells.
        HeaderSpanSizeLookup headerSpanSizeLookup =  new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);

        // Mugen calls onLoadMore as the list nears its end, unless isLoading() reports that a
        // request is still running.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                ChoiceUserInfoBackgroundActivity.this.loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return ChoiceUserInfoBackgroundActivity.this.isLoading;
            }
        });
        // A larger offset on Wi-Fi starts fetching the next page sooner.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        mLastChoiceBackground = getIntent().getStringExtra("cover");
        // Plain objects stand in as header and footer values; the header binder ignores its data
        // and the footer binder does nothing.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());

        // setData notifies only once the RecyclerView has an adapter, so the earlier setData call
        // above just stores items.
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter receives download callbacks from the moment data loads until finish() or
        // onDestroy removes it.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        // Runs after the listener is registered, so a download started from the first page is
        // always reported to the adapter.
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // The listener is removed in finish(), so callbacks stop as soon as the screen starts
        // closing; onDestroy removes it as well when the activity is destroyed without finish().
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onDestroy();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_340));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Restarts from page one and allows the cached copy, so a stored page can appear before the
     * network reply.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    private void loadMoreData() {
        loadData(false);
    }

    /**
     * needCache is true only for the first page; later pages come from the network only. Each
     * request asks for 24 items, with the long page number narrowed to int.
     */
    private void loadData(final boolean needCache) {
        int mPageSize = 24;
        UserController.getInstance().userBackgroundList(getLoginAccount(), (int)mPageNextNo, mPageSize, needCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // The load-more footer is shown only while a page after the first is loading.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // For the first page, the cached result replaces the list and the default entry
                // goes in front. Because mPageNextNo is still 1 until onNext succeeds, onNext
                // clears the list again, so cached items are replaced rather than duplicated.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault(FrescoUtils.getUriFromRes(R.drawable.user_cover_default).toString()));
                }
                // An empty cached page leaves the adapter as it was.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                    mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
            }

            @Override
            public void onNext(Controller controller, GetChatBackGroundListBean result) {
                // Same rebuild as the cache path: on the first page the list restarts with the
                // default entry, which is why the count check below subtracts one.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault(FrescoUtils.getUriFromRes(R.drawable.user_cover_default).toString()));
                }
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                // Load more stays on only while the list, less the default entry, holds fewer
                // items than the server's count; an empty page stops paging.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    // Example: the server count is 30. Page one gives 1 + 24 = 25 entries, and 24
                    // < 30, so paging continues. Page two adds 6 more, making 31 - 1 = 30 >= 30,
                    // so paging stops.
                    if (mChatBackgroundBeans.size() - 1 >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
                // The footer text is switched after every successful page, whether or not more
                // pages remain.
                mLoadMoreView.noMoreText();

                // Advancing here, and not in onStart, keeps the page number tied to data that
                // actually arrived.
                ++mPageNextNo;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // The page number is left unchanged and load more is re-enabled, so the next
                // scroll to the end requests the same page again.
                ToastUtils.show(getContext(), error.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the value is part of the saved state.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Request codes keep the two result sources apart: the preview screen returns a file path, and
     * the crop screen returns a URI.
     */
    public static final int REQUEST_CODE_PREVIEW_CAMERA_PICTRUE = 64263;
    public static final int REQUEST_CODE_CROP_IMAGE = 64273;

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Flow for a picked photo: onPickerImage opens the crop screen with
        // REQUEST_CODE_CROP_IMAGE. Its result opens the preview with
        // REQUEST_CODE_PREVIEW_CAMERA_PICTRUE, and the preview's "file" extra is finally uploaded
        // here.
        if (requestCode == REQUEST_CODE_PREVIEW_CAMERA_PICTRUE && resultCode == RESULT_OK && data != null) {
            String filePath = data.getStringExtra("file");
            // A missing or empty path ends the flow silently; nothing is uploaded.
            if(!TextUtils.isEmpty(filePath)) {
                onChoiceChatBackground(Uri.fromFile(new File(filePath)));
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri image = data.getData();
            if (image != null) {
                // Only the path of the cropped image's URI is passed on to the preview screen.
                PreviewUserSpaceBackgroundActivity.launchForResult(getActivity(), image.getPath(), REQUEST_CODE_PREVIEW_CAMERA_PICTRUE);
            }
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        PhotoCropActivity.launchForResult(getActivity(), photoUri, null, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Uploads the local file at photoUri's path; a null URI does nothing. While the upload runs,
     * the progress dialog stays up until onNext or onError dismisses it.
     */
    protected void onChoiceChatBackground(final Uri photoUri) {
        if(photoUri != null) {
            UploadController.getInstance().uploadFile(getLoginAccount(), 1, 0, photoUri.getPath(), new Listener<UploadFileResultBean>() {

                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_505), false);
                }

                @Override
                public void onNext(Controller controller, UploadFileResultBean result) {
                    try {
                        // The uploaded file is copied into the download cache under a name
                        // generated from the local URI string. A failed copy is only printed, and
                        // the cover change below still goes ahead.
                        File downloadFile= DownloadController.generateDownloadImageSaveFile(getLoginAccount(), photoUri.toString());
                        if(downloadFile != null) {
                            FileUtils.copyFile(new File(photoUri.getPath()), downloadFile);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sets the selection to the server URL of the upload, stores it on the
                    // account, and tells other screens through CoverUpdateEvent. The server is
                    // then updated with -1 as the id, not a list entry's id, and with no listener,
                    // so the outcome of that call is not checked.
                    mLastChoiceBackground = result.url;
                    Account account = getLoginAccount();
                    account.setCover(mLastChoiceBackground);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(mLastChoiceBackground));
                    UserController.getInstance().backgroundUpdate(getLoginAccount(), -1, result.url, null);
                    getDialogModule().dismissDialog();
                    // Closes only after the dialog is dismissed, so no dialog is left on a
                    // finished window.
                    finish();
                }

                @Override
                public void onError(Controller controller, ClientException error) {
                    // On failure the dialog goes away but the screen stays open, so the user can
                    // pick again.
                    ToastUtils.show(ChoiceUserInfoBackgroundActivity.this, error.getDetail());
                    getDialogModule().dismissDialog();
                }
            });
        }
    }

    /**
     * Header row with the gallery and camera buttons; its listeners are created once per holder
     * and reattached on each bind.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder{

        public View choiceFromPicture;
        public View choiceFromCamera;

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        private OnNotFastClickListener mOnPicturesClickListener =  new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the gallery picker; the chosen image returns through onPickerImage.
                getPickerModule().launchPickerForResult();
            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the system camera; the photo's result is handled by the picker module of
                // the base activity.
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder{

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the entry last bound to this cell. The click handler reads chatBackgroundBean, so a
     * cell must be bound before it can be tapped.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;
        public ChatBackgroundBean chatBackgroundBean;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon =  (FrescoImageView)view.findViewById(R.id.icon);
            choiceFlag = (ImageView)view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView)view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar)view.findViewById(R.id.download_progress);
        }

        /**
         * There are three outcomes. The default entry is applied and the screen closes at once,
         * with no download. With no network, only a toast is shown. Otherwise the account and
         * server are updated first, and the full image is then downloaded unless it is already
         * complete on disk.
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The default image comes from app resources, so it is applied even when the
                // device is offline.
                if(chatBackgroundBean.isDefault()) {
                    Account account = getLoginAccount();
                    account.setCover(chatBackgroundBean.bigImage);
                    account.updateToLoginAccount();
                    EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
                    UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null);
                    finish();
                } else if(!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    // The selection is set before any download starts, so completed() can tell
                    // that this URL is the chosen one and close the screen.
                    mLastChoiceBackground = chatBackgroundBean.bigImage;
                    Account account = getLoginAccount();
                    account.setCover(mLastChoiceBackground);
                    account.updateToLoginAccount();
                    UserController.getInstance().backgroundUpdate(getLoginAccount(), chatBackgroundBean.id, chatBackgroundBean.bigImage, null);
                    File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                    // No file on disk yet: the download starts, and a full rebind moves the check
                    // mark to this cell.
                    if(!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                        // If a task for this URL is already running, the tap does nothing more,
                        // and completed() will close the screen when the task ends.
                        if (task == null) {
                            int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                            long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                            long totalBytes = FileDownloader.getImpl().getTotal(downloadId);

                            // Example: 512000 of 512000 bytes recorded means the image is
                            // complete, so the cover event is posted and the screen closes. A
                            // partial record such as 200000 of 512000 restarts the download
                            // instead.
                            if (totalBytes > 0 && soFarBytes == totalBytes) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new CoverUpdateEvent(chatBackgroundBean.bigImage));
                                finish();
                            } else {
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new UserInfoBackgroundDownloadEvent(chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        };

        public void bindData(final ChatBackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            if(chatBackgroundBean.isDefault()) {
                // The default entry's icon is a resource URI and is used as is; server icons are
                // requested through ImageDisplayer's 160 WebP variant.
                icon.setImageURI(UriUtils.parseUri(chatBackgroundBean.icon));
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }
            // Example: opened with an empty cover, only the default cell is checked. Opened with a
            // URL, only the cell whose bigImage equals it is checked.
            if(TextUtils.isEmpty(mLastChoiceBackground) && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(mLastChoiceBackground)
                    && mLastChoiceBackground.equals(chatBackgroundBean.bigImage)) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }
            if(chatBackgroundBean.isDefault()) {
                itemView.setOnClickListener(mOnClickListener);
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                // A missing file shows the not-downloaded state: the badge is visible, the bar's
                // max is 0, and the cell stays tappable so a tap starts the download.
                if(!callara.client.android.utils.java.FileUtils.checkFile(downloadFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    // While a task runs the cell ignores taps, so the same download cannot be
                    // started twice. Example: 300 of 1200 bytes gives 300 / 1200 * 100 = 25.
                    if (task !=null) {
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFarBytes = task.getSmallFileSoFarBytes();
                        // Checking for zero avoids dividing by a total that is not known yet; in
                        // that case the bar shows 0.
                        if (totalBytes != 0 && soFarBytes !=0) {
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        // With no running task, progress comes from FileDownloader's record for
                        // the id built from this URL and path, the same pair the click handler
                        // checks.
                        int downloadId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                        long soFarBytes = FileDownloader.getImpl().getSoFar(downloadId);
                        long totalBytes = FileDownloader.getImpl().getTotal(downloadId);

                        // A completed record hides all progress, leaving the cell as a plain
                        // selectable image.
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            // A partial record shows its percentage, and a tap restarts the
                            // download through the click handler.
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 != totalBytes && 0 !=soFarBytes) {
                                int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                                downloadProgress.setProgress(progress);
                            } else {
                                downloadProgress.setProgress(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Also receives DownloadController callbacks, which update visible cells in place instead of
     * rebinding the whole list.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, ChatBackgroundBean, Object> implements DownloadController.DownloadListener {

        /**
         * Copying means later changes to mChatBackgroundBeans reach the grid only on the next
         * setData; a null list is passed through as is.
         */
        public void setData(List<ChatBackgroundBean> chatBackgroundBeans) {
            if(chatBackgroundBeans != null) {
                chatBackgroundBeans = new LinkedList<ChatBackgroundBean>(chatBackgroundBeans);
            }
            setItems(chatBackgroundBeans);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with no parent drops the header root's layout parameters from XML.
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_user_background_head, null));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
            ChatBackgroundViewHolder viewHolder =  new ChatBackgroundViewHolder(convertView);
            // An aspect ratio of 1 keeps each thumbnail square, whatever the column width.
            viewHolder.icon.setAspectRatio(1.f);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
            // The single mLoadMoreView instance serves as the footer, set to full width, so
            // loadData toggles the same view the grid shows.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            HeadViewHolder headViewHolder = (HeadViewHolder)viewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)viewHolder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // The cast works because GridLayoutManager extends LinearLayoutManager. Only attached
            // children are checked, and each image cell whose entry's bigImage equals the task URL
            // is updated. Cells off screen pick up their state from bindData when they are
            // rebound.
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int position = firstVisibleItem + i;
                if(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(position);
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        // A queued task shows an empty bar out of 100 and hides the not-downloaded
                        // badge.
                        chatBackgroundViewHolder.downloadProgress.setMax(100);
                        chatBackgroundViewHolder.downloadProgress.setProgress(0);
                        chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Connection, block completion, pause, retry and warning callbacks leave the cells
         * unchanged.
         */
        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int position = firstVisibleItem + i;
                if(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(position);
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        chatBackgroundViewHolder.downloadProgress.setMax(100);
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                        // Example: 750 of 1000 bytes gives 750 / 1000 * 100 = 75; a zero count
                        // shows 0 instead of dividing.
                        if (totalBytes != 0 && soFarBytes !=0) {
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                        } else {
                            chatBackgroundViewHolder.downloadProgress.setProgress(0);
                        }
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
        }

        @Override
        public void completed(BaseDownloadTask task) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int position = firstVisibleItem + i;
                if(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(position);
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        // A finished cell hides both the bar and the badge.
                        chatBackgroundViewHolder.downloadProgress.setVisibility(View.GONE);
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                        // The screen closes only when the finished URL is the one the user chose
                        // and the activity is still alive; finishing other downloads leaves it
                        // open.
                        if(!TextUtils.isEmpty(mLastChoiceBackground)
                                && mLastChoiceBackground.equals(task.getUrl())
                                && !isDestroyedActivity()) {
                            finish();
                        }
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)mRecyclerView.getLayoutManager();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                int position = firstVisibleItem + i;
                if(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                    ChatBackgroundBean chatBackgroundBean = getItem(position);
                    if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                        ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                        // A failed download goes back to the same not-downloaded look that
                        // bindData gives a missing file.
                        chatBackgroundViewHolder.downloadProgress.setMax(0);
                        chatBackgroundViewHolder.downloadProgress.setProgress(0);
                        chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                    }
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
}
