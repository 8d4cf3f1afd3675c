/*
 * Shows one ShareBean as a square thumbnail and, for video shares, plays the video inline with a
 * play button, a progress indicator and a volume check box. setupShareBean binds the bean,
 * loadContentImage fills the thumbnail, and initViewAndListener wires the click, double-click and
 * volume handlers for the bean's type. playVideo resolves the video address, adds a fresh
 * PlayVideoView to the container and reacts to its media callbacks by posting visibility changes.
 * mVolume is shared by the check box listener, the play calls and the live player. The video
 * helpers do nothing unless the current bean is a video.
 */
package callara.client.android.uilibrary.publicview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.petstar.ui.LoadProgressBarDrawable;
import callara.client.android.petstar.ui.main.MainUtils;
import callara.client.android.petstar.ui.video.PlayVideoView;
import callara.client.android.petstar.ui.video.VideoView;
import callara.client.android.support.DeviceYearUtils;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SquareRelativeLayout;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.videocache.Cache;

import java.io.File;

import org.apache.commons.io.FileUtils;

import yourpet.client.android.R;

public class ShareView extends SquareRelativeLayout {

    public static final float MIN_VOLUME = 0f;
    private static final float DEFAULT_VOLUME = MIN_VOLUME;
    public static final float MAX_VOLUME = 1f;

    public interface OnShareViewListener {
        void onClickLike(View v, ShareBean shareBean);

        void onClickContent(View v, ShareBean shareBean);
    }

    /**
     * Volume for the next playback, also pushed to a live player. The check box sets it to exactly
     * MIN_VOLUME or MAX_VOLUME, while setVolumn can store any float.
     */
    private float mVolume = DEFAULT_VOLUME;

    private ImageView mLikeIcon;
    private FrescoImageView mShareThumbView;
    private PetstarProgressBar mPetstarProgressBar;
    private FrameLayout mVideoContainerLayout;
    private View mPlayLayout;
    private View mPlayView;
    private CheckBox mVolumnView;
    private PlayVideoView mVideoView;
    /**
     * Cached local copy of the current video, if the cache proxy had one. It is kept so that a
     * failed playback can delete it.
     */
    private File mVideoCacheFile;

    private OnShareViewListener mOnShareViewListener;

    private ShareBean mShareBean;

