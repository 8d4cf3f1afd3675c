/*
 * Draws a trim bar with two draggable handles, each held as a pixel offset from its own edge, and
 * the selected range lies between them. A touch near a handle starts a drag. Each scroll step
 * moves that handle but keeps the range at least the minimum space wide and each handle at least
 * 12 dp from the edge, and calls the crop listener. An ObjectAnimator on the "phaseX" property
 * moves a progress marker across the range over the video's length. Cancelling the animation
 * records where it stopped, so the next startCropAnim resumes from that point, while stopAnim
 * clears it. getLeftOffset and getRightOffset give the handle positions as fractions of the crop
 * frame.
 */
package callara.client.android.petstar.ui.media.video.crop.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.CropVideoActivity;
import callara.client.android.utils.ScreenUtils;

public class CropView extends View implements ValueAnimator.AnimatorUpdateListener {


    /**
     * These are computed when the class loads, from BaseApplication.app, so the application object
     * must already exist.
     */
    public static int _drawableWidth = ScreenUtils.dp2px(BaseApplication.app, 10);
    public static int _drawableHeight = ScreenUtils.dp2px(BaseApplication.app, 32);

    private OnCropListener mCropListener;
    /**
     * A fraction of the crop frame width. getMinSpace converts it to pixels.
     */
    private float mMinSpace;
    /**
     * ObjectAnimator drives the "phaseX" property through setPhaseX and getPhaseX, so renaming
     * those methods breaks the animation.
     */
    ObjectAnimator mObjectAnimator;
    // 0 = no handle, 1 = left handle, 2 = right handle
    private int mDirection = 0;
    /**
     * The animator's fraction, from 0 to 1, of the part left after mLastPausePhaseX. getRealPhaseX
     * maps it onto the whole range.
     */
    protected float mPhaseX = 0;
    /**
     * Android calls onAnimationEnd after a cancel as well. This flag lets that call tell a pause
     * apart from a natural finish.
     */
    private boolean mHasCancel = false;
    private float mLastPausePhaseX = 0;


    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.ffcc00));
        progressPaint.setStyle(Paint.Style.FILL);

        mFrontBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFrontBackgroundPaint.setColor(ContextCompat.getColor(BaseApplication.app, R.color.transparent_black_30));
        mFrontBackgroundPaint.setStyle(Paint.Style.FILL);

        // The margin and both handle offsets start at 12 dp.
        mRightOffset = ScreenUtils.dp2px(getContext(), 12);
        mLeftOffset = mRightOffset;
        mMargin12 = mRightOffset;
        mLeftDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_left);
        mRightDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_right);
        mProgressDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.crop_video_progress);
        mGesture = new GestureDetector(getContext(), new GestureListener());
        initView();
    }

    private void initView() {
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseX", 0.0f, 1.0f);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.addUpdateListener(this);
    }

    public void setOnCropListener(OnCropListener cropListener) {
        this.mCropListener = cropListener;
    }

    public void setMinSpacePercent(float percent) {
        mMinSpace = percent;
    }

    private int mMargin12;

    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint mFrontBackgroundPaint;

    /**
     * The progress marker is drawn last so it sits above the dimming and the border lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLeftDrawable(canvas, mLeftDrawable, mLeftOffset);
        drawRightDrawable(canvas, mRightDrawable, mRightOffset);
        drawFrontGround(canvas);
        drawLine(canvas);
        drawProgress(canvas);
    }

    /**
     * Dims the areas outside the handles. The left rectangle's height is screen width divided by
     * CropVideoActivity._preViewCount, and the right one uses the view height.
     */
    public void drawFrontGround(Canvas canvas) {
        float left = 0;
        float right = left + mLeftOffset;
        float top = 0;
        float bottom = ScreenUtils.getScreenWidth(getContext()) / CropVideoActivity._preViewCount;
        canvas.drawRect(left, top, right, bottom, mFrontBackgroundPaint);

        right = ScreenUtils.getScreenWidth(getContext()) - mRightOffset;
        top = 0;
        bottom = getHeight();
        canvas.drawRect(right, top, ScreenUtils.getScreenWidth(getContext()), bottom, mFrontBackgroundPaint);
    }

    /**
     * Draws 1 dp lines along the top and bottom edges, between the inner edges of the two handles.
     */
    public void drawLine(Canvas canvas) {
        canvas.drawRect(mLeftOffset + _drawableWidth, 0, getWidth() - mRightOffset - _drawableWidth, ScreenUtils.dp2px(getContext(), 1), progressPaint);
        canvas.drawRect(mLeftOffset + _drawableWidth, getHeight() - ScreenUtils.dp2px(getContext(), 1), getWidth() - mRightOffset - _drawableWidth, getHeight(), progressPaint);
    }

    /**
     * The marker is hidden at phase 0. For example, with width 1080, both offsets 36 and
     * _drawableWidth 30, the span is 948, so phase 0.5 puts the marker at 36 + 30 + 474 = 540.
     */
    public void drawProgress(Canvas canvas) {
        if (getRealPhaseX() != 0) {
            float progressPhaseWidth = getWidth() - mLeftOffset - mRightOffset - _drawableWidth * 2;
            float left = mLeftOffset + _drawableWidth + progressPhaseWidth * getRealPhaseX();
            canvas.save();
            canvas.translate(left, 0);
            mProgressDrawable.setBounds(0, 0, ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 32));
            mProgressDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private Drawable mLeftDrawable;
    private Drawable mRightDrawable;
    private Drawable mProgressDrawable;

    private void drawLeftDrawable(Canvas canvas, Drawable drawable, int leftOffset) {
        drawSelectDrawable(canvas, drawable, leftOffset);
    }

    /**
     * The right offset counts from the right edge, so the handle's left side is at the measured
     * width minus the offset minus the handle width.
     */
    private void drawRightDrawable(Canvas canvas, Drawable drawable, int rightOffset) {
        int measuredWidth = getMeasuredWidth();
        drawSelectDrawable(canvas, drawable, measuredWidth - rightOffset - _drawableWidth);
    }

    private void drawSelectDrawable(Canvas canvas, Drawable drawable, int offset) {
        if (drawable != null) {
            canvas.save();
            canvas.translate(offset, 0);
            drawable.setBounds(0, 0, _drawableWidth, _drawableHeight);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * The result is 0 when the handle rests at the margin and grows as the handle moves right.
     * getRightOffset is 1 at its margin.
     */
    public float getLeftOffset() {
        return 1f * (mLeftOffset - mMargin12) / getCropFrameWidth();
    }

    public float getRightOffset() {
        return 1f - 1f * (mRightOffset - mMargin12) / getCropFrameWidth();
    }

    public int getCropFrameWidth() {
        return getWidth() - mMargin12 * 2 - _drawableWidth * 2;
    }

    public void setLeftOffset(int offset) {
        mLeftOffset = offset;
    }

    public void setRightOffset(int offset) {
        mRightOffset = offset;
    }

    private int mLeftOffset;
    private int mRightOffset;


    /**
     * postInvalidate queues a redraw, and it may be called from threads other than the UI thread.
     */
    public void invalidateProgress(float percent) {
        setPhaseX(percent);
        postInvalidate();
    }

    public float getMinSpace() {
        return mMinSpace * (getWidth() - _drawableWidth * 2 - mMargin12 * 2);
    }

    // Limits the drag distance so the selected range never gets narrower than the minimum space
    private float checkMove(int direction, int leftOffset, int rightOffset, float distanceX) {
        // GestureDetector reports distanceX as the previous x minus the current x. A drag that
        // would leave the range no wider than getMinSpace is cut down so the range ends exactly at
        // that width, and a touch that is not on a handle moves nothing.
        if (direction == 1) {
            if (!(getWidth() - (leftOffset - distanceX) - rightOffset - _drawableWidth * 2 > getMinSpace())) {
                distanceX = getMinSpace() - (getWidth() - leftOffset - rightOffset - _drawableWidth * 2);
            }
        } else if (direction == 2) {
            if (!(getWidth() - (rightOffset + distanceX) - leftOffset - _drawableWidth * 2 > getMinSpace())) {
                distanceX = getWidth() - rightOffset - leftOffset - getMinSpace() - _drawableWidth * 2;
            }
        } else {
            distanceX = 0;
        }
        return distanceX;
    }

    private int getTouchDirection(MotionEvent e2) {
        // Each hit zone is a handle width plus half the minimum space around the handle's edge.
        // The left handle is tested first, so where the zones overlap, the left handle wins.
        return Math.abs(e2.getX() - mLeftOffset) < _drawableWidth + getMinSpace() / 2f ? 1 : (Math.abs(e2.getX() - (getWidth() - mRightOffset)) < _drawableWidth + getMinSpace() / 2f ? 2 : 0);
    }

    private GestureDetector mGesture;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onDown(MotionEvent e) {
            // Returning false for a touch away from both handles makes this view's onTouchEvent
            // return false on ACTION_DOWN, so it gets no more events of that gesture.
            mDirection = getTouchDirection(e);
            return mDirection != 0;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mDirection == 1) {
                // Math.max keeps a handle at least 12 dp from its edge, on top of the checkMove
                // limit.
                mLeftOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mLeftOffset - checkMove(mDirection, mLeftOffset, mRightOffset, distanceX));
                postInvalidate();
            } else if (mDirection == 2) {
                mRightOffset = (int) Math.max(ScreenUtils.dp2px(getContext(), 12), mRightOffset + checkMove(mDirection, mLeftOffset, mRightOffset, distanceX));
                postInvalidate();
            }
            if (mCropListener != null) {
                mCropListener.onCrop();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = mGesture.onTouchEvent(e);
        // onCropUp fires on every ACTION_UP that reaches this view, whether or not a handle was
        // dragged.
        if (e.getAction() == MotionEvent.ACTION_UP && mCropListener != null) {
            mCropListener.onCropUp();
        }
        return result;
    }

    public void startCropAnim(final OnCropVideoPlayListener listener, float videoDuration) {
        // The duration covers only what is left. For example, a real phase of 0.4 and a 10-second
        // video give 0.6 * 10 * 1000 = 6000 ms.
        int animDuration = (int) ((1 - getRealPhaseX()) * videoDuration * 1000);
        mObjectAnimator.setDuration(animDuration);

        // Earlier listeners are removed first, so only the listener from the latest call is
        // notified.
        mObjectAnimator.removeAllListeners();
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After a cancel, the current real phase becomes the resume point. After a natural
                // end, the play listener is told instead. Either way the animator's phase returns
                // to 0.
                if (!mHasCancel) {
                    listener.onPlayVideoEnd();
                } else {
                    mHasCancel = false;
                    mLastPausePhaseX = getRealPhaseX();
                }
                setPhaseX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mHasCancel = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mObjectAnimator.start();

    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public float getRealPhaseX() {
        // For example, a resume point of 0.4 and an animator phase of 0.5 give 0.4 + 0.6 * 0.5 =
        // 0.7.
        return mLastPausePhaseX + (1 - mLastPausePhaseX) * getPhaseX();
    }

    public void setPhaseX(float phaseX) {
        mPhaseX = phaseX;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidateProgress(getRealPhaseX());
    }

    public interface OnCropListener {
        void onCrop();

        void onCropUp();

    }

    public interface OnCropVideoPlayListener {
        void onPlayVideoEnd();
    }

    public void pauseAnim() {
        // A cancel happens only while the animator runs, so mHasCancel is not left set by an idle
        // animator.
        if (mObjectAnimator.isRunning()) {
            mObjectAnimator.cancel();
        }
    }

    public void stopAnim() {
        // Cancelling first triggers onAnimationEnd, which stores a resume point. reset must run
        // after it to clear that point and redraw with the marker hidden.
        pauseAnim();
        reset();
    }

    private void reset() {
        mLastPausePhaseX = 0;
        invalidateProgress(0);
    }
}
