/*
 * Records a short video clip while a button is held down, and returns the recorded data to the
 * calling activity. A native MediaRecorderBase draws its preview into a SurfaceView and writes
 * segments into a MediaObject; the activity reads durations from that object to drive a progress
 * bar and decide when to finish. onSafeCreate sets up views and the camera library, then
 * onSafeResume creates or re-prepares the recorder and attaches the touch listener. Pressing
 * starts a segment, dragging up and releasing cancels it, and a plain release stops it. Once the
 * total duration reaches RECORD_TIME_MIN, the activity sets RESULT_OK with the concatenated data
 * and finishes.
 */
package callara.client.android.petstar.ui.media.video.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.videoeditor.adapter.UtilityAdapter;

import callara.client.android.audio.AudioUtil;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.RecordProgressView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.video.camera.MediaRecorderBase;
import callara.client.android.video.camera.MediaRecorderNative;
import callara.client.android.video.camera.VCamera;
import callara.client.android.video.model.MediaObject;

import java.io.File;

/**
 * 悬浮窗录制视频界面
 */
public class FloatRecordActivity extends PetstarActivity implements MediaRecorderBase.OnErrorListener {

    /**
     * Holds the video cache path, which initVCameraLib sets in onSafeCreate and initMediaRecorder
     * reads later in onSafeResume.
     */
    private VCamera mVCamera = new VCamera();
    private MediaRecorderBase mMediaRecorder;
    private TextView mController;
    private ImageView mSwitchCamera;
    private TextView mStatusText;
    private ImageView mFocusView;
    private SurfaceView mRecordPreviewView;
    private RecordProgressView mRecordProgressView;
    private MediaObject mMediaObject;
    /**
     * Set true only after startRecord has begun a segment, and cleared by stopRecord.
     * onPauseRecord acts only while it is true, so a release or a max-duration stop is handled
     * once per segment.
     */
    private volatile boolean mRecordingStatus;
    /**
     * Total length limit in milliseconds across all segments, checked by onRecording and by the
     * progress loop.
     */
    public static final int RECORD_TIME_MAX = 6 * 1000;
    /**
     * The int cast gives 1200 ms, the shortest total that onClickRecordDone accepts as a result.
     */
    public static final int RECORD_TIME_MIN = (int) (1.2 * 1000);
    /**
     * Intent extra key under which getConcatYUV() is returned to the caller.
     */
    public static final String RESULT_DATA = "data";

    /**
     * The caller gets RESULT_OK with RESULT_DATA only when a clip of at least RECORD_TIME_MIN
     * completes. The back key, the close views and errors all finish without setting a result.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FloatRecordActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_float_record);
        mController = (TextView) findViewById(R.id.controller);
        mSwitchCamera = (ImageView) findViewById(R.id.switch_camera);
        View mClose = findViewById(R.id.close);
        View mCloseLayout = findViewById(R.id.close_layout);
        mStatusText = (TextView) findViewById(R.id.status_txt);
        mFocusView = (ImageView) findViewById(R.id.focus_view);
        mRecordProgressView = (RecordProgressView) findViewById(R.id.record_progress);
        // Scales the progress bar so that a full bar equals the 6000 ms limit.
        mRecordProgressView.setMaxDuration(RECORD_TIME_MAX);
        mRecordProgressView.setMinDuration(0);
        mRecordProgressView.setBackgroundColor(0);
        // Runs before onSafeResume so the cache path exists when initMediaRecorder builds the
        // output directory.
        initVCameraLib();
        initRecordPreviewView();
        // The recorder is created only in onSafeResume, so the null check covers taps that arrive
        // before it exists.
        mSwitchCamera.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                if (mMediaRecorder != null) {
                    mMediaRecorder.switchCamera();
                }
            }
        });
        mClose.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        mCloseLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    @Override
    public void onSafeResume() {
        super.onSafeResume();
        // Frees and re-creates the filter parser on every resume, pairing with the free call in
        // onSafePause.
        UtilityAdapter.freeFilterParser();
        UtilityAdapter.initFilterParser();
        // The first resume builds the recorder. Later resumes re-prepare the same recorder and
        // rebind the progress bar to the existing MediaObject, so earlier segments still count.
        if (mMediaRecorder == null) {
            initMediaRecorder();
        } else {
            mMediaRecorder.prepare();
            mRecordProgressView.setData(mMediaObject);
        }
        // Installed on each resume and removed in onSafePause and after a completed clip, so
        // touches never start recording while the screen is paused or finishing.
        mController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.5f);
                    onRecording();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setAlpha(1.0f);
                    // getY is relative to the button, so a negative value means the finger is
                    // above its top. Releasing more than the dp2px-converted 50 above it stops
                    // recording, discards the current segment and hides the hint.
                    if (motionEvent.getY() < -ScreenUtils.dp2px(getContext(), 50)) {
                        //取消录制
                        stopRecord();
                        deleteAll();
                        mStatusText.setVisibility(View.GONE);
                    } else {
                        // A normal release lets onPauseRecord choose between returning the clip
                        // and rejecting it as too short.
                        onPauseRecord();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    mStatusText.setPadding(ScreenUtils.dp2px(getContext(), 8), 0, ScreenUtils.dp2px(getContext(), 8), 0);
                    // Uses the same threshold as release, so the cancel-style hint appears exactly
                    // when letting go would cancel.
                    if (motionEvent.getY() < -ScreenUtils.dp2px(getContext(), 50)) {
                        mStatusText.setText(PetStringUtil.getString(R.string.chat_message_bar_input_voice_cancel));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_vi_background_14));
                    } else {
                        mStatusText.setText(PetStringUtil.getString(R.string.pet_text_1085));
                        mStatusText.setVisibility(View.VISIBLE);
                        mStatusText.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.corners_1b1e21_background));
                    }
                }
                // Consuming every event keeps MOVE and UP events coming to this view after the
                // DOWN.
                return true;
            }
        });
        // Plays a 2000 ms overshoot shrink of the focus indicator from scale 1 to 0.7. The
        // indicator is visible only while the animation runs and is hidden on end or cancel.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(mFocusView, "scaleX", 1F, 0.7F), ObjectAnimator.ofFloat(mFocusView, "scaleY", 1F, 0.7F));
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                mFocusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mFocusView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        set.setInterpolator(new OvershootInterpolator());
        set.setDuration(2000).start();
    }

    @Override
    protected void onSafeStart() {
        super.onSafeStart();
        // Audio focus is requested on start and given up in onSafeStop.
        AudioUtil.requestFocus(getContext());
    }

    @Override
    protected void onSafeStop() {
        super.onSafeStop();
        // 取消音频焦点
        AudioUtil.abandonAudioFocus(getContext());
        // Leaving the screen ends the activity instead of keeping a half-recorded session in the
        // background.
        finish();
    }


    /**
     * 删除所有分段
     */
    private void deleteAll() {
        if (mMediaObject != null) {
            // Removes only the part returned by getCurrentPart, which is the segment just recorded
            // or cancelled.
            MediaObject.MediaPart part = mMediaObject.getCurrentPart();
            if (part != null) {
                mMediaObject.removePart(part, true);
            }
            if (mRecordProgressView != null) {
                // Redraws the bar so the removed segment disappears from the progress.
                mRecordProgressView.invalidate();
            }

        }
    }


