/*
 * Ties on-screen controls to a UniversalVideoView: the player is set through setMediaPlayer, and
 * player states reach it through showLoading, showComplete, showError, reset and
 * onFullScreenChanged. While shown, a main-thread handler refreshes the seek bar once a second and
 * hides the bars after SHOW_TIMEOUT. Both chains are restarted by show and stopped by hide, a
 * thumb drag or detach. Touches go through a GestureDetector: a tap toggles the bars, and a drag
 * picks one axis on its first step and updates the panel as it moves; for a seek, the target is
 * applied only when the finger lifts.
 */
package callara.client.android.petstar.ui.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;

/**
 * Controls laid over a UniversalVideoView: a title bar, play/pause, a seek bar with played and
 * total time, a full-screen switch, and loading, replay and error states. A tap shows or hides
 * the bars (they hide again after a few seconds). Where ward is enabled (full screen), a
 * horizontal drag seeks and a vertical drag sets the brightness (left half) or the volume (right
 * half), shown on the UniversalPannel.
 */
public class UniversalMediaController extends FrameLayout implements VideoGestureListener {

    /**
     * Bars hide this many ms after the last show, and each show restarts the wait.
     */
    private static final int SHOW_TIMEOUT = 3000;
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;

    public interface MediaPlayerViewChangeListener {
        void onShow();

        void onHide();
    }

    private UniversalVideoView mPlayer;
    private UniversalPannel mMediaPannel;
    private MediaPlayerViewChangeListener mViewChangeListener;

    private View mTitleLayout;
    private TextView mTitleView;
    private View mControlLayout;
    private ImageButton mTurnButton;
    private SeekBar mSeekBar;
    private TextView mHasPlayedView;
    private TextView mDurationView;
    private TextView mScaleButton;
    private View mLoadingView;
    private ImageButton mCenterPlayButton;
    private TextView mErrorView;

    /**
     * Whether the bars are up; listener calls fire only when this changes.
     */
    private boolean mShowing;
    /**
     * True while the seek bar thumb is held, which keeps setProgress from moving the thumb.
     */
    private boolean mDragging;
    /**
     * Mirrors the last state given to onFullScreenChanged, not the last request.
     */
    private boolean mFullScreen;
    /**
     * False by default, so without it drags do nothing and only taps show or hide the bars.
     */
    private boolean mWardEnable;

