/*
 * Shows one game's detail page, opened through launch with a game id, and drives its download,
 * open and share actions. onSafeCheckData loads the detail through getGameDetail, whose cache and
 * network callbacks store the result in mGameDetailBean and call bindView to fill the views. The
 * download button's text and its click action both branch on the bean's status field. The
 * DownloadController callbacks below change that status and downloadProgress as a download for the
 * same URL advances, so the button always follows the latest download event. The activity
 * registers as a download listener after creation and unregisters in onSafeRelease.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.GameBean;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.GameDownloadEvent;
import callara.client.android.library.http.bean.GameDetailBean;
import callara.client.android.library.statistics.CommonStatistics;
import callara.client.android.library.statistics.ServicesStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.APKUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏 详情
 */
public class GameDetailActivity extends PetstarActivity implements DownloadController.DownloadListener {

    /**
     * Null until the first cache or network result arrives. After that, the download callbacks
     * change its status and downloadProgress in place, so bindView, the button text and the click
     * branch all read the same state.
     */
    private GameDetailBean mGameDetailBean;
    private long mGameId;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    private FrescoImageView mBannerView;
    private FrescoImageView mIcon;
    private TextView mNameView;
    private TextView mSizeView;
    private TextView mIntroduceView;
    private TextView mSummaryView;
    private TextView mDownloadView;
    private LoadingView mLoadingView;
    /**
     * Holds the latest detail request so that a retry or onSafeRelease can cancel it and no older
     * request can overwrite newer data.
     */
    private Controller mLastGameDetailController;
    private ProgressBar mProgressBar;

    private RecyclerView mImagesRecyclerView;
    private ImagesRecyclerAdapter mImagesRecyclerAdapter;

    /**
     * Width and height of each preview image, computed once in onSafeCreate and read by
     * initPreviewRecycleView and by every adapter item.
     */
    private int mImageWidth;
    private int mImageHeight;

