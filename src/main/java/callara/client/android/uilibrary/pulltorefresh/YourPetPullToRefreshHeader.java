/*
 * Draws the pull-to-refresh header. While the user pulls, it shows one of eleven shared loading
 * frames chosen by pull distance. At full pull, a repeating one-second animation cycles the
 * frames. After setRefreshComplete or setRefreshFail, it shows an icon with text. mStatus chooses
 * what onDraw paints: 0 is the loading frame, 1 is success and 2 is failure. mLastLevel is shared
 * by drag stepping and the animation and is wrapped to stay in 0..10. Loading frames appear only
 * after loadBitmaps has filled sBitmaps.
 */
package callara.client.android.uilibrary.pulltorefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.ptr.PtrFrameLayout;
import callara.client.android.uilibrary.ptr.PtrUIHandler;
import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import yourpet.client.android.R;

public class YourPetPullToRefreshHeader extends View implements PtrUIHandler {

    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private static final int ANIMATION_DURATION = 1000;
    /**
     * Shared by every header. While it is null, status 0 draws nothing. Its indexes 0..10 match
     * the range of mLastLevel.
     */
    public static Bitmap[] sBitmaps = null;
    /**
     * Computed once, as 15sp from the first header's context, and reused by all later headers.
     */
    private static int sTextSize;
    private static Paint sBitmapPaint;

    private Animation mAnimation;
    private TextPaint mTextPaint;

    private Bitmap mSuccessBitmaps = null;
    private Bitmap mFailBitmaps = null;

    /**
     * Index into sBitmaps, stepped by pull distance or by the animation.
     */
    private int mLastLevel;
    /**
     * Time within the current animation cycle, in ms, at which the frame last advanced.
     */
    private float mLastAnimationTime;
    /**
     * Pull percent at which mLastLevel was last stepped by dragging.
     */
    private float mLastCurrentPercent;

    private int mStatus;

    /**
     * Set when mAnimation starts and cleared when it ends or repeats. While set,
     * onUIPositionChange leaves the frames alone.
     */
    private boolean isAnimationRunning;

