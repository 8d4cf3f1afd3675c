/*
 * Moves a header and a content view together by one vertical offset kept in PtrIndicator: at 0 the
 * header sits just above the content, and at the header height it is fully shown.
 * dispatchTouchEvent turns drags into offset steps through movePos and updatePos, and
 * ScrollChecker animates to a target by feeding movePos one step per frame. Status goes INIT, then
 * PREPARE on first leaving the top, LOADING on a qualifying release or autoRefresh, COMPLETE on
 * refreshComplete, and INIT again at the top. Handler lists are copied before each notification,
 * so a handler may register another during a callback.
 */
package callara.client.android.uilibrary.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh container: a header view above one content view. Pulling the content down while
 * the PtrHandler allows it moves both; releasing past the refresh distance starts a refresh
 * (PtrHandler.onRefreshBegin), releasing before it springs back. refreshComplete() closes the
 * header again. Every PtrUIHandler hears the states (INIT 1, PREPARE 2, LOADING 3, COMPLETE 4) and
 * each position change.
 */
public class PtrFrameLayout extends ViewGroup {

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    /**
     * In milliseconds: the first is used when animating the header to its open height, the second
     * when animating it back to the top.
     */
    private static final int DURATION_TO_CLOSE = 200;
    private static final int DURATION_TO_CLOSE_HEADER = 1000;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<>();
    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private final ScrollChecker mScrollChecker;
    private final int mTouchSlop;

