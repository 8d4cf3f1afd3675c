/*
 * Works out the matrix that resizes a video shown on a texture that has already been stretched to
 * the view's size. getScaleMatrix reads the view size, the video size and the focus point held by
 * the manager, and picks a crop or fit scale. It turns that scale into a per-axis factor relative
 * to the view, and records the factors in mCurrentSx and mCurrentSy. Sizes can be replaced through
 * setSize, and each later call recomputes from the current sizes.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Works out the matrix that fits a video into a view: the texture first fills the view, and the
 * matrix then scales it back to the video's shape, cropped or fitted.
 */
public class ScaleManager {

    public enum ScalableType {
        /** Fills the view, keeping the shape; the overflow is cut equally from both sides. */
        CENTER_CROP,
        /** Fills the view, keeping the shape; the focus point decides where the overflow is cut. */
        FOCUS_CROP,
        /** Shows the whole video, centred, with bands where the shapes differ. */
        FIT_CENTER
    }

    public static class Size {
        private int mWidth;
        private int mHeight;

        public Size(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private Size mViewSize;
    private Size mVideoSize;
    /**
     * Fractions of the view on each axis, kept within 0 to 1 by setFocusPoint; the default is the
     * centre.
     */
    private PointF mFocusPoint = new PointF(0.5f, 0.5f);

    /**
     * The scale of the last matrix on each axis, relative to the view: above 1 that axis overflows
     * the view, below 1 it leaves bands.
     */
    float mCurrentSx = 1f;
    float mCurrentSy = 1f;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    public void setSize(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * Sets where a focus crop is cut, as fractions of the overflow (0.5 cuts equally); null keeps
     * the point set before.
     */
    public void setFocusPoint(PointF focusPoint) {
        if (focusPoint != null) {
            mFocusPoint = new PointF(clamp(focusPoint.x), clamp(focusPoint.y));
        }
    }

    public PointF getFocusPoint() {
        return mFocusPoint;
    }

    /**
     * The matrix for the given type, or null while a size is still unknown.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        // Both sizes must be set, because a null Size would fail here. A zero or negative side on
        // either size means it is not known yet, so no matrix is built.
        if (mViewSize.getWidth() <= 0 || mViewSize.getHeight() <= 0
                || mVideoSize.getWidth() <= 0 || mVideoSize.getHeight() <= 0) {
            return null;
        }
        float viewWidth = mViewSize.getWidth();
        float viewHeight = mViewSize.getHeight();
        float widthRatio = viewWidth / mVideoSize.getWidth();
        float heightRatio = viewHeight / mVideoSize.getHeight();
        // The scale the video itself needs, from its own size to the size shown.
        float scale = scalableType == ScalableType.FIT_CENTER ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        // The texture is already stretched to the view, so the matrix works from the view size.
        mCurrentSx = mVideoSize.getWidth() * scale / viewWidth;
        // For a 1080x1920 view and a 1920x1080 video: the ratios are 0.5625 and 1.778. A crop uses
        // 1.778, giving sx = 1920*1.778/1080 = 3.16 and sy = 1.0. A fit uses 0.5625, giving sx =
        // 1.0 and sy = 0.316. One axis always comes out at 1.
        mCurrentSy = mVideoSize.getHeight() * scale / viewHeight;

        float pivotX = 0.5f;
        float pivotY = 0.5f;
        if (scalableType == ScalableType.FOCUS_CROP) {
            pivotX = mFocusPoint.x;
            pivotY = mFocusPoint.y;
        }
        Matrix matrix = new Matrix();
        // The pivot is in view pixels, and the point under it stays fixed while scaling. With a
        // focus x of 0 the left edge stays put and all the horizontal overflow falls off the right
        // side.
        matrix.setScale(mCurrentSx, mCurrentSy, pivotX * viewWidth, pivotY * viewHeight);
        return matrix;
    }

    /**
     * Pins a fraction into the range 0 to 1, so a focus point can never push the pivot outside the
     * view.
     */
    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
