/*
 * Plays a raw-resource notification sound and drives the device vibrator. Every play and vibrate
 * overload funnels into the two-argument playBeepSoundAndVibrate. That method records the
 * requested durations and lazily builds a MediaPlayer from the descriptor opened in the
 * constructor, then prepares it asynchronously. The prepared listener starts playback and, for a
 * positive duration, a CountDownTimer that ends in stopPlay. Vibration starts only after the
 * window of mLastVibratorTime plus mVibrateTime has passed. stopPlay, stopVibrator and stopAll
 * reset this shared state, and release also closes the descriptor.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Vibrator;

/**播放提示音、震动功能
 * 1、构造时需要指定提示音raw id
 * 2、调用stopAll或release停止播放或震动或释放所有资源
 */
public class BeepManagerUtils {
    /** 震动的时间长度 */
    public static final int VIBRATE_DURATION = 500;
    /** 震动的时间长度 */
    public static final int VIBRATE_LONG_DURATION = 30 * 1000;

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    /**
     * Opened once per instance and reused as the data source of each new MediaPlayer; closed only
     * in release.
     */
    private AssetFileDescriptor mAssetFileDescriptor;
    private CountDownTimer mCountDownTimer;
    private Vibrator mVibrator;

    private int mPlayTime;
    /**
     * With mVibrateTime this forms the window isVibratoring checks: vibration started at 1000 ms
     * for 500 ms reads as active until 1500 ms.
     */
    private long mLastVibratorTime;
    private int mVibrateTime;

    public BeepManagerUtils(Context context, int beepRawId) {
        mAssetFileDescriptor = context.getResources().openRawResourceFd(beepRawId);
        mContext = context;
    }

    /** 
     * 播放一次提示音
     */
    public synchronized void play() {
        // A playTime of 0 means one play-through, and a vibrateTime of 0 means no vibration.
        playBeepSoundAndVibrate(0, 0);
    }

    /** 
     * 播放提示音
     * @param playTime 播放时长(<0表示不播放，==0表示播放一次，>0为循环播放的时长)
     */
    public synchronized void play(int playTime) {
        playBeepSoundAndVibrate(playTime, 0);
    }

    /** 
     * 播放一次提示音并震动
     */
    public synchronized void playAndVibrate() {
        playBeepSoundAndVibrate(0, VIBRATE_DURATION);
    }

    /** 
     * 播放提示音并震动
     * @param playTime 播放时长(<0表示不播放，==0表示播放一次，>0为循环播放的时长)
     * @param vibrateTime 震动时长
     */
    public synchronized void playAndVibrate(int playTime, int vibrateTime) {
        playBeepSoundAndVibrate(playTime, vibrateTime);
    }

    /** 
     * 震动
     */
    public synchronized void vibrate() {
        // A playTime of -1 matches neither sound branch, so only the vibrator runs.
        playBeepSoundAndVibrate(-1, VIBRATE_DURATION);
    }

    /** 
     * 震动
     * @param vibrateTime 震动时长
     */
    public synchronized void vibrate(int vibrateTime) {
        playBeepSoundAndVibrate(-1, vibrateTime);
    }

    /** 
     * 播放提示音并震动
     * @param playTime 播放时长(<0表示不播放，==0表示播放一次，>0为播放时长)
     * @param vibrateTime 震动时长
     */
    public synchronized void playBeepSoundAndVibrate(int playTime, int vibrateTime) {
        // Both fields are overwritten before the checks, so a call while a player is still
        // preparing changes the timer length it gets. The vibration window check below also uses
        // the new duration: started at 1000 for 500, a call at 1300 with 100 sees 1100 < 1300 and
        // vibrates again.
        mPlayTime = playTime;
        mVibrateTime = vibrateTime;

        // A negative playTime skips sound entirely; if a sound is already preparing or playing,
        // the call does not restart it.
        if (playTime > 0) {
            if (mMediaPlayer == null) {
                // Looping is set only when the player is created, so a loop request while a
                // one-shot player still exists keeps the old setting.
                initMediaPlayer(true);
                mMediaPlayer.prepareAsync();
            }
        } else if (playTime == 0) {
            if (mMediaPlayer == null) {
                initMediaPlayer(false);
                mMediaPlayer.prepareAsync();
            }
        }

        // On devices without a vibrator, nothing starts and mLastVibratorTime keeps its old value.
        if (vibrateTime > 0) {
            if (!isVibratoring()) {
                initVibrator();
                if (mVibrator.hasVibrator()) {
                    mVibrator.vibrate(vibrateTime);
                    mLastVibratorTime = System.currentTimeMillis();
                    mVibrateTime = vibrateTime;
                }
            }
        }
    }

