/*
 * Base class for a camera recorder. It owns one android.hardware.Camera, its preview on a
 * SurfaceHolder, and the MediaObject that subclasses record parts into. The preview starts only
 * once prepare has been called and the surface exists, whichever comes last: mPrepared and
 * mSurfaceCreated hold the two conditions, and mPreviewing stops a second start. switchCamera and
 * release tear the camera down through releaseCamera, which stops the preview first. startEncoding
 * joins the parts on the shared pool and reports back on the main thread.
 */
package callara.client.android.video.camera;

import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.video.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 录制组件基类: opens the camera and keeps its preview on the SurfaceHolder, switches camera and
 * flash, and joins the recorded parts of the MediaObject into one video. Subclasses record the
 * parts. All calls but the encoding itself are made on the main thread.
 */
public abstract class MediaRecorderBase implements IMediaRecorder, SurfaceHolder.Callback {
    private static final String TAG = "MediaRecorderBase";

    /** 设置预览显示失败 */
    public static final int MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY = 101;
    /** 打开相机或预览失败 */
    public static final int MEDIA_ERROR_CAMERA_PREVIEW = 102;
    /** 录制失败 */
    public static final int MEDIA_ERROR_CAMERA_RECORD = 103;
    /** 录音失败 */
    public static final int MEDIA_ERROR_AUDIO_RECORD = 104;

    /**
     * Null until openCamera succeeds and again after releaseCamera; code that uses it checks for
     * null first.
     */
    protected Camera mCamera;
    /**
     * The CAMERA_FACING constants (back 0, front 1) serve directly as camera ids, and switchCamera
     * checks them against getNumberOfCameras.
     */
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** 预览尺寸, also the size the parts are recorded at */
    protected Camera.Size mPreviewSize;
    protected SurfaceHolder mSurfaceHolder;
    protected MediaObject mMediaObject;
    /**
     * volatile so a change made on one thread is seen on others; switchCamera and toggleFlashMode
     * refuse to act while it is true.
     */
    protected volatile boolean mRecording;

    /** 输出视频的宽高; the preview is chosen to cover them */
    protected int mOutPutVideoWidth;
    protected int mOutPutVideoHeight;
    /** 缩放后的视频宽高 */
    protected int mOutPutScaleVideoWidth;
    protected int mOutPutScaleVideoHeight;

    /**
     * Set by prepare and cleared by release; a surface created later starts the preview only while
     * this is true.
     */
    private boolean mPrepared;
    /**
     * Comes from setSurfaceHolder's validity check and is then kept current by the holder
     * callbacks.
     */
    private boolean mSurfaceCreated;
    private boolean mPreviewing;

    private OnErrorListener mOnErrorListener;
    private OnEncodeListener mOnEncodeListener;

    public interface OnErrorListener {
        void onVideoError(int what, int extra);

        void onAudioError(int what, String message);
    }

    public interface OnEncodeListener {
        void onEncodeStart();

        void onEncodeProgress(int progress);

        void onEncodeComplete();

        void onEncodeError();
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnEncodeListener(OnEncodeListener onEncodeListener) {
        mOnEncodeListener = onEncodeListener;
    }

    public void setOutPutVideoWidth(int width) {
        mOutPutVideoWidth = width;
    }

    public void setOutPutVideoHeight(int height) {
        mOutPutVideoHeight = height;
    }

    public void setOutPutScaleVideoWidth(int width) {
        mOutPutScaleVideoWidth = width;
    }

    public void setOutPutScaleVideoHeight(int height) {
        mOutPutScaleVideoHeight = height;
    }

    /**
     * 设置输出目录, creating it, and starts a new MediaObject in it.
     */
    public MediaObject setOutputDirectory(String key, String path) {
        // A null or empty path keeps the previous MediaObject, which may be null, and returns it.
        if (!TextUtils.isEmpty(path)) {
            File directory = new File(path);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            mMediaObject = new MediaObject(key, path);
        }
        return mMediaObject;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (surfaceHolder != null) {
            // Registering makes surfaceCreated and surfaceDestroyed drive the preview; the
            // validity check covers a surface that already existed before this call.
            surfaceHolder.addCallback(this);
            mSurfaceHolder = surfaceHolder;
            mSurfaceCreated = surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid();
        }
    }

