/*
 * Records a short video in several parts from a full-screen camera preview, then hands the result
 * on for publishing. The two fragments and the native recorder report back through the listener
 * methods here, which all work on the shared mMediaObject, the mRecordingStatus flag and the
 * current cap mMaxRecordTime. onSafeCreate sets up the views and fragments, and onSafeResume then
 * builds or reopens the recorder. onSafePause stops recording and closes the camera. Finishing a
 * recording runs encoding, a thumbnail capture and SharePublishActivity. Picking a gallery video
 * runs the picker, then CropVideoActivity, then the same share screen, and a successful share ends
 * this activity with RESULT_OK.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.audio.AudioUtil;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.gallery.MultiMediaSelectorActivity;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.petstar.ui.shares.SharePublishActivity;
import callara.client.android.uilibrary.dialog.YourPetDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.video.camera.FFMpegUtils;
import callara.client.android.video.camera.MediaRecorderBase;
import callara.client.android.video.camera.MediaRecorderNative;
import callara.client.android.video.camera.VCamera;
import callara.client.android.video.model.MediaObject;

import java.io.File;
import java.util.List;

/**
 * Serves as the listener for both fragments and for the recorder's error and encoding callbacks,
 * so every user action and recorder event ends in one of the methods below.
 */
public class RecordMainActivity extends PetstarActivity implements CameraToolsFragment.CameraToolsFragmentListener, VideoControllFragment.VideoControllFragmentListener, MediaRecorderBase.OnErrorListener, MediaRecorderBase.OnEncodeListener {

    /**
     * The three request codes form one chain, picker then crop then share, and each result is
     * routed in onSafeActivityResult by its code.
     */
    private static final int REQUEST_CODE_PICKER_SINGLE = 152;
    private static final int REQUEST_CODE_CROP = 153;
    private static final int REQUEST_CODE_SHARE = 151;

    /**SDK核心部分*/
    private VCamera mVCamera = new VCamera();
    /** 录制组件 */
    private MediaRecorderBase mMediaRecorder;
    /** 视频信息 */
    private MediaObject mMediaObject;

    /**当前是否正在录制*/
    private volatile boolean mRecordingStatus;

    /** 相机视图 */
    private SurfaceView mRecordPreviewView;
    /**进度条*/
    private RecordProgressView mRecordProgressView;

    /**相机功能区Fragment*/
    private CameraToolsFragment mCameraToolsFragment;
    /**视频录制控制功能区Fragment*/
    private VideoControllFragment mVideoControllFragmnet;
    /**正在处理进度条*/
    private MaterialDialog mProgressDialog;

    /**视频最短录制时间*/
    public static final int RECORD_TIME_MIN = 3000;
    /**视频最大录制时间(短视频)*/
    public static final int RECORD_TIME_MAX_SHORT = 10000;
    /**视频最大录制时间(长视频)*/
    public static final int RECORD_TIME_MAX_LONG = 60000;

    /**视频的输出分辨率宽度*/
    private int mOutPutVideoWidth = 480;
    /**当前最大可录制时间*/
    private int mMaxRecordTime = RECORD_TIME_MAX_SHORT;

    /**
     * The caller's bundle is stored under "params". It later becomes the VideoControllFragment
     * arguments and is forwarded to SharePublishActivity on both the recorded and the cropped
     * path.
     */
    public static void launchToShareForResult(Activity context, int requestCode, Bundle extra) {
        context.startActivityForResult(new Intent(context, RecordMainActivity.class).putExtra("params", extra), requestCode);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is set only after requestWindowFeature, because Android rejects a window
        // feature request once content has been added.
        setContentView(R.layout.activity_record_main_low_screen);

        // Must run before the first onSafeResume, since initMediaRecorder reads the cache path
        // that is set here.
        initVCameraLib();
        initTitleBar();
        // The preview surface is sized here, before any recorder receives its holder in
        // onSafeResume.
        initRecordPreviewView();
        initCameraControllFragment();
        initCameraToolsFragment();

        // onTouchEvent uses this tracker for the swipe gesture that switches the length limit.
        mTracker = VelocityTracker.obtain();
        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress);
        // The bar starts with the short cap of 10000 ms and the 3000 ms minimum; onSwap changes
        // the maximum later.
        mRecordProgressView.setMaxDuration(mMaxRecordTime);
        mRecordProgressView.setMinDuration(RECORD_TIME_MIN);

