/*
 * Holds every number the frame's pull logic reads: the header offset now and one step before, the
 * damped move since the last touch point, and the refresh distance taken from the header height.
 * The frame writes positions only through setCurrentPos. The just-left and just-back tests compare
 * the previous offset with the current one, so each holds for exactly one position update.
 */
package callara.client.android.uilibrary.ptr.indicator;

/**
 * Keeps the pull distance of a PtrFrameLayout: where the header is now, where it was, the last
 * touch point, and how far it must be pulled before a release starts a refresh.
 */
public class PtrIndicator {

    public static final int POS_START = 0;

    private int mCurrentPos = POS_START;
    private int mLastPos = POS_START;
    private int mHeaderHeight;
    private int mOffsetToRefresh;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private float mResistance = 1.7f;

    /**
     * Last touch point; each move's offset is measured from it, and then it becomes the new point.
     */
    private float mLastMoveX;
    private float mLastMoveY;
    private float mOffsetX;
    private float mOffsetY;
    private boolean mIsUnderTouch;

    public void onPressDown(float x, float y) {
        mIsUnderTouch = true;
        mLastMoveX = x;
        mLastMoveY = y;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    /**
     * Records a move; the vertical offset is divided by the resistance, so the header moves slower
     * than the finger.
     */
    public void onMove(float x, float y) {
        mOffsetX = x - mLastMoveX;
        // Example: a finger move of 34 px gives an offset of 20 with resistance 1.7.
        mOffsetY = (y - mLastMoveY) / mResistance;
        mLastMoveX = x;
        mLastMoveY = y;
    }

    public void onRelease() {
        mIsUnderTouch = false;
    }

    public boolean isUnderTouch() {
        return mIsUnderTouch;
    }

    public float getOffsetX() {
        return mOffsetX;
    }

    public float getOffsetY() {
        return mOffsetY;
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        // Example: a 100 px header gives a refresh distance of 120 with ratio 1.2; the cast
        // truncates any fraction.
        mOffsetToRefresh = (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setCurrentPos(int current) {
        mLastPos = mCurrentPos;
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public int getLastPosY() {
        return mLastPos;
    }

    public boolean hasLeftStartPosition() {
        return mCurrentPos > POS_START;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    public boolean hasJustLeftStartPosition() {
        return mLastPos == POS_START && hasLeftStartPosition();
    }

    public boolean hasJustBackToStartPosition() {
        return mLastPos != POS_START && isInStartPosition();
    }

    public boolean isOverOffsetToRefresh() {
        return mCurrentPos >= mOffsetToRefresh;
    }

    /**
     * Pull distance as a share of the distance that starts a refresh: 1 means a release now
     * refreshes.
     */
    public float getCurrentPercent() {
        // Example: position 60 with distance 120 gives 0.5; a zero distance, before the header is
        // measured, gives 0.
        return mOffsetToRefresh == 0 ? 0 : mCurrentPos * 1f / mOffsetToRefresh;
    }
}