    /** 
     * 播放提示音并震动
     * @param playTime 播放时长(<0表示不播放，==0表示播放一次，>0为播放时长)
     * @param vibrateTime 震动时长
     * @param isPlaySound 是否播放提示音
     */
    public synchronized void playBeepSoundAndVibrate(int playTime, int vibrateTime, boolean isPlaySound) {
        // Same flow as the two-argument version, except that isPlaySound false skips sound
        // whatever playTime is.
        mPlayTime = playTime;
        mVibrateTime = vibrateTime;

        if (isPlaySound) {
            if (playTime > 0) {
                if (mMediaPlayer == null) {
                    initMediaPlayer(true);
                    mMediaPlayer.prepareAsync();
                }
            } else if (playTime == 0) {
                if (mMediaPlayer == null) {
                    initMediaPlayer(false);
                    mMediaPlayer.prepareAsync();
                }
            }
        }

        if (vibrateTime > 0) {
            if (!isVibratoring()) {
                initVibrator();
                if (mVibrator.hasVibrator()) {
                    mVibrator.vibrate(vibrateTime);
                    mLastVibratorTime = System.currentTimeMillis();
                    mVibrateTime = vibrateTime;
                }
            }
        }
    }

    /** 
     * 停止播放
     */
    public void stopPlay() {
        if (mMediaPlayer != null) {
            // The player is released and nulled so that the next play call builds a fresh one.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mCountDownTimer != null) {
            // Cancelled so a pending onFinish cannot call stopPlay against a later player.
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }

        mPlayTime = 0;
    }

    /** 
     * @return 是否正在播放提示音
     */
    public boolean isPlaying() {
        // Returns false both when no player exists and while a created player is still preparing.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    private void initMediaPlayer(final boolean isLooping) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // Looping is fixed here at creation and never changed afterwards.
            mMediaPlayer.setLooping(isLooping);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mMediaPlayer.setVolume(0.8f, 0.8f);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // One-shot players are torn down on completion. Looping players run until the
                    // timer or an explicit stopPlay ends them.
                    if (!mp.isLooping()) {
                        stopPlay();
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlay();
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mp) {
                    if (mPlayTime > 0) {
                        // The timer length is mPlayTime in milliseconds; for example, 3000 loops
                        // the sound for about three seconds. The 100 ms ticks do nothing.
                        mCountDownTimer = new CountDownTimer(mPlayTime, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                stopPlay();
                            }
                        };

                        mCountDownTimer.start();
                        mp.start();
                    } else {
                        mp.start();
                    }
                }
            });
            try {
                // Offset and length are passed because a raw resource descriptor addresses a slice
                // of the package file, not a whole file.
                mMediaPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(),
                        mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
            } catch (Exception e) {
            }
        }
    }

    private void initVibrator() {
        if (mVibrator == null) {
            // Looked up once and cached until stopVibrator clears it.
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    /** 
     * 停止震动
     */
    public void stopVibrator() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
        // Zeroing both fields makes isVibratoring return false at once, since the current time
        // exceeds 0 + 0.
        mLastVibratorTime = 0;
        mVibrateTime = 0;
    }

    /** 
     * 停止播放和震动
     */
    public void stopAll() {
        stopPlay();
        stopVibrator();
    }

    /** 
     * 正在震动
     * @return 是否正在震动
     */
    public boolean isVibratoring() {
        // The comparison is inclusive, so the exact end millisecond still counts as vibrating.
        return System.currentTimeMillis() <= mLastVibratorTime + mVibrateTime;
    }

    /**
     * 释放所有资源
     */
    public void release() {
        if (mAssetFileDescriptor != null) {
            try {
                mAssetFileDescriptor.close();
            } catch (Exception e) {
            }
        }
        // Runs after the descriptor is closed, stopping any playback and vibration.
        stopAll();
    }

}