    public YourPetPullToRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public YourPetPullToRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YourPetPullToRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Decodes the eleven frames in order and replaces any earlier array. It must run before
     * headers can draw loading frames.
     */
    public static void loadBitmaps(Context context) {
        sBitmaps = new Bitmap[]{
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_1),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_2),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_3),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_4),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_5),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_6),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_7),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_8),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_9),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_10),
                BitmapFactory.decodeResource(context.getResources(), R.drawable.pull_to_refresh_loading_11)
        };
    }

    private void initView() {

        // The static paint and text size are created only by the first header constructed.
        if (sTextSize == 0) {
            sTextSize = ScreenUtils.sp2px(getContext(), 15);
        }

        if (sBitmapPaint == null) {
            sBitmapPaint = new Paint();
            sBitmapPaint.setAntiAlias(true);
        }

        // The text paint belongs to each instance, so setRefreshTextColor changes only this
        // header.
        if (mTextPaint == null) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(Color.parseColor("#999999"));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(sTextSize);
        }

        setupAnimations();

    }

    public void setRefreshTextColor(int color) {
        if (mTextPaint != null) {
            mTextPaint.setColor(color);
        }
    }

    /**
     * Decodes right away and replaces the default success icon that onDraw would otherwise load.
     */
    public void setRefreshSuccessResource(int resId) {
        mSuccessBitmaps = BitmapFactory.decodeResource(getResources(), resId);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // Rewinds the animation and clears the running flag so the next position change can drive
        // frames again.
        mAnimation.reset();
        isAnimationRunning = false;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Stops the frame cycling once the refresh completes.
        mAnimation.cancel();
        clearAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // Drag stepping runs only while the animation is stopped and the reported status is
        // neither 1 nor 4.
        if ((!isAnimationRunning) && (status != 1) && (status != 4)) {

            // Clamped so that pulling past the header height counts as a full pull.
            float currentPercent = Math.min(1, ptrIndicator.getCurrentPercent());

            // Step the loading frame every 10% of pull distance
            if (currentPercent - mLastCurrentPercent > 0.1F) {
                // At most one step per call. Example: the mark is 0.2 and a move to 0.35 steps up
                // once and sets the mark to 0.35. A later 0.42 differs by only 0.07, so it changes
                // nothing.
                mLastLevel++;
                mLastCurrentPercent = currentPercent;
            } else if (mLastCurrentPercent - currentPercent > 0.1F) {
                mLastLevel--;
                mLastCurrentPercent = currentPercent;
            }

            // Wraps 11 to 0 and -1 to 10 so the index stays inside sBitmaps.
            if (mLastLevel > 10) {
                mLastLevel = 0;
            } else if (mLastLevel < 0) {
                mLastLevel = 10;
            }

            // A full pull starts the looping animation. Any other position returns to drawing the
            // loading frame.
            if (currentPercent == 1) {
                mAnimation.reset();
                startAnimation(mAnimation);
            } else {
                mStatus = 0;
                invalidate();
            }

        }
    }

    public void setRefreshComplete() {
        // Only changes the drawing here; PullToRefreshView tells the frame the refresh is complete
        // after its delay.
        mStatus = 1;
        invalidate();
    }

    public void setRefreshFail() {
        mStatus = 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String refreshSuccess = PetStringUtil.getString(R.string.refresh_success);
        String refreshFailed = PetStringUtil.getString(R.string.refresh_failed);
        if (mStatus == 0) {
            if (sBitmaps != null) {
                // The subtraction is integer division before it becomes a float. Example: height
                // 192 and bitmap 90 give top 51.
                float mBitmapTop = (getMeasuredHeight() - sBitmaps[mLastLevel].getHeight()) / 2;
                float mBitmapLeft = (getMeasuredWidth() - sBitmaps[mLastLevel].getWidth()) / 2;
                canvas.drawBitmap(sBitmaps[mLastLevel], mBitmapLeft, mBitmapTop, sBitmapPaint);
            }
        } else if (mStatus == 1) {
            if (mSuccessBitmaps == null) {
                mSuccessBitmaps = BitmapFactory.decodeResource(getResources(), R.drawable.icon_refresh_complete);
            }
            float mSuccessIconTop = (getMeasuredHeight() - mSuccessBitmaps.getHeight()) / 2;
            // Centers the icon, the 12dp gap and the text as one group. Example: view 1080, text
            // 200, icon 60 and gap 36 give a width of 296, so the icon starts at 392.
            float width = StringUtils.getTextWidth(refreshSuccess, sTextSize) + mSuccessBitmaps.getWidth() + ScreenUtils.dp2px(getContext(), 12);
            float mSuccessIconLeft = (getMeasuredWidth() - width) / 2;
            canvas.drawBitmap(mSuccessBitmaps, mSuccessIconLeft, mSuccessIconTop, sBitmapPaint);
            Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
            // The text paint is center-aligned, so this x is the text's center: the view center
            // plus 12dp.
            float mSuccessTextLeft = getMeasuredWidth() / 2 + ScreenUtils.dp2px(getContext(), 12);
            // Puts the baseline so the text is vertically centered. Example: height 192, top -40
            // and bottom 10 give (192-10-40)/2 = 71, and 71+40 gives a baseline of 111.
            float mSuccessTextTop = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(refreshSuccess, 0, refreshSuccess.length(), mSuccessTextLeft, mSuccessTextTop, mTextPaint);
        } else if (mStatus == 2) {
            if (mFailBitmaps == null) {
                // Decoded on first failure display and kept for later draws.
                mFailBitmaps = BitmapFactory.decodeResource(getResources(), R.drawable.icon_retry);
            }
            float mFailIconTop = (getMeasuredHeight() - mFailBitmaps.getHeight()) / 2;
            float width = StringUtils.getTextWidth(refreshFailed, sTextSize) + mFailBitmaps.getWidth() + ScreenUtils.dp2px(getContext(), 12);
            float mFailIconLeft = (getMeasuredWidth() - width) / 2;
            canvas.drawBitmap(mFailBitmaps, mFailIconLeft, mFailIconTop, sBitmapPaint);
            Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
            float mFailTextLeft = getMeasuredWidth() / 2 + ScreenUtils.dp2px(getContext(), 12);
            float mFailTextTop = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(refreshFailed, 0, refreshFailed.length(), mFailTextLeft, mFailTextTop, mTextPaint);
        }
    }

    private void setupAnimations() {

        mAnimation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // With a linear interpolator and a 1000 ms duration, this is the elapsed ms in the
                // current cycle.
                float currentTime = interpolatedTime * ANIMATION_DURATION;

                // Advance one frame every 80ms, or when the animation restarts
                if (((currentTime - mLastAnimationTime >= 80) ||
                        (currentTime - mLastAnimationTime < 0)) && (mStatus == 0)) {
                    // The negative case catches a new cycle. Example: last 960 and now 15 gives
                    // -945, so the frame advances. The mStatus check stops stepping once a result
                    // is shown.
                    mLastAnimationTime = currentTime;

                    mLastLevel++;
                    if (mLastLevel > 10) {
                        mLastLevel = 0;
                    } else if (mLastLevel < 0) {
                        mLastLevel = 10;
                    }

                    invalidate();
                }

            }
        };

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                isAnimationRunning = true;
            }

            public void onAnimationEnd(Animation animation) {
                isAnimationRunning = false;
            }

            public void onAnimationRepeat(Animation animation) {
                isAnimationRunning = false;
            }
        });

        // Loops until onUIRefreshComplete cancels it.
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        mAnimation.setDuration(ANIMATION_DURATION);

    }

}