    public ShareView(Context context) {
        super(context);
        // Children are inflated only at runtime, so in the layout editor preview every child field
        // stays null.
        if (!isInEditMode()) {
            initView();
        }
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    /**
     * Inflates the layout, gives the thumbnail focus-crop scaling, placeholder drawables and a
     * tinted load progress drawable, and looks up the children the playback methods use.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_image, this);

        mLikeIcon = (ImageView) findViewById(R.id.like_icon);
        mShareThumbView = (FrescoImageView) findViewById(R.id.thumb);
        LoadProgressBarDrawable progressBarDrawable = new LoadProgressBarDrawable();
        progressBarDrawable.setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        mShareThumbView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.color.eeeeee,
                R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                R.drawable.default_pic_l, ScalingUtils.ScaleType.CENTER,
                progressBarDrawable);

        mPetstarProgressBar = (PetstarProgressBar) findViewById(R.id.circleProgressBar);
        mVideoContainerLayout = (FrameLayout) findViewById(R.id.videoView_container);
        mPlayLayout = findViewById(R.id.play_layout);
        mPlayView = findViewById(R.id.play);
        mVolumnView = (CheckBox) findViewById(R.id.volumn);
        mVolumnView.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    public void setupShareBean(ShareBean shareBean, boolean isLoadFull) {
        // A null bean clears the view. stopPlayVideo must run before mShareBean is cleared,
        // because it acts only while isVideoShare() still sees a video bean.
        if (shareBean == null) {
            stopPlayVideo();
            mShareThumbView.setImageURI(Uri.EMPTY);
            mShareThumbView.setOnClickListener(null);
            mPlayLayout.setVisibility(GONE);
            mPlayLayout.setOnClickListener(null);
            mVolumnView.setVisibility(GONE);
            mVolumnView.setOnCheckedChangeListener(null);
            mShareBean = null;
        } else if (mShareBean != null && mShareBean.id == shareBean.id) {
            if (isLoadFull) {
                loadContentImage(true);
            }
        } else {
            // The old player is released while the old bean is still set, for the same reason as
            // in the null case.
            stopPlayVideo();
            mShareBean = shareBean;
            loadContentImage(isLoadFull);
            initViewAndListener();
        }
    }

    public void release() {

    }


    /**
     * Stores the volume for the next playVideo() without touching a running player or the check
     * box.
     */
    public void setVolumn(float volumn) {
        mVolume = volumn;
    }

    public void playVideo() {
        playVideo(mVolume);
    }

    public void playVideo(float volumn) {
        // Runs only for a video bean whose player is not playing. The play icon's listener resumes
        // a paused player instead of calling this.
        if (isVideoShare() && !isVideoPlaying()) {
            mVideoCacheFile = null;
            String videoUri = mShareBean.getVideoUrl();
            Cache cache = null;
            boolean cacheOpened = false;
            try {
                // A file: URI is played directly. Otherwise a cached file from the video cache
                // proxy is preferred over streaming through the proxy URL: an http address with a
                // cached copy becomes the file: URI of that copy.
                Uri uri = UriUtils.parseUri(videoUri);
                if (uri != null) {
                    if ("file".equals(uri.getScheme())) {
                        videoUri = uri.toString();
                    } else {
                        mVideoCacheFile = BaseApplication.app.getVideoCacheProxy().getCachedFile(videoUri);
                        if (mVideoCacheFile != null) {
                            videoUri = Uri.fromFile(mVideoCacheFile).toString();
                        } else {
                            videoUri = BaseApplication.app.getVideoCacheProxy().getProxyUrl(videoUri);
                        }
                    }
                } else {
                    throw new ClientException();
                }
            } catch (Exception e) {
                // Any failure while resolving deletes a cached file found so far. Execution then
                // falls through with whatever videoUri held at that point.
                if (mVideoCacheFile != null) {
                    FileUtils.deleteQuietly(mVideoCacheFile);
                    mVideoCacheFile = null;
                }
            } finally {
                if (cacheOpened) {
                    try {
                        cache.close();
                    } catch (Exception e) {
                    }
                }
            }

            // Each playback gets a new PlayVideoView that fills the container. stopPlayVideo
            // removes it again.
            mVideoView = new PlayVideoView(getContext());
            mVideoContainerLayout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
            ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
            // Routing the volume keys to the music stream lets the hardware keys change the
            // video's volume. This is done only when the context is a BaseActivity.
            if (getContext() instanceof BaseActivity) {
                ((BaseActivity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
            // The box is checked only when the volume equals MAX_VOLUME exactly. A state change
            // fires the check box listener, which rewrites mVolume to one of the two bounds.
            mVolumnView.setChecked(volumn == MAX_VOLUME);
            mVideoView.setVideoURI(UriUtils.parseUri(videoUri), volumn);
            // Every callback changes visibility through post(), so the UI work runs on the UI
            // thread whichever thread the player reports on.
            mVideoView.setMediaControllListener(new VideoView.MediaControllListener() {
                @Override
                public void onPrepare() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(VISIBLE);
                            setPlayButtonVisibility(GONE);
                        }
                    });
                }

                @Override
                public void onStart() {
                    // The progress indicator is hidden 1200 ms after start, and only if the video
                    // is still playing. A stop or error in that window keeps the state it set.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isVideoPlaying()) {
                                setProgressVisibility(GONE);
                                setPlayButtonVisibility(GONE);
                            }
                        }
                    }, 1200);

                }

