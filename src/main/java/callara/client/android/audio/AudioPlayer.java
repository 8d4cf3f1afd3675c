/*
 * Plays one voice at a time through a MediaPlayer that is prepared asynchronously, and each
 * startPlaying first stops whatever was playing. The player, the tag and the communication-mode
 * flag are guarded by the instance lock. Every MediaPlayer callback first checks that its own
 * player is still the current one, so a late callback from a replaced player does nothing. The
 * listener hears onPrepare, then onStartPlay once the voice starts, then onTimerChange ticks on
 * the main thread, and finally onPlayComplete or onStopPlay. releasePlayer undoes all of it:
 * timer, player, tag, audio focus and audio mode.
 */
package callara.client.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import callara.client.android.utils.LogUtils;

/**
 * MediaPlayer封装, plays one voice file at a time. The tag given to startPlaying marks what is
 * playing until the voice stops or completes. Listener calls can arrive on any thread.
 */
public class AudioPlayer {
    private static final String TAG = "AudioPlayer";
    /**
     * Milliseconds between position reports, so about ten onTimerChange calls a second.
     */
    private static final long TIMER_INTERVAL = 100L;

    /**
     * Bound to the main looper, so the timer and its onTimerChange calls run on the main thread,
     * whichever thread started playing.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    private Object mPlayingTag;
    /**
     * True only while this class itself switched the audio mode to communication, so releasePlayer
     * restores MODE_NORMAL only in that case.
     */
    private boolean mInCommunicationMode;
    private OnAudioPlayerListener mOnAudioPlayerListener;

    public interface OnAudioPlayerListener {
        void onPrepare();

        void onStartPlay();

        void onStopPlay();

        void onPlayComplete();

        void onTimerChange(long timeMillSecond);

        void onProgress(long downloadSize, long totalSize, int percentage);
    }

    public void setOnAudioPlayerListener(OnAudioPlayerListener onAudioPlayerListener) {
        mOnAudioPlayerListener = onAudioPlayerListener;
    }

    public OnAudioPlayerListener getOnAudioPlayerListener() {
        return mOnAudioPlayerListener;
    }

    /**
     * The tag of the voice playing now, or null when nothing plays.
     */
    public synchronized Object getPlayingTag() {
        return mPlayingTag;
    }

    /**
     * Plays as media from the start, once or on a loop, leaving the audio output as it is.
     */
    public void startPlaying(Context context, Uri uri, Object tag, boolean isLooping) {
        startPlaying(context, uri, tag, null, isLooping, 0);
    }

    /**
     * Plays once from seekTo milliseconds, through the loudspeaker or, with isSpeakerphoneOn false,
     * through the earpiece.
     */
    public void startPlaying(Context context, Uri uri, Object tag, boolean isSpeakerphoneOn, int seekTo) {
        // Boxing the choice lets the private overload tell an explicit speaker or earpiece choice
        // apart from null, which leaves the output alone.
        startPlaying(context, uri, tag, Boolean.valueOf(isSpeakerphoneOn), false, seekTo);
    }

