/*
 * Shows a three-column grid of chat backgrounds, loaded page by page from ChatController, under a
 * header row with the current background, a gallery button and a camera button. Tapping a cell
 * saves it as the chosen background in ChatPreferencesStore, starts a DownloadController download
 * of its big image when that is not finished on disk, and posts ChangeChatBackgroundEvent once the
 * image is ready. The adapter is also a DownloadController listener and redraws progress on
 * visible cells. State shared across callbacks is the bean list, the next page number and the
 * isLoading flag read by the Mugen scroll attacher. onSafeCreate builds the views before
 * onSafePostCreate registers the listener and loads the first page; finish and onDestroy
 * unregister it.
 */
package callara.client.android.petstar.ui.message.theme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CommonChatBackgroundDownloadEvent;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.ChangeChatBackgroundEvent;
import callara.client.android.support.EventBusUtil;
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
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ChoiceChatBackgroundCommActivity extends PetstarActivity {

    /**
     * Request code for the preview screen: onPickerImage launches the preview with it and
     * onSafeActivityResult accepts only results carrying it.
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 0xFB08;

    /**
     * Backing list for the grid; after any first-page result its element 0 is the default entry
     * built by makeDefault. The adapter receives a copy through setData, so changes here show only
     * after the next setData.
     */
    private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<>();

    private RecyclerView mRecyclerView;
    private LayoutInflater mLayoutInflater;

    private BaseAttacher mLoadMoreAttacher;
    private LoadMoreView mLoadMoreView;
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;

    /**
     * Kept across activity recreation under the key LastCameraPicOutPath, written in
     * onSaveInstanceState and read back in onSafeCreate.
     */
    private String mLastCameraPicOutPath;

    /**
     * Reported to Mugen through isLoading(); set true in onStart and false in onNext or onError.
     */
    private boolean isLoading;
    /**
     * Page to request next, starting at 1. It is incremented only after a successful onNext, so a
     * value of 1 or less means the next result replaces the list instead of extending it.
     */
    private long mPageNextNo = 1;
    /**
     * In-flight list request; it is cancelled before each new request and in finish, so only one
     * request's callbacks modify the list.
     */
    private Controller mLastController;

    /**
     * A null activity is ignored, so nothing is launched.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ChoiceChatBackgroundCommActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // Restores the camera output path saved by onSaveInstanceState when the activity is
        // recreated.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }

        setContentView(R.layout.activity_choice_chat_background_comm);

        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);

        // Column count shared by the item decoration and the grid manager so spacing and layout
        // agree.
        final int itemCount = 3;
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), itemCount, true));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), itemCount);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();

        // The span lookup is built from both the adapter and the manager, so span sizes can depend
        // on which rows are header or footer.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);

        // The attacher calls loadMoreData from onLoadMore and asks isLoading() first; returning
        // the flag blocks a second page request while one is running.
        mLoadMoreAttacher = Mugen.with(mRecyclerView, new MugenCallbacks() {
            @Override
            public void onLoadMore() {
                loadMoreData();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
        // Wi-Fi gets offset 22 and other connections 13. The value is read once here and is not
        // updated if the network changes later.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        // Header and footer are placeholder objects whose contents are never read: the header
        // binds from preferences and the footer view is mLoadMoreView.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The adapter must be registered before the first load so it receives progress events. It
        // is removed in both finish and onDestroy, so destruction without finish also unregisters
        // it.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        initData();
    }

    private void initTitleBar() {
        final TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Restarts from page 1 and allows the cached result to show first.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    /**
     * Later pages are requested without cache, using the current mPageNextNo.
     */
    private void loadMoreData() {
        loadData(false);
    }

    private void loadData(boolean needCache) {
        // Cancelling first stops an older request from adding its page to the list after this one.
        cancelController(mLastController);
        // Page size 24. The end of the list is decided from the server's count, not from this
        // size.
        int mPageSize = 24;
        // The long page number is narrowed to int for the controller call.
        mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int)mPageNextNo, mPageSize, needCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // On later pages the footer shows a loading message; on page 1 it stays hidden.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // A cached first page rebuilds the list with the default entry first. A network
                // first page then clears it again in onNext, so cached entries are replaced, not
                // duplicated. The adapter is only refreshed here when the cached page is
                // non-empty.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                }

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
                // On page 1 the list is reset to just the default entry before appending, so a
                // reload from initData drops earlier pages.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                }

                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }

                // Always refreshes, so an empty first page still shows the default entry.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);

                // Example: page 1 returns 24 of count 30, giving size 25, and 24 < 30 keeps
                // loading on. Page 2 returns 6, giving size 31, and 30 >= 30 disables it.
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    // Loading more stops once the local list, less the added default entry,
                    // reaches the server's total count. An empty page also stops it.
                    if (mChatBackgroundBeans.size() - 1 >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }

                // The footer is set to its no-more text after every page. The page number is
                // advanced before isLoading is cleared, so the next onLoadMore asks for the
                // following page.
                mLoadMoreView.noMoreText();
                mPageNextNo++;
                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                // mPageNextNo is not advanced on error, so the next load-more requests the same
                // page again; load-more is re-enabled to allow that.
                ToastUtils.show(getContext(), error.getDetail());
                mLoadMoreView.noMoreText();
                isLoading = false;
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        });
    }

    @Override
    public void finish() {
        // Unregisters from download events and cancels the pending list request as soon as the
        // activity finishes, before onDestroy runs.
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the camera output path so onSafeCreate can restore it after recreation.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Accepts only an OK result from the preview with a non-empty "file" extra, which is
        // turned into a file URI before being applied.
        if (requestCode == REQUEST_CODE_PREVIEW_PICTRUE && resultCode == Activity.RESULT_OK && data != null) {
            String filePath = data.getStringExtra("file");
            if (!TextUtils.isEmpty(filePath)) {
                onChoiceChatBackground(Uri.fromFile(new File(filePath)));
            }
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A picked image is not applied directly. Its path goes to the preview screen, and only
        // the file returned from there is applied.
        PreviewChatBackgroundActivity.launchForResult(getActivity(), photoUri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * Saves the photo as the chosen background, tells other screens through the common event bus,
     * then refreshes so the header and check marks re-read the preference. A null URI does
     * nothing.
     */
    protected void onChoiceChatBackground(Uri photoUri) {
        if (photoUri != null) {
            ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), ChatBackgroundBean.makePhoto(photoUri), false);
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
            mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter with one header, the background items and one footer. It also receives
     * DownloadController callbacks to update the progress of visible cells.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, ChatBackgroundBean, Object> implements DownloadController.DownloadListener{

        /**
         * Copies the list so later edits to mChatBackgroundBeans do not change the adapter's items
         * until the next setData; null is passed through uncopied. The notify is skipped before
         * the adapter is attached, as in onSafeCreate.
         */
        public void setData(List<ChatBackgroundBean> chatBackgroundBeans) {
            if (chatBackgroundBeans != null) {
                chatBackgroundBeans = new LinkedList<>(chatBackgroundBeans);
            }

            setItems(chatBackgroundBeans);
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with no parent, so the header layout's root layout params are not applied.
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head_comm, null));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(convertView);
            // Aspect ratio 1 keeps each thumbnail square.
            viewHolder.icon.setAspectRatio(1f);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
            // Reuses the single mLoadMoreView as the footer: -1 is MATCH_PARENT width and -2
            // WRAP_CONTENT height.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) viewHolder;
            ChatBackgroundBean chatBackgroundBean = getItem(position);
            chatBackgroundViewHolder.bindData(chatBackgroundBean);
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        }

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Only downloads tagged with CommonChatBackgroundDownloadEvent are handled; other
            // downloads reported by the shared DownloadController are ignored.
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }
            // The cast holds because GridLayoutManager extends LinearLayoutManager. Each child's
            // index is the first visible adapter position plus its child offset.
            int startLine = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                int index = startLine + i;

                // Skips the header and footer children, which have other holder types.
                if (!(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder)) {
                    continue;
                }

                ChatBackgroundBean chatBackgroundBean = getItem(index);

                // Cells are matched by big-image URL, so every visible cell with that URL is
                // updated.
                if (!task.getUrl().equals(chatBackgroundBean.bigImage)) {
                    continue;
                }


                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                // A pending download resets the bar to 0 of 100 and hides the download icon.
                chatBackgroundViewHolder.downloadProgress.setMax(100);
                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }
            int startLine = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                int index = startLine + i;

                if (!(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder)) {
                    continue;
                }

                ChatBackgroundBean chatBackgroundBean = getItem(index);
                // A missing bean is skipped here before its URL is compared.
                if (chatBackgroundBean == null) {
                    continue;
                }

                if (!task.getUrl().equals(chatBackgroundBean.bigImage)) {
                    continue;
                }

                ChatBackgroundViewHolder chatBackgroundViewHolder  = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));

                chatBackgroundViewHolder.downloadProgress.setMax(100);
                // Zero total or zero progress shows 0. Otherwise, for example, 512 of 2048 bytes
                // gives 0.25 × 100 = 25.
                if (totalBytes == 0 || soFarBytes == 0) {
                    chatBackgroundViewHolder.downloadProgress.setProgress(0);
                } else {
                    int progress = (int)((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                    chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                }
                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }
            // A full rebind lets bindData read the finished file and download records for each
            // cell.
            notifyDataSetChanged();
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() == null || !(task.getTag() instanceof CommonChatBackgroundDownloadEvent)) {
                return;
            }
            int startLine = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                int index = startLine + i;

                if (!(mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i))
                        instanceof ChatBackgroundViewHolder)) {
                    continue;
                }

                ChatBackgroundBean chatBackgroundBean = getItem(index);
                if (!task.getUrl().equals(chatBackgroundBean.bigImage)) {
                    continue;
                }

                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder)mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));

                // Max 0 with the icon visible is the same state bindData shows for an image not on
                // disk.
                chatBackgroundViewHolder.downloadProgress.setMax(0);
                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
            }

            // If the failed image is the saved choice, the choice falls back to the default entry
            // and the grid is redrawn so the check mark moves.
            ChatBackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            if (lastChoiceChatBackgroundBean != null && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage)) {
                ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), ChatBackgroundBean.makeDefault(),false);
                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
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
     * Header row: the current background thumbnail, a control that opens a confirm dialog, and
     * gallery and camera buttons.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {

        public View chatBgCommLayout;

        public FrescoImageView headIcon;
        public View choiceFromPicture;
        public View choiceFromCamera;

        /**
         * On confirm, the callback re-saves the currently stored background with the last argument
         * true. The other callback argument is null.
         */
        private OnNotFastClickListener mChatBgCommClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getDialogModule().showTwoButtonDialog(PetStringUtil.getString(R.string.pet_text_1321), PetStringUtil.getString(R.string.pet_text_136), PetStringUtil.getString(R.string.pet_text_802), new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(),
                                ChatPreferencesStore.getChatBackgroundComm(getLoginAccount()), true);
                    }
                }, null);
            }
        };

        public HeadViewHolder(View itemView) {
            super(itemView);

            chatBgCommLayout = itemView.findViewById(R.id.chat_bg_comm_layout);

            headIcon = (FrescoImageView) itemView.findViewById(R.id.head_icon);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        /**
         * Opens the picker module's image picker.
         */
        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchPickerForResult();
            }
        };

        /**
         * Opens the system camera through the picker module.
         */
        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

        /**
         * The thumbnail follows the saved choice: a photo loads bigImage at 64dp by 64dp, another
         * choice loads the WebP 160 URL of its icon, and no choice shows an empty URI. Listeners
         * are set again on each bind.
         */
        public void bindData() {
            ChatBackgroundBean lastChatBackgroundBean = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            if (lastChatBackgroundBean != null) {
                if (lastChatBackgroundBean.isPhoto()) {
                    headIcon.setImageURI(lastChatBackgroundBean.bigImage, ScreenUtils.dp2px(getContext(), 64), ScreenUtils.dp2px(getContext(), 64));
                } else {
                    headIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(lastChatBackgroundBean.icon)));
                }
            } else {
                headIcon.setImageURI(Uri.EMPTY);
            }

            chatBgCommLayout.setOnClickListener(mChatBgCommClickListener);
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }
    }

    private class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One grid cell with its thumbnail, check mark, download icon and progress bar.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {

        public FrescoImageView icon;
        public ImageView choiceFlag;
        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        /**
         * Bean from the latest bind. mOnClickListener reads it, so a recycled cell acts on what it
         * currently shows.
         */
        public ChatBackgroundBean chatBackgroundBean;


        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView)view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView)view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar)view.findViewById(R.id.download_progress);
        }

        public void bindData(ChatBackgroundBean chatBackgroundBean) {

            this.chatBackgroundBean = chatBackgroundBean;

            // The default entry has no thumbnail and shows an empty URI.
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }

            // The check mark shows when the saved choice has the same id. With nothing saved, the
            // default entry is marked instead.
            ChatBackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackgroundComm(getLoginAccount());
            if (lastChoiceChatBackground != null && lastChoiceChatBackground.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if (lastChoiceChatBackground == null
                    && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            if (chatBackgroundBean.isDefault()) {
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            } else {
                // When the file is not on disk, the cell stays clickable and shows a bar with max
                // 0 plus the download icon.
                File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(downloadFile)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (task != null) {
                        // While a task is running the click listener is removed, so tapping cannot
                        // start a second download; progress comes from the running task.
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setMax(100);
                        int totalBytes = task.getSmallFileTotalBytes();
                        int soFarBytes = task.getSmallFileSoFarBytes();

                        if (totalBytes == 0 || soFarBytes == 0) {
                            downloadProgress.setProgress(0);
                        } else {
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            downloadProgress.setProgress(progress);
                        }
                    } else {
                        // The id is built from the URL and save path the same way as in the click
                        // handler, so both read the same FileDownloader record.
                        final int id = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                        final long soFarBytes = FileDownloader.getImpl().getSoFar(id);
                        final long totalBytes = FileDownloader.getImpl().getTotal(id);

                        // totalBytes > 0 rules out the 0 == 0 case, so only a finished download
                        // hides the bar. Anything else shows partial progress, with zero values
                        // shown as 0.
                        if (totalBytes > 0 && soFarBytes == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.GONE);
                            downloadProgress.setMax(100);
                            if (0 == totalBytes || 0 == soFarBytes) {
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        private View.OnClickListener mOnClickListener = new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The default entry needs no download; it is saved and announced at once.
                if (chatBackgroundBean.isDefault()) {
                    ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                } else {
                    // The choice is saved before the download starts, so the header and check mark
                    // change at once. error() reverts it to the default if the download fails.
                    ChatPreferencesStore.saveChatBackgroundComm(getLoginAccount(), chatBackgroundBean, false);
                    File downloadFile = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                    if (!FileUtils.checkFile(downloadFile)) {
                        DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        final BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                        // A running task only needs the saved choice; no event is posted until a
                        // later tap finds the download complete.
                        if (task != null) {

                        } else {
                            final int id = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, downloadFile.getAbsolutePath());
                            final long soFarBytes = FileDownloader.getImpl().getSoFar(id);
                            final long totalBytes = FileDownloader.getImpl().getTotal(id);

                            // A complete record posts the change event. Otherwise the download is
                            // started again with the same tag so the listener tracks it.
                            if (totalBytes > 0 && soFarBytes == totalBytes) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            } else {
                                DownloadController.getInstance().download(chatBackgroundBean.bigImage, downloadFile, new CommonChatBackgroundDownloadEvent(chatBackgroundBean));
                                mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        };
    }
}