    private GestureDetector mGestureDetector;
    private AudioManager mAudioManager;
    /**
     * The position a horizontal drag moves to, applied when the finger lifts; -1 when no seek
     * drag is going on.
     */
    private int mSeekTarget = -1;
    /**
     * Position when the horizontal drag began; each scroll step measures from here, not from the
     * step before.
     */
    private int mSeekStartPosition = -1;
    /**
     * Volume and brightness at the start of a vertical drag, -1 until the first step reads them;
     * endGesture resets both.
     */
    private int mStartVolume = -1;
    private float mStartBrightness = -1;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FADE_OUT) {
                hide();
            } else if (msg.what == MSG_SHOW_PROGRESS) {
                setProgress();
                // The refresh reschedules itself only while the bars are up, no thumb is held and
                // the player plays, so a pause or hide ends the chain until the next show.
                if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                    sendEmptyMessageDelayed(MSG_SHOW_PROGRESS, 1000);
                }
            }
        }
    };

    public UniversalMediaController(Context context) {
        super(context);
        init(context);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UniversalMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this frame itself, so the controller is the parent of its own views.
        LayoutInflater.from(context).inflate(R.layout.uvv_player_controller, this);
        mTitleLayout = findViewById(R.id.title_part);
        mTitleView = (TextView) findViewById(R.id.title);
        mControlLayout = findViewById(R.id.control_layout);
        mTurnButton = (ImageButton) findViewById(R.id.turn_button);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mHasPlayedView = (TextView) findViewById(R.id.has_played);
        mDurationView = (TextView) findViewById(R.id.duration);
        mScaleButton = (TextView) findViewById(R.id.scale_button);
        mLoadingView = findViewById(R.id.loading_layout);
        mCenterPlayButton = (ImageButton) findViewById(R.id.center_play_btn);
        mErrorView = (TextView) findViewById(R.id.error_text);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Back only leaves full screen; outside it the button does nothing.
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreen) {
                    setFullScreen(false);
                }
            }
        });
        mTurnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show after toggling restarts the fade timer and redraws the icon and progress.
                doPauseResume();
                show();
            }
        });
        mCenterPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mCenterPlayButton.setVisibility(GONE);
                    // The replay button plays again from the start.
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }
            }
        });
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    // A tap on the error text retries by starting again from wherever the player
                    // is.
                    mErrorView.setVisibility(GONE);
                    mPlayer.start();
                }
            }
        });
        mScaleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFullScreen(!mFullScreen);
            }
        });
        // The seek bar works in thousandths of the duration; setProgress and the seek listener
        // convert between this scale and ms.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            private boolean mHorizontal;
            private boolean mDecided;

            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch starts undecided, so the axis is chosen anew for every drag.
                mDecided = false;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Without a start event or a laid-out size the fractions below cannot be computed.
                if (e1 == null || getWidth() == 0 || getHeight() == 0) {
                    return false;
                }
                float deltaX = e2.getX() - e1.getX();
                // Y is reversed so that dragging upward is positive, which raises brightness and
                // volume.
                float deltaY = e1.getY() - e2.getY();
                if (!mDecided) {
                    // The axis is chosen once, on the first scroll step, by the larger movement,
                    // with ties going horizontal; a drag that later turns stays on its first axis.
                    mHorizontal = Math.abs(deltaX) >= Math.abs(deltaY);
                    mDecided = true;
                }
                if (mHorizontal) {
                    onHorizontalScroll(e2, deltaX / getWidth());
                } else {
                    // side is 0 when the drag began in the left half, 1 otherwise.
                    onVerticalScroll(e2, deltaY / getHeight(), e1.getX() < getWidth() / 2 ? 0 : 1);
                }
                return true;
            }
        });
        // Starts with the bars hidden; mShowing is already false, so the listener is not called.
        hide();
    }

    /**
     * Sets the player the controls drive and redraws the play button for its state.
     */
    void setMediaPlayer(UniversalVideoView player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * The panel stays hidden until a drag needs it.
     */
    public void setMediaPannel(UniversalPannel mediaPannel) {
        mMediaPannel = mediaPannel;
        if (mMediaPannel != null) {
            mMediaPannel.setVisibility(GONE);
        }
    }

    public void setMediaPlayerViewChangeListener(MediaPlayerViewChangeListener listener) {
        mViewChangeListener = listener;
    }

    /**
     * Turns the seek, volume and brightness drags on or off.
     */
    public void setWardEnable(boolean enable) {
        mWardEnable = enable;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * With a player, the change goes through it and mFullScreen is left for onFullScreenChanged;
     * without one, the look changes at once.
     */
    public void setFullScreen(boolean fullScreen) {
        if (mPlayer != null) {
            mPlayer.setFullscreen(fullScreen);
        } else {
            onFullScreenChanged(fullScreen);
        }
    }

    void onFullScreenChanged(boolean fullScreen) {
        mFullScreen = fullScreen;
        mScaleButton.setText(fullScreen ? R.string.uvv_exit_full_screen : R.string.uvv_full_screen);
        // The title bar shows only when the bars are up and the player is in full screen.
        mTitleLayout.setVisibility(mShowing && fullScreen ? VISIBLE : GONE);
    }

    /**
     * Calling show while already showing only refreshes and restarts the timers; the listener
     * hears onShow once per change.
     */
    public void show() {
        if (!mShowing) {
            mShowing = true;
            mControlLayout.setVisibility(VISIBLE);
            mTitleLayout.setVisibility(mFullScreen ? VISIBLE : GONE);
            if (mViewChangeListener != null) {
                mViewChangeListener.onShow();
            }
        }
        updatePausePlay();
        setProgress();
        // Removing before sending keeps a single refresh chain however often show is called.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        mHandler.removeMessages(MSG_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(MSG_FADE_OUT, SHOW_TIMEOUT);
    }

    public void hide() {
        // Messages are cleared even when already hidden, so no stray hide or refresh fires later.
        mHandler.removeMessages(MSG_SHOW_PROGRESS);
        mHandler.removeMessages(MSG_FADE_OUT);
        mControlLayout.setVisibility(GONE);
        mTitleLayout.setVisibility(GONE);
        if (mShowing) {
            mShowing = false;
            if (mViewChangeListener != null) {
                mViewChangeListener.onHide();
            }
        }
    }

    void showLoading() {
        // Loading replaces the error and replay states.
        mErrorView.setVisibility(GONE);
        mCenterPlayButton.setVisibility(GONE);
        mLoadingView.setVisibility(VISIBLE);
    }

    void hideLoading() {
        mLoadingView.setVisibility(GONE);
    }

    void showComplete() {
        mLoadingView.setVisibility(GONE);
        mCenterPlayButton.setVisibility(VISIBLE);
        // At the end the replay button shows and the play icon is redrawn, since playback has
        // stopped.
        updatePausePlay();
    }

    void showError() {
        mLoadingView.setVisibility(GONE);
        mCenterPlayButton.setVisibility(GONE);
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * Back to the look of a controller with nothing loaded.
     */
    void reset() {
        hide();
        mLoadingView.setVisibility(GONE);
        mCenterPlayButton.setVisibility(GONE);
        mErrorView.setVisibility(GONE);
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mHasPlayedView.setText(PetTimeUtils.getVideoTimeString(0));
        mDurationView.setText(PetTimeUtils.getVideoTimeString(0));
    }

    void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mTurnButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Returns the position in ms, or 0 without a player or while the thumb is held, when the bar
     * is left alone so it does not jump under the finger.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown or zero duration leaves the bar and times as they were, avoiding a division
        // by zero.
        if (duration > 0) {
            // For example 30000 ms of 120000 gives 1000 * 30000 / 120000 = 250; the long multiply
            // keeps long videos from overflowing int.
            mSeekBar.setProgress((int) (1000L * position / duration));
            mHasPlayedView.setText(PetTimeUtils.getVideoTimeString(position));
            mDurationView.setText(PetTimeUtils.getVideoTimeString(duration));
        }
        // Buffer percent times 10 fits the 0 to 1000 scale: 40% gives 400.
        mSeekBar.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        return position;
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // show comes first, then both messages are cleared: the bars stay up while the thumb
            // is held, and the refresh chain stops.
            show();
            mDragging = true;
            mHandler.removeMessages(MSG_SHOW_PROGRESS);
            mHandler.removeMessages(MSG_FADE_OUT);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Only finger moves update the time; progress set by setProgress is ignored here.
            if (!fromUser || mPlayer == null) {
                return;
            }
            int duration = mPlayer.getDuration();
            if (duration > 0) {
                // Shows the time the thumb points at before any seek; progress 500 of a 90000 ms
                // video reads 45000 ms.
                mHasPlayedView.setText(PetTimeUtils.getVideoTimeString(duration * (long) progress / 1000L));
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            if (mPlayer != null && mPlayer.getDuration() > 0) {
                // The seek happens once, on release; show then restarts the refresh and the fade
                // timer.
                mPlayer.seekTo((int) (mPlayer.getDuration() * (long) bar.getProgress() / 1000L));
            }
            show();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's onDown returns true, so the controller takes the whole touch stream.
        boolean handled = mGestureDetector.onTouchEvent(event);
        // Lifting or cancelling ends any drag; the detector offers no callback for this.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        return handled || super.onTouchEvent(event);
    }

    private void endGesture() {
        // Only a horizontal drag sets mSeekTarget, so only it seeks here; brightness and volume
        // were applied as the finger moved.
        if (mSeekTarget >= 0 && mPlayer != null) {
            mPlayer.seekTo(mSeekTarget);
            show();
        }
        // All start values go back to -1 so the next drag reads fresh ones.
        mSeekTarget = -1;
        mSeekStartPosition = -1;
        mStartVolume = -1;
        mStartBrightness = -1;
        if (mMediaPannel != null) {
            mMediaPannel.setVisibility(GONE);
        }
    }

    @Override
    public void onSingleTap() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * A drag across the whole width moves the position by up to the whole video, from where it
     * was when the drag began.
     */
    @Override
    public void onHorizontalScroll(MotionEvent event, float percent) {
        // Ignored unless dragging is enabled and both player and panel exist.
        if (!mWardEnable || mPlayer == null || mMediaPannel == null) {
            return;
        }
        int duration = mPlayer.getDuration();
        // With no known duration there is nothing to seek in.
        if (duration <= 0) {
            return;
        }
        if (mSeekStartPosition < 0) {
            mSeekStartPosition = mPlayer.getCurrentPosition();
        }
        int position = mSeekStartPosition;
        // For example, a start of 60000 ms, a duration of 200000 ms and a drag over half the width
        // give 60000 + 0.5 * 200000 = 160000. A drag left past the start clamps to 0, and one past
        // the end clamps to the duration.
        int target = (int) Math.max(0, Math.min(duration, position + percent * duration));
        mSeekTarget = target;
        mMediaPannel.setVisibility(VISIBLE);
        // Forward icon when the target is at or after the start, rewind when before it.
        mMediaPannel.setImageResource(target >= position ? android.R.drawable.ic_media_ff : android.R.drawable.ic_media_rew);
        mMediaPannel.setHasPlayed(PetTimeUtils.getVideoTimeString(target));
        mMediaPannel.setDuration("/" + PetTimeUtils.getVideoTimeString(duration));
        mMediaPannel.setProgress(duration, target);
    }

    /**
     * side 0 is the left half (brightness), 1 the right half (volume); a drag over the whole
     * height goes from nothing to the most.
     */
    @Override
    public void onVerticalScroll(MotionEvent event, float percent, int side) {
        if (!mWardEnable || mMediaPannel == null) {
            return;
        }
        mMediaPannel.setVisibility(VISIBLE);
        // Clears time texts left on the panel by a seek drag.
        mMediaPannel.setHasPlayed("");
        mMediaPannel.setDuration("");
        if (side == 0) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            if (mStartBrightness < 0) {
                // A negative window brightness means none is set for the window, so the drag
                // starts from the middle, 0.5.
                mStartBrightness = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
            }
            // From 0.5, a drag up 30% of the height gives 0.8; the floor of 0.01 keeps the screen
            // from going fully dark.
            lp.screenBrightness = Math.max(0.01f, Math.min(1f, mStartBrightness + percent));
            activity.getWindow().setAttributes(lp);
            mMediaPannel.setImageResource(android.R.drawable.ic_menu_view);
            mMediaPannel.setProgress(100, (int) (lp.screenBrightness * 100));
        } else {
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (mStartVolume < 0) {
                mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            // With a max of 15 and a start of 5, a drag up 40% gives 5 + 0.4 * 15 = 11; the cast
            // drops fractions after clamping to 0..max.
            int volume = (int) Math.max(0, Math.min(max, mStartVolume + percent * max));
            // Flag 0 sets the volume without showing the system volume bar.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mMediaPannel.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
            mMediaPannel.setProgress(max, volume);
        }
    }

    /**
     * Walks the ContextWrapper chain from the view's context until an Activity turns up; it
     * returns null if the chain ends first, and then brightness is left alone.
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

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending fade and refresh messages so the handler does not touch this view after it
        // leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }
}
