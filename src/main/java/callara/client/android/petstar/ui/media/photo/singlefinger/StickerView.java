/*
 * A single-finger sticker view: it draws one sticker bitmap placed by a matrix, fits a caption
 * inside inset margins of that bitmap, and offers four corner buttons to delete, flip,
 * rotate-and-scale and request text input. setWaterMark loads the bitmap, text paints and margins
 * and builds the placement matrix. Every onDraw maps the bitmap's corners and center through
 * mBitmapMatrix into mPoints, and the hit tests and gestures in dispatchTouchEvent read those
 * last-drawn positions and edit the matrix. calculateTextMargin derives the caption box from the
 * cumulative scale and flip state, and onDraw renders the caption into that box.
 * initControllerButton must run before any focused draw with controllers shown, because onDraw
 * draws the button bitmaps without null checks.
 */
package callara.client.android.petstar.ui.media.photo.singlefinger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FloatMath;

public class StickerView extends View {
    /**
     * Both bounds are exclusive: drag zoom and zoom() accept a step only if the resulting
     * cumulative scale is strictly between 0.2 and 4.
     */
    public static final float MIN_SCALE_SIZE = 0.2f;
    public static final float MAX_SCALE_SIZE = 4f;
    /**
     * mBitmap is the bitmap given to setWaterMark, and mCopyBitmap is the one drawn, which flips
     * replace with mirrored copies; the create*Bitmap methods never recycle mCopyBitmap while it
     * is still mBitmap.
     */
    private Bitmap mBitmap;
    private Bitmap mZoomBitmap;
    private Bitmap mInputBitmap;
    private Bitmap mDeleteBitmap;
    private Bitmap mFlipBitmap;
    private Bitmap mCopyBitmap;
    /**
     * Button sizes are cached by initControllerButton and used both to center each button on its
     * corner and as its square hit box.
     */
    private float mZoomWidth;
    private float mZoomHeight;
    private float mDeleteWidth;
    private float mDeleteHeight;
    private float mFlipWidth;
    private float mFlipHeight;
    private float mInputWidth;
    private float mInputHeight;

    /**
     * These record which target the current gesture began on; ACTION_DOWN sets at most one, and
     * ACTION_UP or ACTION_CANCEL clears all of them.
     */
    private boolean mInZoom;
    private boolean mInDelete;
    private boolean mInFlip;
    private boolean mInInput;
    private boolean mInMove;

    /**
     * The previous touch point, from which move deltas and rotation angles are measured.
     */
    private float mLastPointX;
    private float mLastPointY;

    private Paint mPaint;
    private Paint mBorderPaint;
    private TextPaint mTextPaint;
    private TextPaint mStrokeTextPaint;
    private String mText;
    /**
     * Caption box size in pixels, equal to the scaled bitmap size minus the scaled margins; onDraw
     * skips the caption when either value truncates to zero or less.
     */
    private float mTextCanvasWidth;
    private float mTextCanvasHeight;
    private int mCurrentInputMarginLeft;
    private int mCurrentInputMarginTop;
    private int mCurrentInputMarginRight;
    private int mCurrentInputMarginBottom;
    /**
     * mOriginPoints holds the four corners in bitmap space, clockwise from top-left, then the
     * center twice; mPoints receives their mapped view positions, and indices 8 and 9 (the center)
     * serve as the pivot for rotation, scaling and distances.
     */
    private float[] mOriginPoints;
    private float[] mPoints;
    /**
     * Four bitmap-space points (left,top), (right,top), (right,bottom), (left,bottom) built from
     * the raw margin values; one of them, chosen by flip state, anchors the caption.
     */
    private float[] mOriginMarginPoints;
    private float[] mMarginPoints;
    /**
     * mContentRect is the mapped bitmap's bounding box, where a drag may start; mViewRect is
     * created once, from the measured size, on the first touch.
     */
    private RectF mContentRect;
    private RectF mOriginContentRect;
    private RectF mViewRect;

    /**
     * Set only when a drag starts on the sticker body, so that a quick release there counts as a
     * tap.
     */
    private long mLastDownTime;

    private Matrix mMatrix;
    private Matrix mBitmapMatrix;
    /**
     * mStickerScaleSize is the product of all accepted scale steps, reset to 1 by setWaterMark;
     * mStickerRotate sums the zoom-handle rotations in degrees and rotates the caption.
     */
    private float mStickerScaleSize;
    private float mStickerRotate;