    /**
     * 打开相机; the preview starts as soon as the surface exists.
     */
    public void prepare() {
        mPrepared = true;
        if (mCamera == null) {
            openCamera();
        }
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    /**
     * Switches between the back and the front camera.
     */
    public boolean switchCamera() {
        // The current id decides: from the back camera it goes to the front, and from any other id
        // it goes to the back.
        return switchCamera(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * 切换到指定相机. False while recording, for a camera the device lacks, or when it cannot be
     * opened.
     */
    public boolean switchCamera(int cameraId) {
        if (mRecording) {
            return false;
        }
        if (cameraId == mCameraId && mCamera != null) {
            return true;
        }
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        // mCameraId changes only after the range check, so a bad id leaves the current camera
        // running.
        releaseCamera();
        mCameraId = cameraId;
        // Before prepare only the id is stored, and prepare opens that camera later.
        if (!mPrepared) {
            return true;
        }
        openCamera();
        if (mSurfaceCreated) {
            startPreview();
        }
        // openCamera leaves mCamera null on failure and reports it through onVideoError, so the
        // result is false then.
        return mCamera != null;
    }

    /**
     * 切换闪光灯(常亮/关闭). False when the camera has no torch or is busy recording.
     */
    public boolean toggleFlashMode() {
        if (mCamera == null || mRecording) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            // Devices without a flash return null here.
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return false;
            }
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            LogUtils.d(TAG, "toggleFlashMode fail:" + e.getMessage());
            return false;
        }
    }

    /**
     * 合成视频: joins the parts into the MediaObject's output video in the background. The encode
     * listener hears the start here and the outcome on the main thread.
     */
    public void startEncoding() {
        // A final local, so the background task keeps this object even if setOutputDirectory
        // replaces mMediaObject in the meantime.
        final MediaObject mediaObject = mMediaObject;
        // With no parts there is nothing to join, so the error is reported at once on the calling
        // thread, without onEncodeStart.
        if (mediaObject == null || mediaObject.mMediaList.isEmpty()) {
            if (mOnEncodeListener != null) {
                mOnEncodeListener.onEncodeError();
            }
            return;
        }
        if (mOnEncodeListener != null) {
            mOnEncodeListener.onEncodeStart();
        }
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File output = new File(mediaObject.getOutputTempVideoPath());
                // An old output is deleted first, so the length check below cannot pass on a stale
                // file.
                output.delete();
                final boolean success = FFMpegUtils.concatVideoParts(BaseApplication.app, mediaObject.getConcatYUV(), output.getAbsolutePath())
                        && output.length() > 0;
                // The listener is read again on the main thread, so one cleared in the meantime
                // gets no result.
                MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mOnEncodeListener == null) {
                            return;
                        }
                        if (success) {
                            mOnEncodeListener.onEncodeProgress(100);
                            mOnEncodeListener.onEncodeComplete();
                        } else {
                            mOnEncodeListener.onEncodeError();
                        }
                    }
                });
            }
        });
    }

    /**
     * 释放: stops recording and closes the camera. prepare opens it again.
     */
    public void release() {
        // Recording is stopped before the camera it uses is released.
        stopRecord();
        releaseCamera();
        mPrepared = false;
        if (mSurfaceHolder != null) {
            // After this, surface changes no longer start or stop the preview until
            // setSurfaceHolder registers again.
            mSurfaceHolder.removeCallback(this);
        }
    }

    @Override
    public void onAudioError(int errorCode, String errorMessage) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onAudioError(errorCode, errorMessage);
        }
    }

    protected void onVideoError(int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onVideoError(what, extra);
        }
    }

    /**
     * The camera's orientation in degrees, the angle recorded frames must be turned to be upright.
     */
    protected int getCameraOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            return info.orientation;
        } catch (RuntimeException e) {
            // Falls back to 90 degrees when the camera info cannot be read.
            return 90;
        }
    }

    private void openCamera() {
        try {
            // Camera.open throws a RuntimeException when the camera is missing or in use, which
            // goes to the catch below.
            mCamera = Camera.open(mCameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            mPreviewSize = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (mPreviewSize != null) {
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            // All settings reach the camera in one call; a value the device rejects throws and
            // goes to the catch.
            mCamera.setParameters(parameters);
            // The screen is held in portrait; a front camera's preview is mirrored, so its angle is
            // counted the other way round.
            int orientation = getCameraOrientation();
            if (mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: a front camera at 270 gives (360 - 270) % 360 = 90, and % 360 keeps 0
                // at 0.
                orientation = (360 - orientation) % 360;
            }
            mCamera.setDisplayOrientation(orientation);
        } catch (RuntimeException e) {
            LogUtils.d(TAG, "openCamera fail:" + e.getMessage());
            // The half-opened camera is released, so mCamera is null after any failure.
            releaseCamera();
            onVideoError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
        }
    }

    /**
     * The smallest size that covers the output video, or the largest one when none does.
     * Camera sizes are landscape, so the output's longer side is matched against the width.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Example: an output 480 wide and 640 high needs at least 640 by 480; among 640x480,
        // 1280x720 and 1920x1080 the first wins, having the smallest area.
        int minWidth = Math.max(mOutPutVideoWidth, mOutPutVideoHeight);
        int minHeight = Math.min(mOutPutVideoWidth, mOutPutVideoHeight);
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size size : sizes) {
            if (largest == null || size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (size.width >= minWidth && size.height >= minHeight
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void startPreview() {
        if (mCamera == null || mPreviewing) {
            return;
        }
        try {
            // A failure here returns before startPreview, so mPreviewing stays false and a later
            // call can try again.
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            onVideoError(MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY, 0);
            return;
        }
        try {
            mCamera.startPreview();
            mPreviewing = true;
        } catch (RuntimeException e) {
            onVideoError(MEDIA_ERROR_CAMERA_PREVIEW, 0);
        }
    }

    private void stopPreview() {
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
            }
        }
        // Cleared even when stopPreview throws, so startPreview can run again later.
        mPreviewing = false;
    }

    private void releaseCamera() {
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurfaceCreated = true;
        if (mPrepared) {
            startPreview();
        }
    }

    /**
     * Nothing to do here: the preview size comes from the output size, not from the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
        // Recording and preview stop with the surface, but the camera stays open, so a new surface
        // restarts the preview without reopening it.
        stopRecord();
        stopPreview();
    }
}
