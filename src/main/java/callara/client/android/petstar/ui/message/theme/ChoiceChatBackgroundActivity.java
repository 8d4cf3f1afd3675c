/*
 * Shows a three-column grid where the user picks a chat background for one conversation target,
 * whose type and id come from the launching intent. A header row offers gallery or camera, the
 * body holds a local default entry plus pages of server backgrounds, and the footer shows a
 * load-more view. Pages come from ChatController through loadData, and Mugen asks for further
 * pages as the grid is scrolled. Tapping a remote background saves it in ChatPreferencesStore,
 * tells the server and downloads the full image when no complete file exists. The adapter,
 * registered with DownloadController, redraws visible cells and closes the screen when the saved
 * background finishes. Choosing the default, an already complete background or a previewed photo
 * posts ChangeChatBackgroundEvent and closes at once.
 */
package callara.client.android.petstar.ui.message.theme;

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
import callara.client.android.library.bean.ChatBackgroundBean;
import callara.client.android.library.controller.ChatController;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ChatBackgroundDownloadEvent;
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
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天背景
 */
public class ChoiceChatBackgroundActivity extends PetstarActivity{

    /**
     * 图片预览
     */
    public static final int REQUEST_CODE_PREVIEW_PICTRUE = 64264;

    /**
     * Together with mTargetId, the key under which ChatPreferencesStore keeps the choice, and the
     * filter that download callbacks use to ignore tasks started for other conversations.
     */
    private int mTargetType;
    /**
     * Read from the intent extra "targetId"; it is -1 when the extra is absent.
     */
    private long mTargetId;

    /**
     * 相机图片输出文件
     */
    private String mLastCameraPicOutPath;

    private RecyclerView mRecyclerView;

    /**
     * Built once in onSafeCreate; the same instance is the grid adapter and the DownloadController
     * listener.
     */
    private ChatBackgroundsRecyclerAdapter mChatBackgroundsRecyclerAdapter;
    /**
     * Backing list for all loaded pages; after a first page arrives, index 0 is the local default
     * entry. The adapter only ever holds copies, so edits here show only after setData is called
     * again.
     */
    private final LinkedList<ChatBackgroundBean> mChatBackgroundBeans = new LinkedList<>();

    private LayoutInflater mLayoutInflater;

    /**
     * One-based number of the page to ask for next. initData resets it to 1 and only a successful
     * onNext advances it, so after an error the same page is asked for again.
     */
    private long mPageNextNo = 1;

    private LoadMoreView mLoadMoreView;
    /**
     * Reported to Mugen through isLoading() so a scroll does not fire a second request while one
     * is in flight. It is set in onStart and cleared in onNext and onError.
     */
    private boolean isLoading;
    /**
     * Scroll helper from Mugen; loadData switches it on or off depending on whether the server has
     * more items.
     */
    private BaseAttacher mLoadMoreAttacher;

