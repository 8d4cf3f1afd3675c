/*
 * An image view that overlays a crop frame on a FIT_CENTER image and lets the user drag or resize
 * it. resetFrame() recomputes the image's on-screen rect and scale whenever the bitmap, view size
 * or mode changes, and centres a fresh frame in it. Touches pick a corner or the inside of the
 * frame on down, and moves then resize or shift the frame within the image rect.
 * getCroppedBitmap() maps the frame back into bitmap pixels through the same scale and offset. In
 * CIRCLE mode the result is masked to a circle.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image with a crop frame over it, dimming what lies outside. The frame is moved by
 * dragging inside it and resized by dragging a corner; in CIRCLE and custom-ratio modes it keeps
 * its ratio. getCroppedBitmap() cuts the framed part out of the original bitmap (round for
 * CIRCLE).
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        RATIO_FREE,
        CIRCLE,
        RATIO_CUSTOM
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private final Paint mOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mImageRect = new RectF();
    private final RectF mFrameRect = new RectF();
    private final Path mPath = new Path();
    /**
     * Half-size, in pixels, of the square around each frame corner that counts as grabbing it:
     * 24dp.
     */
    private final float mTouchPadding;
    /**
     * Smallest frame side, in pixels, that a corner drag can produce: 50dp.
     */
    private final float mMinFrameSize;

    private CropMode mCropMode = CropMode.RATIO_FREE;
    private int mRatioX = 1;
    private int mRatioY = 1;
    /**
     * Screen pixels per bitmap pixel, set by resetFrame. getCroppedBitmap divides by it to go back
     * to bitmap coordinates.
     */
    private float mScale = 1f;
    private int mTouchArea = TOUCH_NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchPadding = 24 * density;
        mMinFrameSize = 50 * density;
        setScaleType(ScaleType.FIT_CENTER);
        mOverlayPaint.setColor(0xAA000000);
        mFramePaint.setColor(0xFFFFFFFF);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
    }

    public void setCropMode(CropMode cropMode) {
        mCropMode = cropMode;
        // A circle needs a square frame, so any custom ratio set earlier is replaced by 1:1.
        if (cropMode == CropMode.CIRCLE) {
            mRatioX = 1;
            mRatioY = 1;
        }
        resetFrame();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        mCropMode = CropMode.RATIO_CUSTOM;
        mRatioX = ratioX;
        mRatioY = ratioY;
        resetFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    private boolean isFixedRatio() {
        return mCropMode != CropMode.RATIO_FREE;
    }

    /**
     * Fits the image in the view and puts the frame in its middle at 80% of its size.
     */
    private void resetFrame() {
        Bitmap bitmap = getBitmap();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or without a bitmap, there is nothing to fit. The old rects are kept and
        // only a redraw is asked for.
        if (bitmap == null || width <= 0 || height <= 0) {
            invalidate();
            return;
        }
        // This is the same fit that FIT_CENTER uses: scale by the tighter of the two axes, then
        // centre. For example, a 1000x500 bitmap in a 400x400 content area gives scale min(0.4,
        // 0.8) = 0.4, an image of 400x200 and top = paddingTop + 100.
        mScale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * mScale;
        float imageHeight = bitmap.getHeight() * mScale;
        float left = getPaddingLeft() + (width - imageWidth) / 2f;
        float top = getPaddingTop() + (height - imageHeight) / 2f;
        mImageRect.set(left, top, left + imageWidth, top + imageHeight);

        float frameWidth = imageWidth * 0.8f;
        float frameHeight = imageHeight * 0.8f;
        // The side that is too long for the ratio gets trimmed. For the 400x200 image above in
        // CIRCLE mode, 320x160 becomes 160x160 because 320*1 > 160*1.
        if (isFixedRatio()) {
            if (frameWidth * mRatioY > frameHeight * mRatioX) {
                frameWidth = frameHeight * mRatioX / mRatioY;
            } else {
                frameHeight = frameWidth * mRatioY / mRatioX;
            }
        }
        mFrameRect.set(mImageRect.centerX() - frameWidth / 2f, mImageRect.centerY() - frameHeight / 2f,
                mImageRect.centerX() + frameWidth / 2f, mImageRect.centerY() + frameHeight / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBitmap() == null || mFrameRect.isEmpty()) {
            return;
        }
        mPath.reset();
        // The image rect goes in clockwise and the frame counter-clockwise. Under Path's default
        // winding fill, the frame area becomes a hole, so only the image outside the frame is
        // dimmed.
        mPath.addRect(mImageRect, Path.Direction.CW);
        if (mCropMode == CropMode.CIRCLE) {
            mPath.addCircle(mFrameRect.centerX(), mFrameRect.centerY(), mFrameRect.width() / 2f, Path.Direction.CCW);
        } else {
            mPath.addRect(mFrameRect, Path.Direction.CCW);
        }
        canvas.drawPath(mPath, mOverlayPaint);
        if (mCropMode == CropMode.CIRCLE) {
            canvas.drawCircle(mFrameRect.centerX(), mFrameRect.centerY(), mFrameRect.width() / 2f, mFramePaint);
        } else {
            canvas.drawRect(mFrameRect, mFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBitmap() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes even when
                // it also lies inside the frame.
                mTouchArea = findTouchArea(x, y);
                mLastX = x;
                mLastY = y;
                // Returning false for a touch outside the frame leaves the whole gesture
                // unconsumed. No moves follow for it, and the frame stays put.
                return mTouchArea != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchArea == TOUCH_MOVE) {
                    moveFrame(x - mLastX, y - mLastY);
                } else if (mTouchArea != TOUCH_NONE) {
                    resizeFrame(x, y);
                }
                // The last point is updated after every move, so moveFrame gets small deltas.
                // resizeFrame works from absolute positions instead.
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchArea = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    private int findTouchArea(float x, float y) {
        if (near(x, y, mFrameRect.left, mFrameRect.top)) {
            return TOUCH_LEFT_TOP;
        }
        if (near(x, y, mFrameRect.right, mFrameRect.top)) {
            return TOUCH_RIGHT_TOP;
        }
        if (near(x, y, mFrameRect.left, mFrameRect.bottom)) {
            return TOUCH_LEFT_BOTTOM;
        }
        if (near(x, y, mFrameRect.right, mFrameRect.bottom)) {
            return TOUCH_RIGHT_BOTTOM;
        }
        return mFrameRect.contains(x, y) ? TOUCH_MOVE : TOUCH_NONE;
    }

    private boolean near(float x, float y, float cornerX, float cornerY) {
        return Math.abs(x - cornerX) <= mTouchPadding && Math.abs(y - cornerY) <= mTouchPadding;
    }

    private void moveFrame(float dx, float dy) {
        // The delta is clamped so that no frame edge leaves the image. For example, a drag of dx =
        // 30 when the frame's right edge is 10px inside the image shifts it by only 10.
        dx = Math.max(mImageRect.left - mFrameRect.left, Math.min(mImageRect.right - mFrameRect.right, dx));
        dy = Math.max(mImageRect.top - mFrameRect.top, Math.min(mImageRect.bottom - mFrameRect.bottom, dy));
        mFrameRect.offset(dx, dy);
    }

    /**
     * Moves the dragged corner to (x, y), keeping the opposite corner, the least size, the image
     * bounds and, when fixed, the ratio.
     */
    private void resizeFrame(float x, float y) {
        boolean left = mTouchArea == TOUCH_LEFT_TOP || mTouchArea == TOUCH_LEFT_BOTTOM;
        boolean top = mTouchArea == TOUCH_LEFT_TOP || mTouchArea == TOUCH_RIGHT_TOP;
        // The corner opposite the one dragged stays fixed. Width and height are measured from it,
        // and the room left toward the image edge caps them.
        float anchorX = left ? mFrameRect.right : mFrameRect.left;
        float anchorY = top ? mFrameRect.bottom : mFrameRect.top;
        float maxWidth = left ? anchorX - mImageRect.left : mImageRect.right - anchorX;
        float maxHeight = top ? anchorY - mImageRect.top : mImageRect.bottom - anchorY;
        // The size is held between mMinFrameSize and the room to the image edge. Dragging past the
        // anchor flips nothing, because abs() measures the distance and the frame is rebuilt on
        // the dragged side.
        float width = Math.max(mMinFrameSize, Math.min(maxWidth, Math.abs(x - anchorX)));
        float height = Math.max(mMinFrameSize, Math.min(maxHeight, Math.abs(y - anchorY)));
        // With a fixed ratio, width leads and height follows. If the resulting height would leave
        // the image, height is capped and width recomputed. For example, at 16:9 a width of 320
        // gives a height of 180; if only 90 fits, the frame becomes 160x90.
        if (isFixedRatio()) {
            height = width * mRatioY / mRatioX;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * mRatioX / mRatioY;
            }
        }
        float newLeft = left ? anchorX - width : anchorX;
        float newTop = top ? anchorY - height : anchorY;
        mFrameRect.set(newLeft, newTop, newLeft + width, newTop + height);
    }

    /**
     * The framed part of the original bitmap, round in CIRCLE mode; null without a bitmap.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getBitmap();
        if (source == null || source.isRecycled() || mFrameRect.isEmpty() || mScale <= 0) {
            return null;
        }
        // Screen offsets from the image's top-left are divided by the scale to get bitmap pixels.
        // At scale 0.4, a frame 120px in from the image's left starts at bitmap x = 300. Rounding
        // can push the rect 1px past the bitmap, so x and y are floored at 0 and width and height
        // are trimmed to fit.
        int x = Math.max(0, Math.round((mFrameRect.left - mImageRect.left) / mScale));
        int y = Math.max(0, Math.round((mFrameRect.top - mImageRect.top) / mScale));
        int width = Math.min(source.getWidth() - x, Math.round(mFrameRect.width() / mScale));
        int height = Math.min(source.getHeight() - y, Math.round(mFrameRect.height() / mScale));
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(source, x, y, width, height);
        if (mCropMode != CropMode.CIRCLE) {
            return cropped;
        }
        // The square crop becomes the shader of a circle drawn on a transparent ARGB_8888 bitmap.
        // Pixels outside the circle stay transparent.
        Bitmap round = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(round).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return round;
    }
}
