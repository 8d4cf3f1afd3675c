/*
 * Shows a video message's thumbnail and plays the video in place once a local copy exists,
 * downloading it first when needed. setupVideoMessageBean resets state and calls prepareFile,
 * which either plays a local file or passes a URL to downloadFile. The download listener is
 * registered only while the view is attached and reacts only to the URL held in downloadUrl. On
 * completion it plays the file; on pause, error or warning it restores the thumbnail. Playback
 * callbacks from the video view switch it between a 1x1 hidden size and full size and hide or show
 * the thumbnail.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.DownloadController;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.video.MultiPlayVideoView;
import callara.client.android.petstar.ui.video.VideoView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;

import yourpet.client.android.R;

/**
 * Implements the media-control listener so that mVideoView reports start, stop, completion and
 * errors back to this view.
 */
public class MessageVideoView extends FrameLayout implements VideoView.MediaControllListener {
    public static final float MAX_VOLUMN = 1.0f;
    public static final float MIN_VOLUMN = 0.0f;

    private FrescoImageView mImageView;
    private MultiPlayVideoView mVideoView;
    private SmallPetstarProgressBar mCircleProgressBar;
    private RelativeLayout mPlayLayout;
    private ImageView mPlayView;

    /**
     * URL of the download this view is waiting for, or null when it waits for none. Every listener
     * callback compares against it, so events for downloads started by other views are ignored.
     */
    private String downloadUrl;
    private VideoMessage mVideoMessage;
    /**
     * Volume passed to the video view each time a file starts playing.
     */
    private float mVolumn;

    /**
     * The download controller broadcasts to all registered listeners, which is why each callback
     * first checks the task URL.
     */
    private DownloadController.DownloadListener mDownloadStatusListener = new DownloadController.DownloadListener() {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
            // Rounds down to a whole percent, for example 512 of 2048 bytes gives 0.25 * 100 = 25.
            // An unknown total or zero bytes so far shows 0.
            int progressValue = 0;
            if (totalBytes > 0 && soFarBytes > 0) {
                progressValue = (int) (Float.valueOf(soFarBytes) / Float.valueOf(totalBytes) * 100);
            }
            mCircleProgressBar.setVisibility(VISIBLE);
            mCircleProgressBar.setProgress(progressValue);
        }