    @Override
    public void onSafePause() {
        super.onSafePause();
        //释放资源
        stopRecord();
        UtilityAdapter.freeFilterParser();
        mController.setOnTouchListener(null);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path, including the back key and the error callbacks, reaches this release.
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
        }
        overridePendingTransition(R.anim.alpha_activityin_slow, R.anim.none_activity);
    }


    private void initMediaRecorder() {
        try {
            File videoCachePath = new File(mVCamera.getVideoCachePath());
            // Creates the cache directory when checkFile reports it missing, before the recorder
            // writes into it.
            if (!FileUtils.checkFile(videoCachePath)) {
                videoCachePath.mkdirs();
            }
            // The current time in milliseconds names both the media object and its subdirectory
            // under the cache path.
            String key = String.valueOf(System.currentTimeMillis());
            // The output is 480x360 and the scaled output is 320x240; both are 4:3.
            int videoWidth = 480;
            int videoHeight = 360;
            mMediaRecorder = new MediaRecorderNative();
            mMediaRecorder.setOutPutVideoWidth(videoWidth);
            mMediaRecorder.setOutPutVideoHeight(videoHeight);
            mMediaRecorder.setOutPutScaleVideoWidth(320);
            mMediaRecorder.setOutPutScaleVideoHeight(240);
            mMediaRecorder.setOnErrorListener(this);
            // Depends on initRecordPreviewView having run in onSafeCreate, otherwise
            // mRecordPreviewView would be null here.
            mMediaRecorder.setSurfaceHolder(mRecordPreviewView.getHolder());
            mMediaRecorder.prepare();
            // The returned MediaObject collects every segment and supplies the durations that the
            // rest of the class checks.
            mMediaObject = mMediaRecorder.setOutputDirectory(key, mVCamera.getVideoCachePath() + File.separator + key);
        } catch (Exception e) {
            // Any setup failure shows a toast, releases the recorder and closes the screen.
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_787));
            mMediaRecorder.release();
            finish();
        }

    }

    /**
     * 初始化视频库
     */
    private void initVCameraLib() {
        mVCamera.initialize(this);
        // The cache directory comes from the logged-in account's file store.
        mVCamera.setVideoCachePath(getLoginAccount().getFileStoreManager().getVideoRecordCacheDir().getAbsolutePath());
    }

    /**
     * 初始化 预览界面
     */
    private void initRecordPreviewView() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The preview is sized in portrait 4:3, so a 1080-pixel width gives a 1440-pixel height.
        int screenHeight = screenWidth * 4 / 3;
        // With width 1080, the difference is 1440 − 810 = 630, less the converted 120. If 120
        // converts to 360, i is 270 and the bottom margin becomes −270.
        int i = Math.abs(screenHeight-screenWidth * 3 / 4) - ScreenUtils.dp2px(getContext(), 120);
        int margin = -i;
        mRecordPreviewView = (SurfaceView) findViewById(R.id.record_preview);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRecordPreviewView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        layoutParams.setMargins(0, 0, 0, margin);
        mRecordPreviewView.setLayoutParams(layoutParams);
    }

    /**
     * 进行录制
     */
    private void startRecord() {
        if (mMediaObject != null) {
            // The camera-switch button is hidden while a segment records and shown again by
            // stopRecord.
            mSwitchCamera.setVisibility(View.GONE);
            if (mMediaRecorder != null) {
                MediaObject.MediaPart part = mMediaRecorder.startRecord();
                // If no segment started, the method returns without setting the status or starting
                // the progress loop.
                if (part == null) {
                    return;
                }
                mRecordProgressView.setData(mMediaObject);
            }
            mRecordingStatus = true;
            // The status is set first, so a max-duration check inside the loop can already stop
            // this segment.
            refreshProgressView();
        }
    }

    /**
     * 停止录制
     */
    private void stopRecord() {
        // Does nothing before the recorder has produced a MediaObject.
        if (mMediaObject != null) {
            mSwitchCamera.setVisibility(View.VISIBLE);
            mRecordingStatus = false;
            if (mMediaRecorder != null) {
                mMediaRecorder.stopRecord();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mMediaObject != null) {
                // Back deletes the whole MediaObject, all segments included, then finishes without
                // a result.
                mMediaObject.delete();
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 刷新进度条
     */
    private void refreshProgressView() {
        // The loop checks on each pass that the objects exist and the activity is not destroyed,
        // so it stops once the screen is torn down.
        if (mMediaObject != null && mMediaRecorder != null && !isDestroyedActivity()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // At 6000 ms, onPauseRecord stops recording and, since 6000 is at least 1200,
                    // completes the clip. No further pass is scheduled after that. This condition
                    // does not read mRecordingStatus, so below the limit the loop keeps redrawing.
                    if (mMediaObject.getDuration() >= RECORD_TIME_MAX) {
                        onPauseRecord();
                    } else {
                        if (mRecordProgressView != null) {
                            mRecordProgressView.invalidate();
                        }
                        // Reschedules itself through the activity's delayed runOnUiThread overload
                        // with 38.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshProgressView();
                            }
                        }, 38);
                    }
                }
            });
        }
    }

    /**
     * 完成拍摄
     */
    private void onClickRecordDone() {
        // A total under 1200 ms produces no result, and the activity stays open.
        if (mMediaObject != null && mMediaObject.getDuration() >= RECORD_TIME_MIN) {
            Intent result = new Intent();
            result.putExtra(RESULT_DATA, mMediaObject.getConcatYUV());
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }


    private void onRecording() {
        if (mMediaObject != null && mMediaRecorder != null) {
            // Once the limit is reached, further presses start nothing.
            if (mMediaObject.getDuration() < RECORD_TIME_MAX) {
                startRecord();
            }
        }
    }

    private void onPauseRecord() {
        if (mMediaObject != null && mRecordingStatus) {
            stopRecord();
            if (mMediaObject.getDuration() >= RECORD_TIME_MIN) {
                // Detaching the listener stops any new press from starting a segment while the
                // result is delivered.
                mController.setOnTouchListener(null);
                onClickRecordDone();
            } else {
                mStatusText.setPadding(ScreenUtils.dp2px(getContext(), 8), 0, ScreenUtils.dp2px(getContext(), 8), 0);
                // A short release, such as 800 ms, shows the too-short hint for 1200 ms. A release
                // at or under 200 ms shows nothing. In both cases deleteAll discards the segment.
                if (mMediaObject.getDuration() > 200) {
                    mStatusText.setText(PetStringUtil.getString(R.string.pet_text_828));
                    mStatusText.setVisibility(View.VISIBLE);
                    mStatusText.setBackgroundResource(R.drawable.corners_vi_background_14);
                    mStatusText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mStatusText.setVisibility(View.GONE);
                        }
                    }, 1200);
                } else {
                    mStatusText.setVisibility(View.GONE);
                }
                deleteAll();
            }
        }
    }

    @Override
    public void onVideoError(final int what, final int extra) {
        // The recorder may call back off the main thread, so the toast and finish are posted to
        // the UI thread. Only the two preview error codes close the screen; other codes are
        // ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (what == MediaRecorderBase.MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY || what == MediaRecorderBase.MEDIA_ERROR_CAMERA_PREVIEW) {
                    Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_1121), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onAudioError(int what, final String message) {
        // Any audio error shows a toast and closes the screen, whatever its code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), PetStringUtil.getString(R.string.pet_text_120), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