        // The receiver registered here is unregistered in onSafeRelease, so the two calls must
        // stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, filter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        unregisterReceiver(mScreenOffReceiver);
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();

        // Audio focus is taken on every resume and given back in onSafePause.
        AudioUtil.requestFocus(getContext());

        // The filter parser is freed before it is initialised, so each resume starts with a fresh
        // parser; onSafePause frees it again.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();

        // The recorder is built only on the first resume. Later resumes open the camera again
        // for the same recorder, so the parts recorded before the pause are kept.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            mMediaRecorder.setSurfaceHolder(mRecordPreviewView.getHolder());
            mMediaRecorder.prepare();
        }
        // Brings the buttons and progress bar in line with the duration of any parts kept from
        // before the pause.
        checkStatus();
    }

    @Override
    public void onSafePause() {
        super.onSafePause();

        // Order matters here: stopRecord clears mRecordingStatus, which ends the progress refresh
        // loop, and closes the open part before releaseRecorder closes the camera.
        hideProgress();
        stopRecord();
        releaseRecorder();

        UtilityAdapter.freeFilterParser();

        AudioUtil.abandonAudioFocus(getContext());
    }

    /**
     * 创建相机录制组件
     */
    private void initMediaRecorder() {
        // If the cache directory is missing it is created. The current time in milliseconds is
        // then used both as the recording key and as the name of its subdirectory.
        try {
            File file = new File(mVCamera.getVideoCachePath());
            if (!FileUtils.checkFile(file))
                file.mkdirs();
            String key = String.valueOf(System.currentTimeMillis());

            mMediaRecorder = new MediaRecorderNative();
            // The MediaObject returned here collects every recorded part and is the object that
            // the duration checks, deletes and encoding all read.
            mMediaObject = mMediaRecorder.setOutputDirectory(key, mVCamera.getVideoCachePath() + File.separator + key);
            // Output and scale sizes are all 480, giving a square video. mOutPutVideoWidth is
            // reused in onEncodeComplete to build the "480x480" thumbnail size.
            mMediaRecorder.setOutPutVideoWidth(mOutPutVideoWidth);
            int mOutPutVideoHeight = 480;
            mMediaRecorder.setOutPutVideoHeight(mOutPutVideoHeight);
            int mOutPutScaleVideoWidth = 480;
            mMediaRecorder.setOutPutScaleVideoWidth(mOutPutScaleVideoWidth);
            int mOutPutScaleVideoHeight = 480;
            mMediaRecorder.setOutPutScaleVideoHeight(mOutPutScaleVideoHeight);

            // The listeners and the surface are set before prepare, so errors raised while the
            // camera opens already reach onVideoError or onAudioError.
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnEncodeListener(this);
            mMediaRecorder.setSurfaceHolder(mRecordPreviewView.getHolder());
            mMediaRecorder.prepare();
        } catch (Exception e) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_787));
            mMediaRecorder.release();
            finish();
        }
    }

    /**
     * 初始化录制核心库
     */
    private void initVCameraLib() {
        // The library is initialised first, and its cache path is then taken from the logged-in
        // account's video record cache directory.
        mVCamera.initialize(this);

        mVCamera.setVideoCachePath(getLoginAccount().getFileStoreManager().getVideoRecordCacheDir().getAbsolutePath());
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);

        mTitleBar.setLeftView(R.drawable.icon_close);
        mTitleBar.setTitleViewIsGone();
        mTitleBar.setRightViewIsGone();

        mTitleBar.setFullScreen(true);
        // The close icon asks for confirmation first; only the positive button finishes the
        // activity.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                new YourPetDialogBuilder(getActivity())
                    .content(PetStringUtil.getString(R.string.pet_text_230))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_136))
                    .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                        }
                    }).show();
            }
        });
    }

    /**
     * 设置录制(预览)视图的宽,高
     */
    private void initRecordPreviewView() {
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        // The preview is 3:4, with its height derived from the screen width using integer maths;
        // for example 1080 px wide gives 1080 * 4 / 3 = 1440 px high.
        int windowHeight = windowWidth * 4 / 3;
        mRecordPreviewView = (SurfaceView) findViewById(R.id.record_preview);
        ViewGroup.LayoutParams params = mRecordPreviewView.getLayoutParams();
        params.width = windowWidth;
        params.height = windowHeight;
        mRecordPreviewView.setLayoutParams(params);
    }

    /**
     * 初始化相机录制控制器Fragment,即录制控制区域
     */
    private void initCameraControllFragment() {
        // The fragment is built only once, with the "params" bundle as its arguments. Later calls
        // reuse it and only replace it into the container.
        if (mVideoControllFragmnet == null) {
            mVideoControllFragmnet = (VideoControllFragment) Fragment.instantiate(this, VideoControllFragment.class.getName(), getIntent().getBundleExtra("params"));
            mVideoControllFragmnet.setVideoControllFragmentListener(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.controller_fragment, mVideoControllFragmnet).commitAllowingStateLoss();
    }

    /**
     * 初始化相机工具Fragment,即相机功能区域
     */
    private void initCameraToolsFragment() {
        if (mCameraToolsFragment == null) {
            // The tools fragment starts with camera id 0.
            int mDefaultCameraId = 0;
            mCameraToolsFragment = CameraToolsFragment.newInstance(mDefaultCameraId);
            mCameraToolsFragment.setCameraToolsFragmentListener(this);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.tools_fragment, mCameraToolsFragment).commitAllowingStateLoss();
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        if (mMediaObject != null) {
            if (mMediaRecorder != null) {
                // A null part means the recorder did not start, so the method returns and
                // mRecordingStatus stays false.
                MediaObject.MediaPart part = mMediaRecorder.startRecord();
                if (part == null)
                    return;
                mRecordProgressView.setData(mMediaObject);
            }
            mRecordingStatus = true;
            // Starts the self-posting loop that redraws the bar and the duration while
            // mRecordingStatus is true.
            refreshProgressView();
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        if (mMediaObject != null) {
            // The flag is cleared first so the next tick of refreshProgressView stops its loop.
            mRecordingStatus = false;
            if (mMediaRecorder != null) {
                mMediaRecorder.stopRecord();
            }
            checkStatus();
        }
    }

    /**
     * 释放录制组件: closes the camera, keeping the recorder and its parts for onSafeResume.
     */
    private void releaseRecorder() {
        // Only the camera is released here; mMediaRecorder and mMediaObject stay set, so
        // onSafeResume can call prepare again on the same recorder.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
    }

    /**
     * 取消视频段的删除标记
     *
     * @return 是否曾经有过删除标记
     */
    private boolean cancelDelete() {
        // Deleting is a two-step action: the first delete press marks the current part, and a
        // second press removes it. Undoing a mark here lets onRecording treat a record press as
        // "cancel the mark" rather than start a new part.
        if (mMediaObject != null) {
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null && part.remove) {
                part.remove = false;
                if (mRecordProgressView != null)
                    mRecordProgressView.invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With no media object the press is ignored. A duration above 1 ms needs confirmation
        // before the parts are deleted and the activity closes; otherwise they are deleted at
        // once.
        if (mMediaObject != null) {
            if (mMediaObject.getDuration() > 1) {
                new YourPetDialogBuilder(getActivity())
                        .theme(Theme.LIGHT)
                        .title(R.string.pet_text_1362)
                        .content(R.string.record_camera_exit_dialog_message)
                        .positiveText(R.string.pet_text_136)
                        .negativeText(R.string.cancel)
                        .positiveColor(ContextCompat.getColor(BaseApplication.app, R.color.light_theme_text_color_primary))
                        .negativeColor(ContextCompat.getColor(BaseApplication.app, R.color.light_theme_text_color_primary))
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                mMediaObject.delete();
                                finish();
                            }
                        })
                        .cancelable(false).show();
            } else {
                mMediaObject.delete();
                finish();
            }
        }
    }

    /**
     * 检查当前录制的时间长度,并根据检查结果设置相应控件的显示或隐藏
     */
    private void checkStatus() {
        // Nothing is updated after the activity is destroyed. With zero duration the controls are
        // reset and the option layout is shown; otherwise the option layout is hidden and the
        // buttons reflect the recorded parts.
        if (mMediaObject != null && !isDestroyedActivity()) {
            //获取总时长
            int duration = mMediaObject.getDuration();
            if (duration == 0) {
                //如果总录制时长为0,则设置相应控件状态
                mVideoControllFragmnet.hideDeleteButton();
                mVideoControllFragmnet.hideDoneButton();
                mVideoControllFragmnet.hideProgressText();
                mVideoControllFragmnet.showOptionLayout();
                mRecordProgressView.clear();
            } else {
                //设置删除按钮是否显示
                boolean hasRemove = false;
                // Scans every part so the delete button is told whether any of them is currently
                // marked.
                for (MediaObject.MediaPart vp : mMediaObject.mMediaList) {
                    if (vp.remove) {
                        hasRemove = true;
                        break;
                    }
                }
                if (hasRemove)
                    mVideoControllFragmnet.showDeleteButton(true);
                else
                    mVideoControllFragmnet.showDeleteButton(false);
                //如果总时长小于最短时长,隐藏完成按钮
                if (duration < RECORD_TIME_MIN) {
                    mVideoControllFragmnet.showDoneButton(false);
                } else {
                    mVideoControllFragmnet.showDoneButton(true);
                }
                //隐藏选项布局
                mVideoControllFragmnet.hideOptionLayout();
            }
        }
    }

    /**
     * 刷新进度条
     */
    private void refreshProgressView() {
        // Every condition is checked again on each tick, so clearing any of them ends the loop.
        if (mMediaObject != null && mMediaRecorder != null && mRecordingStatus && !isDestroyedActivity()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reaching the cap, for example 10000 ms in short mode, stops recording
                    // through onPauseRecord, which then starts encoding because the duration is at
                    // the cap.
                    if (mMediaObject.getDuration() >= mMaxRecordTime) {
                        onPauseRecord();
                    } else {
                        if (mRecordProgressView != null) {
                            mRecordProgressView.invalidate();
                            updateRecordDuration();
                        }
                        // Re-posts itself every 38 ms while recording, so the progress bar and
                        // duration text refresh at roughly 26 frames per second. The loop ends
                        // when recording stops, the activity is destroyed, the recorder or media
                        // object is cleared, or the duration reaches the cap.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgressView();
                            }
                        }, 38L);
                    }
                }
            });
        }
    }

    /**
     * Turning the screen off closes this activity only when it is the top activity reported by
     * ActivitiesHelper.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                Activity activity = ActivitiesHelper.getInstance().getTopActivity();
                if (activity == RecordMainActivity.this) {
                    finish();
                }
            }
        }
    };

    /*----------------------------接口方法区-------------------------------*/

    @Override
    public void onCheckLightGrating(boolean isChecked) {
        // The grid overlay is shown or hidden to match the checkbox.
        if (isChecked) {
            findViewById(R.id.gridLineView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.gridLineView).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCheckCamera(int cameraId) {
        // The result of switchCamera is passed back to the tools fragment; without a recorder the
        // switch is reported as failed.
        if (mMediaRecorder != null)
            return mMediaRecorder.switchCamera(cameraId);
        else
            return false;
    }

    @Override
    public void onCheckFlash(boolean isChecked) {
        // The flash is toggled whatever the value of isChecked, so the recorder's state and the
        // checkbox can drift apart if a toggle is missed.
        if (mMediaRecorder != null) {
            mMediaRecorder.toggleFlashMode();
        }
    }

    @Override
    public void onClickDelete() {
        // A part that is not marked gets marked; a part that is already marked is removed with
        // removePart. Afterwards the bar is redrawn and the buttons are checked again.
        if (mMediaObject != null) {
            // 取得视频段
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null) {
                if (part.remove)
                    mMediaObject.removePart(part, true);
                else
                    part.remove = true;
            }
            if (mRecordProgressView != null)
                mRecordProgressView.invalidate();
            checkStatus();
        }
    }

    @Override
    public void onClickRecordDone() {
        // Below 3000 ms only a toast is shown. Otherwise encoding starts, and its progress comes
        // back through onEncodeStart, onEncodeComplete or onEncodeError.
        if (mMediaObject != null) {
            if (mMediaObject.getDuration() < RECORD_TIME_MIN) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2170));
            } else {
                mMediaRecorder.startEncoding();
            }
        }
    }

    @Override
    public void onClickPicker() {
        // Opens the gallery picker limited to one item.
        MultiMediaSelectorActivity.launchSingleForResult(getActivity(), 1, REQUEST_CODE_PICKER_SINGLE);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICKER_SINGLE && resultCode == RESULT_OK && data != null) {
            // Only the first selected entry is used. The cover from "select_result_thumb" is
            // optional, and null is passed to the crop screen when it is missing.
            List<String> uriList = data.getStringArrayListExtra("select_result");
            if (uriList != null && !uriList.isEmpty()) {
                Uri videoUri = UriUtils.parseUri(uriList.get(0));
                if (videoUri != null) {
                    Uri coverUri = null;
                    List<String> coverUriList = data.getStringArrayListExtra("select_result_thumb");
                    if (coverUriList != null && !coverUriList.isEmpty()) {
                        coverUri = UriUtils.parseUri(coverUriList.get(0));
                    }
                    CropVideoActivity.launchForResult(getActivity(), videoUri.getPath(), coverUri == null ? null : coverUri.getPath(), REQUEST_CODE_CROP);
                }
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK && data != null) {
            // The crop screen returns the video and the thumbnail as "uri" and "thumb" strings.
            // The share screen is opened with true here, but with false for a recorded video in
            // onEncodeComplete.
            SharePublishActivity.launchForResult(getActivity(), UriUtils.parseUri(data.getStringExtra("uri")), UriUtils.parseUri(data.getStringExtra("thumb")), true, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
        } else if (requestCode == REQUEST_CODE_SHARE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onRecording() {
        // Nothing starts once the cap is reached. A record press that clears a delete mark also
        // starts nothing, so the user must press again to record.
        if (mMediaObject != null && mMediaRecorder != null) {
            if (mMediaObject.getDuration() >= mMaxRecordTime) {
                return;
            }
            if (cancelDelete()) {
                return;
            }
            if(mCameraToolsFragment != null) {
                // The camera tools are disabled while a part is recording and enabled again in
                // onPauseRecord.
                mCameraToolsFragment.setEnable(false);
            }
            startRecord();
            mVideoControllFragmnet.hideOptionLayout();
        }
    }

    @Override
    public void onPauseRecord() {
        // Called both by the control fragment and by the refresh loop at the cap. When recording
        // was active and the cap is reached, it goes straight to onClickRecordDone.
        if (mMediaObject != null) {
            if (mCameraToolsFragment != null) {
                mCameraToolsFragment.setEnable(true);
            }
            if (mVideoControllFragmnet != null) {
                hideRecordDuration();
            }
            if (mRecordingStatus) {
                stopRecord();
                if(mMediaObject.getDuration() >= mMaxRecordTime) {
                    onClickRecordDone();
                }
            }
        }
    }

    @Override
    public void onSwap(int flag) {
        // A flag of 1 selects the 10000 ms cap and -1 selects the 60000 ms cap. Any other value,
        // such as the 0 from a slow swipe, keeps the current cap but still redraws the bar.
        if (flag == 1) {
            mMaxRecordTime = RECORD_TIME_MAX_SHORT;
        } else if (flag == -1) {
            mMaxRecordTime = RECORD_TIME_MAX_LONG;
        }
        mRecordProgressView.setMaxDuration(mMaxRecordTime);
        mRecordProgressView.invalidate();
    }

    @Override
    public void onEncodeStart() {
        // Shows a modal dialog that stays up until hideProgress runs in onEncodeComplete,
        // onEncodeError or onSafePause.
        showProgress(getString(R.string.record_camera_progress_message));
    }

    @Override
    public void onEncodeProgress(int progress) {

    }

    @Override
    public void onEncodeComplete() {
        // The thumbnail file is named by System.nanoTime() in the image process cache, and it is
        // captured from the encoded temporary video at the square output size.
        File thumbTmpFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");
        if (FFMpegUtils.captureThumbnail(mMediaObject.getOutputTempVideoPath(), thumbTmpFile.getAbsolutePath(), mOutPutVideoWidth + "x" + mOutPutVideoWidth)) {
            SharePublishActivity.launchForResult(getActivity(), Uri.fromFile(new File(mMediaObject.getOutputTempVideoPath())), Uri.fromFile(thumbTmpFile), false, REQUEST_CODE_SHARE, getIntent().getBundleExtra("params"));
        } else {
            // If the capture fails, a toast is shown and the current part is dropped; the dialog
            // is hidden in both cases.
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1315));
            deleteAll();
        }
        hideProgress();
    }

    private void deleteAll() {
        // Removes only the part returned by getCurrentPart, not every part, and then redraws the
        // bar.
        if (mMediaObject != null) {
            // 取得视频段
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null) {
                mMediaObject.removePart(part, true);
            }
            if (mRecordProgressView != null) {
                mRecordProgressView.invalidate();
            }
        }
    }

    @Override
    public void onEncodeError() {
        // The work is posted through runOnUiThread, so the dialog, toast and finish are handled on
        // the main thread whichever thread reports the error.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getActivity(), R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
        );
    }

    @Override
    public void onVideoError(int what, int extra) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the two preview-related codes close the activity; other video error codes
                // are ignored.
                if (what == MediaRecorderBase.MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY || what == MediaRecorderBase.MEDIA_ERROR_CAMERA_PREVIEW) {
                    Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_1121), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onAudioError(int what, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every audio error shows a toast and closes the activity.
                Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_120), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public void showProgress(String text) {
        // Shows an indeterminate, non-cancelable dialog and keeps it so hideProgress can dismiss
        // it.
        mProgressDialog = new YourPetDialogBuilder(getActivity())
                .theme(Theme.LIGHT)
                .content(text)
                .progress(true, 0)
                .cancelable(false).show();
    }

    public void hideProgress() {
        // The reference is cleared after dismissal, so repeated calls do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 显示时长
     */
    private void updateRecordDuration() {
        // The fragment is given the total duration of all parts in milliseconds.
        mVideoControllFragmnet.showProgressText(mMediaObject.getDuration());
    }

    /**
     * 隐藏时长
     */
    private void hideRecordDuration() {
        mVideoControllFragmnet.hideProgressText();
    }

    /*--------------触摸事件处理-------------------*/
    /**
     * 速度追踪器
     */
    private VelocityTracker mTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN resets the tracker, MOVE feeds it, and UP turns the collected speed into a swipe
        // direction. Every event is consumed by returning true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTracker.clear();
                break;
            case MotionEvent.ACTION_UP:
                // 手势滑动转变长短摄频
                int status = checkTracker(mTracker);
                mVideoControllFragmnet.swapDuration(status);
                break;
            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(event);
                break;
        }
        return true;
    }

    /**
     * 检查是否转变录制时长
     * @return -1:代表向左滑动速度超过阈值;0:代表未超出限定范围;1:代表向右滑动速度超过阈值
     */
    public int checkTracker(VelocityTracker mTracker) {
        // A unit of 1 gives velocity in pixels per millisecond, so the threshold of 1 equals 1000
        // px/s. For example, X = 1.5 returns 1, X = -2 returns -1 and X = 0.4 returns 0; the
        // result goes to the control fragment's swapDuration.
        mTracker.computeCurrentVelocity(1);
        float X = mTracker.getXVelocity();
        int status = 0;// 默认状态
        if (X > 1) {
            status = 1;
        } else if (X < -1) {
            status = -1;
        }
        return status;
    }
}