        @Override
        public void blockComplete(BaseDownloadTask task) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }

        @Override
        public void completed(BaseDownloadTask task) {
            // downloadUrl is cleared before playback starts, so later callbacks for the same URL
            // no longer touch this view.
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mPlayLayout.setVisibility(INVISIBLE);
                mPlayView.setOnClickListener(null);
                playDownloadedFile(new File(task.getPath()));
            }
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // A pause, an error and a warning are all handled the same way: stop tracking the
            // download, hide the progress ring and show the thumbnail again.
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        }

        @Override
        public void warn(BaseDownloadTask task) {
            if (task.getUrl().equals(downloadUrl)) {
                downloadUrl = null;
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }
        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            if (!task.getUrl().equals(downloadUrl)) {
                return;
            }
        }
    };

    public MessageVideoView(Context context) {
        super(context);
        // In the layout editor preview the layout is not inflated, so all view fields stay null.
        if (!isInEditMode()) {
            initView();
        }
    }

    public MessageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_view_video, this);
        mImageView = (FrescoImageView) findViewById(R.id.thumb);
        mImageView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.chat_video_default_bg,
                ScalingUtils.ScaleType.FIT_XY, R.drawable.chat_video_default_bg, ScalingUtils.ScaleType.FIT_XY);

        mCircleProgressBar = (SmallPetstarProgressBar) findViewById(R.id.circleProgressBar);
        mVideoView = (MultiPlayVideoView) findViewById(R.id.video_hold_view);
        mPlayLayout = (RelativeLayout) findViewById(R.id.play_layout);
        mPlayView = (ImageView) findViewById(R.id.play);

        // Without this registration, onStart, onStop, onComplete and onError below would never
        // run.
        mVideoView.setMediaControllListener(this);
    }

    /**
     * Clearing downloadUrl first stops an earlier message's download from driving this view after
     * it is rebound. When checkPlaySetting is true, the user's auto-play setting can hold playback
     * until the play button is tapped.
     */
    public void setupVideoMessageBean(VideoMessage videoMessage, float volumn, boolean checkPlaySetting) {
        downloadUrl = null;
        if (videoMessage == null) {
            mVideoView.stopPlay();
            mImageView.setImageURI(Uri.EMPTY);
            mPlayView.setOnClickListener(null);
            mVideoMessage = null;
        } else {
            mVideoMessage = videoMessage;
            mVolumn = volumn;
            mVideoView.stopPlay();
            prepareFile(checkPlaySetting);
        }
    }

    /**
     * Needs mVideoMessage to be non-null. It passes thumb and then thumbBackup to the image view,
     * each at 320x240.
     */
    private void loadContentImage() {
        mImageView.setFirstAvailableImagesURI(mVideoMessage.thumb, 320, 240, mVideoMessage.thumbBackup, 320, 240);
        mImageView.setVisibility(VISIBLE);
    }

    private void prepareFile(boolean checkPlaySetting) {
        if (mVideoMessage == null) {
            return;
        }
        // When auto-play is not allowed, the play button is shown, and tapping it calls
        // prepareFile(false), which skips this check.
        if (checkPlaySetting && !canAutoPlay()) {
            mPlayLayout.setVisibility(View.VISIBLE);
            mPlayView.setOnClickListener(mOnClickListener);
        } else {
            Uri videoUri = UriUtils.parseUri(mVideoMessage.url);
            if (videoUri == null) {
                return;
            }
            // For a local file URI, the file plays directly if FileUtils accepts it. Otherwise the
            // video is downloaded from urlBackup instead.
            if ("file".equals(videoUri.getScheme())) {
                File videoFile = new File(videoUri.getPath());
                if (FileUtils.checkFile(videoFile)) {
                    mPlayLayout.setVisibility(View.INVISIBLE);
                    mPlayView.setOnClickListener(null);
                    playDownloadedFile(videoFile);
                } else {
                    videoUri = UriUtils.parseUri(mVideoMessage.urlBackup);
                    if (videoUri == null) {
                        return;
                    }
                    downloadFile(videoUri, checkPlaySetting);
                }
            } else if ("http".equals(videoUri.getScheme())) {
                videoUri = UriUtils.parseUri(mVideoMessage.url);
                if (videoUri == null) {
                    return;
                }
                downloadFile(videoUri, checkPlaySetting);
            }
        }
    }

    /**
     * Sends audio to the speaker in normal mode and, inside a BaseActivity, ties the volume keys
     * to the music stream. The video view is kept at 1x1 until onStart enlarges it, so the
     * thumbnail stays in view while playback starts.
     */
    private void playDownloadedFile(File file) {
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
        ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.width = 1;
        params.height = 1;
        mVideoView.setLayoutParams(params);
        mVideoView.setVideoURI(Uri.fromFile(file), mVolumn);
        mVideoView.start();
    }

    /**
     * The checks run in order: the auto-play setting, then network availability (a toast is shown
     * with no network), then the state of the save file derived from the logged-in account and the
     * URL.
     */
    private void downloadFile(Uri videoUri, boolean checkPlaySetting) {
        if (checkPlaySetting && !canAutoPlay()) {
            mPlayLayout.setVisibility(View.VISIBLE);
            mPlayView.setOnClickListener(mOnClickListener);
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
        } else {
            Account account = AccountManager.getInstance().getLoginAccount();
            File file = DownloadController.generateVideoMessageDownloadSaveFile(account, videoUri.toString());
            // No usable file on disk yet, so a fresh download starts and its URL is tracked.
            if (!FileUtils.checkFile(file)) {
                mPlayLayout.setVisibility(View.INVISIBLE);
                mPlayView.setOnClickListener(null);
                downloadUrl = videoUri.toString();
                DownloadController.getInstance().download(downloadUrl, file);
            } else {
                // A file exists but may be partial. If a task is still running, the view only
                // shows that task's current progress and tracks its URL, so listener updates
                // continue the ring.
                BaseDownloadTask runningTask = DownloadController.getInstance().getRunningDownloadTask(
                        videoUri.toString());
                if (runningTask != null) {
                    int smallTotal = runningTask.getSmallFileTotalBytes();
                    int smallSoFar = runningTask.getSmallFileSoFarBytes();
                    mCircleProgressBar.setVisibility(VISIBLE);
                    // For example, 300 of 1200 bytes shows 25. If either count is zero, the ring
                    // starts at 0.
                    if (smallTotal != 0 && smallSoFar != 0) {
                        int progressValue = (int) (Float.valueOf(smallSoFar) / Float.valueOf(smallTotal) * 100);
                        mCircleProgressBar.setProgress(progressValue);
                    } else {
                        mCircleProgressBar.setProgress(0);
                    }
                    downloadUrl = videoUri.toString();
                } else {
                    // With no running task, FileDownloader's stored progress is looked up by the
                    // id built from the URL and the file path. Only a positive total that equals
                    // soFar counts as finished and plays at once; anything else starts the
                    // download again.
                    int downloadId = FileDownloadUtils.generateId(videoUri.toString(), file.getAbsolutePath());
                    long soFar = FileDownloader.getImpl().getSoFar(downloadId);
                    long total = FileDownloader.getImpl().getTotal(downloadId);
                    if (total > 0 && soFar == total) {
                        mPlayLayout.setVisibility(View.INVISIBLE);
                        mPlayView.setOnClickListener(null);
                        playDownloadedFile(file);
                    } else {
                        mPlayLayout.setVisibility(View.INVISIBLE);
                        mPlayView.setOnClickListener(null);
                        downloadUrl = videoUri.toString();
                        DownloadController.getInstance().download(downloadUrl, file);
                    }
                }
            }
        }
    }

    /**
     * With no network the result is false. Setting 1 allows auto-play on any network. Settings 0
     * and 1 are excluded from the Wi-Fi branch, so 0 never auto-plays, and any other value
     * auto-plays only on Wi-Fi. For example, setting 2 gives true on Wi-Fi and false on mobile
     * data.
     */
    private boolean canAutoPlay() {
        boolean canAutoPlay;
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            Account account = AccountManager.getInstance().getLoginAccount();
            int setting = account.getVideoMessagePlaySetting();
            if (setting != 1) {
                canAutoPlay = NetworkUtils.isWifiConnected(getContext()) && setting != 0 && setting != 1;
            } else {
                canAutoPlay = true;
            }
        } else {
            canAutoPlay = false;
        }
        LogUtils.d("VideoAutoPlay", canAutoPlay ? "canAutoPlay" : "can not AutoPlay");
        return canAutoPlay;
    }

    /**
     * The listener is registered here and removed on detach, so a detached view gets no download
     * updates.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadController.getInstance().addListener(mDownloadStatusListener);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadController.getInstance().removeListener(mDownloadStatusListener);
    }

    /**
     * Passing false skips the auto-play setting, so a tap always tries to play or download.
     */
    private OnClickListener mOnClickListener = new callara.client.android.uilibrary.utils.OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            prepareFile(false);
        }

    };

    @Override
    public void onPrepare() {
    }

    /**
     * The 200 ms delay keeps the thumbnail and progress ring on screen briefly before the video
     * view is expanded to fill this layout.
     */
    @Override
    public void onStart() {
        // 播放开始时，隐藏封面
        postDelayed(new Runnable() {

            @Override
            public void run() {
                mImageView.setVisibility(GONE);
                mCircleProgressBar.setVisibility(GONE);
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(params);
            }

        }, 200);
    }

    /**
     * Puts the view back into its idle state: the video view shrinks to 1x1, the ring is hidden
     * and the thumbnail is reloaded. The work is posted to this view's message queue.
     */
    @Override
    public void onStop() {
        post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mVideoView.setLayoutParams(params);
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }

        });
    }

    /**
     * Leaves the same idle state as onStop.
     */
    @Override
    public void onComplete() {
        post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mVideoView.setLayoutParams(params);
                mCircleProgressBar.setVisibility(GONE);
                loadContentImage();
            }

        });
    }

    /**
     * Playback is stopped through a post to this view's message queue.
     */
    @Override
    public void onError() {
        post(new Runnable() {

            @Override
            public void run() {
                mVideoView.stopPlay();
            }

        });
    }
}