    private boolean mDisableWhenHorizontalMove;
    /**
     * Set once a gesture is judged sideways and cleared on each press, so it lasts one gesture.
     */
    private boolean mPreventForHorizontal;
    private boolean mIsAutoRefresh;
    /**
     * Whether the children have been sent a cancel during the current gesture; cleared on each
     * press.
     */
    private boolean mHasSendCancelEvent;
    /**
     * Latest move event, whose times and point build the cancel sent to the children.
     */
    private MotionEvent mLastMoveEvent;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollChecker = new ScrollChecker();
        // Sideways travel must exceed this slop before a drag is judged horizontal.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        // A different earlier header is removed before the new one is added.
        if (mHeaderView != null && header != null && mHeaderView != header) {
            removeView(mHeaderView);
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            // Without layout params, the header spans the width and wraps its height.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
        }
        mHeaderView = header;
        addView(header);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public View getContentView() {
        // Looked up again on each call, so a replaced content child is found.
        findContent();
        return mContent;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (ptrUIHandler != null && !mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    /**
     * When set, a drag that starts sideways is left to the content for the whole gesture.
     */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    public boolean isAutoRefresh() {
        return mIsAutoRefresh;
    }

    public byte getStatus() {
        return mStatus;
    }

    public PtrIndicator getPtrIndicator() {
        return mPtrIndicator;
    }

    /**
     * Opens the header and starts a refresh without a pull.
     */
    public void autoRefresh() {
        // Works only from rest; during a pull, a refresh or a close it does nothing.
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mIsAutoRefresh = true;
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
            handler.onUIRefreshPrepare(this);
        }
        // The header animates to its open height over 200 ms while the refresh starts at once,
        // skipping the refresh-distance check.
        mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), DURATION_TO_CLOSE);
        performRefresh();
    }

    /**
     * Ends a refresh and closes the header; the frame resets once the header is back at the top.
     */
    public final void refreshComplete() {
        if (mStatus == PTR_STATUS_LOADING) {
            mStatus = PTR_STATUS_COMPLETE;
            for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
                handler.onUIRefreshComplete(this);
            }
        }
        mIsAutoRefresh = false;
        // While the finger is still down, the header stays put. The later release goes through
        // onRelease, where status COMPLETE sends the header back to the top.
        if (!mPtrIndicator.isUnderTouch()) {
            if (mPtrIndicator.hasLeftStartPosition()) {
                mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, DURATION_TO_CLOSE_HEADER);
            } else {
                // If the header is already at the top, it resets right away, since no animation
                // will end there.
                tryToNotifyReset();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    private void findContent() {
        // The content is kept while it is still a child; otherwise the first child that is not the
        // header becomes the content.
        if (mContent != null && mContent.getParent() == this) {
            return;
        }
        mContent = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContent = child;
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        findContent();
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            // Margins count toward the header height, e.g. 80 px plus 10 top and 10 bottom gives
            // 100, and so a refresh distance of 120.
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        if (mContent != null) {
            measureChildWithMargins(mContent, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Layout places the children from the stored offset, so a relayout keeps a header moved by
        // offsetTopAndBottom where it is.
        int offset = mPtrIndicator.getCurrentPosY();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            // Example: header height 100 and offset 40 put the header top at -60 and the content
            // top at 40, before padding and margins; at offset 0 the header lies wholly above the
            // content.
            int top = paddingTop + lp.topMargin + offset - mPtrIndicator.getHeaderHeight();
            mHeaderView.layout(left, top, left + mHeaderView.getMeasuredWidth(), top + mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
            int left = paddingLeft + lp.leftMargin;
            int top = paddingTop + lp.topMargin + offset;
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        findContent();
        // Without both views, the frame acts as a plain ViewGroup.
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHasSendCancelEvent = false;
                mPreventForHorizontal = false;
                mPtrIndicator.onPressDown(e.getX(), e.getY());
                // A press stops any header animation, so the finger takes over from the current
                // offset.
                mScrollChecker.abort();
                super.dispatchTouchEvent(e);
                // Returns true even when no child takes the press, so the frame keeps receiving
                // the gesture.
                return true;

            case MotionEvent.ACTION_MOVE:
                mLastMoveEvent = e;
                mPtrIndicator.onMove(e.getX(), e.getY());
                float offsetX = mPtrIndicator.getOffsetX();
                float offsetY = mPtrIndicator.getOffsetY();
                // Tested only with the header at the top. offsetY is already damped by the
                // resistance, so with slop 16, dx 20 and a raw dy of 17 (damped to 10) count as
                // sideways.
                if (mDisableWhenHorizontalMove && !mPreventForHorizontal && mPtrIndicator.isInStartPosition()
                        && Math.abs(offsetX) > mTouchSlop && Math.abs(offsetX) > Math.abs(offsetY)) {
                    mPreventForHorizontal = true;
                }
                if (mPreventForHorizontal) {
                    return super.dispatchTouchEvent(e);
                }
                boolean moveDown = offsetY > 0;
                boolean canMoveUp = mPtrIndicator.hasLeftStartPosition();
                // A downward drag the handler refuses stays with the content; with no handler,
                // every downward drag pulls.
                if (moveDown && mPtrHandler != null && !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                    return super.dispatchTouchEvent(e);
                }
                // Upward drags move the header only while it is open; otherwise they go to the
                // content.
                if (moveDown || canMoveUp) {
                    movePos(offsetY);
                    return true;
                }
                return super.dispatchTouchEvent(e);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPtrIndicator.onRelease();
                if (mPtrIndicator.hasLeftStartPosition()) {
                    onRelease();
                    // If the children already got a cancel, the release is swallowed instead of
                    // reaching them.
                    if (!mHasSendCancelEvent) {
                        return super.dispatchTouchEvent(e);
                    }
                    return true;
                }
                return super.dispatchTouchEvent(e);

            default:
                return super.dispatchTouchEvent(e);
        }
    }

    private void movePos(float deltaY) {
        // An upward step with the header at the top is ignored, and a larger one is clamped, e.g.
        // offset 10 and step -25 give 0.
        if (deltaY < 0 && mPtrIndicator.isInStartPosition()) {
            return;
        }
        int to = mPtrIndicator.getCurrentPosY() + (int) deltaY;
        if (to < PtrIndicator.POS_START) {
            to = PtrIndicator.POS_START;
        }
        updatePos(to);
    }

    private void updatePos(int to) {
        int change = to - mPtrIndicator.getCurrentPosY();
        // No move means no status change and no handler calls.
        if (change == 0) {
            return;
        }
        boolean isUnderTouch = mPtrIndicator.isUnderTouch();
        // A pull takes the gesture from the content, so a press there must not turn into a click.
        if (isUnderTouch && !mHasSendCancelEvent) {
            sendCancelEvent();
        }
        mPtrIndicator.setCurrentPos(to);

        // Only INIT moves to PREPARE, so pulling again during LOADING or COMPLETE keeps that
        // status.
        if (mPtrIndicator.hasJustLeftStartPosition() && mStatus == PTR_STATUS_INIT) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
                handler.onUIRefreshPrepare(this);
            }
        }
        // Reaching the top after a move may finish the cycle; tryToNotifyReset decides.
        if (mPtrIndicator.hasJustBackToStartPosition()) {
            tryToNotifyReset();
        }

        if (mHeaderView != null) {
            // The children are shifted by the change instead of being laid out again.
            mHeaderView.offsetTopAndBottom(change);
        }
        if (mContent != null) {
            mContent.offsetTopAndBottom(change);
        }
        invalidate();

        for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
            handler.onUIPositionChange(this, isUnderTouch, mStatus, mPtrIndicator);
        }
    }

    private void onRelease() {
        tryToPerformRefresh();
        if (mStatus == PTR_STATUS_LOADING) {
            // Keeps the header open while the refresh runs.
            mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), DURATION_TO_CLOSE);
        } else {
            // Any other status, including a pull short of the refresh distance, animates back to
            // the top, where onScrollFinish resets the frame.
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, DURATION_TO_CLOSE_HEADER);
        }
    }

    private boolean tryToPerformRefresh() {
        if (mStatus != PTR_STATUS_PREPARE) {
            return false;
        }
        // Example: with a 100 px header, the release must come at offset 120 or more.
        if (mPtrIndicator.isOverOffsetToRefresh() && !mPtrIndicator.isUnderTouch()) {
            performRefresh();
            return true;
        }
        return false;
    }

    private void performRefresh() {
        mStatus = PTR_STATUS_LOADING;
        // UI handlers hear the start before the PtrHandler begins its work.
        for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    private boolean tryToNotifyReset() {
        // LOADING is never reset here: the header may reach the top during a refresh, and the
        // status stays LOADING until refreshComplete.
        if ((mStatus == PTR_STATUS_COMPLETE || mStatus == PTR_STATUS_PREPARE) && mPtrIndicator.isInStartPosition()) {
            for (PtrUIHandler handler : new ArrayList<>(mPtrUIHandlers)) {
                handler.onUIReset(this);
            }
            mStatus = PTR_STATUS_INIT;
            mIsAutoRefresh = false;
            return true;
        }
        return false;
    }

    private void onScrollFinish() {
        if (mPtrIndicator.isInStartPosition()) {
            tryToNotifyReset();
        }
    }

    private void sendCancelEvent() {
        // Marked as sent even when there is no move event, so no further cancel is tried in this
        // gesture.
        mHasSendCancelEvent = true;
        MotionEvent last = mLastMoveEvent;
        if (last == null) {
            return;
        }
        MotionEvent cancel = MotionEvent.obtain(last.getDownTime(), last.getEventTime() + ViewConfiguration.getLongPressTimeout(),
                MotionEvent.ACTION_CANCEL, last.getX(), last.getY(), last.getMetaState());
        // Sent through super, so this frame's own pull logic does not see the cancel.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued animation step.
        mScrollChecker.abort();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry these margin params, because measuring and layout cast to
        // MarginLayoutParams.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Moves the header to a position over a duration, one step per animation frame.
     */
    private class ScrollChecker implements Runnable {

        private final Scroller mScroller;
        /**
         * Scroller value at the previous frame; each frame moves the header by the difference.
         */
        private int mLastFlingY;
        private boolean mIsRunning;

        ScrollChecker() {
            mScroller = new Scroller(getContext());
        }

        @Override
        public void run() {
            // A finished scroller still yields its final Y, so the last step lands on the target.
            boolean finish = !mScroller.computeScrollOffset() || mScroller.isFinished();
            int curY = mScroller.getCurrY();
            int deltaY = curY - mLastFlingY;
            mLastFlingY = curY;
            if (deltaY != 0) {
                movePos(deltaY);
            }
            if (finish) {
                mIsRunning = false;
                removeCallbacks(this);
                onScrollFinish();
            } else {
                postOnAnimation(this);
            }
        }

        void abort() {
            if (mIsRunning) {
                mIsRunning = false;
                removeCallbacks(this);
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                }
            }
        }

        void tryToScrollTo(int to, int duration) {
            // The scroller runs from 0 to the distance, and run() turns its values into steps. For
            // example, from 150 to 100 it runs from 0 to -50, and the frame steps add up to -50.
            int from = mPtrIndicator.getCurrentPosY();
            if (from == to) {
                // If the header is already there, this counts as a finished animation, so a reset
                // at the top still happens.
                onScrollFinish();
                return;
            }
            abort();
            mLastFlingY = 0;
            mScroller.startScroll(0, 0, 0, to - from, duration);
            mIsRunning = true;
            postOnAnimation(this);
        }
    }
}