    /**
     * Flips cycle TOP, LEFT, BOTTOM, RIGHT, then back to TOP; the state picks the caption anchor
     * corner and how the margins are swapped.
     */
    private enum FlipStatus {
        TOP, LEFT, BOTTOM, RIGHT
    }

    private FlipStatus mFlipStatus = FlipStatus.TOP;

    private OnStickerListener mOnStickerListener;

    public interface OnStickerListener {
        void onDelete(StickerView stickerView);

        void onInput(StickerView stickerView);

        void onTouch(StickerView stickerView);
    }

    /**
     * mDrawControllers hides the border and buttons and also disables all four button hit tests;
     * mDrawInputController affects only the input button, its hit test and tap-to-input.
     */
    private boolean mDrawControllers = true;
    private boolean mDrawInputController = true;

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStickerScaleSize = 1;
        init();
    }

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int mInputMarginTop;
    private int mInputMarginLeft;
    private int mInputMarginRight;
    private int mInputMarginBottom;

    /**
     * The same spacing goes to every StaticLayout, so the height measured while fitting matches
     * the height that is drawn.
     */
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;// 获取行间距

    /**
     * Caption size range in pixels; fitting starts at the maximum and steps down.
     */
    private float mMinTextSize = 10;
    private float mMaxTextSize = 60;

    /**
     * mPaint draws the sticker and caption bitmaps with antialiasing and filtering; mBorderPaint
     * copies it, then adds translucent white and a soft dark shadow for the frame and buttons.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4f);
        mPaint.setColor(Color.WHITE);
        mMatrix = new Matrix();
        mBorderPaint = new Paint(mPaint);
        mBorderPaint.setColor(Color.parseColor("#B2ffffff"));
        mBorderPaint.setShadowLayer(ScreenUtils.dp2px(getContext(), 2), 0, 0, Color.parseColor("#33000000"));
    }

    public String getText() {
        return mText;
    }

    /**
     * The next draw refits the caption size to the new text.
     */
    public void setText(String text) {
        this.mText = text;
        postInvalidate();
    }

    /**
     * Each bitmap must be non-null, since its size is read at once.
     */
    public void initControllerButton(Bitmap zoomBitmap, Bitmap deleteBitmap, Bitmap flipBitmap, Bitmap inputBitmap) {
        mZoomBitmap = zoomBitmap;
        mZoomWidth = mZoomBitmap.getWidth();
        mZoomHeight = mZoomBitmap.getHeight();

        mDeleteBitmap = deleteBitmap;
        mDeleteWidth = mDeleteBitmap.getWidth();
        mDeleteHeight = mDeleteBitmap.getHeight();

        mFlipBitmap = flipBitmap;
        mFlipWidth = mFlipBitmap.getWidth();
        mFlipHeight = mFlipBitmap.getHeight();

        mInputBitmap = inputBitmap;
        mInputWidth = mInputBitmap.getWidth();
        mInputHeight = mInputBitmap.getHeight();

    }

    /**
     * A nonzero stroke width of either sign creates an outline paint (-3 gives a 3px stroke). A
     * zero width drops the outline pass. The initial translation subtracts the bitmap width and
     * the bitmap height each from the screen width: with a 1080 screen and a 400x200 bitmap, the
     * offset is (340, 440). With a null bitmap, as doDeleteSticker passes, mCopyBitmap becomes
     * null and reading its width throws. The catch then logs the error, and onDraw draws nothing
     * afterwards.
     */
    public void setWaterMark(Bitmap bitmap, String text, int textColor, int textStrokeWidth, int textStrokeColor,
                             int inputMarginLeft, int inputMarginTop, int inputMarginRight, int inputMarginBottom) {
        try {
            this.mBitmap = bitmap;
            this.mCopyBitmap = mBitmap;
            mStickerScaleSize = 1;

            int nStrokeWidth = Math.abs(textStrokeWidth);
            if (nStrokeWidth > 0) {
                mStrokeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                mStrokeTextPaint.density = getResources().getDisplayMetrics().density;
                mStrokeTextPaint.setColor(textStrokeColor);
                mStrokeTextPaint.setTypeface(Helper.getCustomTypeface(getContext()));
                mStrokeTextPaint.setTextSize(mMaxTextSize);
                mStrokeTextPaint.setStyle(Paint.Style.STROKE);
                mStrokeTextPaint.setStrokeWidth(nStrokeWidth);
            } else {
                mStrokeTextPaint = null;
            }

            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.density = getResources().getDisplayMetrics().density;
            mTextPaint.setTypeface(Helper.getCustomTypeface(getContext()));
            mTextPaint.setTextSize(mMaxTextSize);
            mTextPaint.setStyle(Paint.Style.FILL);
            mTextPaint.setStrokeWidth(0f);
            mTextPaint.setColor(textColor);
            this.mText = text;
            mInputMarginTop = inputMarginTop;
            mInputMarginLeft = inputMarginLeft;
            mInputMarginBottom = inputMarginBottom;
            mInputMarginRight = inputMarginRight;
            this.mCurrentInputMarginTop = inputMarginTop;
            this.mCurrentInputMarginLeft = inputMarginLeft;
            this.mCurrentInputMarginBottom = inputMarginBottom;
            this.mCurrentInputMarginRight = inputMarginRight;
            calculateTextMargin();

            float px = mCopyBitmap.getWidth();
            float py = mCopyBitmap.getHeight();
            mOriginPoints = new float[] {0, 0, px, 0, px, py, 0, py, px / 2, py / 2, px / 2, py / 2};
            mOriginMarginPoints = new float[] {mInputMarginLeft, mInputMarginTop, mInputMarginRight,
                    mInputMarginTop, mInputMarginRight, mInputMarginBottom, mInputMarginLeft,
                    mInputMarginBottom};
            mPoints = new float[12];
            mMarginPoints = new float[8];

            mOriginContentRect = new RectF(0, 0, px, py);
            mContentRect = new RectF();
            mBitmapMatrix = new Matrix();
            float transtLeft = (float) (ScreenUtils.getScreenWidth(getContext()) - mCopyBitmap.getWidth()) / 2;
            float transtTop =
                    (float) (ScreenUtils.getScreenWidth(getContext()) - mCopyBitmap.getHeight()) / 2;
            mBitmapMatrix.postTranslate(transtLeft, transtTop);

        } catch (Exception e) {
            e.printStackTrace();
        }
        postInvalidate();
    }

    /**
     * The frame and buttons are drawn only while focusable, so a change needs a redraw.
     */
    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled() && mBitmapMatrix != null) {
            mBitmapMatrix.mapPoints(mPoints, mOriginPoints);
            mBitmapMatrix.mapPoints(mMarginPoints, mOriginMarginPoints);
            mBitmapMatrix.mapRect(mContentRect, mOriginContentRect);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(mCopyBitmap, mBitmapMatrix, mPaint);
            canvas.restore();

            // The box size is cast to int because it becomes the size of an offscreen bitmap.
            if (mText != null && mTextPaint != null && (int) mTextCanvasWidth > 0 && (int) mTextCanvasHeight > 0) {
                float currentInputMarginLeftNow = 0;
                float currentInputMarginTopNow = 0;
                // The anchor is the mapped margin point for the flip state: TOP uses point 0, LEFT
                // point 1, BOTTOM point 2, RIGHT point 3.
                if (mFlipStatus == FlipStatus.TOP) {
                    currentInputMarginLeftNow = mMarginPoints[0];
                    currentInputMarginTopNow = mMarginPoints[1];
                } else if (mFlipStatus == FlipStatus.LEFT) {
                    currentInputMarginLeftNow = mMarginPoints[2];
                    currentInputMarginTopNow = mMarginPoints[3];
                } else if (mFlipStatus == FlipStatus.BOTTOM) {
                    currentInputMarginLeftNow = mMarginPoints[4];
                    currentInputMarginTopNow = mMarginPoints[5];
                } else if (mFlipStatus == FlipStatus.RIGHT) {
                    currentInputMarginLeftNow = mMarginPoints[6];
                    currentInputMarginTopNow = mMarginPoints[7];
                }

                // The fitted size is applied to the fill paint here and to the stroke paint below,
                // so both passes wrap identically.
                float newTextSize = getTextSize(mTextCanvasWidth, mTextCanvasHeight);
                mTextPaint.setTextSize(newTextSize);

                Bitmap bmp =
                        Bitmap.createBitmap((int) mTextCanvasWidth, (int) mTextCanvasHeight, Bitmap.Config.ARGB_8888);
                Canvas cv = null;
                StaticLayout layout = null;
                // The outline is drawn in its own bitmap first, so the fill pass drawn afterwards
                // sits on top of it.
                if (mStrokeTextPaint != null) {
                    mStrokeTextPaint.setTextSize(newTextSize);
                    cv = new Canvas(bmp);
                    layout = new StaticLayout(mText, mStrokeTextPaint, (int) mTextCanvasWidth,
                            Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
                    cv.save(Canvas.ALL_SAVE_FLAG);
                    // Multi-line layouts are as wide as the box, so only the vertical offset
                    // applies to them. A single line is centered by its measured width: in a 300px
                    // box, text 120px wide is shifted by 90.
                    if (layout.getLineCount() > 1) {
                        cv.translate(Math.max(0, (mTextCanvasWidth - layout.getWidth()) / 2),
                                Math.max(0, (mTextCanvasHeight - layout.getHeight()) / 2));
                    } else {
                        cv.translate(
                                Math.max(0, (mTextCanvasWidth - StringUtils.getTextWidth(mText, newTextSize)) / 2),
                                Math.max(0, (mTextCanvasHeight - layout.getHeight()) / 2));
                    }
                    layout.draw(cv);
                    cv.restore();
                    // The caption rotates about its own top-left corner, then moves to the anchor,
                    // so it turns with the sticker without being scaled again; the box is already
                    // sized in scaled pixels.
                    mMatrix.reset();
                    mMatrix.postRotate(mStickerRotate, 0, 0);
                    mMatrix.postTranslate(currentInputMarginLeftNow, currentInputMarginTopNow);
                    canvas.drawBitmap(bmp, mMatrix, mPaint);
                    // The outline bitmap is recycled once drawn, and a fresh one of the same size
                    // is made for the fill pass.
                    bmp.recycle();
                    bmp = Bitmap.createBitmap((int) mTextCanvasWidth, (int) mTextCanvasHeight, Bitmap.Config.ARGB_8888);
                }
                cv = new Canvas(bmp);
                layout = new StaticLayout(mText, mTextPaint, (int) mTextCanvasWidth, Layout.Alignment.ALIGN_NORMAL,
                        mSpacingMult, mSpacingAdd, true);
                cv.save(Canvas.ALL_SAVE_FLAG);
                if (layout.getLineCount() > 1) {
                    cv.translate(Math.max(0, (mTextCanvasWidth - layout.getWidth()) / 2),
                            Math.max(0, (mTextCanvasHeight - layout.getHeight()) / 2));
                } else {
                    cv.translate(
                            Math.max(0, (mTextCanvasWidth - StringUtils.getTextWidth(mText, newTextSize)) / 2),
                            Math.max(0, (mTextCanvasHeight - layout.getHeight()) / 2));
                }
                layout.draw(cv);
                cv.restore();
                mMatrix.reset();
                mMatrix.postRotate(mStickerRotate, 0, 0);
                mMatrix.postTranslate(currentInputMarginLeftNow, currentInputMarginTopNow);
                canvas.drawBitmap(bmp, mMatrix, mPaint);
                bmp.recycle();
            }

            // Buttons sit on the mapped corners and follow rotation: delete is at top-left, flip
            // at top-right, zoom at bottom-right and input at bottom-left.
            if (mDrawControllers && isFocusable()) {
                // 边框
                canvas.drawLine(mPoints[0], mPoints[1], mPoints[2], mPoints[3], mBorderPaint);
                canvas.drawLine(mPoints[2], mPoints[3], mPoints[4], mPoints[5], mBorderPaint);
                canvas.drawLine(mPoints[4], mPoints[5], mPoints[6], mPoints[7], mBorderPaint);
                canvas.drawLine(mPoints[6], mPoints[7], mPoints[0], mPoints[1], mBorderPaint);
                // 删除
                canvas.drawBitmap(mDeleteBitmap, mPoints[0] - mDeleteWidth / 2, mPoints[1] - mDeleteHeight / 2,
                        mBorderPaint);
                // 文字方向
                canvas.drawBitmap(mFlipBitmap, mPoints[2] - mFlipWidth / 2, mPoints[3] - mFlipHeight / 2,
                        mBorderPaint);
                // 缩放
                canvas.drawBitmap(mZoomBitmap, mPoints[4] - mZoomWidth / 2, mPoints[5] - mZoomHeight / 2,
                        mBorderPaint);
                // 输入
                if (mDrawInputController) {
                    canvas.drawBitmap(mInputBitmap, mPoints[6] - mInputWidth / 2, mPoints[7] - mInputHeight / 2,
                            mBorderPaint);
                }
            }
        }
    }

    /**
     * This recycles mCopyBitmap, which is the bitmap passed to setWaterMark whenever no flip has
     * replaced it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            mCopyBitmap.recycle();
            mCopyBitmap = null;
            System.gc();
        }
    }

    /**
     * The view is rendered at its current size with controllers hidden; afterwards
     * mDrawControllers is set to true, whatever setShowControllers chose before.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mDrawControllers = false;
        draw(canvas);
        mDrawControllers = true;
        canvas.save();
        return bitmap;
    }

    public void setShowControllers(boolean isShow) {
        this.mDrawControllers = isShow;
        postInvalidate();
    }

    public void setShowInputController(boolean isShow) {
        this.mDrawInputController = isShow;
        postInvalidate();
    }

    /**
     * A hit is a square the size of the button, centered on the mapped top-left corner; it is
     * false while controllers are hidden.
     */
    private boolean isInDelete(float x, float y) {
        boolean result = false;
        if (mDrawControllers) {
            float rx = mPoints[0];
            float ry = mPoints[1];
            RectF rectF = new RectF(rx - mDeleteWidth / 2, ry - mDeleteHeight / 2, rx + mDeleteWidth / 2,
                    ry + mDeleteHeight / 2);
            if (rectF.contains(x, y)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The hit box is centered on the mapped top-right corner.
     */
    private boolean isInFlip(float x, float y) {
        boolean result = false;
        if (mDrawControllers) {
            float rx = mPoints[2];
            float ry = mPoints[3];
            RectF rectF = new RectF(rx - mFlipWidth / 2, ry - mFlipHeight / 2, rx + mFlipWidth / 2,
                    ry + mFlipHeight / 2);
            if (rectF.contains(x, y)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The hit box is centered on the mapped bottom-right corner.
     */
    private boolean isInZoom(float x, float y) {
        boolean result = false;
        if (mDrawControllers) {
            float rx = mPoints[4];
            float ry = mPoints[5];
            RectF rectF = new RectF(rx - mZoomWidth / 2, ry - mZoomHeight / 2, rx + mZoomWidth / 2,
                    ry + mZoomHeight / 2);
            if (rectF.contains(x, y)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The hit box is centered on the mapped bottom-left corner and also requires the input
     * controller to be shown.
     */
    private boolean isInInput(float x, float y) {
        boolean result = false;
        if (mDrawControllers && mDrawInputController) {
            float rx = mPoints[6];
            float ry = mPoints[7];
            RectF rectF = new RectF(rx - mInputWidth / 2, ry - mInputHeight / 2, rx + mInputWidth / 2,
                    ry + mInputHeight / 2);
            if (rectF.contains(x, y)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * On down, zoom has priority, then delete, flip, input and finally the body.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mViewRect == null) {
            mViewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInZoom(x, y)) {
                    mInZoom = true;
                    mLastPointX = x;
                    mLastPointY = y;
                } else if (isInDelete(x, y)) {
                    mInDelete = true;
                } else if (isInFlip(x, y)) {
                    mInFlip = true;
                } else if (isInInput(x, y)) {
                    mInInput = true;
                } else if (mContentRect.contains(x, y)) {
                    mLastPointX = x;
                    mLastPointY = y;
                    mInMove = true;
                    mLastDownTime = System.currentTimeMillis();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Margins are recomputed before applying this move, so the caption box follows the
                // scale set by earlier moves.
                calculateTextMargin();
                if (mInZoom) {
                    // The rotation step is the change in angle about the center between the last
                    // and current touch: going from 0° to 10° rotates by 10°. A jump across ±180°
                    // gives about ±360°, which is the same orientation.
                    float previousDegrees = calculateDegree(mLastPointX, mLastPointY);
                    float currentDegrees = calculateDegree(event.getX(), event.getY());
                    float stickerRotate = currentDegrees - previousDegrees;
                    mBitmapMatrix.postRotate(stickerRotate, mPoints[8], mPoints[9]);
                    mStickerRotate += stickerRotate;
                    // The top-left corner is diagonally opposite the zoom handle, so both are
                    // equally far from the center. The ratio of the finger's distance to the
                    // corner's distance keeps the handle under the finger: 100 to 120 gives a
                    // scale of 1.2.
                    float nowLenght = calculateLength(mPoints[0], mPoints[1]);
                    float touchLenght = calculateLength(event.getX(), event.getY());

                    // The square root of the square is just the absolute difference, so any change
                    // in distance qualifies.
                    if (FloatMath.sqrt((nowLenght - touchLenght) * (nowLenght - touchLenght)) > 0) {
                        float scale = touchLenght / nowLenght;
                        float nowsc = mStickerScaleSize * scale;
                        if (nowsc > MIN_SCALE_SIZE && nowsc < MAX_SCALE_SIZE) {
                            mBitmapMatrix.postScale(scale, scale, mPoints[8], mPoints[9]);
                            mStickerScaleSize *= scale;
                        }
                    }

                    invalidate();
                    mLastPointX = x;
                    mLastPointY = y;
                } else if (mInMove) {
                    float cX = x - mLastPointX;
                    float cY = y - mLastPointY;
                    mInZoom = false;

                    float xx = cX * cX;
                    float yy = cY * cY;
                    // Moves of 2px or less are ignored without updating the last point, so small
                    // motions add up until they exceed 2px.
                    if (FloatMath.sqrt(xx + yy) > 2) {
                        // A move is applied only if the shifted center stays inside the view
                        // bounds. Otherwise the last point is kept, and the delta keeps growing
                        // from it.
                        if (canStickerMove(cX, cY)) {
                            mBitmapMatrix.postTranslate(cX, cY);
                            postInvalidate();
                            mLastPointX = x;
                            mLastPointY = y;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                // A button acts only if the finger both went down and came up inside it.
                if (isInDelete(x, y) && mInDelete) {
                    doDeleteSticker();
                }

                if (isInFlip(x, y) && mInFlip) {
                    doFlipSticker();
                }

                if (isInInput(x, y) && mInInput) {
                    doInputSticker();
                }

                // A release within 200 ms of starting a body drag counts as a tap and requests
                // input; mLastDownTime is 0 for other gestures, so they never qualify.
                if (mDrawInputController && (System.currentTimeMillis() - mLastDownTime) < 200) {
                    doInputSticker();
                }
                // fall through: a finished gesture resets the same state as a cancelled one
            case MotionEvent.ACTION_CANCEL:
                mLastPointX = 0;
                mLastPointY = 0;
                mInZoom = false;
                mInMove = false;
                mInDelete = false;
                mInFlip = false;
                mInInput = false;
                mLastDownTime = 0;
                break;
            default:
                break;
        }

        // The event is consumed while a gesture is active, and onTouch fires only on down; after
        // up or cancel the flags are cleared, so those events go to the superclass.
        if (mInZoom || mInFlip || mInDelete || mInInput || mInMove) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && mOnStickerListener != null) {
                mOnStickerListener.onTouch(this);
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Programmatic scaling about the center, with the same exclusive bounds: at scale 3.5, a
     * factor of 1.2 gives 4.2 and is ignored. Before setWaterMark, mPoints is null and nothing
     * happens.
     */
    public void zoom(float scale) {
        if (null != mPoints) {
            float nowsc = mStickerScaleSize * scale;
            if (nowsc <= MIN_SCALE_SIZE || nowsc >= MAX_SCALE_SIZE) {
                return;
            }
            mBitmapMatrix.postScale(scale, scale, mPoints[8], mPoints[9]);
            mStickerScaleSize *= scale;
            calculateTextMargin();
            invalidate();
        }
    }

    /**
     * The sticker is cleared through setWaterMark before the listener is told, so the listener
     * sees the emptied view.
     */
    private void doDeleteSticker() {
        this.setWaterMark(null, null, 0, 0, 0, 0, 0, 0, 0);
        if (mOnStickerListener != null) {
            mOnStickerListener.onDelete(this);
        }
    }

    /**
     * Each step mirrors the bitmap, alternating horizontal (to LEFT, to RIGHT) and vertical (to
     * BOTTOM, to TOP), so after four steps the image is back in its starting orientation.
     */
    private void doFlipSticker() {
        if (mFlipStatus == FlipStatus.TOP) {
            createLeftBitmap();
            mFlipStatus = FlipStatus.LEFT;
        } else if (mFlipStatus == FlipStatus.LEFT) {
            createBottomBitmap();
            mFlipStatus = FlipStatus.BOTTOM;
        } else if (mFlipStatus == FlipStatus.BOTTOM) {
            createRightBitmap();
            mFlipStatus = FlipStatus.RIGHT;
        } else if (mFlipStatus == FlipStatus.RIGHT) {
            createTopBitmap();
            mFlipStatus = FlipStatus.TOP;
        }
        calculateTextMargin();
        postInvalidate();
    }

    /**
     * With a 400x200 bitmap at scale 1.5 and margins of left 20, top 10, right 30, bottom 40, TOP
     * gives 30, 15, 45, 60 and a 525x225 box. The other states only swap left/right or top/bottom,
     * so the box size stays the same apart from int truncation.
     */
    private void calculateTextMargin() {
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            float currentCanvasWidth = mCopyBitmap.getWidth() * mStickerScaleSize;
            float currentCanvasHeight = mCopyBitmap.getHeight() * mStickerScaleSize;

            if (mFlipStatus == FlipStatus.TOP) {
                mCurrentInputMarginLeft = (int) (mStickerScaleSize * mInputMarginLeft);
                mCurrentInputMarginTop = (int) (mStickerScaleSize * mInputMarginTop);
                mCurrentInputMarginRight = (int) (mStickerScaleSize * mInputMarginRight);
                mCurrentInputMarginBottom = (int) (mStickerScaleSize * mInputMarginBottom);
            } else if (mFlipStatus == FlipStatus.LEFT) {
                mCurrentInputMarginLeft = (int) (mStickerScaleSize * mInputMarginRight);
                mCurrentInputMarginTop = (int) (mStickerScaleSize * mInputMarginTop);
                mCurrentInputMarginRight = (int) (mStickerScaleSize * mInputMarginLeft);
                mCurrentInputMarginBottom = (int) (mStickerScaleSize * mInputMarginBottom);
            } else if (mFlipStatus == FlipStatus.BOTTOM) {
                mCurrentInputMarginLeft = (int) (mStickerScaleSize * mInputMarginRight);
                mCurrentInputMarginTop = (int) (mStickerScaleSize * mInputMarginBottom);
                mCurrentInputMarginRight = (int) (mStickerScaleSize * mInputMarginLeft);
                mCurrentInputMarginBottom = (int) (mStickerScaleSize * mInputMarginTop);
            } else if (mFlipStatus == FlipStatus.RIGHT) {
                mCurrentInputMarginLeft = (int) (mStickerScaleSize * mInputMarginLeft);
                mCurrentInputMarginTop = (int) (mStickerScaleSize * mInputMarginBottom);
                mCurrentInputMarginRight = (int) (mStickerScaleSize * mInputMarginRight);
                mCurrentInputMarginBottom = (int) (mStickerScaleSize * mInputMarginTop);
            }

            mTextCanvasWidth = currentCanvasWidth - mCurrentInputMarginLeft - mCurrentInputMarginRight;
            mTextCanvasHeight = currentCanvasHeight - mCurrentInputMarginTop - mCurrentInputMarginBottom;
        }
    }

    private void doInputSticker() {
        if (mOnStickerListener != null) {
            mOnStickerListener.onInput(this);
        }
    }

    /**
     * The center moved by the delta must stay inside the view rectangle captured on the first
     * touch.
     */
    private boolean canStickerMove(float cx, float cy) {
        float px = cx + mPoints[8];
        float py = cy + mPoints[9];
        return mViewRect.contains(px, py);
    }

    /**
     * Distance from the mapped center, used for the zoom ratio.
     */
    private float calculateLength(float x, float y) {
        float ex = x - mPoints[8];
        float ey = y - mPoints[9];
        return FloatMath.sqrt(ex * ex + ey * ey);
    }

    /**
     * atan2 gives the angle of the point about the mapped center, in degrees in (-180, 180].
     */
    private float calculateDegree(float x, float y) {
        double delta_x = (x - mPoints[8]);
        double delta_y = y - mPoints[9];
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Mirrors the current bitmap vertically with a y-scale of -1, recycles the old copy unless it
     * is the original, and keeps the mirror.
     */
    private void createTopBitmap() {
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            int w = mCopyBitmap.getWidth(), h = mCopyBitmap.getHeight();
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap newBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, w, h, m, true);
            cv.drawBitmap(newBitmap, new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Rect(0,
                    0, w, h), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();

            if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
                mCopyBitmap.recycle();
                mCopyBitmap = null;
                System.gc();
            }

            mCopyBitmap = newBitmap;
        }
    }

    /**
     * Mirrors the current bitmap horizontally with an x-scale of -1; the old copy is recycled
     * unless it is the original.
     */
    private void createLeftBitmap() {
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            int w = mCopyBitmap.getWidth(), h = mCopyBitmap.getHeight();
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            Matrix m = new Matrix();
            m.postScale(-1, 1);
            Bitmap newBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, w, h, m, true);
            cv.drawBitmap(newBitmap, new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Rect(0,
                    0, w, h), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
                mCopyBitmap.recycle();
                mCopyBitmap = null;
                System.gc();
            }
            mCopyBitmap = newBitmap;
        }
    }

    /**
     * A vertical mirror, as in createTopBitmap; it is used for the step from LEFT to BOTTOM.
     */
    private void createBottomBitmap() {
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            int w = mCopyBitmap.getWidth(), h = mCopyBitmap.getHeight();
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            Matrix m = new Matrix();
            m.postScale(1, -1);
            Bitmap newBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, w, h, m, true);
            cv.drawBitmap(newBitmap, new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Rect(0,
                    0, w, h), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
                mCopyBitmap.recycle();
                mCopyBitmap = null;
                System.gc();
            }
            mCopyBitmap = newBitmap;
        }
    }

    /**
     * A horizontal mirror, as in createLeftBitmap; it is used for the step from BOTTOM to RIGHT.
     */
    private void createRightBitmap() {
        if (mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
            int w = mCopyBitmap.getWidth(), h = mCopyBitmap.getHeight();
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newb);
            Matrix m = new Matrix();
            m.postScale(-1, 1);
            Bitmap newBitmap = Bitmap.createBitmap(mCopyBitmap, 0, 0, w, h, m, true);
            cv.drawBitmap(newBitmap, new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Rect(0,
                    0, w, h), null);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
            if (mCopyBitmap != mBitmap && mCopyBitmap != null && !mCopyBitmap.isRecycled()) {
                mCopyBitmap.recycle();
                mCopyBitmap = null;
                System.gc();
            }
            mCopyBitmap = newBitmap;
        }
    }

    /**
     * Returns the minimum size when the text is null or empty, the box is not positive, or the
     * paint size is zero; otherwise it returns the fitted size.
     */
    public float getTextSize(final float mWidth, final float mHeight) {
        final CharSequence text = getText();
        if (null != text && text.length() != 0 && !(mHeight <= 0) && !(mWidth <= 0)
                && mTextPaint.getTextSize() != 0) {
            return findNewTextSize(mWidth, mHeight, text);

        }
        return mMinTextSize;
    }

    /**
     * Works on a copy of the fill paint, so mTextPaint keeps its size during the search. The
     * search goes from 60 down in steps of 1 until the wrapped height fits or 10 is reached. For a
     * 100px box, if 60 wraps to 140px and 45 to 98px, it returns 45.
     */
    private float findNewTextSize(float width, float height, final CharSequence text) {
        TextPaint paint = new TextPaint(mTextPaint);
        float targettextsize = mMaxTextSize;
        int textHeight = getTextHeight(text, paint, (int) width, targettextsize);
        while (textHeight > height && targettextsize > mMinTextSize) {
            targettextsize = Math.max(targettextsize - 1, mMinTextSize);
            textHeight = getTextHeight(text, paint, (int) width, targettextsize);
        }
        return targettextsize;
    }

    /**
     * The height comes from wrapping the text at the given width with the shared spacing and the
     * trial size.
     */
    private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
        paint.setTextSize(textSize);
        StaticLayout layout =
                new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd,
                        true);
        return layout.getHeight();
    }

    public void setOnStickerListener(OnStickerListener onStickerListener) {
        this.mOnStickerListener = onStickerListener;
    }

}
