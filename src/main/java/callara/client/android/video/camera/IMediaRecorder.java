/*
 * Contract for a recorder: startRecord returns the MediaPart being recorded, receiveAudioData
 * feeds PCM chunks, stopRecord ends it, onAudioError reports audio failures.
 */
package callara.client.android.video.camera;

import callara.client.android.video.model.MediaObject;

public interface IMediaRecorder {
    /**
     * 开始录制.
     */
    MediaObject.MediaPart startRecord();

    /**
     * 录制音频回调.
     */
    void receiveAudioData(final byte[] pcmBuffer, int length);

    /**
     * 结束录制.
     */
    void stopRecord();


    /**
     * 音频录制出错回调.
     */
    void onAudioError(int errorCode, String errorMessage);


}
