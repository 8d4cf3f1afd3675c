/*
 * Plays video through a MediaPlayer whose output Surface wraps this TextureView's SurfaceTexture.
 * A player is built only when both a URI and a surface exist, so openVideo runs from setVideoURI
 * and from onSurfaceTextureAvailable, and whichever of the two comes second actually opens it.
 * start and seekTo calls that come before preparation are stored in isStartWhenPrepared and
 * mSeekWhenPrepared and replayed in onPrepared. When the surface is destroyed, the player and the
 * surface are released. When a new texture arrives, openVideo runs again for the same URI.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * A video player drawn on a TextureView, so subclasses can scale and crop the picture with a
 * matrix. Playback events reach the VideoViewCallback.
 */
public class BaseVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPrepared(MediaPlayer mediaPlayer);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /**
     * Told of the video's size once the player knows it; subclasses set it to rescale.
     */
    protected MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangeListener;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private Uri mUri;
    /**
     * true only between onPrepared and the next releasePlayer. start, pause and seekTo all check
     * it before touching the player.
     */
    private boolean isPrepared;
    /**
     * Set by start before preparation, and cleared by pause, by completion and by a real start.
     */
    private boolean isStartWhenPrepared;
    /**
     * In milliseconds, where 0 means no pending seek. Only setVideoURI resets it, so every later
     * open of the same URI, such as after the surface comes back, seeks there again.
     */
    private int mSeekWhenPrepared;
    private VideoViewCallback mVideoViewCallback;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;

    public BaseVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Clears any pending seek left by the previous video. A pending start still carries over
        // to the new one.
        mSeekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Returns quietly until both a URI and a surface exist.
        if (mUri == null || mSurface == null) {
            return;
        }
        // Drops any earlier player before building a new one, so only one player exists at a time.
        releasePlayer();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isPrepared = true;
                    if (mVideoViewCallback != null) {
                        mVideoViewCallback.onPrepared(mp);
                    }
                    // The seek runs before start so that playback begins at the stored position.
                    if (mSeekWhenPrepared != 0) {
                        mp.seekTo(mSeekWhenPrepared);
                    }
                    if (isStartWhenPrepared) {
                        start();
                    }
                }
            });
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if (mOnVideoSizeChangeListener != null) {
                        mOnVideoSizeChangeListener.onVideoSizeChanged(mp, width, height);
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears the pending start so a re-open after completion does not start
                    // playing by itself.
                    isStartWhenPrepared = false;
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(mp);
                    }
                }
            });
            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mVideoViewCallback != null) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mVideoViewCallback.onBufferingStart(mp);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            mVideoViewCallback.onBufferingEnd(mp);
                        }
                    }
                    // Returning false leaves the info event marked as not handled.
                    return false;
                }
            });
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setSurface(mSurface);
            // Returns at once. isPrepared becomes true only later, in onPrepared.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    public void start() {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.start();
            isStartWhenPrepared = false;
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onStart(mMediaPlayer);
            }
        } else {
            // With no player yet, or one still preparing, start is remembered. onPrepared calls
            // start again.
            isStartWhenPrepared = true;
        }
    }

    public void pause() {
        // Cleared first so that a pause before preparation also cancels a queued start.
        isStartWhenPrepared = false;
        // isPlaying is only asked once the player is prepared.
        if (mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            if (mVideoViewCallback != null) {
                mVideoViewCallback.onPause(mMediaPlayer);
            }
        }
    }

    /**
     * Plays on from where playback was paused.
     */
    public void resume() {
        start();
    }

    public void seekTo(int mills) {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(mills);
        } else {
            mSeekWhenPrepared = mills;
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            // The player is reset before release, and isPrepared is cleared even when there was no
            // player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The new Surface wraps the texture. openVideo then opens the video if a URI is already
        // set.
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