    /**
     * A null isSpeakerphoneOn keeps the output as it is.
     */
    private synchronized void startPlaying(Context context, Uri uri, Object tag, Boolean isSpeakerphoneOn, boolean isLooping, final int seekTo) {
        // Stopping first releases the previous voice and sends its onStopPlay before this one's
        // onPrepare. The tag is set only afterwards because releasePlayer clears mPlayingTag.
        stopPlaying();
        // Only the application context is kept, so the stored context is never a shorter-lived one
        // such as an activity.
        mContext = context.getApplicationContext();
        mPlayingTag = tag;
        callPrepare();

        // Only an explicit false selects the earpiece; null and true both give false here.
        boolean earpiece = isSpeakerphoneOn != null && !isSpeakerphoneOn;
        if (isSpeakerphoneOn != null) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(isSpeakerphoneOn);
            // The earpiece is reached through the voice call stream in communication mode.
            if (earpiece) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                mInCommunicationMode = true;
            }
        }

        // This final local identifies the run, and the callbacks compare it with mMediaPlayer to
        // tell whether they still own the playback.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mMediaPlayer = mediaPlayer;
        try {
            // The stream type has to be set before preparing; the voice call stream pairs with the
            // communication mode set above.
            mediaPlayer.setAudioStreamType(earpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.setDataSource(mContext, uri);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    synchronized (AudioPlayer.this) {
                        if (mMediaPlayer != mediaPlayer) {
                            return;
                        }
                        // The seek is made only inside the voice: seekTo 5000 on a 3000 ms voice
                        // plays from the start, as it does when the player cannot tell the
                        // duration.
                        if (seekTo > 0 && seekTo < mp.getDuration()) {
                            mp.seekTo(seekTo);
                        }
                        AudioUtil.requestFocus(mContext);
                        mp.start();
                        // Posted without delay, so the first position report comes as soon as
                        // playback starts.
                        mMainHandler.post(mTimerRunnable);
                    }
                    callStartPlay();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (AudioPlayer.this) {
                        if (mMediaPlayer != mediaPlayer) {
                            return;
                        }
                        // With looping on, the player does not report completion, so this path
                        // only ends a single play, and it reports onPlayComplete rather than
                        // onStopPlay.
                        releasePlayer();
                    }
                    callPlayComplete();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.d(TAG, "play error what:" + what + " extra:" + extra);
                    synchronized (AudioPlayer.this) {
                        if (mMediaPlayer != mediaPlayer) {
                            return true;
                        }
                        releasePlayer();
                    }
                    callStopPlay();
                    // Returning true marks the error as handled, so the player does not go on to
                    // call the completion listener as well.
                    return true;
                }
            });
            // Returns at once; the voice then starts in onPrepared, or the error listener ends it.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure while setting up, such as a uri that cannot be read, ends with onStopPlay
            // right after onPrepare and never reaches onStartPlay.
            LogUtils.d(TAG, "play fail:" + e.getMessage());
            releasePlayer();
            callStopPlay();
        }
    }

    /**
     * Stops what is playing and reports onStopPlay. Returns the position it had reached in
     * milliseconds, or 0 when nothing was playing.
     */
    public synchronized int stopPlaying() {
        if (mMediaPlayer == null) {
            return 0;
        }
        int position = 0;
        try {
            // The position query can throw for a player in a bad state, and 0 is returned then;
            // stopping 2.5 seconds in returns 2500.
            position = mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
        }
        releasePlayer();
        callStopPlay();
        return position;
    }

    private void releasePlayer() {
        // Removing the timer first leaves no pending tick that could read a released player.
        mMainHandler.removeCallbacks(mTimerRunnable);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
            }
            mMediaPlayer.release();
            // Clearing the field makes any later callback of this player fail its ownership check.
            mMediaPlayer = null;
        }
        mPlayingTag = null;
        // mContext is null only before the first startPlaying, when there is no focus or mode to
        // give back.
        if (mContext != null) {
            AudioUtil.abandonAudioFocus(mContext);
            if (mInCommunicationMode) {
                ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
                mInCommunicationMode = false;
            }
        }
    }

    /**
     * Reports the playing position every TIMER_INTERVAL milliseconds while a voice plays.
     */
    private final Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            long position;
            synchronized (AudioPlayer.this) {
                if (mMediaPlayer == null) {
                    return;
                }
                position = mMediaPlayer.getCurrentPosition();
                // The next tick is booked under the lock, and the null check above ends the chain
                // once the player is released.
                mMainHandler.postDelayed(this, TIMER_INTERVAL);
            }
            if (mOnAudioPlayerListener != null) {
                mOnAudioPlayerListener.onTimerChange(position);
            }
        }
    };

    private void callPrepare() {
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onPrepare();
        }
    }

    private void callStartPlay() {
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onStartPlay();
        }
    }

    private void callStopPlay() {
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onStopPlay();
        }
    }

    private void callPlayComplete() {
        if (mOnAudioPlayerListener != null) {
            mOnAudioPlayerListener.onPlayComplete();
        }
    }
}
