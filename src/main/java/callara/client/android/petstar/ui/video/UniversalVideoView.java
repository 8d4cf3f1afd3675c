/*
 * Plays one video URI through an IjkMediaPlayer that draws into this TextureView's surface, and
 * keeps a UniversalMediaController and an optional VideoViewCallback in step with it. Calls such
 * as start, pause and seekTo act on the player directly when it is prepared. While the player is
 * preparing or absent, they record the request in mTargetState or mSeekWhenPrepared, and the
 * prepared listener carries it out later. The surface listener decides when a player can exist:
 * openVideo needs both a URI and a surface, and losing the surface saves the position and releases
 * the player but keeps the target. Player callbacks arrive through private listener fields, which
 * update the state before passing events on to the controller and the outside listeners.
 */
package callara.client.android.petstar.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import callara.client.android.utils.executor.AsyncExecutor;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * TextureView player for news videos, driven by a UniversalMediaController. Like VideoView it
 * keeps the state asked for (mTargetState) apart from the player's state, so a start() made
 * before the surface exists plays once it does. Full screen is reported to the VideoViewCallback,
 * whose owner resizes its layouts, and scaleVideoSize fits the picture into the new size.
 */
public class UniversalVideoView extends TextureView {
    private static final String TAG = "UniversalVideoView";

    /**
     * These values are shared by mCurrentState and mTargetState; isInPlaybackState accepts
     * PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states in which the player may be
     * queried or driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * scaleVideoSize only checks that the type is non-null, so this single value selects the only
     * fit it computes.
     */
    public enum ScalableType {
        /**
         * The whole picture shows, centred, at its own ratio.
         */
        FIT_CENTER
    }

    /**
     * Fullscreen changes come from setFullscreen, start and pause only when the player really
     * started or paused, and buffering start and end from the info listener.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(IMediaPlayer mediaPlayer);

        void onStart(IMediaPlayer mediaPlayer);

        void onBufferingStart(IMediaPlayer mediaPlayer);

        void onBufferingEnd(IMediaPlayer mediaPlayer);
    }

    private Uri mUri;
    private Surface mSurface;
    /**
     * This is null whenever no player is open, and release nulls it at once, so onPrepared can
     * compare the player reporting back against this field.
     */
    private AbstractMediaPlayer mMediaPlayer;
    /**
     * Holds what the player is known to be doing; mTargetState holds what was last asked for,
     * which onPrepared uses to start playback late.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * Milliseconds to jump to once the player is prepared; 0 means no pending seek, because
     * onPrepared only seeks on values above 0.
     */
    private int mSeekWhenPrepared;
    /**
     * Last percentage from the buffering listener, reset to 0 by openVideo for each new player.
     */
    private int mCurrentBufferPercentage;
    private boolean mFullscreen;

