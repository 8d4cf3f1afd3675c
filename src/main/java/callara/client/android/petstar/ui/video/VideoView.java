/*
 * Plays a video from a URI onto a TextureView through an IjkMediaPlayer and exposes
 * MediaPlayerControl-style controls. Two fields drive it: mCurrentState holds what the player is
 * doing, and mTargetState holds what callers asked for. The player opens only when both a URI and
 * a surface exist, so either start() or onSurfaceTextureAvailable triggers openVideo, whichever
 * comes last. onPrepared applies any pending seek and starts playback if the target is playing.
 * Releasing hands the old player to a background executor, and lifecycle events reach an optional
 * MediaControllListener with any exception it throws swallowed.
 */
package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.AsyncExecutor;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoView extends TextureView implements MediaController.MediaPlayerControl {
    private static final String TAG = "VideoView";

    // all possible internal states
    private static final int STATE_ERROR = -1;
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as usable and the
     * other three states as not.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Context mContext;

    private Uri mUri;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private AbstractMediaPlayer mMediaPlayer;
    /**
     * Holds the session id read from the current player; release resets it to -1.
     */
    private int mAudioSession;
    private int mCurrentBufferPercentage;
    /**
     * A seek position in milliseconds, stored while no usable player exists and applied in
     * onPrepared.
     */
    private int mSeekWhenPrepared;

    private int mCurrentState = STATE_IDLE;
    /**
     * The state callers requested. start() sets it to PLAYING even when opening has to wait for
     * the surface.
     */
    private int mTargetState = STATE_IDLE;
    private float mVolumn = 1.0f;
    /**
     * Looping is on by default, and the two-argument setVideoURI keeps it on.
     */
    private boolean isLooping = true;

    private MediaControllListener mMediaControllListener;

    public VideoView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public void initVideoView() {
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app, android.R.color.transparent));
        setFocusable(false);
        // The surface listener is the only place that creates mSurface, which openVideo requires.
        setSurfaceTextureListener(mSurfaceTextureListener);
    }

    public void setVideoURI(Uri uri, float volumn) {
        setVideoURI(uri, true, volumn);
    }

    public void setVideoURI(Uri uri, boolean looping, float volumn) {
        // Releasing first matters: release(true, true) clears mUri, so doing it after the
        // assignment would erase the new URI.
        release(true, true);
        mUri = uri;
        mSeekWhenPrepared = 0;
        // Clamps the volume to 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
        mVolumn = Math.max(0, Math.min(1f, volumn));
        isLooping = looping;
    }

    public Uri getUri() {
        return mUri;
    }

    @Override
    public void start() {
        // With no player, start() opens one; with a usable player it resumes; otherwise, during
        // preparing or after an error, it only logs.
        if (mMediaPlayer == null) {
            openVideo();
        } else {
            if (isInPlaybackState()) {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            } else {
                Log.d(TAG, "Could not start. Current state " + mCurrentState);
            }
        }
        // Recording the target lets onPrepared or a later surface callback begin playback once the
        // player is ready.
        mTargetState = STATE_PLAYING;
    }

    private void openVideo() {
        if (mUri == null)  {
            Log.d(TAG, "Cannot open video, uri is null.");
            return;
        }
        if (mSurface == null) {
            Log.d(TAG, "Cannot open video, surface texture is null.");
            return;
        }

        requestLayout();
        invalidate();
        try {
            mCurrentBufferPercentage = 0;
            mMediaPlayer = new IjkMediaPlayer();
            // The audio session comes from the freshly created player.
            mAudioSession = mMediaPlayer.getAudioSessionId();
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mCompleteListener);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setVolume(mVolumn, mVolumn);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setLooping(isLooping);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setDataSource(mContext, mUri);

            // The state becomes PREPARING before prepareAsync so the controls report not-ready
            // until onPrepared fires.
            mCurrentState = STATE_PREPARING;
            callListenerOnPrepare();
            mMediaPlayer.prepareAsync();
        } catch (Throwable ex) {
            // Any failure while setting up the player marks both states ERROR and notifies the
            // listener.
            mTargetState = STATE_ERROR;
            mCurrentState = STATE_ERROR;
            ex.printStackTrace();
            callListenerOnError();
        }
    }

    public void stopPlay() {
        release(true, false);
        callListenerOnStop();
    }

    /**
     * Unlike stopPlay, this also clears the URI, so a later start() logs that the URI is null and
     * does nothing.
     */
    public void releasePlayer() {
        release(true, true);
        callListenerOnStop();
    }

    /**
     * The field is detached and the state reset synchronously, so the view reports not-playing at
     * once. The stop, reset and release calls on the old player run on an AsyncExecutor thread,
     * and exceptions there are only printed.
     */
    private void release(final boolean cleartargetstate, final boolean clearuri) {
        if (mUri != null) {
            LogUtils.d("Video", "release:" + mUri.toString() + "   cleartargetstate:" + cleartargetstate + "   clearuri:" + clearuri);
        }
        // A local copy is kept because the field is nulled before the background task runs.
        final AbstractMediaPlayer mediaPlayer = mMediaPlayer;
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
        mAudioSession = -1;
        if (clearuri) {
            mUri = null;
        }
        if (cleartargetstate) {
            mTargetState = STATE_IDLE;
        }
        if (mediaPlayer != null) {
            // 在后台线程中停止并释放播放器
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Releasing media player.");
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer.setSurface(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Log.d(TAG, "Media player was null, did not release.");
        }
    }

    /**
     * The value is always stored, but it is applied only to a usable player; otherwise openVideo
     * hands it to the next player.
     */
    public void setVolumn(float mVolumn) {
        this.mVolumn = mVolumn;
        if (isInPlaybackState()) {
            mMediaPlayer.setVolume(this.mVolumn, this.mVolumn);
        }
    }

    @Override
    public void pause() {
        // Pausing leaves mTargetState unchanged, and start() can resume because PAUSED counts as a
        // playback state.
        if (isInPlaybackState()) {
            mCurrentState = STATE_PAUSED;
            mMediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 until prepared; the player's long value is cast to int.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // For example, seekTo(5000) while preparing stores 5000, and onPrepared seeks there
            // once the player is ready.
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 when there is no player, even if an old percentage is still stored.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        // Reports false regardless of state; canSeekBackward and canSeekForward below do the same.
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return mAudioSession;
    }

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // The first rendered frame is reported to the listener as a start.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                callListenerOnStart();
            }
            // Returning false leaves the info unmarked as handled.
            return false;
        }
    };

    private IMediaPlayer.OnCompletionListener mCompleteListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become PLAYBACK_COMPLETED, which still counts as a playback state, so
            // start() can call the player again.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            callListenerOnComplete();
        }
    };

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // When the URI has been cleared in the meantime, for example by releasePlayer, the
            // prepared player is left unstarted.
            if (mUri == null) {
                return;
            }
            mCurrentState = STATE_PREPARED;

            int seekToPosition = mSeekWhenPrepared;  // mSeekWhenPrepared may be changed after seekTo() call
            if (seekToPosition > 0) {
                // The player is already PREPARED here, so seekTo seeks immediately and zeroes
                // mSeekWhenPrepared.
                seekTo(seekToPosition);
            }

            requestLayout();
            invalidate();

            if (mTargetState == STATE_PLAYING) {
                // mCurrentState stays PREPARED after this start; PREPARED still counts as a
                // playback state.
                mMediaPlayer.start();
                callListenerOnStart();
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            // Both states become ERROR; only setVideoURI or a release moves them back to IDLE.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            callListenerOnError();
            return true;
        }
    };

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d("demo", "onSurfaceTextureAvailable----");
            mSurfaceTexture = surfaceTexture;
            // Wraps the texture in a Surface for the player. If start() ran before the surface
            // existed, the target is PLAYING and the video opens here.
            mSurface = new Surface(mSurfaceTexture);
            if (mTargetState == STATE_PLAYING) {
                openVideo();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.d("demo", "onSurfaceTextureSizeChanged----");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.d("demo", "onSurfaceTextureDestroyed----");
            // Releases the surface and texture, then releases the player while keeping the URI.
            // Returning false tells TextureView that the texture's release is handled here, which
            // the calls above do.
            mSurface.release();
            mSurface = null;
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            release(true, false);
            callListenerOnStop();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            // leave empty
        }
    };

    /**
     * Lifecycle events: onPrepare fires as preparing begins, onStart fires on playback start or
     * the first rendered frame, and onStop fires after a release.
     */
    public interface MediaControllListener {
        void onPrepare();

        void onStart();

        void onStop();

        void onComplete();

        void onError();
    }

    /**
     * Every callListener helper checks for a listener and swallows any Throwable, so a failing
     * listener cannot interrupt the state changes around the call.
     */
    private void callListenerOnPrepare() {
        if (mMediaControllListener != null) {
            try {
                mMediaControllListener.onPrepare();
            } catch (Throwable e) {
            }
        }
    }

    private void callListenerOnStart() {
        if (mMediaControllListener != null) {
            try {
                mMediaControllListener.onStart();
            } catch (Throwable e) {
            }
        }
    }

    private void callListenerOnStop() {
        if (mMediaControllListener != null) {
            try {
                mMediaControllListener.onStop();
            } catch (Throwable e) {
            }
        }
    }

    private void callListenerOnComplete() {
        if (mMediaControllListener != null) {
            try {
                mMediaControllListener.onComplete();
            } catch (Throwable e) {
            }
        }
    }

    private void callListenerOnError() {
        if (mMediaControllListener != null) {
            try {
                mMediaControllListener.onError();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Passing null turns the callbacks off.
     */
    public void setMediaControllListener(MediaControllListener mediaControllListener) {
        mMediaControllListener = mediaControllListener;
    }
}