    /**
     * Does nothing when activity is null. The id travels as the "gameId" extra, which onSafeCreate
     * reads back.
     */
    public static void launch(Activity activity, long gameId) {
        if(activity != null){
            Intent intent = new Intent(activity, GameDetailActivity.class).putExtra("gameId", gameId);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // A missing extra yields -1, so the page finishes at once when no id was passed, and also
        // for any negative id, before any view is inflated.
        mGameId = getIntent().getLongExtra("gameId", -1);
        if(mGameId < 0){
            finish();
            return;
        }

        registerModule(ThirdShareModule.class);

        setContentView(R.layout.activity_game_detail);
        // Two fifths of the screen width after 22dp are taken off, in integer pixels. For example,
        // on a 1080px-wide screen at density 3, 22dp is 66px, so (1080 - 66) * 2 / 5 = 405.
        mImageWidth = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 22)) * 2 / 5;
        // Height keeps a 9:16 portrait shape from the width. With the 405px example, 405 * 16 / 9
        // = 720px.
        mImageHeight = mImageWidth * 16 / 9;
        // The views must be found here before initPreviewRecycleView or any callback uses them,
        // since bindView and the download callbacks touch these fields directly.
        initTitleBar();
        initViews();
        initPreviewRecycleView();
    }

    private void initViews() {
        mBannerView = (FrescoImageView) findViewById(R.id.banner);
        mBannerView.setAspectRatio(1.94f);
        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.name);
        mSizeView = (TextView) findViewById(R.id.size);
        mIntroduceView = (TextView) findViewById(R.id.introduce);
        mSummaryView = (TextView) findViewById(R.id.summary);
        TextView mDescriptionView = (TextView) findViewById(R.id.description);
        mDownloadView = (TextView) findViewById(R.id.download_button);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

        // Takes the layout's own description text and wraps it in <u> tags, so that Html.fromHtml
        // renders it underlined, the way a link looks.
        String data = mDescriptionView.getText().toString();
        data = "<u>" +data + "</u>";
        mDescriptionView.setText(Html.fromHtml(data));
        mDescriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.GAME_DET_PROTOCOL_URL, "");
            }
        });

        ImageView mTitleBarLeftBg = (ImageView) findViewById(R.id.titleBar_left_bg);
        RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) mTitleBarLeftBg.getLayoutParams();
        // The top margin is 36dp when Helper.isFullScreen() is true and 11dp otherwise. The
        // right-hand background below uses the same rule.
        paramsLeft.topMargin = Helper.isFullScreen() ? ScreenUtils.dp2px(getContext(), 36) : ScreenUtils.dp2px(getContext(), 11);
        paramsLeft.leftMargin = ScreenUtils.dp2px(getContext(), 5);
        mTitleBarLeftBg.setLayoutParams(paramsLeft);

        ImageView mTitleBarRightBg = (ImageView) findViewById(R.id.titleBar_right_bg);
        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) mTitleBarRightBg.getLayoutParams();
        paramsRight.topMargin = Helper.isFullScreen() ? ScreenUtils.dp2px(getContext(), 36) : ScreenUtils.dp2px(getContext(), 11);
        paramsRight.rightMargin = ScreenUtils.dp2px(getContext(), 2);
        mTitleBarRightBg.setLayoutParams(paramsRight);
    }

    private void initPreviewRecycleView() {
        mImagesRecyclerView = (RecyclerView) findViewById(R.id.imgs_recycler_view);
        ViewGroup.LayoutParams layoutParams = mImagesRecyclerView.getLayoutParams();
        // Makes the list exactly one image tall, so the horizontal row fits the items that the
        // adapter sizes to mImageHeight.
        layoutParams.height = mImageHeight;
        mImagesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mImagesRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_5));
        // A null animator turns off RecyclerView item animations.
        mImagesRecyclerView.setItemAnimator(null);
        // Starts empty. bindView supplies the image URLs once detail data exists.
        mImagesRecyclerAdapter = new ImagesRecyclerAdapter(null);
        mImagesRecyclerView.setAdapter(mImagesRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // From here on, every download event in DownloadController reaches the callbacks below.
        // The filter by download URL in those callbacks keeps other games' events out.
        DownloadController.getInstance().addListener(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Fetches only when nothing is loaded yet, so repeated data checks do not refetch a page
        // that is already filled.
        if(mGameDetailBean == null){
            getGameDetail();
        }
    }

    private void bindView(){
        // Safe to call again for both the cached and the network result. Each call overwrites
        // every view from the current bean.
        if(mGameDetailBean != null){
            mBannerView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mGameDetailBean.banner)));
            mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mGameDetailBean.icon)));
            mNameView.setText(mGameDetailBean.name);
            mIntroduceView.setText(mGameDetailBean.introduce);
            mSummaryView.setText(mGameDetailBean.content);

            // The size is shown with an "M" suffix only when isFindGame() is true, and is hidden
            // otherwise.
            if(mGameDetailBean.isFindGame()){
                mSizeView.setVisibility(View.VISIBLE);
                mSizeView.setText(mGameDetailBean.size + "M");
            }else{
                mSizeView.setVisibility(View.GONE);
            }

            // A null or empty list hides the preview row, so no empty strip is left on screen.
            if(mGameDetailBean.imageUrls == null || mGameDetailBean.imageUrls.isEmpty()){
                mImagesRecyclerView.setVisibility(View.GONE);
            } else {
                mImagesRecyclerView.setVisibility(View.VISIBLE);
                mImagesRecyclerAdapter.setData(mGameDetailBean.imageUrls);
            }

            mDownloadView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The listener checks the bean again at click time before it takes any action.
                    if(mGameDetailBean != null){
                        onClickDownloadBtn();
                    }
                }
            });
            initDownloadView();
        }
    }

    private void initDownloadView() {
        // Picks the button text from status. Status 5 or 4 show game_come_in, 2 shows game_go_on,
        // 3 shows install, and 1 shows the saved percent with the progress bar. Any other value
        // shows pet_text_494.
        if(mGameDetailBean.status == 5 || mGameDetailBean.status == 4){
            hideProgressShowText(getString(R.string.game_come_in));
        }else if(mGameDetailBean.status == 2){
            hideProgressShowText(getString(R.string.game_go_on));
        }else if(mGameDetailBean.status == 3){
            hideProgressShowText(getString(R.string.install));
        }else if(mGameDetailBean.status == 1){
            setDownloadProgress(mGameDetailBean.downloadProgress);
        }else{
            hideProgressShowText(getString(R.string.pet_text_494));
        }
    }

    private void onClickDownloadBtn() {
        // The same status values pick the action. Status 4 opens the app by package name, 5 logs a
        // statistics event with type "2" and opens the web page, 2 resumes the download, and 1
        // pauses it. Status 3 installs the local file for downloadUrl. Anything else logs type "1"
        // and starts the download.
        if(mGameDetailBean.status == 4){
            APKUtils.openApp(getContext(), mGameDetailBean.packageName);
        }else if(mGameDetailBean.status == 5){
            Map<String, Object> params = new HashMap<>();
            params.put("type", "2");
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.CLICK_GAME_DOWNLOAD,params));
            PublicWebViewActivity.launchGame(getActivity(), mGameDetailBean.url,mGameDetailBean.icon,mGameDetailBean.name,mGameDetailBean.introduce);
        }else if(mGameDetailBean.status == 2){
            downloadUpdateUi();
        }else if(mGameDetailBean.status == 1){
            stopDownload();
        }else if(mGameDetailBean.status == 3){
            APKUtils.installApk( getLoginAccount().getGameStoreManager().getLocalApkFile(mGameDetailBean.downloadUrl), getApplicationContext());
        }else{
            Map<String, Object> params = new HashMap<>();
            params.put("type", "1");
            StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(ServicesStatistics.CLICK_GAME_DOWNLOAD,params));
            downloadUpdateUi();
        }
    }

    /**
     * 停止下载
     */
    private void stopDownload() {
        // With no download URL there is no task to look up, so nothing happens.
        if(mGameDetailBean == null || StringUtils.isEmpty(mGameDetailBean.downloadUrl)){
            return;
        }
        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
        // Only a running task is paused. The status and text change later, in the paused callback,
        // not here.
        if(task != null && task.isRunning()){
            task.pause();
        }
    }

    /**
     * 下载 更新 ui
     */
    private void downloadUpdateUi(){
        // Without a URL nothing can be downloaded, so the click has no effect.
        if(mGameDetailBean == null || StringUtils.isEmpty(mGameDetailBean.downloadUrl)){
            return;
        }
        BaseDownloadTask task = DownloadController.getInstance().getRunningDownloadTask(mGameDetailBean.downloadUrl);
        if(task != null){
            // An existing task is restarted only when it is in use but not running, for example
            // after a pause. A task that is already running is left alone, so a second click does
            // not start it twice.
            if(task.isUsing() && !task.isRunning()){
                task.reuse();
                task.start();
            }
        }else{
            File downloadFile = getLoginAccount().getGameStoreManager().getTempDownloadFile(mGameDetailBean.downloadUrl);
            // When no temporary file is returned, no download starts and the button keeps its
            // text.
            if(downloadFile != null) {
                // When no progress is recorded, the bar is shown at 0% at once, before the first
                // progress event arrives.
                if (mGameDetailBean.downloadProgress == 0) {
                    mGameDetailBean.downloadProgress = 0;
                    setDownloadProgress(mGameDetailBean.downloadProgress);
                }
                // The event carries only the URL, id and package name of this game, as a GameBean
                // attached to the download.
                GameBean gameBean = new GameBean();
                gameBean.downloadUrl = mGameDetailBean.downloadUrl;
                gameBean.id = mGameDetailBean.id;
                gameBean.packageName = mGameDetailBean.packageName;
                DownloadController.getInstance().download(mGameDetailBean.downloadUrl, downloadFile.getAbsoluteFile(),new GameDownloadEvent(gameBean));
            }
        }
    }

    private void getGameDetail(){
        // Cancels the previous request first. Retrying from the fail view therefore never leaves
        // two requests writing to mGameDetailBean.
        this.cancelController(mLastGameDetailController);
        mLastGameDetailController = ServicesController.getInstance().getGameDetail(getLoginAccount(), true, mGameId, new Listener<GameDetailBean>() {
            @Override
            public void onCacheComplete(Controller controller, GameDetailBean result) {
                super.onCacheComplete(controller, result);
                // Cached data is bound right away. The loading view is left as it is, because the
                // network result follows in onNext.
                mGameDetailBean = result;
                bindView();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // With no cache, the loading state is shown until onNext or onError arrives.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, GameDetailBean result) {
                super.onNext(controller, result);
                mGameDetailBean = result;
                mLoadingView.setVisibility(View.GONE);
                bindView();
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                super.onError(controller, error);
                // When nothing has been shown yet, the fail view appears, and tapping it runs
                // getGameDetail again. When data is already on screen, only a toast with the error
                // detail appears and the data stays.
                if(mGameDetailBean == null){
                    mLoadingView.setLoadFailVisible(true);
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getGameDetail();
                        }
                    });
                }else{
                    mLoadingView.setVisibility(View.GONE);
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftView(R.drawable.icon_back_game_detail);
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        mTitleBar.setRightViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                StatisticsController.getInstance().onStatisticsEvent(CommonStatistics.newCommonStatistics(CommonStatistics.GAME_THIRD_SHARE));
                // May pass null if the detail has not loaded. In that case share does nothing.
                share(mGameDetailBean);
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the pending request and stops download events, so no callback touches the page
        // after release.
        this.cancelController(mLastGameDetailController);
        DownloadController.getInstance().removeListener(this);
        if(mThirdSharePannel != null){
            mThirdSharePannel.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mImagesRecyclerAdapter);
    }

    private class ImagesRecyclerAdapter extends CommonRcvAdapter<String> {

        protected ImagesRecyclerAdapter(List<String> data) {
            super(data);
        }

        @Override
        public AdapterItem<String> onCreateItem(int itemViewType) {
            return new AdapterItem<String>() {
                public FrescoImageView img;
                @Override
                public int getLayoutResId() {
                    return R.layout.game_detail_image_item;
                }

                @Override
                public void onBindViews(View root) {
                    super.onBindViews(root);
                    img = (FrescoImageView) root.findViewById( R.id.img);
                    // Every item gets the fixed size computed in onSafeCreate. These
                    // RelativeLayout params are the ones onUpdateViews casts and changes.
                    img.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageHeight));
                }

                @Override
                public void onUpdateViews(String model, int position) {
                    super.onUpdateViews(model, position);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                    // Margins are set for every position because item views are recycled and may
                    // still hold old margins. The first item gets 12dp on the left and the last
                    // gets 8dp on the right. With a single image, position 0 takes the first
                    // branch, so it gets no right margin.
                    if(position == 0){
                        params.leftMargin = ScreenUtils.dp2px(getContext(), 12);
                        params.rightMargin = 0;
                    }else if(position == getItemCount()-1){
                        params.leftMargin = 0;
                        params.rightMargin = ScreenUtils.dp2px(getContext(), 8);
                    }else{
                        params.leftMargin = 0;
                        params.rightMargin = 0;
                    }
                    img.setLayoutParams(params);
                    img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(model)));
                }

                @Override
                public void onClickItem(String model, int position) {
                    // Opens the viewer with every image at the clicked index. getImages keeps list
                    // order, so the index matches.
                    ShowImagesActivity.launchToPosition(getActivity(), getImages(), position);
                }

                private String[] getImages(){
                    List<String> uriList = mImagesRecyclerAdapter.getData();
                    // Converts each stored URL with the same getWebPPicUrl call used for display,
                    // so the viewer loads the same form of each image.
                    String[] images = new String[uriList.size()];
                    for(int i=0;i<images.length;i++){
                        images[i] = ImageDisplayer.getWebPPicUrl(uriList.get(i));
                    }
                    return images;
                }

                @Override
                public void onLongClickItem(String model, int position) {

                }
            };
        }
    }

    private void setDownloadProgress(int progress){
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(progress);
        // The text mirrors the bar. For example, progress 25 shows "25%".
        mDownloadView.setText(progress + "%");
    }

    private void hideProgressShowText(String text){
        mProgressBar.setVisibility(View.GONE);
        mDownloadView.setText(text);
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        LogUtils.e("pending : " + soFarBytes +" totalBytes :\u3000" + totalBytes);
        // Events for other URLs are ignored, so downloads of other games do not change this page.
        if(task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            // Guards against an unknown total. Without it, soFarBytes > 0 over 0 gives float
            // Infinity, which casts to Integer.MAX_VALUE. Otherwise, for example, 512 of 2048
            // bytes gives (int)(0.25 * 100) = 25.
            if(totalBytes == 0){
                i = 0;
            }else{
                i = (int) ((float)soFarBytes/(float)totalBytes*100);
            }
            setDownloadProgress(i);
            // Setting status 1 makes the next button click pause the download, and lets
            // initDownloadView show this percent after a rebind.
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        LogUtils.e("connected : " + soFarBytes +" totalBytes :\u3000" + totalBytes);
        // Applies the same URL filter and percent calculation as pending, so the bar is updated
        // once the connection is made.
        if(task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            if(totalBytes == 0){
                i = 0;
            }else{
                i = (int) ((float)soFarBytes/(float)totalBytes*100);
            }
            setDownloadProgress(i);
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Each progress event stores the percent in the bean as well as showing it, so a later
        // bindView shows the same value.
        if(task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            int i;
            if(totalBytes == 0){
                i = 0;
            }else{
                i = (int) ((float)soFarBytes/(float)totalBytes*100);
            }
            setDownloadProgress(i);
            mGameDetailBean.status = 1;
            mGameDetailBean.downloadProgress = i;
        }
    }

    @Override
    public void blockComplete(BaseDownloadTask task) {

    }

    @Override
    public void completed(BaseDownloadTask task) {
        // Unlike the progress callbacks, this one also skips work when the activity is destroyed
        // or the task URL is empty.
        if(!isDestroyedActivity() && task != null && mGameDetailBean != null && !StringUtils.isEmpty(task.getUrl()) && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            mGameDetailBean.downloadProgress = 100;
            // Status 3 sends the next click to the install branch of onClickDownloadBtn.
            mGameDetailBean.status = 3;
            hideProgressShowText(getString(R.string.install));
        }
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // Same URL filter as pending: pausing this game's download sets it to status 2 and shows
        // the continue text.
        if(!isDestroyedActivity() && task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            mGameDetailBean.status = 2;
            hideProgressShowText(getString(R.string.game_go_on));
        }
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        // Same URL filter as pending: only this game's failed download shows the toast and the
        // continue text.
        if(task != null && mGameDetailBean != null && task.getUrl().equals(mGameDetailBean.downloadUrl)){
            // Status 2 lets the next click resume the same download through downloadUpdateUi.
            ToastUtils.show(this,getString(R.string.game_net_work_bad));
            mGameDetailBean.status = 2;
            hideProgressShowText(getString(R.string.game_go_on));
        }
    }

    @Override
    public void warn(BaseDownloadTask task) {

    }

    @Override
    public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

    }

    private void share(GameDetailBean mGameDetailBean) {
        if (mGameDetailBean != null) {
            String title = mGameDetailBean.name;
            String content = mGameDetailBean.introduce;
            String imageUrl = "";
            if (!StringUtils.isEmpty(mGameDetailBean.icon)) {
                imageUrl = mGameDetailBean.icon;
            }
            // The builder is created once and reused, and its parameters are set again from the
            // current bean on every call.
            if (mThirdShareBuilder == null) {
                mThirdShareBuilder = new ThirdSharePannel.Builder(this);
            }
            mThirdShareBuilder.setWeiboParams(title + "," + content, WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
            mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(title + "," + content, " ", imageUrl, WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title + "," + content, " ", imageUrl, WebUrlConfig.getGameShareUrl(mGameDetailBean.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS) , 4);
           // The panel is built only on the first call. Later calls show that same panel, which
           // onSafeRelease releases.
           if (mThirdSharePannel == null) {
                mThirdSharePannel = mThirdShareBuilder.build();
            }
            mThirdSharePannel.show();
        }
    }
}
