/*
 * Records microphone audio on a background thread into a raw 16-bit little-endian PCM temp file,
 * and reports progress and results to a listener through MainThreadExecutor. The outer recorder
 * holds at most one AudioRecordThread. Start creates one only when none is held. Stop and cancel
 * set flags on the thread and drop the reference at once, so the thread finishes on its own. The
 * thread picks a working AudioRecord configuration, reads buffers until it is stopped, cancelled
 * or past the maximum time, then fires exactly one outcome callback and cleans up.
 */
package callara.client.android.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

import yourpet.client.android.lame.LameUtil;

/**
 * AudioRecorder封装
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";
    /**
     * Null when idle. Stop and cancel clear it before the thread has finished, so isRecording
     * reports false at once even while the old thread is still flushing its file.
     */
    private AudioRecordThread mAudioRecordThread;
    /**
     * Read only when a thread is created, so a listener set after startRecording does not reach
     * the recording already in progress.
     */
    private OnAudioRecorderListener mOnAudioRecorderListener;
    public interface OnAudioRecorderListener {
        void onRecordCancel();

        void onVolumnChange(double volumn);

        void onRecordComplete(File amrFile, long recordedTime);

        void onRecordFail(ClientException e, String msg);

        void onTimerChange(long time);

        void onStartRecord();

        void onRecordSoShort();

        void onRecordSoLong(File wavFile, long recordedTime);
    }
    //开始录制
    public void startRecording(File cacheDir, int recordMinTime, int recordMaxTime) {
        if (mAudioRecordThread == null) {
            mAudioRecordThread = new AudioRecordThread(cacheDir, recordMinTime, recordMaxTime, mOnAudioRecorderListener);
            mAudioRecordThread.start();
        }
    }
    //停止录制
    public void stopRecording() {
        if (mAudioRecordThread != null) {
            mAudioRecordThread.stopRecord();
            mAudioRecordThread = null;
        }
    }
    //录音是否正在录制
    public boolean isRecording() {
        if (mAudioRecordThread != null) {
            return mAudioRecordThread.isRecording();
        }
        return false;
    }
    //取消录制
    public void cancelRecord(){
        if (mAudioRecordThread != null) {
            mAudioRecordThread.cancelRecord();
            mAudioRecordThread = null;
        }
    }

    public void setOnAudioRecorderListener(OnAudioRecorderListener onAudioRecorderListener) {
        mOnAudioRecorderListener = onAudioRecorderListener;
    }
    /**
     * Any failure from LameUtil, runtime ones included, is rethrown wrapped in ClientException.
     */
    public static void converToMp3(File pcmFile,File desMp3File) throws ClientException{
        try {
            LameUtil mLameUtil = new LameUtil(1,8000, 48);
            mLameUtil.raw2mp3(pcmFile, desMp3File);
        }catch (Exception e){
            throw new ClientException(e);
        }
    }
    private static class AudioRecordThread extends Thread {
        private File mCacheDir;
        /**
         * Starts true so the loop runs as soon as the thread starts. It is set false by
         * stopRecord, by reaching the maximum time, and again in the finally block of run.
         */
        private AtomicBoolean isRecording = new AtomicBoolean(true);
        /**
         * Tells a max-time stop apart from a caller stop, so the end of run fires onRecordSoLong
         * instead of onRecordComplete.
         */
        private AtomicBoolean isOverRecordMaxTime = new AtomicBoolean(false);
        private AtomicBoolean isCancel;
        private int mRecordMinTime;//最短录制时间
        private int mRecordMaxTime;
        private OnAudioRecorderListener mOnAudioRecorderListener;
        public AudioRecordThread(File cacheDir, int recordMinTime, int recordMaxTime, OnAudioRecorderListener onAudioRecorderListener) {
            mRecordMinTime = recordMinTime;
            mRecordMaxTime = recordMaxTime;
            isCancel = new AtomicBoolean(false);
            mCacheDir = cacheDir;
            mOnAudioRecorderListener = onAudioRecorderListener;
        }
        @Override
        public void run() {
            AudioRecord audioRecord = null;
            DataOutputStream output = null;
            File tmpFile = null;
            try {
                AudioRecordPackage audioRecordPackage = createAudioRecord();
                audioRecord = audioRecordPackage.audioRecord;
                // The value from getMinBufferSize is used directly as the number of shorts read
                // per pass.
                short[] buffer = new short[audioRecordPackage.bufferSize];
                //生成本地临时文件
                String fileName = String.valueOf(System.currentTimeMillis());
                // Named after the current millis inside the cache dir. When a result is reported,
                // the file is handed to the listener and not deleted here, so the listener owns it
                // from then on.
                tmpFile = new File(mCacheDir, fileName + ".tmp");

                output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));

                LogUtils.d(TAG, "开始录制》》》》》");
                audioRecord.startRecording();
                long startRecordTime = System.currentTimeMillis();
                callRecordStart();
                // Each pass blocks in read, so a stop or cancel is seen only after the current
                // buffer returns.
                while (isRecording.get()&&!isCancel.get()) {
                    LogUtils.d(TAG, "录制中》》》》》");
                    // 返回读取的short数，小于0表示读取出错
                    int bufferReadResult = audioRecord.read(buffer, 0, buffer.length);
                    if (bufferReadResult < 0) {
                        throw new UnsupportedOperationException("录音数据为空");
                    }
                    for (int i = 0; i < bufferReadResult; i++) {
                        // DataOutputStream writes big-endian, so reversing each sample first
                        // stores it little-endian: sample 0x1234 lands in the file as 0x34 then
                        // 0x12.
                        output.writeShort(Short.reverseBytes(buffer[i]));
                    }
                    double volume = calculateVolume(buffer);
                    callVolumnChange(volume);


                    // Elapsed time is checked after every buffer. With a max of 60000, a pass
                    // ending at 60012 ms sets the over-max flag and stops, and that last tick is
                    // not sent to onTimerChange.
                    long time = System.currentTimeMillis() - startRecordTime;

                    if (time >= mRecordMaxTime) {
                        isOverRecordMaxTime.set(true);
                        stopRecord();
                    } else {
                        callTimeChange(time);
                    }
                }
                //录音结束
                long endRecordTime = System.currentTimeMillis();
                output.flush();
                LogUtils.d(TAG, "录制结束》》》》》");
                if (!isCancel.get()) {
                    // The test is strictly greater: with a minimum of 1000, a recording of exactly
                    // 1000 ms counts as too short and its file is deleted.
                    if ((endRecordTime - startRecordTime)>mRecordMinTime) {
                        if (isOverRecordMaxTime.get()) {
                            callRecordSoLong(tmpFile, endRecordTime - startRecordTime);
                        } else {
                            callRecordComplete(tmpFile, endRecordTime - startRecordTime);
                        }
                        LogUtils.d(TAG, "录制完成》》》》》");
                    } else {
                        callRecordSoShort();
                        LogUtils.d(TAG, "录制时间太短》》》》》");
                        if (tmpFile != null) {
                            tmpFile.delete();
                        }
                    }
                } else {
                    LogUtils.d(TAG, "取消录制》》》》》");
                    callRecordCancel();
                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }

            }catch (UnsupportedOperationException e) {
                // Reached when read returns a negative code; the listener gets a fixed permission
                // hint instead of the exception text.
                LogUtils.d(TAG, "录制失败》》》》》");
                callRecordFail(new ClientException(e), "请检查录音权限");
                if (tmpFile != null) {
                    tmpFile.delete();
                }
            } catch (Throwable t) {
                // Any other failure lands here, including the IllegalStateException from
                // createAudioRecord when no configuration works. The listener gets the throwable's
                // own message, which may be null.
                t.printStackTrace();
                LogUtils.d(TAG, "录制失败》》》》》");
                callRecordFail(new ClientException(t), t.getMessage());
                if (tmpFile != null) {
                    tmpFile.delete();
                }
            } finally {
                // audioRecord stays null when createAudioRecord threw, and then nothing is stopped
                // or released.
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
                IOUtils.closeQuietly(output);
                // Reset so isRecording on this thread reads false however the run ended.
                isRecording.set(false);
                isCancel.set(false);
            }
        }
        /**
         * Only flips the flag; all file handling and callbacks stay on the recording thread.
         */
        public void stopRecord() {
            isRecording.set(false);
        }
        public boolean isRecording() {
            return isRecording.get();
        }
        public void cancelRecord(){
            isCancel.set(true);
        }
        /**
         * Each call helper posts a Runnable to MainThreadExecutor and checks the listener for null
         * inside it, so with no listener the event is dropped without error.
         */
        private void callRecordStart() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onStartRecord();
                    }
                }
            });
        }
        /**
         * Posted once per buffer read, so how often volume events come depends on the buffer size
         * and sample rate.
         */
        private void callVolumnChange(final double volumnLevel) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onVolumnChange(volumnLevel);
                    }
                }
            });
        }
        private void callTimeChange(final long time) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onTimerChange(time);
                    }
                }
            });
        }
        private void callRecordComplete(final File saveFile, final long recordedTime) {
            //执行在主线程
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordComplete(saveFile, recordedTime);
                    }
                }
            });
        }

        private void callRecordFail(final ClientException e, final String errorMsg) {
            //执行在主线程
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordFail(e, errorMsg);
                    }
                }
            });
        }
        private void callRecordCancel() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordCancel();
                    }
                }
            });
        }
        private void callRecordSoShort() {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordSoShort();
                    }
                }
            });
        }
        private void callRecordSoLong(final File saveFile, final long recordedTime) {
            MainThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mOnAudioRecorderListener != null) {
                        mOnAudioRecorderListener.onRecordSoLong(saveFile, recordedTime);
                    }
                }
            });
        }
    }

    /**
     * Walks 8 sample rates, 2 formats and 4 channel configs, 64 tries in all, and returns the
     * first that builds an initialised AudioRecord. This prefers the lowest rate, 16-bit and mono.
     * A negative getMinBufferSize, which is an error code, or a constructor exception moves on to
     * the next combination. Instances that fail to initialise are released first.
     */
    private static AudioRecordPackage createAudioRecord() {
        for (int sampleRate : new int[]{8000, 11025, 16000, 22050, 32000, 44100, 47250, 48000}) { //采样频率
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {   //量化格式:AudioFormat.ENCODING_PCM_16BIT(16位)、AudioFormat.ENCODING_PCM_8BIT(8位);
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_CONFIGURATION_STEREO}) {  //通道数 单声道、立体声
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                        // 对于AudioRecord的getMinBufferSize的参数是要监测的。
                        if (bufferSize >= 0) {
                            // check if we can instantiate and have a success
                            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
                            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                                return new AudioRecordPackage(audioRecord, bufferSize, sampleRate, channelConfig, audioFormat);
                            } else{
                                //初始化失败，释放AudioRecord的实例
                                audioRecord.release();
                            }
                        }
                    } catch (Exception e) {
                        //该配置不可用，尝试下一组
                    }
                }
            }
        }

        throw new IllegalStateException("no suitable audio configurations on this device.");
    }

    /**
     * Averages the absolute sample values over the whole array and maps the average to 10·log10(1
     * + average). All samples at ±99 give an average of 99 and a result of 10·log10(100) = 20;
     * silence gives 0.
     */
    private static double calculateVolume(short[] buffer){
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;
        for (short i : buffer)
            sumVolume += Math.abs(i);

        avgVolume = sumVolume / buffer.length;
        volume = Math.log10(1 + avgVolume) * 10;

        return volume;
    }

    /**
     * Carries the initialised AudioRecord together with the buffer size and the configuration it
     * was built with.
     */
    private static class AudioRecordPackage {
        public AudioRecord audioRecord;
        public int bufferSize;
        public int sampleRateInHz;
        public int channelConfig;
        public int audioFormat;
        public AudioRecordPackage(AudioRecord audioRecord, int bufferSize, int sampleRateInHz, int channelConfig, int audioFormat) {
            this.audioRecord = audioRecord;
            this.bufferSize = bufferSize;
            this.sampleRateInHz = sampleRateInHz;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }
    }
}
