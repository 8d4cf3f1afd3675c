/*
 * Hosts a video and a still preview in a square area one screen width wide, and lets the user pan
 * the video in FOCUS_CROP mode. onFinishInflate looks up the child views and wires their
 * listeners, so it must run before any other method here. Playback events pass through an internal
 * callback that shows or hides the play button, then go to the callback set through
 * setVideoViewCallBack. Horizontal or vertical drags move the video's focus point along whichever
 * axis overflows, and the preview copies that point when the finger lifts. getCropOffset turns the
 * focus point back into an offset for cropping.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.content.Context;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.ScalingUtils;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.record.widget.BaseVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScalableVideoView;
import callara.client.android.petstar.ui.media.video.record.widget.ScaleManager;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

public class CropVideoLayout extends FrameLayout {

    /**
     * Every child-view field is assigned in onFinishInflate and is null before it runs.
     */
    private ScalableVideoView mVideoView;
    private FrescoImageView mVideoPreView;
    private View mPlayView;
    private BaseVideoView.VideoViewCallback mCallBack;
    /**
     * Toggled by taps outside the video picture; it picks black or white for the layout
     * background.
     */
    private boolean mIsBlackground = false;
    private int mViewWidth;


    public CropVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The screen width is used as both width and height, so all later pixel maths assumes a
        // square area.
        mViewWidth = ScreenUtils.getScreenWidth(getContext());
        mVideoView = (ScalableVideoView) findViewById(R.id.videoView);
        // Starts with the focus point at the centre on both axes.
        mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
        mVideoPreView = (FrescoImageView) findViewById(R.id.preview);
        mVideoPreView.getLayoutParams().width = mViewWidth;
        mVideoPreView.getLayoutParams().height = mViewWidth;

        mPlayView = findViewById(R.id.play1);

        mVideoView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is created on the first touch rather than during inflation.
                if (mDetector == null) {
                    mDetector = new GestureDetector(CropVideoLayout.this.getContext(), new GestureListener());
                }
                mDetector.onTouchEvent(event);

                // The preview follows the focus point only when the finger lifts, not on every
                // scroll step.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && mVideoView.getScaleType() == ScaleManager.ScalableType.FOCUS_CROP) {
                    mVideoPreView.setDraweeHierarchy(mVideoView.getFocusPoint(), ScalingUtils.ScaleType.FOCUS_CROP);
                }
                return true;
            }
        });


        // Completion goes straight to the external callback, so this path does not change the play
        // button's visibility.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCallBack != null) {
                    mCallBack.onPause(mp);
                }
            }
        });

        mPlayView.setOnClickListener(new callara.client.android.uilibrary.utils.OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                startPlay();
            }
        });

        mVideoView.setVideoViewCallback(new BaseVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                if (mCallBack != null) mCallBack.onScaleChange(isFullscreen);
            }

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Seeks to the first frame before handing the prepared player to the external
                // callback.
                seekTo(0);
                if (mCallBack != null) mCallBack.onPrepared(mediaPlayer);
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) {
                mPlayView.setVisibility(View.VISIBLE);
                if (mCallBack != null) mCallBack.onPause(mediaPlayer);
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) {
                mPlayView.setVisibility(View.GONE);
                if (mCallBack != null) mCallBack.onStart(mediaPlayer);
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {
                if (mCallBack != null) mCallBack.onBufferingStart(mediaPlayer);
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {
                if (mCallBack != null) mCallBack.onBufferingEnd(mediaPlayer);
            }
        });
    }

    public void setVideoViewCallBack(BaseVideoView.VideoViewCallback videoCallBack) {
        mCallBack = videoCallBack;
    }

    /**
     * Any fraction of a second is dropped before converting to milliseconds, e.g. 2.7 becomes 2
     * and then 2000 ms.
     */
    public void seekTo(float second) {
        int mills = (int) second;
        mVideoView.seekTo(mills * 1000);
    }

    public void preView(Uri videoUri) {
        mVideoPreView.setVisibility(VISIBLE);
        mVideoPreView.setImageURI(videoUri);
    }

    public void hidePreView() {
        mVideoPreView.setVisibility(GONE);
    }

    public void setVideoURI(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public void startPlay() {
        mVideoView.start();
    }

    public void pausePlay() {
        mVideoView.pause();
    }

    public void resumePlay() {
        mVideoView.resume();
    }


    /**
     * Returns 0 when there is no focus point. The scale is the overflowing factor: sy if it is
     * above 1, else sx if it is above 1, else 1, which gives a zero offset. For example, with sy
     * 1.5 and focus y 0.5, cropFrame is (1.5 - 1) * 480 = 240 and the result is 0.5 * 240 = 120.
     */
    public float getCropOffset() {
        PointF point = mVideoView.getFocusPoint();
        if (point == null) {
            return 0;
        }
        float scale = 1f;
        if (mVideoView.getSy() > 1) {
            scale = mVideoView.getSy();
        } else if (mVideoView.getSx() > 1) {
            scale = mVideoView.getSx();
        }

        float cropFrame =
                (scale - 1)
                        * 480;

        return mVideoView.getSy() > 1 ? point.y * cropFrame : point.x * cropFrame;
    }

    /**
     * FOCUS_CROP recentres the focus point on both the video and the preview. Any other type is
     * applied to the video directly, and the preview switches to FIT_CENTER.
     */
    public void setCropMode(ScaleManager.ScalableType cropType) {
        if (ScaleManager.ScalableType.FOCUS_CROP == cropType) {
            mVideoView.setFocusScaleType(new PointF(0.5f, 0.5f));
            mVideoPreView.setDraweeHierarchy(new PointF(0.5f, 0.5f), ScalingUtils.ScaleType.FOCUS_CROP);
        } else {
            mVideoView.setScaleType(cropType);
            mVideoPreView.setDraweeHierarchy(ScalingUtils.ScaleType.FIT_CENTER);
        }
    }

    public ScaleManager.ScalableType getCropMode() {
        return mVideoView.getScaleType();
    }

    public boolean isBlackGround() {
        return mIsBlackground;
    }

    GestureDetector mDetector;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Returning false leaves drags unhandled unless the video is in FOCUS_CROP mode.
            if (mVideoView.getScaleType() != ScaleManager.ScalableType.FOCUS_CROP) {
                return false;
            }
            // The axis is horizontal only when sx exceeds 1. Otherwise the vertical axis is used,
            // even if neither factor exceeds 1.
            boolean isHorizontal = false;
            if (mVideoView.getSx() > 1) {
                isHorizontal = true;
            }
            PointF point = mVideoView.getFocusPoint();
            // With mViewWidth 1080 and focus x 0.5, the offset is 540. A distanceX of 10 is
            // doubled to 20, giving 560, and the new focus x is 560 / 1080, about 0.52.
            float currentOffset = 0;
            if (point != null) {
                if (isHorizontal) {
                    currentOffset = point.x * mViewWidth;
                } else {
                    currentOffset = point.y * mViewWidth;
                }
            }
            // The scroll distance is doubled, so the focus point moves twice as far as the finger.
            distanceX = 2 * (isHorizontal ? distanceX : distanceY);
            currentOffset = checkOffset(currentOffset + distanceX);
            if (isHorizontal)
                mVideoView.setFocusScaleType(new PointF(currentOffset / mViewWidth, 0.5f));
            else
                mVideoView.setFocusScaleType(new PointF(0.5f, currentOffset / mViewWidth));
            return true;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on the picture pauses playback. A tap on the empty bars beside it switches the
            // background colour.
            if (isTouchVideo(e.getX(), e.getY())) {
                mVideoView.pause();
            } else {
                mIsBlackground = !mIsBlackground;
                refreshVideoBackground();
            }
            return super.onSingleTapUp(e);
        }
    }


    private void refreshVideoBackground() {
        setBackgroundColor(ContextCompat.getColor(BaseApplication.app,
                mIsBlackground ? android.R.color.black : android.R.color.white));
    }

    /**
     * A point counts as outside the video only if it falls in the empty band left when a scale
     * factor is below 1. For example, with sx 0.5 and width 1080, the picture spans x 270 to 810,
     * so x 100 gives false. Only one axis is checked, and sx takes priority.
     */
    private boolean isTouchVideo(float x, float y) {
        boolean result = true;
        if (mVideoView.getSx() < 1) {
            float viewWidth = mViewWidth * mVideoView.getSx();
            float left = (mViewWidth - viewWidth) / 2;
            float right = left + viewWidth;
            if (x < left || x > right) {
                result = false;
            }
        } else if (mVideoView.getSy() < 1) {
            float viewHeight = mViewWidth * mVideoView.getSy();
            float top = (mViewWidth - viewHeight) / 2;
            float bottom = top + viewHeight;
            if (y < top || y > bottom) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Keeps the pixel offset within [0, mViewWidth], which keeps the resulting focus fraction
     * within [0, 1].
     */
    private float checkOffset(float offset) {
        if (offset < 0) {
            offset = 0;
        } else if (offset > mViewWidth) {
            offset = mViewWidth;
        }
        return offset;
    }

}