                @Override
                public void onStop() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(GONE);
                            setPlayButtonVisibility(VISIBLE);
                        }
                    });
                }

                @Override
                public void onComplete() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(GONE);
                            setPlayButtonVisibility(VISIBLE);
                        }
                    });
                }

                @Override
                public void onError() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setProgressVisibility(GONE);
                            setPlayButtonVisibility(VISIBLE);
                            // After the UI reset, playVideoError deletes the cached file and tears
                            // the player down.
                            playVideoError();
                        }
                    });
                }
            });

            // Tapping the playing video pauses it. The play icon then resumes it.
            mVideoView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    pauseVideo();
                }
            });
            mVideoView.start();
        }
    }

    /**
     * Releases the player, empties the container and shows the play button again. It is a no-op
     * for image beans.
     */
    public void stopPlayVideo() {
        if (isVideoShare()) {
            setProgressVisibility(GONE);
            setPlayButtonVisibility(VISIBLE);
            if (mVideoView != null) {
                mVideoView.releasePlayer();
                mVideoView = null;
            }
            mVideoContainerLayout.removeAllViews();
        }
    }

    /**
     * Pauses only a player that is actually playing, then shows the play button.
     */
    private void pauseVideo() {
        if (isVideoShare() && mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            setProgressVisibility(GONE);
            setPlayButtonVisibility(VISIBLE);
        }
    }

    public void resumeVideo() {
        // isVideoPausing only requires a player that is not playing, so this also restarts a
        // player that has finished.
        if (isVideoShare() && isVideoPausing()) {
            mVideoView.start();
            setProgressVisibility(GONE);
            setPlayButtonVisibility(GONE);
        }
    }

    public void playVideoError() {
        //如果播放失败则删除那个可能已经损坏的文件
        if (isVideoShare()) {
            // The file is deleted before stopPlayVideo, which does not touch mVideoCacheFile.
            if (mVideoCacheFile != null) {
                FileUtils.deleteQuietly(mVideoCacheFile);
                mVideoCacheFile = null;
            }
            stopPlayVideo();
        }
    }

    /**
     * Both visibility helpers are guarded so that image shares never show the progress bar or the
     * play layout.
     */
    private void setProgressVisibility(int visibility) {
        if (isVideoShare()) {
            mPetstarProgressBar.setVisibility(visibility);
        }
    }

    private void setPlayButtonVisibility(int visibility) {
        if (isVideoShare()) {
            mPlayLayout.setVisibility(visibility);
        }
    }

    public boolean isVideoPausing() {
        // This is also true for a player that has completed or has not started yet, not only one
        // paused by pauseVideo.
        return isVideoShare() && mVideoView != null && !mVideoView.isPlaying();
    }

    public boolean isVideoPlaying() {
        return isVideoShare() && mVideoView != null && mVideoView.isPlaying();
    }

    public boolean isVideoShare() {
        return mShareBean != null && mShareBean.isVideo();
    }

    /**
     * Image shares get the single- and double-click handler on the thumbnail. Video shares get it
     * on the play layout, plus the play/resume listener on the play icon and a visible volume box.
     */
    private void initViewAndListener() {
        if (mShareBean.isImage()) {
            mShareThumbView.setVisibility(VISIBLE);
            mShareThumbView.setOnClickListener(null);
            ViewUtils.registerDoubleClickListener(mShareThumbView, mShareThumbViewOnDoubleClickListener);

            mPlayLayout.setVisibility(GONE);

            mPlayView.setOnClickListener(null);

            mVolumnView.setVisibility(GONE);
        } else if (mShareBean.isVideo()) {
            mShareThumbView.setVisibility(VISIBLE);
            mShareThumbView.setOnClickListener(null);

            mPlayLayout.setVisibility(VISIBLE);

            ViewUtils.registerDoubleClickListener(mPlayLayout, mShareThumbViewOnDoubleClickListener);

            mPlayView.setOnClickListener(mPlayIconOnClickListener);

            mVolumnView.setVisibility(VISIBLE);
            // The check state comes from mVolume, so a volume between the bounds shows as
            // unchecked. The listener is attached again because the null-bean path removes it.
            if (mVolume == MAX_VOLUME) {
                mVolumnView.setChecked(true);
            } else {
                mVolumnView.setChecked(false);
            }
            mVolumnView.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
    }

    /**
     * A full load passes both the big and the small image URIs. Otherwise the device level caps
     * how far the Fresco request may go: level 1 uses the encoded memory cache, 2 reaches the disk
     * cache, 3 allows a full network fetch, and any other value does a plain load.
     */
    public void loadContentImage(boolean isLoadFull) {
        if (mShareBean != null) {
            if (isLoadFull) {
                Uri newHighImage = UriUtils.parseUri(mShareBean.getBigImageUrl(getContext()));
                Uri newLowImage = UriUtils.parseUri(mShareBean.getSmallImageUrl());
                mShareThumbView.setLowImageURI(newHighImage, newLowImage);
            } else {
                Uri newLowImage = UriUtils.parseUri(mShareBean.getSmallImageUrl());
                int deviceLevel = DeviceYearUtils.getDeviceLevel(getContext());
                if (deviceLevel == 1) {
                    mShareThumbView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.ENCODED_MEMORY_CACHE);
                } else if (deviceLevel == 2) {
                    mShareThumbView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.DISK_CACHE);
                } else if (deviceLevel == 3) {
                    mShareThumbView.setImageURIWithRequestLevel(newLowImage, ImageRequest.RequestLevel.FULL_FETCH);
                } else {
                    mShareThumbView.setImageURI(newLowImage);
                }
            }
        }
    }

    public void setOnShareViewListener(OnShareViewListener onShareViewListener) {
        mOnShareViewListener = onShareViewListener;
    }

    /**
     * A single click reports onClickContent and a double click reports onClickLike. Both pass this
     * view and the current bean.
     */
    private ViewUtils.OnDoubleClickListener mShareThumbViewOnDoubleClickListener = new ViewUtils.OnDoubleClickListener() {
        @Override
        public void OnSingleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickContent(ShareView.this, mShareBean);
            }
        }

        @Override
        public void OnDoubleClick(View v) {
            if (mOnShareViewListener != null) {
                mOnShareViewListener.onClickLike(ShareView.this, mShareBean);
            }
        }
    };
    private OnNotFastClickListener mPlayIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (isVideoPausing()) {
                resumeVideo();
            } else {
                playVideo(mVolume);
            }
        }
    };

    /**
     * Maps the check box to one of the two volume bounds and applies it at once to a live player.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isChecked) {
                mVolume = MIN_VOLUME;
            } else {
                mVolume = MAX_VOLUME;
            }
            if (mVideoView != null) {
                mVideoView.setVolumn(mVolume);
            }
        }
    };

    /**
     * Picks a random heart image. It fades and scales in over 200 ms, while a second alpha
     * animator fades it out from 500 ms on, using the default 300 ms duration, so it is gone at
     * about 800 ms.
     */
    public void showLikeAnim() {
        mLikeIcon.setImageResource(MainUtils.getInstance().getRandomHeartImageResource());
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(mLikeIcon, "alpha", 1.0f, 0f);
        alphaAnim.setStartDelay(500);
        set.playTogether(
                ObjectAnimator.ofFloat(mLikeIcon, "alpha", 0f, 1.0f).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleX", 0f, 1.0f).setDuration(200),
                ObjectAnimator.ofFloat(mLikeIcon, "scaleY", 0f, 1.0f).setDuration(200),
                alphaAnim
        );
        // Visibility follows the animation: visible at start, invisible on end, cancel or repeat.
        // Each change is posted, and any exception is ignored.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLikeIcon.setVisibility(INVISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
        set.start();
    }
}