    private UniversalMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public UniversalVideoView(Context context) {
        super(context);
        init();
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All three constructors come through here, and this listener is what lets openVideo run once
     * the texture exists.
     */
    private void init() {
        setSurfaceTextureListener(mSurfaceTextureListener);
    }

    /**
     * Passes this view to the controller, which is later told of changes through updatePausePlay,
     * showLoading, showError and the like.
     */
    public void setMediaController(UniversalMediaController controller) {
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Drops any current player along with its target state and any pending seek, then opens the
     * new URI; without a surface, openVideo returns and the surface listener opens it later.
     */
    public void setVideoURI(Uri uri) {
        release(true);
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
    }

    /**
     * A prepared player starts at once; a player that is still preparing only gets the PLAYING
     * target, and onPrepared then calls start again.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
        } else if (mMediaPlayer == null) {
            // No player yet (no surface, or one closed by a completion): open it; onPrepared
            // starts it as the target state asks.
            openVideo();
        }
        // This is set on every call, whatever branch ran, so a player opened later still knows
        // that play was asked for.
        mTargetState = STATE_PLAYING;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    /**
     * Only a player that is actually playing is paused, but the PAUSED target is always recorded,
     * so a player still preparing stays paused when onPrepared runs.
     */
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
        }
        mTargetState = STATE_PAUSED;
        if (mMediaController != null) {
            mMediaController.updatePausePlay();
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        // -1 means no duration is known while nothing is prepared; the player's long millisecond
        // values are cast to int.
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        // The last buffering percentage counts only while a player exists; with none, 0 is
        // reported.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /**
     * For example, seekTo(30000) while preparing stores 30000; onPrepared calls seekTo again once
     * the player is playable, which seeks and clears the stored value.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * Stops playback and lets the player and the URI go; the controller is reset too.
     */
    public void closePlayer() {
        release(true);
        // Clearing the URI, together with the IDLE target set by release(true), keeps the surface
        // listener from reopening the video when a texture appears.
        mUri = null;
        if (mMediaController != null) {
            mMediaController.reset();
        }
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    /**
     * Hides or shows the status bar and tells the controller and the callback, whose owner lays
     * the video out over the whole screen or back in its place.
     */
    public void setFullscreen(boolean fullscreen) {
        // Returning early keeps repeated calls from sending the same change to the window, the
        // controller and the callback again.
        if (mFullscreen == fullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        // This is null when the context chain holds no Activity; only the notifications are sent
        // then.
        Activity activity = getActivity();
        if (activity != null) {
            if (fullscreen) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (mMediaController != null) {
            mMediaController.onFullScreenChanged(fullscreen);
        }
        if (mVideoViewCallback != null) {
            mVideoViewCallback.onScaleChange(fullscreen);
        }
    }

    /**
     * Transforms the texture so the picture keeps its ratio inside the view's current size.
     * Does nothing until the player knows the video's size.
     */
    public void scaleVideoSize(ScalableType type) {
        if (mMediaPlayer == null || type == null) {
            return;
        }
        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Zero sizes occur before the video size is known or before layout, and dividing by them
        // would give infinite scales.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The texture is stretched over the view first, so the scale undoes that stretch.
        float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        // Example: a 1920x1080 video in a 1080x1920 view gives scale = min(0.5625, 1.78) = 0.5625.
        // So scaleX = 1920*0.5625/1080 = 1 and scaleY = 1080*0.5625/1920 ≈ 0.316, which is a
        // full-width band.
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        // Scaling about the view's centre leaves equal empty bars on both sides.
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
        invalidate();
    }

    /**
     * A view's context may wrap the Activity in layers of ContextWrapper, so these are unwrapped
     * until an Activity is found or the chain ends.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * PLAYBACK_COMPLETED counts, so a finished video can still be started or sought on the same
     * player.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    /**
     * A fresh player is built each time, and the private listeners are wired before prepareAsync
     * so that no callback from it is missed.
     */
    private void openVideo() {
        if (mUri == null || mSurface == null) {
            // The surface callback opens it later.
            return;
        }
        // Keeps the target, so a start() asked for before the player opened still applies in
        // onPrepared.
        release(false);
        try {
            mCurrentBufferPercentage = 0;
            mMediaPlayer = new IjkMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setDataSource(getContext(), mUri);
            // The state becomes PREPARING only once the data source is set; prepareAsync returns
            // at once, and mPreparedListener finishes the job.
            mCurrentState = STATE_PREPARING;
            mMediaPlayer.prepareAsync();
            if (mMediaController != null) {
                mMediaController.showLoading();
            }
        } catch (Throwable ex) {
            Log.w(TAG, "Unable to open " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Any failure here goes through the same error listener as player errors, so the
            // controller shows the error and the outside listener hears of it.
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    /**
     * Drops the player at once and tears it down off the UI thread, as VideoView does.
     */
    private void release(boolean clearTargetState) {
        // The field is cleared before the teardown runs elsewhere, so nothing on this thread
        // touches the old player, and late callbacks from it fail the check in onPrepared.
        final AbstractMediaPlayer mediaPlayer = mMediaPlayer;
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
        // setVideoURI and closePlayer clear the target; openVideo and surface loss keep it.
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
        if (mediaPlayer != null) {
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Stop, reset and release run in that order on the executor, and an
                        // exception at any step is only printed.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Ignores a prepared event from a player that has already been replaced or released.
            if (mp != mMediaPlayer) {
                return;
            }
            mCurrentState = STATE_PREPARED;
            if (mMediaController != null) {
                mMediaController.hideLoading();
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The value is read into a local first, because seekTo clears mSeekWhenPrepared once
            // the player is playable.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition > 0) {
                seekTo(seekToPosition);
            }
            // Playback starts only if play was asked for; a PAUSED or IDLE target leaves the
            // prepared player waiting.
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The player is kept and still counts as in playback state, so start() replays it
            // without reopening.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.showComplete();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.showError();
            }
            if (mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, what, extra);
            }
            // Returning true, when no outside listener is set, reports the error to the player as
            // handled.
            return true;
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start and end toggle the controller's loading indicator and notify the
            // callback; every other info code is ignored and reported unhandled.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (mMediaController != null) {
                    mMediaController.showLoading();
                }
                if (mVideoViewCallback != null) {
                    mVideoViewCallback.onBufferingStart(mp);
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (mMediaController != null) {
                    mMediaController.hideLoading();
                }
                if (mVideoViewCallback != null) {
                    mVideoViewCallback.onBufferingEnd(mp);
                }
            }
            return false;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Each new texture gets a new Surface. An existing player is pointed at it; otherwise
            // the video opens if there is a URI or play was asked for.
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            } else if (mTargetState == STATE_PLAYING || mUri != null) {
                openVideo();
            }
        }

        // Size changes trigger nothing here, and the picture keeps whatever transform
        // scaleVideoSize last set.
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            // A finished video keeps no position, so playing it again starts from the beginning.
            if (isInPlaybackState() && mCurrentState != STATE_PLAYBACK_COMPLETED) {
                // Saves the position, such as 42000 ms, so that reopening on a new surface seeks
                // back there in onPrepared.
                mSeekWhenPrepared = (int) mMediaPlayer.getCurrentPosition();
            }
            // Keeps the target state, so coming back to the screen plays on.
            release(false);
            // Returning true lets the TextureView release the SurfaceTexture; the Surface wrapping
            // it was released above.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
}