    /**
     * Does nothing when activity is null; the extra names must match those read in onSafeCreate.
     */
    public static void launch(Activity activity, int targetType, long targetId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ChoiceChatBackgroundActivity.class)
                    .putExtra("targetType", targetType)
                    .putExtra("targetId", targetId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Brings back the camera output path kept by onSaveInstanceState, so a camera result can
        // still be matched after the activity is recreated.
        if (savedInstanceState != null) {
            mLastCameraPicOutPath = savedInstanceState.getString("LastCameraPicOutPath");
        }

        setContentView(R.layout.activity_choice_chat_background);

        // Both ids default to -1 when the launcher gave none.
        mTargetType = getIntent().getIntExtra("targetType", -1);
        mTargetId = getIntent().getLongExtra("targetId", -1);
        initTitleBar();

        mLayoutInflater = LayoutInflater.from(this);

        mLoadMoreView = new LoadMoreView(getActivity());
        mLoadMoreView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.background_grid_recycler_view);
        // Spacing decoration for three columns, matching the span count of the GridLayoutManager
        // below.
        mRecyclerView.addItemDecoration(new GridItemDecorationWidthHead(getResources().getDimensionPixelSize(R.dimen.margin_10), 3, true));

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mChatBackgroundsRecyclerAdapter = new ChatBackgroundsRecyclerAdapter();
        // The span lookup is built from the adapter, so the layout can tell header and footer rows
        // from the background cells.
        HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(mChatBackgroundsRecyclerAdapter, gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(headerSpanSizeLookup);


        // Mugen watches the scroll and calls onLoadMore unless isLoading() returns true.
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
        // The offset is 22 on Wi‑Fi and 13 otherwise. It is read once here, so a later change of
        // network does not alter it.
        mLoadMoreAttacher.setLoadMoreOffset(NetworkUtils.isWifiConnected(getContext()) ? 22 : 13);

        // Header and footer are plain Objects; only their presence matters, because HeadViewHolder
        // and mLoadMoreView draw their own content.
        mChatBackgroundsRecyclerAdapter.setHeader(new Object());
        // The adapter is not attached yet, so setData only stores a copy of the empty list and
        // skips the notify.
        mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
        mChatBackgroundsRecyclerAdapter.setFooter(new Object());
        mRecyclerView.setAdapter(mChatBackgroundsRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The listener is registered here and removed in finish() and onDestroy(). Both must stay
        // paired, or the singleton controller keeps a reference to this screen.
        DownloadController.getInstance().addListener(mChatBackgroundsRecyclerAdapter);
        // Runs after the listener is added, so downloads started from this screen are reported to
        // the adapter.
        initData();
    }

    private void initTitleBar(){
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1056));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // finish() also unregisters the download listener and cancels the running list
                // request.
                finish();
            }
        });
    }

    /**
     * Starts over from page 1 and allows the cached copy, so a stored first page can appear before
     * the network answers.
     */
    public void initData() {
        mPageNextNo = 1;
        loadData(true);
    }

    private void loadMoreData() {
        loadData(false);
    }

    /**
     * Handle to the list request in flight. It is cancelled before each new request and in
     * finish(), so callbacks from an older page cannot mix into newer data.
     */
    private Controller mLastController;

    /**
     * Asks for page mPageNextNo with 24 items per page. needCache decides whether a stored result
     * may arrive through onCacheComplete before the network result in onNext.
     */
    private void loadData(boolean needCache) {
        cancelController(mLastController);
        int mPageSize = 24;
        mLastController = ChatController.getInstance().getChatBackgroundList(getLoginAccount(), (int) mPageNextNo, mPageSize, needCache, new Listener<GetChatBackGroundListBean>() {
            @Override
            public void onStart(Controller controller) {
                isLoading = true;
                // The footer is shown only for pages after the first; the first load keeps it
                // hidden.
                if (mPageNextNo > 1) {
                    mLoadMoreView.setVisibility(View.VISIBLE);
                    mLoadMoreView.loadMoreText();
                } else {
                    mLoadMoreView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, GetChatBackGroundListBean result) {
                // For the first page the list is rebuilt with the default entry in front. The
                // adapter is refreshed only when the cached page has items.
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
                // Clearing again here makes the network page replace a cached first page instead
                // of adding to it. For example, 24 cached items give 25 entries; onNext clears and
                // adds 24 again, giving 25, not 49.
                if (mPageNextNo <= 1) {
                    mChatBackgroundBeans.clear();
                    mChatBackgroundBeans.add(ChatBackgroundBean.makeDefault());
                }
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    mChatBackgroundBeans.addAll(result.backgrounds);
                }
                // Called even for an empty page, so the default entry still appears when the
                // server returns nothing.
                mChatBackgroundsRecyclerAdapter.setData(mChatBackgroundBeans);
                if (result.backgrounds != null && !result.backgrounds.isEmpty()) {
                    // The list size includes the local default entry, so it is left out when
                    // compared with the server's count. For example, with count 50, page 1 gives
                    // 24, which is less than 50, so loading more stays on.
                    if (mChatBackgroundBeans.size() - 1 >= result.count) {
                        mLoadMoreAttacher.setLoadMoreEnabled(false);
                    } else {
                        mLoadMoreAttacher.setLoadMoreEnabled(true);
                        mLoadMoreAttacher.start();
                    }
                } else {
                    // An empty or missing page ends paging.
                    mLoadMoreAttacher.setLoadMoreEnabled(false);
                }
                mLoadMoreView.noMoreText();
                // The page number advances only after a successful result.
                mPageNextNo++;

                isLoading = false;
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                ToastUtils.show(getContext(), error.getDetail());

                mLoadMoreView.noMoreText();

                isLoading = false;
                // Paging is switched back on so the next scroll asks for the same page number
                // again.
                mLoadMoreAttacher.setLoadMoreEnabled(true);
            }
        });
    }

    /**
     * Grid adapter with one header row, one cell per background and one footer row. As a download
     * listener it redraws the progress of visible cells whose bean matches the task URL.
     */
    private class ChatBackgroundsRecyclerAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, ChatBackgroundBean, Object> implements DownloadController.DownloadListener {

        /**
         * Keeps a copy of the list, so later edits to mChatBackgroundBeans stay out of the adapter
         * until the next call; null is passed through to setItems. It notifies only when an
         * adapter is already attached to the grid.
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
        protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with no parent view.
            return new HeadViewHolder(mLayoutInflater.inflate(R.layout.choice_chat_background_head, null));
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
            View convertView = mLayoutInflater.inflate(R.layout.chat_background_list_item, viewGroup, false);
            ChatBackgroundViewHolder viewHolder = new ChatBackgroundViewHolder(convertView);
            // Keeps each cell square.
            viewHolder.icon.setAspectRatio(1.0f);
            return viewHolder;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int i) {
            // The footer always wraps the single mLoadMoreView, so the text and visibility that
            // loadData sets on it show in the grid. It is given full width with wrap-content
            // height.
            mLoadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FootViewHolder(mLoadMoreView);
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            HeadViewHolder headViewHolder = (HeadViewHolder) viewHolder;
            headViewHolder.bindData();
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) viewHolder;
            chatBackgroundViewHolder.bindData(getItem(position));
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        }

        /**
         * Handles only tasks tagged with a ChatBackgroundDownloadEvent for this target. It walks
         * the attached children and takes child i to be the item at the first visible position
         * plus i. A cell whose bigImage matches the task URL gets an empty bar out of 100, and its
         * status icon is hidden.
         */
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent chatBackgroundDownloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (chatBackgroundDownloadEvent.targetType == mTargetType && chatBackgroundDownloadEvent.targetId == mTargetId) {
                    int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int p = (position + i);
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                            ChatBackgroundBean chatBackgroundBean = getItem(p);
                            if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        /**
         * Same filtering and child walk as pending. The percentage is soFar divided by total times
         * 100, cut to an int: 300 of 1200 bytes gives 0.25 × 100 = 25.
         */
        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent chatBackgroundDownloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (chatBackgroundDownloadEvent.targetType == mTargetType && chatBackgroundDownloadEvent.targetId == mTargetId) {
                    int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int p = (position + i);
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                            ChatBackgroundBean chatBackgroundBean = getItem(p);
                            if (chatBackgroundBean != null && task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(100);
                                // A zero total or zero progress shows 0, so the division never
                                // runs with a zero total.
                                if (totalBytes == 0 || soFarBytes == 0) {
                                    chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                } else {
                                    int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                                    chatBackgroundViewHolder.downloadProgress.setProgress(progress);
                                }
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }

        /**
         * Cells are not redrawn here. The screen closes only when the finished URL is the
         * background saved for this target and the activity is not destroyed, so a finished
         * download of an earlier choice does not close it.
         */
        @Override
        public void completed(BaseDownloadTask task) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent chatBackgroundDownloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (chatBackgroundDownloadEvent.targetType == mTargetType && chatBackgroundDownloadEvent.targetId == mTargetId) {
                    ChatBackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (lastChoiceChatBackgroundBean != null && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage) && !isDestroyedActivity()) {
                        finish();
                    }
                }
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        /**
         * Same filtering and child walk as pending. A matching cell goes back to the look bindData
         * gives when no file exists: bar max 0 and the status icon shown.
         */
        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getTag() != null && task.getTag() instanceof ChatBackgroundDownloadEvent) {
                ChatBackgroundDownloadEvent chatBackgroundDownloadEvent = (ChatBackgroundDownloadEvent) task.getTag();
                if (chatBackgroundDownloadEvent.targetType == mTargetType && chatBackgroundDownloadEvent.targetId == mTargetId) {
                    int position = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        int p = (position + i);
                        if (mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i)) instanceof ChatBackgroundViewHolder) {
                            ChatBackgroundBean chatBackgroundBean = getItem(p);
                            if (task.getUrl().equals(chatBackgroundBean.bigImage)) {
                                ChatBackgroundViewHolder chatBackgroundViewHolder = (ChatBackgroundViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                chatBackgroundViewHolder.downloadProgress.setMax(0);
                                chatBackgroundViewHolder.downloadProgress.setProgress(0);
                                chatBackgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                                chatBackgroundViewHolder.downloadProgressIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // When the failed download was the saved choice, the saved background falls
                    // back to the default and the grid is redrawn, so the check mark moves to the
                    // default cell.
                    ChatBackgroundBean lastChoiceChatBackgroundBean = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
                    if (lastChoiceChatBackgroundBean != null && task.getUrl().equals(lastChoiceChatBackgroundBean.bigImage)) {
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, ChatBackgroundBean.makeDefault());
                        mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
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

    @Override
    public void finish() {
        super.finish();
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        // Stops the pending list request so its callbacks no longer touch this finished screen.
        cancelController(mLastController);
    }

    @Override
    protected void onDestroy() {
        DownloadController.getInstance().removeListener(mChatBackgroundsRecyclerAdapter);
        super.onDestroy();
    }

    /**
     * Holds the shared mLoadMoreView.
     */
    private class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header row with the gallery and camera buttons. Each holder creates its listeners once;
     * bindData attaches them. getPickerModule comes from the base activity.
     */
    private class HeadViewHolder extends RecyclerView.ViewHolder {
        public View choiceFromPicture;
        public View choiceFromCamera;

        private OnNotFastClickListener mOnPicturesClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchPickerForResult();

            }
        };

        private OnNotFastClickListener mOnCameraClickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                getPickerModule().launchSystemCameraToPictureForResult();
            }
        };

        public HeadViewHolder(View itemView) {
            super(itemView);
            choiceFromPicture = itemView.findViewById(R.id.pictures);
            choiceFromCamera = itemView.findViewById(R.id.camera);
        }

        public void bindData() {
            choiceFromPicture.setOnClickListener(mOnPicturesClickListener);
            choiceFromCamera.setOnClickListener(mOnCameraClickListener);
        }
    }

    /**
     * Cell for one background. It keeps the bound bean so that mOnClickListener acts on the item
     * currently shown after the holder is recycled.
     */
    private class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {
        public ChatBackgroundBean chatBackgroundBean;
        public FrescoImageView icon;
        public ImageView choiceFlag;

        public ImageView downloadProgressIcon;
        public ProgressBar downloadProgress;

        public ChatBackgroundViewHolder(View view) {
            super(view);
            icon = (FrescoImageView) view.findViewById(R.id.icon);
            choiceFlag = (ImageView) view.findViewById(R.id.choice_flag);
            downloadProgressIcon = (ImageView) view.findViewById(R.id.download_progress_flag);
            downloadProgress = (ProgressBar) view.findViewById(R.id.download_progress);
        }

        public void bindData(ChatBackgroundBean chatBackgroundBean) {
            this.chatBackgroundBean = chatBackgroundBean;
            // The default entry shows an empty image; other entries load the URL that
            // ImageDisplayer builds from their icon.
            if (chatBackgroundBean.isDefault()) {
                icon.setImageURI(Uri.EMPTY);
            } else {
                icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(chatBackgroundBean.icon)));
            }


            // The check mark goes on the cell whose id equals the saved choice's id, or on the
            // default cell when nothing is saved. With a saved id of 7, only the cell with id 7 is
            // marked.
            ChatBackgroundBean lastChoiceChatBackground = ChatPreferencesStore.getChatBackground(getLoginAccount(), mTargetType, mTargetId);
            if (lastChoiceChatBackground != null && lastChoiceChatBackground.id == chatBackgroundBean.id) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else if(lastChoiceChatBackground == null && chatBackgroundBean.isDefault()) {
                choiceFlag.setVisibility(View.VISIBLE);
            } else {
                choiceFlag.setVisibility(View.GONE);
            }

            // Remote cells have four states. No complete file: icon and empty bar, clickable. File
            // present with a running task: live progress, not clickable. File present, no task,
            // stored bytes complete: plain cell. File present, no task, bytes incomplete: icon and
            // progress, clickable.
            if (chatBackgroundBean.isDefault()) {
                downloadProgress.setVisibility(View.GONE);
                downloadProgressIcon.setVisibility(View.GONE);
            }else{
                // Same path helper as the click listener, so both check the same file for this
                // account and URL.
                File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                if (!FileUtils.checkFile(file)) {
                    itemView.setOnClickListener(mOnClickListener);
                    downloadProgress.setVisibility(View.VISIBLE);
                    downloadProgressIcon.setVisibility(View.VISIBLE);
                    downloadProgress.setMax(0);
                    downloadProgress.setProgress(0);
                } else {
                    BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                    if (baseDownloadTask != null) {
                        // Clicks are removed while the download for this URL is running.
                        itemView.setOnClickListener(null);
                        downloadProgressIcon.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                        downloadProgress.setMax(100);
                        int totalBytes = baseDownloadTask.getSmallFileTotalBytes();
                        int soFarBytes = baseDownloadTask.getSmallFileSoFarBytes();
                        if (totalBytes != 0 && soFarBytes != 0) {
                            // For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                            int progress = (int) ((Float.valueOf(soFarBytes) / Float.valueOf(totalBytes)) * 100);
                            downloadProgress.setProgress(progress);
                        } else {
                            downloadProgress.setProgress(0);
                        }
                    } else {
                        // The id is built from the URL and file path, the same pair the download
                        // used, so FileDownloader can report the stored so-far and total bytes for
                        // it.
                        int taskId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, file.getAbsolutePath());
                        long finalTotalBytes = FileDownloader.getImpl().getSoFar(taskId);
                        long totalBytes = FileDownloader.getImpl().getTotal(taskId);
                        // Counts as complete only when a positive total is known and equals the
                        // bytes so far. With 0 and 0 the cell takes the other branch and shows
                        // progress 0.
                        if (totalBytes > 0 && finalTotalBytes == totalBytes) {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgress.setVisibility(View.GONE);
                            downloadProgressIcon.setVisibility(View.GONE);
                        } else {
                            itemView.setOnClickListener(mOnClickListener);
                            downloadProgressIcon.setVisibility(View.VISIBLE);
                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setMax(100);
                            if (0 == totalBytes || 0 == finalTotalBytes) {
                                downloadProgress.setProgress(0);
                            } else {
                                int progress = (int) ((Float.valueOf(finalTotalBytes) / Float.valueOf(totalBytes)) * 100);
                                downloadProgress.setProgress(progress);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Default entry: save it, tell the server, post the event and close at once. Remote entry:
         * needs a network; the choice is saved and sent to the server first, then the image is
         * downloaded if needed, and closing waits for completed().
         */
        private View.OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (chatBackgroundBean.isDefault()) {
                    ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                    ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);
                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
                    ChoiceChatBackgroundActivity.this.finish();
                } else {
                    // With no network only a toast appears and nothing is saved.
                    if (!NetworkUtils.isNetworkAvailable(ChoiceChatBackgroundActivity.this.getContext())) {
                        ToastUtils.show(ChoiceChatBackgroundActivity.this.getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                    } else {
                        // Saving before the download lets completed() and error() compare the task
                        // URL with the saved choice.
                        ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, chatBackgroundBean);
                        ChatController.getInstance().useChatBackground(getLoginAccount(), mTargetId, chatBackgroundBean.id, null);

                        File file = DownloadController.generateDownloadImageSaveFile(getLoginAccount(), chatBackgroundBean.bigImage);
                        if (!FileUtils.checkFile(file)) {
                            // The tag carries this target, so listener callbacks for this download
                            // pass their target check; the redraw shows the new download state on
                            // the cells.
                            DownloadController.getInstance().download(chatBackgroundBean.bigImage, file, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                            mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                        } else {
                            BaseDownloadTask baseDownloadTask = DownloadController.getInstance().getRunningDownloadTask(chatBackgroundBean.bigImage);
                            // When a download for this URL is already running, only the saved
                            // choice changes and no new download starts.
                            if (baseDownloadTask == null) {
                                int taskId = FileDownloadUtils.generateId(chatBackgroundBean.bigImage, file.getAbsolutePath());
                                long finalTotalBytes = FileDownloader.getImpl().getSoFar(taskId);
                                long totalBytes = FileDownloader.getImpl().getTotal(taskId);
                                if (totalBytes > 0 && finalTotalBytes == totalBytes) {
                                    // Posted with the no-argument constructor, unlike the other
                                    // event posts on this screen.
                                    EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent());
                                    ChoiceChatBackgroundActivity.this.finish();
                                } else {
                                    DownloadController.getInstance().download(chatBackgroundBean.bigImage, file, new ChatBackgroundDownloadEvent(mTargetType, mTargetId, chatBackgroundBean));
                                    mChatBackgroundsRecyclerAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera output path so onSafeCreate can bring it back.
        outState.putString("LastCameraPicOutPath", mLastCameraPicOutPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK preview result with a non-empty "file" extra is acted on; anything else
        // is ignored.
        if (requestCode == REQUEST_CODE_PREVIEW_PICTRUE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String filePath = data.getStringExtra("file");
                    if (!TextUtils.isEmpty(filePath)) {
                        onChoiceChatBackground(Uri.fromFile(new File(filePath)));
                    }
                }
            }
        }
    }

    @Override
    public void onPickerImage(Uri photoUri) {
        // A picked image first opens the preview screen; its result comes back to
        // onSafeActivityResult under REQUEST_CODE_PREVIEW_PICTRUE.
        PreviewChatBackgroundActivity.launchForResult(getActivity(), photoUri.getPath(), REQUEST_CODE_PREVIEW_PICTRUE);
    }

    /**
     * A null Uri does nothing. Otherwise a photo background is saved for this target, the event is
     * posted with the target and the screen closes. Unlike list choices, no server call is made.
     */
    protected void onChoiceChatBackground(Uri photoUri) {
        if (photoUri != null) {
            ChatPreferencesStore.saveChatBackground(getLoginAccount(), mTargetType, mTargetId, ChatBackgroundBean.makePhoto(photoUri));
            EventBusUtil.getInstance().getCommonEventBus().post(new ChangeChatBackgroundEvent(mTargetType, mTargetId));
            finish();
        }
    }
}
