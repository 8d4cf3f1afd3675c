/*
 * Records one part at a time with the platform MediaRecorder, which draws from the shared camera.
 * startRecord builds a part in the MediaObject, unlocks the camera, then configures and starts a
 * recorder. Only on success does it store the recorder and part in fields and set mRecording;
 * stopRecord undoes this and locks the camera again. Any failure during start goes through
 * abortRecord, which releases the recorder, removes the part with its file and relocks the camera,
 * so a failed start leaves no part behind. Calls must alternate start and stop; a second start
 * while recording returns null.
 */
package callara.client.android.video.camera;

import android.media.MediaRecorder;

import callara.client.android.utils.LogUtils;
import callara.client.android.video.model.MediaObject;

/**
 * 分段录制: each press records one part, picture and sound, with the platform's MediaRecorder into
 * an MPEG-TS file (H.264 and AAC), the form the parts are joined from.
 */
public class MediaRecorderNative extends MediaRecorderBase implements MediaRecorder.OnErrorListener {
    private static final String TAG = "MediaRecorderNative";

    /**
     * Non-null only between a successful startRecord and the next stopRecord.
     */
    private MediaRecorder mMediaRecorder;
    /**
     * The part that mMediaRecorder is writing; it is set and cleared together with the recorder.
     */
    private MediaObject.MediaPart mRecordingPart;

    /**
     * 开始录制一段. Null when there is no camera or output yet, while a part is being recorded, or
     * when the recorder cannot start; the failure is reported to the error listener.
     */
    @Override
    public MediaObject.MediaPart startRecord() {
        // The mRecording check keeps a second recorder from taking the camera while a part is
        // still open.
        if (mMediaObject == null || mCamera == null || mRecording) {
            return null;
        }
        // The part is added to the MediaObject list before anything can fail, so every failure
        // path must remove it again.
        MediaObject.MediaPart part = mMediaObject.buildMediaPart();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // The camera has to be unlocked before MediaRecorder.setCamera; lockCamera relocks it
            // on every way out.
            mCamera.unlock();
            recorder.setCamera(mCamera);
            try {
                // The audio source has its own catch, so a refused microphone is reported as an
                // audio error rather than a camera error.
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            } catch (RuntimeException e) {
                abortRecord(recorder, part);
                onAudioError(MEDIA_ERROR_AUDIO_RECORD, e.getMessage());
                return null;
            }
            // MediaRecorder needs the sources set before the output format, and the encoders and
            // size after it; any other order throws.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_2_TS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mPreviewSize != null) {
                recorder.setVideoSize(mPreviewSize.width, mPreviewSize.height);
            }
            recorder.setOrientationHint(getCameraOrientation());
            if (mSurfaceHolder != null && mSurfaceHolder.getSurface() != null) {
                recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            }
            recorder.setOutputFile(part.mediaPath);
            recorder.setOnErrorListener(this);
            // prepare must come after all setters and before start; an exception from either lands
            // in the outer catch.
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtils.d(TAG, "startRecord fail:" + e.getMessage());
            abortRecord(recorder, part);
            // Start failures are reported with 0, whereas onError passes on the platform's what
            // code.
            onVideoError(MEDIA_ERROR_CAMERA_RECORD, 0);
            return null;
        }
        // State is stored only after start succeeded, so stopRecord never sees a half-configured
        // recorder.
        mMediaRecorder = recorder;
        mRecordingPart = part;
        // startTime is taken after start returns, so set-up time is not counted in the part's
        // duration.
        part.startTime = System.currentTimeMillis();
        part.recording = true;
        mRecording = true;
        return part;
    }

    /**
     * 停止录制当前段. A part too short to hold any frame is dropped.
     */
    @Override
    public void stopRecord() {
        // Returning when not recording makes a repeated stop harmless, for example one from
        // onError after an explicit stop.
        if (!mRecording) {
            return;
        }
        // Clearing part.recording before stop makes MediaPart.getDuration use endTime instead of
        // the current time.
        mRecording = false;
        MediaObject.MediaPart part = mRecordingPart;
        mRecordingPart = null;
        part.endTime = System.currentTimeMillis();
        part.recording = false;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, as
            // with a very short press; the unusable part and its file are then removed.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            mMediaObject.removePart(part, true);
        }
        // The recorder is released and the camera relocked whether or not stop succeeded.
        mMediaRecorder.release();
        mMediaRecorder = null;
        lockCamera();
    }

    /**
     * The sound is recorded by MediaRecorder together with the picture, so no PCM is pushed in.
     */
    @Override
    public void receiveAudioData(byte[] pcmBuffer, int length) {
    }

    /**
     * The platform calls this while a part is recording; the part is closed through stopRecord
     * first, then the error is reported with the platform's what code.
     */
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopRecord();
        onVideoError(MEDIA_ERROR_CAMERA_RECORD, what);
    }

    /**
     * Undoes a failed start: it frees the recorder, drops the part and its file from the
     * MediaObject, and relocks the camera that startRecord unlocked.
     */
    private void abortRecord(MediaRecorder recorder, MediaObject.MediaPart part) {
        recorder.release();
        mMediaObject.removePart(part, true);
        lockCamera();
    }

    /**
     * Skips a null camera and ignores a RuntimeException from lock, so cleanup never throws.
     */
    private void lockCamera() {
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
            }
        }
    }
}
